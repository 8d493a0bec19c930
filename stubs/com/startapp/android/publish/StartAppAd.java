// Stand-in for StartApp's ads SDK (not served): there is no ad server here, so no ad is ever shown.
package com.startapp.android.publish;

import android.content.Context;

public class StartAppAd {
	public StartAppAd(Context context) {}

	public void onPause() {}

	public void onResume() {}

	public void onBackPressed() {}

	public void showAd(AdDisplayListener listener) {
		listener.adNotDisplayed(new Ad());
	}
}
