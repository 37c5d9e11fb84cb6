/*
 * A switch, set from whether any of this app's services is running, starts or stops
 * LazyCPUService. Two labels show the saved target governor and the target minimum frequency from
 * MainActivity.Settings.
 */
package com.taldador.lazycpulite;

import android.app.ActivityManager;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

public class StatusFragment extends Fragment {
 
	public StatusFragment() {
		
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_status, container, false);

        
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	
    	final Switch enableSw = (Switch)getActivity().findViewById(R.id.switch_enable);
    	// The switch is set before its listener is attached, so showing the current state does not
    	// start or stop the service.
    	enableSw.setChecked(IsServiceRunning());
    	enableSw.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					Log.d("ServiceSwitch", "On");
					getActivity().startService(new Intent(getActivity(), LazyCPUService.class));
					
				} else {
					Log.d("ServiceSwitch", "Off");
					getActivity().stopService(new Intent(getActivity(), LazyCPUService.class));
				}
			}
		});
    	
    	// write default info
    	TextView tView = (TextView)getActivity().findViewById(R.id.status_summary_son_header_value);
    	tView.setText(MainActivity.Settings.targetGovernor);

    	tView = (TextView)getActivity().findViewById(R.id.status_cpu_mc_value);
    	// getMinFreq(-1) converts the saved percentage to MHz within the hardware range.
    	tView.setText(String.format("%d MHz", MainActivity.Settings.getMinFreq(-1)));
    }
    
    /**
     * Integer.MAX_VALUE asks for every running service; the first whose package matches this app's
     * makes the result true, whichever service it is.
     */
    private boolean IsServiceRunning() {
    	ActivityManager manager = (ActivityManager) getActivity()
			  .getSystemService(Context.ACTIVITY_SERVICE);
    	
    	for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
    		
    	    if (getActivity().getApplication().getPackageName().equals(service.service.getPackageName()))
    	       return true;
    	  }
    	  return false;
    }
    
}
