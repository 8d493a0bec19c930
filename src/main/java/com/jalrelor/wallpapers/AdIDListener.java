/*
 * Listens for ad events and only writes each one to the error log under the tag "Find it", gated
 * by isDebug, which starts true and is not changed here. onAdFailedToLoad first turns the four
 * AdRequest error codes it knows into short text. CategoriesActivity subclasses it for its
 * interstitial and calls super in every override, so both layers log.
 */
package com.jalrelor.wallpapers;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

public class AdIDListener extends AdListener {
	
	private Context mContext;
	private boolean isDebug = true;
	
	public AdIDListener (Context context){
		mContext = context;
	}
	
	@Override
	public void onAdLoaded() {
		if (isDebug){
			Log.e("Find it","onAdLoaded()");
		}
	}
	@Override
	public void onAdFailedToLoad(int errorCode) {
		// Any other code leaves the text empty, so the log line reads "onAdFailedToLoad()".
		String message = "";
		switch (errorCode){
			case AdRequest.ERROR_CODE_INTERNAL_ERROR:
				message = "Internal error";
				break;
		        
			case AdRequest.ERROR_CODE_INVALID_REQUEST:
				message = "Invalid request";
				break;
		        
			case AdRequest.ERROR_CODE_NETWORK_ERROR:
				message = "Network Error";
				break;
		        
			case AdRequest.ERROR_CODE_NO_FILL:
				message = "No fill";
				
				break;
		}
		if (isDebug) {
			Log.e("Find it", String.format("onAdFailedToLoad(%s)", message));
		}
		
	}
	@Override
	public void onAdOpened() {
		if (isDebug) {
			Log.e("Find it", "onAdOpened");
		}
	}
	@Override
	public void onAdClosed() {
		if (isDebug) {
			Log.e("Find it", "onAdClosed");
		}
	}
	@Override
	public void onAdLeftApplication() {
		if (isDebug) {
			Log.e("Find it", "onAdLeftApplication");
		}
	}
}
