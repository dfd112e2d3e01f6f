// Stand-in for the ad service's AdSize, which is not rebuilt here: only what SettingsActivity calls.
package com.google.android.gms.ads;

public class AdSize {

	public static final AdSize SMART_BANNER = new AdSize();
}
