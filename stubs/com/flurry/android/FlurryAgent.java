// Stand-in for Flurry's analytics SDK (the served one lacks this API): there is no analytics
// server here, so sessions are not reported.
package com.flurry.android;

import android.content.Context;

public class FlurryAgent {
	public static void init(Context context, String apiKey) {}

	public static void setContinueSessionMillis(long millis) {}

	public static void onStartSession(Context context) {}

	public static void onEndSession(Context context) {}
}
