package com.taldador.lazycpulite;

import android.app.Fragment;

/**
 * The screen of displayView's position 4. No drawer row leads to it.
 */
public class SocialFragment extends Fragment {
	
	public SocialFragment() {
		
	}
}
