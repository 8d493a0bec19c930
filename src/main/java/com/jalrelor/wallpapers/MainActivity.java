/*
 * Builds a three-page pager whose pages are the decor views of child activities started through a
 * LocalActivityManager, and keeps a header of three text items in step with the current page.
 * onCreate starts analytics and ads, then creates the manager and calls dispatchCreate before
 * building the pager, because getView starts children through it. Each later lifecycle callback
 * forwards resume, pause, stop or destroy to the children. Swipes and header taps both end in
 * onTabChanged. A start counter in the default preferences decides when a rating dialog shows, and
 * menu items are told apart by their titles.
 */
package com.jalrelor.wallpapers;

import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdDisplayListener;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts child activities inside a ViewPager through a LocalActivityManager; each page is the decor
 * view of one child: Categories, Search and Favorites.
 */
public class MainActivity extends SherlockActivity implements OnClickListener {

	/**
	 * Ids passed to showDialog and matched in onCreateDialog; removeDialog with the same id drops
	 * the cached dialog so the next showDialog builds it again.
	 */
	private static final int DLG_HOWTO = 1;
	private static final int DLG_ABOUT = 2;

	/**
	 * Header items: tvMenu1 steps back and tvMenu3 steps forward in onClick, and onTabChanged
	 * hides whichever one has no page to move to.
	 */
	private TextView tvMenu1, tvMenu2, tvMenu3;

	// View Pager
	private ViewPager mPager;
	/**
	 * Page views in pager order: 0 Categories, 1 Search, 2 Favorites. The adapter reads this same
	 * list, so its order fixes the indices used by onTabChanged and onClick.
	 */
	private List<View> mListViews;

	/**
	 * Null until onCreate; it must exist before initViewPager, since every page comes from a child
	 * it starts.
	 */
	private LocalActivityManager mActivityMng = null;
	private MyPagerAdapter mPageAdapter = null;

	/**
	 * Static reference to the most recently created instance, set in onCreate and cleared when that
	 * instance is destroyed.
	 */
	private static MainActivity mInstance;

	/**
	 * Returns null before any onCreate and after the registered instance is destroyed, so callers
	 * must check for null.
	 */
	public static MainActivity getInstance() {
		return mInstance;
	}

	private LinearLayout adview;

	private static final String bannerKey = "YOUR_ADMOB_BANNER_UNIT_ID";
	private static final String interstitialKey = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID";

	private InterstitialAd interstitialAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		mInstance = this;

		// A zero continue-session time makes each session start a new one rather than resuming the
		// previous session.
		FlurryAgent.setContinueSessionMillis(0);
		FlurryAgent.onStartSession(this);

		initAds();

		initInterstitialAds();

		initStartApp();

		// Construct a LocalActivityManager so child activities can be hosted
		// inside this (parent) activity
		mActivityMng = new LocalActivityManager(this, true);
		// Pass the saved state on so the manager can drive the child
		// activities' lifecycle events
		mActivityMng.dispatchCreate(savedInstanceState);
		initLayout();
		initViewPager();
		// Called directly because the page listener is attached only after setCurrentItem(0), so
		// no page-selected callback sets up the header for the first page.
		onTabChanged(0);
	}

	/**
	 * Gives AdIDManager the banner unit id and smart banner size, then puts its shared ad layout
	 * into the R.id.ad container so that it fills the container. The container is kept so that
	 * onResume can hand it back through addtoParent.
	 */
	private void initAds() {
		AdIDManager.getInstance();
		AdIDManager.initAdManager(this, AdSize.SMART_BANNER, bannerKey);
		adview = (LinearLayout) findViewById(R.id.ad);
		LinearLayout.LayoutParams adLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		adview.addView(AdIDManager.adviewLayout, adLayoutParams);
		AdIDManager.setAdview(adview);
	}

	public SharedPreferences prefs;
	public Editor editor;
	private int countAds = 0;

	@Override
	protected void onStart() {
		super.onStart();
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Counter read before it is incremented, so the rating dialog shows when the stored value
		// is 1, 4 or 10, that is on the 2nd, 5th and 11th start; the first start reads 0 and shows
		// nothing.
		int count_rate = prefs.getInt("COUNT", 0);
		if (count_rate == 1) {
			RateDialog dialog = new RateDialog(this, R.style.Dialog_NoTitle);
			dialog.show();
		}

		if (count_rate == 4) {
			RateDialog dialog = new RateDialog(this, R.style.Dialog_NoTitle);
			dialog.show();
		}

		if (count_rate == 10) {
			RateDialog dialog = new RateDialog(this, R.style.Dialog_NoTitle);
			dialog.show();
		}
		editor = prefs.edit();
		count_rate = count_rate + 1;
		editor.putInt("COUNT", count_rate);
		// commit writes synchronously, so the new count is stored before onStart returns.
		editor.commit();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Gives the ad container back to AdIDManager, then forwards the resume to the StartApp ad
		// and to the hosted children.
		AdIDManager.addtoParent(adview);
		startAppAd.onResume();
		mActivityMng.dispatchResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
		mActivityMng.dispatchStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// isFinishing tells the manager whether the children should be finished along with this
		// activity.
		mActivityMng.dispatchDestroy(isFinishing());
		// Clears the static field only if it still points here, so a newer instance created before
		// this destroy keeps its registration.
		if (mInstance == this) {
			mInstance = null;
		}
	}

	private void initLayout() {
		tvMenu1 = (TextView) findViewById(R.id.tvMenu1);
		tvMenu1.setOnClickListener(this);

		tvMenu2 = (TextView) findViewById(R.id.tvMenu2);
		tvMenu2.setOnClickListener(this);

		tvMenu3 = (TextView) findViewById(R.id.tvMenu3);
		tvMenu3.setOnClickListener(this);
	}

	private void initViewPager() {

		mPager = (ViewPager) findViewById(R.id.vPager);
		mListViews = new ArrayList<View>();
		mPageAdapter = new MyPagerAdapter(mListViews);

		Intent it1 = new Intent(this, CategoriesActivity.class);
		mListViews.add(getView("Categories", it1));
		Intent it2 = new Intent(this, SearchActivity.class);
		mListViews.add(getView("Search", it2));
		Intent it3 = new Intent(this, FavoritesActivity.class);
		mListViews.add(getView("Favorites", it3));

		mPager.setAdapter(mPageAdapter);
		mPager.setCurrentItem(0);
		// The limit of 3 exceeds the page count minus one, so all three page views stay attached
		// and the adapter's destroyItem is not reached during normal swiping.
		mPager.setOffscreenPageLimit(3);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * Starts the child registered under id, or returns the one already running with that id, and
	 * uses its window's decor view as the page.
	 */
	private View getView(String id, Intent intent) {
		return mActivityMng.startActivity(id, intent).getDecorView();
	}

	/**
	 * 界面切换方法
	 */
	private void onTabChanged(int i) {
		// All three items become visible first, so that hiding done for an earlier page does not
		// carry over; page 1 keeps all three shown.
		tvMenu1.setVisibility(View.VISIBLE);
		tvMenu2.setVisibility(View.VISIBLE);
		tvMenu3.setVisibility(View.VISIBLE);
		switch (i) {
		case 0:
			// Page 0 has no previous page, so the back item is cleared and hidden.
			tvMenu1.setText("");
			tvMenu1.setVisibility(View.INVISIBLE);

			tvMenu2.setText(R.string.str_main);

			// setCurrentItem fires onPageSelected, which calls onTabChanged again with the same
			// index, so every step in these cases must be safe to repeat.
			mPager.setCurrentItem(0);
			hideSoftKeyboard();

			// Relies on the Categories child having been started in initViewPager before the first
			// call from onCreate.
			CategoriesActivity.getInstance().refreshScreen();
			break;
		case 1:
			mPager.setCurrentItem(1);
			hideSoftKeyboard();
			break;

		case 2:
			// The last page has no next page, so the forward item is cleared and hidden.
			tvMenu3.setText("");
			tvMenu3.setVisibility(View.INVISIBLE);

			mPager.setCurrentItem(2);
			break;

		default:
			break;
		}
	}

	/**
	 * Each page object is the view itself, which is why isViewFromObject compares by identity. No
	 * state is kept: saveState returns null and restoreState ignores its input.
	 */
	public class MyPagerAdapter extends PagerAdapter {
		public List<View> listViews;

		public MyPagerAdapter(List<View> listViews) {
			this.listViews = listViews;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(listViews.get(position));
		}

		@Override
		public void finishUpdate(View arg0) {}

		@Override
		public int getCount() {
			return listViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(listViews.get(position), 0);
			return listViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {}
	}

	public class MyOnPageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageSelected(int arg0) {
			// dispatchResume acts on every hosted child, not only the page just shown.
			mActivityMng.dispatchResume();

			switch (arg0) {
			case 0:
				onTabChanged(0);
				break;

			case 1:
				onTabChanged(1);
				break;
			case 2:
				onTabChanged(2);
				break;
			default:
				break;
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {}

		@Override
		public void onPageScrollStateChanged(int arg0) {}
	}

	@Override
	public void onClick(View view) {
		// Back on page 0 and forward on page 2 fall through to default and do nothing, and taps on
		// tvMenu2 are ignored.
		switch (view.getId()) {
		case R.id.tvMenu1:
			switch (mPager.getCurrentItem()) {
			case 1:
				onTabChanged(0);
				break;
			case 2:
				onTabChanged(1);
				break;

			default:
				break;
			}

			break;
		case R.id.tvMenu3:
			switch (mPager.getCurrentItem()) {
			case 0:
				onTabChanged(1);
				break;
			case 1:
				onTabChanged(2);
				break;

			default:
				break;
			}
			break;

		default:
			break;
		}
	}

	/** 隐藏键盘 */
	public boolean hideSoftKeyboard() {
		// Returns true only when the input service, the focused view and its window token all
		// exist and the hide request succeeds; any exception is printed and gives false.
		try {
			InputMethodManager inputMethodManager = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
			if (inputMethodManager != null
					&& null != getCurrentFocus()
					&& null != getCurrentFocus().getWindowToken()) {
				return inputMethodManager.hideSoftInputFromWindow(
						getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// All five entries sit in one overflow submenu that is always shown on the action bar;
		// onOptionsItemSelected matches them by title, so each title string must be distinct.
		SubMenu subMenu1 = menu.addSubMenu("Action Item");
		subMenu1.add(getString(R.string.str_menu3));
		subMenu1.add(getString(R.string.str_menu2));
		subMenu1.add(getString(R.string.str_menu1));
		subMenu1.add(getString(R.string.str_menu4));
		subMenu1.add(getString(R.string.str_menu5));
		MenuItem subMenu1Item = subMenu1.getItem();
		subMenu1Item
				.setIcon(R.drawable.ic_menu_moreoverflow_normal_holo_light);
		subMenu1Item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The checks compare against the same string resources used to build the menu; the
		// overflow item itself matches none of them. Every item returns true, so no selection is
		// passed to the superclass.
		if (item.getTitle().equals(getString(R.string.str_menu3))) {
			this.showDialog(DLG_ABOUT);
		} else if (item.getTitle().equals(getString(R.string.str_menu2))) {
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			String shareBody = getString(R.string.menu_share_title) + "\n"
					+ getString(R.string.menu_applink);
			sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
			startActivity(Intent.createChooser(sendIntent, "Share via"));
		}

		else if (item.getTitle().equals(getString(R.string.str_menu1))) {
			Intent it = new Intent(Intent.ACTION_VIEW);
			it.setData(Uri.parse("market://search?q=pub:ExamplePublisher"));
			startActivity(it);
		} else if (item.getTitle().equals(getString(R.string.str_menu4))) {
			Intent it = new Intent(Intent.ACTION_VIEW);
			it.setData(Uri
					.parse("market://details?id=com.jalrelor.wallpapers"));
			startActivity(it);
		} else if (item.getTitle().equals(getString(R.string.str_menu5))) {
			Intent it = new Intent(Intent.ACTION_VIEW);
			it.setData(Uri
					.parse("https://privacy.example/privacy-policy.html"));
			startActivity(it);
		}

		return true;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Both cases build the common_dialog layout with different title and text resources; any
		// other id returns null.
		Dialog dlg = null;
		LayoutInflater inflater = (LayoutInflater) getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout;
		TextView tvTitle;
		TextView tvContent;
		Button btnBack;

		switch (id) {
		case DLG_HOWTO:
			dlg = new Dialog(this);
			layout = inflater.inflate(R.layout.common_dialog, null);
			tvTitle = (TextView) layout.findViewById(R.id.tvTitle);
			tvTitle.setText(R.string.str_howto_title);
			tvContent = (TextView) layout.findViewById(R.id.tvContent);
			tvContent.setText(R.string.str_howto_content);
			btnBack = (Button) layout.findViewById(R.id.btnBack);
			btnBack.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Removing rather than dismissing discards the cached dialog, so the next
					// showDialog calls onCreateDialog again.
					removeDialog(DLG_HOWTO);
				}
			});

			dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dlg.setContentView(layout);
			dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
			dlg.setCancelable(true);
			dlg.show();
			break;

		case DLG_ABOUT:
			dlg = new Dialog(this);
			layout = inflater.inflate(R.layout.common_dialog, null);
			tvTitle = (TextView) layout.findViewById(R.id.tvTitle);
			tvTitle.setText(R.string.str_about_title);
			tvContent = (TextView) layout.findViewById(R.id.tvContent);
			tvContent.setText(R.string.str_about_content);
			btnBack = (Button) layout.findViewById(R.id.btnBack);
			btnBack.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					removeDialog(DLG_ABOUT);
				}
			});

			dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dlg.setContentView(layout);
			dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
			dlg.setCancelable(true);
			dlg.show();
			break;
		}
		return dlg;
	}

	/**
	 * Interstitial Ads
	 */
	private void continueAfterInterstitial() {
		// Reached after an interstitial closes or when none is loaded, so showing an interstitial
		// always ends this activity.
		finish();
	}

	private void requestAds() {
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
	}

	/**
	 * Loads one ad right away; both a failed load and a closed ad request a new one, so a load is
	 * kept pending, and failures retry at once with no delay.
	 */
	private void initInterstitialAds() {
		// Create an interstitial ad.
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(interstitialKey);

		// Set an ad listener.
		interstitialAd.setAdListener(new AdIDListener(this) {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				Log.e("interstitialAd", "onAdLoaded");

			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				// Handle the error
				requestAds();
				Log.e("interstitialAd", "onAdFailedToLoad");
			}

			@Override
			public void onAdOpened() {
				super.onAdOpened();
				// Code to be executed when the ad is displayed.
				Log.e("interstitialAd", "onAdOpened");
			}

			@Override
			public void onAdClosed() {
				super.onAdClosed();
				// The next ad is requested before finish, because continueAfterInterstitial ends
				// the activity.
				requestAds();
				continueAfterInterstitial();
				Log.e("interstitialAd", "onAdClosed");
			}

			@Override
			public void onAdLeftApplication() {
				super.onAdLeftApplication();
				// Code to be executed when the user has left the app.
				Log.e("interstitialAd", "onAdLeftApplication");
			}
		});

		requestAds();
	}

	public void showInterstitialAd() {
		// Either branch finishes the activity: directly when no ad is loaded, or through
		// onAdClosed once the shown ad is dismissed.
		if (interstitialAd.isLoaded()) {
			interstitialAd.show();
		} else {
			Log.e("interstitialAd", "Interstitial ad was not ready to be shown.");
			continueAfterInterstitial();
		}
	}
	
	
	/**
	 * Field initializer: runs when the activity is constructed, before onCreate, with this
	 * activity as its context.
	 */
	public StartAppAd startAppAd = new StartAppAd(this);
	
	private void initStartApp() {
		StartAppSDK.init(this, "YOUR_STARTAPP_DEVELOPER_ID",
				"YOUR_STARTAPP_APP_ID", true);
	}

	/**
	 * Finishes the activity whether the ad is hidden or fails to show; being displayed or clicked
	 * does nothing.
	 */
	private void showExitApp1() {
		startAppAd.showAd(new AdDisplayListener() {
			@Override
			public void adNotDisplayed(Ad ad) {
				finish();
			}

			@Override
			public void adHidden(Ad ad) {
				finish();
			}

			@Override
			public void adDisplayed(Ad ad) {
			}

			@Override
			public void adClicked(Ad ad) {
			}
		});
	}

	public void showExitApp2() {
		// finish comes first, then the back press is passed to the StartApp ad object.
		finish();
		Log.e("exit cate>>>", "exit cate>>>");
		startAppAd.onBackPressed();
	}


	@Override
	protected void onPause() {
		super.onPause();
		// Forwards the pause to the StartApp ad and the hosted child activities, matching the
		// onResume calls.
		startAppAd.onPause();
		mActivityMng.dispatchPause(isFinishing());
	}
}
