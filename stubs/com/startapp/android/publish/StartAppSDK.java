// Stand-in for StartApp's ads SDK (not served): setup, with nothing to set up here.
package com.startapp.android.publish;

import android.content.Context;

public class StartAppSDK {
	public static void init(Context context, String developerId, String appId, boolean returnAds) {}
}
