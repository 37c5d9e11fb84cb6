/*
 * Fills the info screen with CPU and kernel details once the hosting activity exists. It shows the
 * governor held in MainActivity.Settings, then reads cpu0's cpufreq files and /proc/cpuinfo
 * through MainActivity.catFile, using only the first line of each. It also runs uname -r through
 * Executable to get the kernel release. Each field is set only when its source returned something,
 * so a missing file leaves that view unchanged.
 */
package com.taldador.lazycpulite;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

public class InfoFragment extends Fragment {
	
	public InfoFragment(){
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState){
		View rootView = inflater.inflate(R.layout.fragment_info, container, false);
		return rootView;
	}
	
	/**
	 * Views are looked up on the activity, so this work waits until the layout from onCreateView
	 * is attached.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		ArrayList<String> content;
        int cpuMinInt;
        int cpuMaxInt;
        // Initial values with top priorities
        TextView tView = (TextView) getActivity().findViewById(R.id.info_kernel_defgov_text);
        tView.setText(MainActivity.Settings.targetGovernor);
        content = (ArrayList<String>)MainActivity.catFile("/sys/devices/system/cpu/cpu0/cpufreq/scaling_available_governors");
        if (content != null){
        	Log.d("InfoFragment", String.format("avlGovernor: %s", content.get(0)));
        	tView = (TextView) getActivity().findViewById(R.id.info_kernel_availgovs_text);
        	tView.setText(content.get(0));
        }
        // Initialize core count 
        tView = (TextView) getActivity().findViewById(R.id.info_cpu_core_text);
        tView.setText(Integer.toString(MainActivity.Settings.coresCount));
        // Fetch min frequency
        content = (ArrayList<String>)MainActivity.catFile("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq");
        if (content != null){
        	// The cpufreq value is in kHz, and dividing by 1000 gives MHz, e.g. 1512000 becomes
        	// 1512 MHz.
        	cpuMinInt = Integer.parseInt(content.get(0));
        	Log.d("InfoFragment", String.format("minFreq: %d", cpuMinInt));
        	tView = (TextView) getActivity().findViewById(R.id.info_cpu_minfreq_text);
            tView.setText(String.format("%s MHz", Integer.toString(cpuMinInt / 1000)));
        }
        // Fetch max frequency
        content = (ArrayList<String>)MainActivity.catFile("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
        if (content != null){
            cpuMaxInt = Integer.parseInt(content.get(0));
            Log.d("InfoFragment", String.format("maxFreq: %d", cpuMaxInt));
            tView = (TextView) getActivity().findViewById(R.id.info_cpu_maxfreq_text);
            tView.setText(String.format("%s MHz", Integer.toString(cpuMaxInt / 1000)));
        }
        // Fetch the model info of cpu
        content = (ArrayList<String>)MainActivity.catFile("/proc/cpuinfo");
        if (content != null){
        	// Takes the text between the first and second colon of the first cpuinfo line, e.g.
        	// "Processor : ARMv7 rev 0" gives "ARMv7 rev 0".
        	String cpuModel = content.get(0).split(":")[1].trim();
        	Log.d("InfoFragment", String.format("cpuModel: %s", cpuModel));
        	tView = (TextView) getActivity().findViewById(R.id.info_cpu_model_text);
        	tView.setText(cpuModel);
        }
        // Fetch kernel info
        content = (ArrayList<String>)new Executable("uname -r", false).verbose();
        // verbose never returns null, so only an empty result needs checking here.
        if (content.size() > 0){
        	String kernelName = content.get(0);
            Log.d("InfoFragment", String.format("kernel: %s", kernelName));
            tView = (TextView) getActivity().findViewById(R.id.info_kernel_info_text);
            tView.setText(kernelName);
        }
	}
}
