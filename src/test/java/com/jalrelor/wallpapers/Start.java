package com.jalrelor.wallpapers;

import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app from its manifest (MainApplication, then MainActivity) and prints what the
 * screen shows. Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		MainActivity main = Host.start().get();
		ShadowLooper.idleMainLooper();
		System.out.println("Title: " + ((TextView) main.findViewById(R.id.tvMenu2)).getText());
		System.out.println("Pages: " + ((ViewPager) main.findViewById(R.id.vPager)).getAdapter().getCount());
		GridView grid = (GridView) CategoriesActivity.getInstance().findViewById(R.id.gridImageList);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			TextView name = (TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.tvName);
			System.out.println("Categories: " + name.getText());
		}
	}
}
