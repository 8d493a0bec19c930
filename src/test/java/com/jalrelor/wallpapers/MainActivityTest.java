/*
 * Drives the whole app under Robolectric and checks what the main screen and its pages show and
 * do: the categories grid against the bundled SQLite file, the pager arrows, the rate prompt, the
 * overflow menu, the managed dialogs, the back key, lifecycle forwarding and closing the database.
 * Each test begins with Host.start, which builds MainActivity through create, start and resume,
 * and then reaches the pages through their static getInstance holders, which point at the pages
 * built by the latest start. Where a test starts twice, state that survives between the two starts
 * decides what the second start shows.
 */
package com.jalrelor.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;
import com.google.android.gms.ads.AdRequest;
import com.jalrelor.wallpapers.data.ImageData;
import com.jalrelor.wallpapers.db.MyDBHelper;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Finds the view with this id under root, casts it to TextView and returns its text as a
	 * String; PictureDialogTest imports it statically for the dialog texts.
	 */
	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void startShowsCategoriesGridFromBundledDatabase() throws Exception {
		MainActivity main = Host.start().get();

		List<String> expected = new ArrayList<String>();
		// The expected names come straight from the database file in the files directory, opened
		// read-only, and ORDER BY name means the grid must list the rows sorted by name.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(main.getFilesDir() + "/" + MyDBHelper.DB_NAME, null,
				SQLiteDatabase.OPEN_READONLY);
		Cursor cursor = db.rawQuery("SELECT name FROM images ORDER BY name", null);
		while (cursor.moveToNext()) {
			expected.add(cursor.getString(0));
		}
		cursor.close();
		db.close();

		GridView grid = (GridView) CategoriesActivity.getInstance().findViewById(R.id.gridImageList);
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// getView with a null convertView builds a fresh cell for each position, so every name
			// is read from its own new view.
			shown.add(text(grid.getAdapter().getView(i, null, grid), R.id.tvName));
		}
		// Pinning the count at six keeps the equality below from passing on two empty lists.
		assertEquals(6, expected.size());
		assertEquals(expected, shown);
		assertEquals(main.getString(R.string.str_main), text(main.findViewById(android.R.id.content), R.id.tvMenu2));
	}

	@Test
	public void gridShowsEachRowsOwnPictureBeyondTheSixthCell() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Opening read-write without CREATE_IF_NECESSARY needs the file to exist already, before
		// any activity is built; the extra row with id 7 reuses an existing asset so its picture
		// can be decoded.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getFilesDir() + "/" + MyDBHelper.DB_NAME, null,
				SQLiteDatabase.OPEN_READWRITE);
		ContentValues row = new ContentValues();
		row.put("id", 7);
		row.put("name", "Zoo at Night");
		row.put("image", "night_city.png");
		row.put("star", 0);
		row.put("fav", 0);
		row.put("desc", "Animals asleep.");
		db.insert("images", null, row);
		db.close();

		Host.start();
		GridView grid = (GridView) CategoriesActivity.getInstance().findViewById(R.id.gridImageList);
		assertEquals(7, grid.getAdapter().getCount());
		// Each cell's top-left pixel must match the asset named by its own row, so a seventh cell
		// showing, say, the first row's picture fails whenever the two files differ at pixel (0,
		// 0).
		for (int i = 0; i < 7; i++) {
			ImageView photo = (ImageView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.ivPhoto);
			Bitmap shown = ((BitmapDrawable) photo.getDrawable()).getBitmap();
			String path = ((ImageData) grid.getAdapter().getItem(i)).getPath();
			try (InputStream asset = app.getAssets().open("images/" + path)) {
				assertEquals(BitmapFactory.decodeStream(asset).getPixel(0, 0), shown.getPixel(0, 0));
			}
		}
	}

	@Test
	public void databaseCopyThatFailsPartwayLeavesNoFile() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Resources real = app.getResources();
		// Resources whose raw streams let the first read(byte[], int, int) through and throw
		// IOException on the second, so the copy fails after part of the file is written; the
		// counter is per stream, and single-byte reads are not counted.
		Resources failing = new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
			@Override
			public InputStream openRawResource(int id) {
				return new FilterInputStream(real.openRawResource(id)) {
					int reads;

					@Override
					public int read(byte[] b, int off, int len) throws IOException {
						if (++reads > 1) {
							throw new IOException("read failed");
						}
						return super.read(b, off, len);
					}
				};
			}
		};
		File file = new File(app.getFilesDir(), MyDBHelper.DB_NAME);
		// Deleting must succeed, which requires the file to exist already and also makes the
		// helper below start from no file.
		assertTrue(file.delete());
		// The wrapper passes everything to the application except getResources, so only the raw
		// resource reads fail.
		new MyDBHelper(new ContextWrapper(app) {
			@Override
			public Resources getResources() {
				return failing;
			}
		}).createDataBase();
		// A copy that failed partway must leave no file behind, not even the bytes from the first
		// read.
		assertFalse(file.exists());
	}

	@Test
	public void arrowsMoveBetweenPagesAndHideAtTheEnds() throws Exception {
		MainActivity main = Host.start().get();
		ViewPager pager = (ViewPager) main.findViewById(R.id.vPager);
		View back = main.findViewById(R.id.tvMenu1);
		View forward = main.findViewById(R.id.tvMenu3);
		// The pager has three pages; on page 0 the back arrow starts hidden.
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(View.INVISIBLE, back.getVisibility());

		forward.performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(View.VISIBLE, back.getVisibility());
		assertEquals(View.VISIBLE, forward.getVisibility());
		forward.performClick();
		assertEquals(2, pager.getCurrentItem());
		assertEquals(View.INVISIBLE, forward.getVisibility());
		// A forward click on the last page leaves the pager at index 2.
		forward.performClick();
		assertEquals(2, pager.getCurrentItem());

		back.performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(View.VISIBLE, forward.getVisibility());
		back.performClick();
		assertEquals(0, pager.getCurrentItem());
		assertEquals(View.INVISIBLE, back.getVisibility());

		// A swipe selects the page through the pager's listener.
		pager.setCurrentItem(2);
		assertEquals(View.INVISIBLE, forward.getVisibility());
		assertEquals(View.VISIBLE, back.getVisibility());
	}

	@Test
	public void ratePromptShowsOnSecondStartOnly() throws Exception {
		// The first start must not end with a RateDialog as the latest dialog, while the second
		// start in the same test must show one.
		Host.start();
		assertFalse(ShadowDialog.getLatestDialog() instanceof RateDialog);

		MainActivity main = Host.start().get();
		Dialog rate = ShadowDialog.getLatestDialog();
		assertTrue(rate instanceof RateDialog);
		assertTrue(rate.isShowing());
		// Rate now must both start the store intent and close the prompt.
		rate.findViewById(R.id.btnRateNow).performClick();
		assertEquals("market://details?id=com.jalrelor.wallpapers",
				shadowOf(main).getNextStartedActivity().getDataString());
		assertFalse(rate.isShowing());
	}

	/**
	 * Builds the options menu into a MenuBuilder, takes the submenu of its first item and selects
	 * every entry whose title equals the given string; getNextStartedActivity removes the intent
	 * it returns, so each call sees only what its own selection started, or null if it started
	 * nothing.
	 */
	private static Intent select(MainActivity main, int title) {
		Menu menu = new MenuBuilder(main);
		main.onCreateOptionsMenu(menu);
		Menu items = menu.getItem(0).getSubMenu();
		for (int i = 0; i < items.size(); i++) {
			if (items.getItem(i).getTitle().equals(main.getString(title))) {
				main.onOptionsItemSelected(items.getItem(i));
			}
		}
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void overflowMenuItems() throws Exception {
		MainActivity main = Host.start().get();

		// The About entry starts no activity; it shows the managed dialog with id 2, which is
		// checked below.
		assertNull(select(main, R.string.str_menu3));
		Dialog about = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.str_about_title), text(about.getWindow().getDecorView(), R.id.tvTitle));
		assertEquals(main.getString(R.string.str_about_content), text(about.getWindow().getDecorView(), R.id.tvContent));
		// The button calls removeDialog, which Android dismisses and Robolectric only forgets.
		about.findViewById(R.id.btnBack).performClick();
		assertNull(shadowOf(main).getDialogById(2));

		Intent share = select(main, R.string.str_menu2);
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		// The chooser wraps the share intent in EXTRA_INTENT, and its text is the share title and
		// the app link joined by a newline.
		String body = ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertEquals(main.getString(R.string.menu_share_title) + "\n" + main.getString(R.string.menu_applink), body);

		Intent more = select(main, R.string.str_menu1);
		assertEquals(Intent.ACTION_VIEW, more.getAction());
		// Each store and privacy entry is compared by its exact data string.
		assertEquals("market://search?q=pub:ExamplePublisher", more.getDataString());
		assertEquals("market://details?id=com.jalrelor.wallpapers", select(main, R.string.str_menu4).getDataString());
		assertEquals("https://privacy.example/privacy-policy.html", select(main, R.string.str_menu5).getDataString());
	}

	@Test
	public void howToDialogShowsItsTexts() throws Exception {
		MainActivity main = Host.start().get();
		// Dialog id 1 is the how-to dialog, opened here directly through the managed-dialog API.
		main.showDialog(1);
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals(main.getString(R.string.str_howto_title), text(dialog, R.id.tvTitle));
		assertEquals(main.getString(R.string.str_howto_content), text(dialog, R.id.tvContent));
	}

	@Test
	public void backOnCategoriesOrSearchPageExits() throws Exception {
		// One back-key down event is reused; sent to either page, it must finish MainActivity
		// itself.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		MainActivity main = Host.start().get();
		CategoriesActivity.getInstance().dispatchKeyEvent(back);
		assertTrue(main.isFinishing());

		main = Host.start().get();
		SearchActivity.getInstance().dispatchKeyEvent(back);
		assertTrue(main.isFinishing());
	}

	@Test
	public void bannerAndPagesFollowPauseResumeAndDestroy() throws Exception {
		ActivityController<MainActivity> controller = Host.start();
		LinearLayout container = (LinearLayout) controller.get().findViewById(R.id.ad);
		// After start, the shared banner view must already sit inside main's ad container.
		assertSame(container, AdIDManager.adviewLayout.getParent());

		// The manager runs in single mode: the last page started is the one it resumes and pauses.
		Activity[] pages = { CategoriesActivity.getInstance(), SearchActivity.getInstance(), FavoritesActivity.getInstance() };
		// FavoritesActivity is the last page started, so only its resumed state follows the
		// controller.
		assertTrue(pages[2].isResumed());
		controller.pause();
		assertFalse(pages[2].isResumed());
		controller.resume();
		assertTrue(pages[2].isResumed());
		// After pause and resume the container still holds exactly one child, the same banner, so
		// resuming must not add it a second time.
		assertEquals(1, container.getChildCount());
		assertSame(AdIDManager.adviewLayout, container.getChildAt(0));
		// Tearing main down must destroy every page along with it.
		controller.pause().stop().destroy();
		for (Activity page : pages) {
			assertTrue(page.isDestroyed());
		}
	}

	@Test
	public void adListenerLogsTheFailureCode() {
		// NO_FILL is logged with its readable name, while 99, which matches no named code, gives
		// empty parentheses; the entries under the tag are read in call order.
		AdIDListener listener = new AdIDListener(RuntimeEnvironment.getApplication());
		listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
		listener.onAdFailedToLoad(99);
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Find it");
		assertEquals("onAdFailedToLoad(No fill)", logs.get(0).msg);
		assertEquals("onAdFailedToLoad()", logs.get(1).msg);
	}

	@Test
	public void terminatingTheApplicationClosesTheDatabase() throws Exception {
		Host.start();
		assertNotNull(MainApplication.dbHelper.getImageList());
		// After onTerminate the helper's database is closed, and SQLite throws
		// IllegalStateException for a query on a closed database.
		RuntimeEnvironment.getApplication().onTerminate();
		assertThrows(IllegalStateException.class, () -> MainApplication.dbHelper.getImageList());
	}
}
