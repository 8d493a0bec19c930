// Stand-in for Google's ads SDK (not served with this API): banner sizes.
package com.google.android.gms.ads;

public class AdSize {
	public static final AdSize SMART_BANNER = new AdSize();

	private AdSize() {}
}
