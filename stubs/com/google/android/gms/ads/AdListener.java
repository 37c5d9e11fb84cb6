// Stand-in for the ad service's listener (an outside ad SDK that is not rebuilt here). The stand-in
// serves no ad, so onAdLoaded is never called.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}
}
