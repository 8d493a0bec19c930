/*
 * Keeps one banner AdView in static fields and moves it between LinearLayout containers.
 * initAdManager must run before addtoParent, which dereferences adviewLayout without a check.
 * setAdview records the container that serves as the fallback parentview. addtoParent empties the
 * tracked container and the banner's current parent, adds the banner to the given layout and
 * remembers that layout.
 */
package com.jalrelor.wallpapers;

import android.app.Activity;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdIDManager {
	private static AdIDManager _instance = null;
	
	public static AdView adviewLayout;
	public static LinearLayout mainmenuad;
	public static LinearLayout parentview =null;
	
	public static synchronized AdIDManager getInstance(){
		if (_instance == null){
			_instance = new AdIDManager();
		}
		return _instance;
	}
	
	private AdIDManager(){
	}
	
	/**
	 * Destroys any previous banner, replaces it with a new one and starts loading it at once. The
	 * attached listener only logs.
	 */
	public static void initAdManager(Activity act, AdSize adSize,String adID){
		if (adviewLayout != null) adviewLayout.destroy();
		adviewLayout = new AdView(act);
		adviewLayout.setAdUnitId(adID);
		adviewLayout.setAdSize(adSize);
		adviewLayout.setAdListener(new AdIDListener(act));
		AdRequest adRequest = new AdRequest.Builder()
			.build();
		adviewLayout.loadAd(adRequest);
	}
	
	public static void addtoParent(LinearLayout parent){
		if (parentview == null){
			parentview = mainmenuad;
		}
		// Nothing moves when parent is null or no container has been recorded yet, either through
		// setAdview or an earlier call.
		if  (parentview == null||parent==null)return;
		parentview.removeAllViews();
		// The banner's parent must be a LinearLayout or null, or this cast throws.
		parentview = (LinearLayout) adviewLayout.getParent(); 
		if ( parentview !=null){
			parentview.removeAllViews();
		}
		parent.addView(adviewLayout);
		parentview = parent;
	}	
	public static void setAdview(LinearLayout adview){
		parentview = adview;
		mainmenuad = adview;
	}	
}
