package com.jalrelor.wallpapers;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.GridView;

/**
 * Grid of the favourite wallpapers. The picture dialogs call refreshImageList on the most recently
 * created instance after a star was toggled.
 */
public class FavoritesActivity extends Activity {
	private static FavoritesActivity mInstance;

	private GridView gridImageList;

	public static FavoritesActivity getInstance() {
		return mInstance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.categories_view);

		mInstance = this;

		gridImageList = (GridView) findViewById(R.id.gridImageList);
		refreshImageList();
	}

	/**
	 * Reads the favourites again and shows them the way the Search page shows its results, so
	 * the Search page must have been started first.
	 */
	public void refreshImageList() {
		gridImageList.setAdapter(SearchActivity.getInstance().new ImageArrayAdapter(this,
				MainApplication.dbHelper.getFavoriteList()));
	}
}
