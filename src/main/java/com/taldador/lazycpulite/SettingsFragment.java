/*
 * Builds the settings screen once the host activity exists, reading and changing the shared
 * MainActivity.Settings object, so that object must already be set. A spinner offers cpu0's
 * available governors, a seek bar picks the target minimum frequency as a percentage, and a list
 * gives one checkbox per core. Each control writes its change through SettingsHolder, which saves
 * it to the settings file.
 */
package com.taldador.lazycpulite;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class SettingsFragment extends Fragment {
	 			
	public SettingsFragment() {
		
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false); 
 		
        return rootView;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	 
    	// The governor list is the first line of this node split on spaces; 'powersave' is removed
    	// so it cannot be chosen, and if the node cannot be read the spinner gets no adapter.
    	ArrayList<String> content = (ArrayList<String>)MainActivity.catFile("/sys/devices/system/cpu/cpu0/cpufreq/scaling_available_governors");
    	if(content != null) {
    		String avlGovernors = content.get(0);
    		Log.d("SettingsFragment", String.format("avlGovernor: %s" , avlGovernors));
    		
    		Spinner governorSpinner = (Spinner)(getActivity().findViewById(R.id.governor_spinner));
    		List<String> governors = new LinkedList<String>(Arrays.asList(avlGovernors.split(" ")));
    		governors.remove("powersave");
    		
    		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), 
    				android.R.layout.simple_spinner_item, governors);
    		// Specify the layout to use when the list of choices appears
    		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    		// Apply the adapter to the spinner
    		governorSpinner.setAdapter(adapter);
    		governorSpinner.setSelection( adapter.getPosition(MainActivity.Settings.targetGovernor));
    		
    		// Setting event on governor change
    		governorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
    			@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					String governor = parent.getItemAtPosition(position).toString();
					MainActivity.Settings.setTargetGovernor(governor);
						
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
				}
    		});
    	}
    	
    	// Target Frequency integration
    	TextView minFreqText = (TextView)getActivity().findViewById(R.id.settings_minfreq_result_value);
    	// getMinFreq(-1) shows the saved percentage converted to MHz.
    	minFreqText.setText(String.format("%d MHz", MainActivity.Settings.getMinFreq(-1))); 
    	
    	SeekBar minFreqBar = (SeekBar)getActivity().findViewById(R.id.settings_minfreq_seekbar);
    	// The progress is set before the listener is attached, so this line does not reach
    	// onProgressChanged below.
    	minFreqBar.setProgress(MainActivity.Settings.tMinFreq);
    	minFreqBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
    		
    		TextView minFreqText = (TextView)getActivity().findViewById(R.id.settings_minfreq_result_value);
    		
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Dragging only updates the label; the percentage is stored and saved when the
				// touch ends.
				MainActivity.Settings.tMinFreq = seekBar.getProgress();
				MainActivity.Settings.writeSettings();
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				minFreqText.setText(String.format("%d MHz",  MainActivity.Settings.getMinFreq(progress)));
			}
    	});
    	
    	// Managed cores, one row per core, named as the kernel names them
    	ArrayList<String> cores = new ArrayList<String>();
    	for(int i = 0; i < MainActivity.Settings.coresCount; i++) {
    		cores.add(String.format("cpu%d", i));
    	}
    	ListView coreList = (ListView)getActivity().findViewById(R.id.settings_core_list);
    	coreList.setAdapter(new CoreListAdapter(getActivity(), R.layout.core_item, cores));
    }
    
    
    /**
     * Keeps its own copy of the core names and inflates every row fresh; each checkbox mirrors one
     * bit of managedCores, and a click toggles that bit.
     */
    private class CoreListAdapter extends ArrayAdapter<String> {
    	ArrayList<String> coreList = new ArrayList<String>();
    	
    	public CoreListAdapter(Context context, int textViewResourceId, ArrayList<String> coreList) {
    		super(context, textViewResourceId, coreList); 
    		this.coreList.addAll(coreList);
    	}
    	 
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {   			
			LayoutInflater li = getActivity().getLayoutInflater();
			View view = li.inflate(R.layout.core_item, parent, false);
			
			TextView coreText = (TextView)view.findViewById(R.id.coreTextView1);
			coreText.setText(coreList.get(position));
			
			CheckBox coreCheckBox = (CheckBox)view.findViewById(R.id.coreCheckBox1);
			coreCheckBox.setText(String.format("#%d ", position));
			// Row n tests bit value 2^n: row 2 tests 4, so it is checked for mask 5 and unchecked
			// for mask 3.
			coreCheckBox.setChecked((MainActivity.Settings.managedCores & (int)Math.pow(2, position)) >0);
			coreCheckBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {					
					CheckBox ch = (CheckBox)v;					
					// The core id is read back from the label: for '#3 ' the character at index 1
					// is '3', so core 3 is toggled; only that one character is read.
					int coreId = Integer.parseInt(Character.toString(ch.getText().charAt(1)));
					
					MainActivity.Settings.setCoreManagement(coreId, ch.isChecked());
				}
			});
			
			return view;
		}
    	
    }
}
