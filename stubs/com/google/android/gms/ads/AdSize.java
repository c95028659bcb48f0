// Stand-in for the ad service's banner size: ads are not rebuilt here; it only names BANNER.
package com.google.android.gms.ads;

public final class AdSize {

	/**
	 * Holds no dimensions here, unlike the real 320x50 banner size.
	 */
	public static final AdSize BANNER = new AdSize();

	private AdSize() {
	}
}
