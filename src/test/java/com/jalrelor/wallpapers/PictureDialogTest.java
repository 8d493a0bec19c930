/*
 * Checks the picture dialog that a grid cell opens on the categories, search and favourites pages:
 * its texts and layout, closing it by the background or the picture, the star that toggles the fav
 * column and refreshes the favourites grid, setting the wallpaper with an interstitial attempt on
 * every second set, saving a copy to Download, and filtering on the search page. Each test starts
 * the app with Host.start, opens a dialog through performItemClick and reads the latest dialog
 * Robolectric recorded. Idling the main looper lets posted work such as dismissal and layout run
 * before the assertions.
 */
package com.jalrelor.wallpapers;

import static com.jalrelor.wallpapers.MainActivityTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.jalrelor.wallpapers.data.ImageData;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PictureDialogTest {

	/**
	 * Each page puts its grid under the same gridImageList id, so one helper serves all three.
	 */
	private static GridView grid(Activity page) {
		return (GridView) page.findViewById(R.id.gridImageList);
	}

	private static Dialog open(Activity page, int position) {
		// The click passes no view and uses the position as the id; the dialog it opens is read
		// back as the latest one recorded.
		grid(page).performItemClick(null, position, position);
		return ShadowDialog.getLatestDialog();
	}

	private static List<String> names(ListAdapter adapter) {
		List<String> names = new ArrayList<String>();
		// A null adapter counts as an empty list, which the cleared search field needs.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			names.add(((ImageData) adapter.getItem(i)).getName());
		}
		return names;
	}

	private static int star(Dialog dialog) {
		// Returns the drawable resource the star image was created from, so it can be compared
		// with white_star or yellow_star.
		return shadowOf(((ImageView) dialog.findViewById(R.id.ivStar)).getDrawable()).getCreatedFromResId();
	}

	private static void closeByBackground(Dialog dialog) {
		// The looper is idled so that a posted dismiss has run before isShowing is checked.
		dialog.findViewById(R.id.ivBackground).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void dialogShowsTheTappedPictureAndBackgroundClosesIt() throws Exception {
		Host.start();
		ImageData row = (ImageData) grid(CategoriesActivity.getInstance()).getAdapter().getItem(2);
		Dialog dialog = open(CategoriesActivity.getInstance(), 2);
		assertTrue(dialog.isShowing());
		assertEquals(row.getName(), text(dialog.getWindow().getDecorView(), R.id.tvName));
		assertEquals(row.getDesc(), text(dialog.getWindow().getDecorView(), R.id.tvDesc));
		assertNotNull(((ImageView) dialog.findViewById(R.id.ivPicture)).getDrawable());
		// The star starts white because no row is a favourite at start.
		assertEquals(R.drawable.white_star, star(dialog));
		// Idling runs layout, so the view heights and positions below are real.
		shadowOf(Looper.getMainLooper()).idle();
		int windowHeight = dialog.getWindow().getDecorView().getHeight();
		for (int id : new int[] { R.id.ivStar, R.id.btnSetWallpaper, R.id.btnSaveImage }) {
			View view = dialog.findViewById(id);
			int[] at = new int[2];
			view.getLocationInWindow(at);
			// The star and both buttons must have a height and lie fully inside the window
			// vertically.
			assertTrue(view.getHeight() > 0 && at[1] >= 0 && at[1] + view.getHeight() <= windowHeight);
		}
		View picture = dialog.findViewById(R.id.ivPicture);
		int[] at = new int[2];
		picture.getLocationInWindow(at);
		// A down and an up at the picture's centre form a tap, and that tap must also close the
		// dialog.
		float x = at[0] + picture.getWidth() / 2f, y = at[1] + picture.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		dialog.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		dialog.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void starTogglesFavouriteAndRefreshesFavoritesPage() throws Exception {
		Host.start();
		CategoriesActivity categories = CategoriesActivity.getInstance();
		ImageData row = (ImageData) grid(categories).getAdapter().getItem(3);
		// The favourites grid starts empty.
		assertTrue(names(grid(FavoritesActivity.getInstance()).getAdapter()).isEmpty());

		Dialog dialog = open(categories, 3);
		dialog.findViewById(R.id.ivStar).performClick();
		assertEquals(R.drawable.yellow_star, star(dialog));
		assertEquals(1, MainApplication.dbHelper.getFavById(row.getId()));
		// Closing by the background is followed by the favourites grid holding only the starred
		// row.
		closeByBackground(dialog);
		List<String> expected = new ArrayList<String>();
		expected.add(row.getName());
		assertEquals(expected, names(grid(FavoritesActivity.getInstance()).getAdapter()));

		dialog = open(categories, 3);
		// Reopening the same row shows the yellow star, so the state comes from the stored fav
		// value.
		assertEquals(R.drawable.yellow_star, star(dialog));
		dialog.findViewById(R.id.ivStar).performClick();
		assertEquals(0, MainApplication.dbHelper.getFavById(row.getId()));
		closeByBackground(dialog);
		assertTrue(names(grid(FavoritesActivity.getInstance()).getAdapter()).isEmpty());
	}

	private static void assertWallpaperFillsTheScreen(Activity activity) {
		Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM);
		DisplayMetrics screen = activity.getResources().getDisplayMetrics();
		// Comparing "WxH" strings shows both sizes at once when the wallpaper doesn't match the
		// screen.
		assertEquals(screen.widthPixels + "x" + screen.heightPixels, wallpaper.getWidth() + "x" + wallpaper.getHeight());
	}

	@Test
	public void setWallpaperTriesInterstitialOnEverySecondSet() throws Exception {
		MainActivity main = Host.start().get();
		Dialog dialog = open(CategoriesActivity.getInstance(), 0);
		// The log list is cumulative, so tries holds running totals: after clicks one to four it
		// reads 0, 1, 1, 2, meaning an attempt on the second and fourth click, each failing
		// because the interstitial is never loaded.
		int[] tries = new int[4];
		for (int i = 0; i < 4; i++) {
			dialog.findViewById(R.id.btnSetWallpaper).performClick();
			assertEquals("Wallpaper set", ShadowToast.getTextOfLatestToast());
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("interstitialAd")) {
				if (item.msg.equals("Interstitial ad was not ready to be shown.")) {
					tries[i]++;
				}
			}
		}
		assertWallpaperFillsTheScreen(main);
		assertArrayEquals(new int[] { 0, 1, 1, 2 }, tries);
		assertFalse(main.isFinishing());
	}

	@Test
	public void saveCopiesPictureToDownloadAndRegistersIt() throws Exception {
		MainActivity main = Host.start().get();
		ImageData row = (ImageData) grid(CategoriesActivity.getInstance()).getAdapter().getItem(1);
		Dialog dialog = open(CategoriesActivity.getInstance(), 1);
		dialog.findViewById(R.id.btnSaveImage).performClick();

		// The copy goes to Download under external storage with the asset's file name and must
		// match the asset byte for byte.
		File saved = new File(Environment.getExternalStorageDirectory(), "Download/" + row.getPath());
		try (InputStream asset = main.getAssets().open("images/" + row.getPath())) {
			assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(saved.toPath()));
		}
		List<ShadowContentResolver.InsertStatement> inserts = shadowOf(main.getContentResolver()).getInsertStatements();
		// Exactly one MediaStore insert is expected, with DATA holding the saved file's absolute
		// path.
		assertEquals(1, inserts.size());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, inserts.get(0).getUri());
		assertEquals(saved.getAbsolutePath(), inserts.get(0).getContentValues().getAsString(MediaStore.Images.Media.DATA));
		assertEquals("Saved to Download folder", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void searchFiltersByNameAndOpensTheDialog() throws Exception {
		// One forward-arrow click moves the pager to the search page.
		Host.start().get().findViewById(R.id.tvMenu3).performClick();
		SearchActivity search = SearchActivity.getInstance();
		EditText edit = (EditText) search.findViewById(R.id.edtSearch);

		// The lower-case query matches capitalised names, and both matches come back sorted by
		// name.
		edit.setText("blue");
		List<String> expected = new ArrayList<String>();
		expected.add("Blue Ocean");
		expected.add("Blue Sky");
		assertEquals(expected, names(grid(search).getAdapter()));
		edit.setText("Sky");
		expected.remove(0);
		assertEquals(expected, names(grid(search).getAdapter()));

		// Position 0 of the filtered grid is Blue Sky, the only match left.
		Dialog dialog = open(search, 0);
		assertEquals("Blue Sky", text(dialog.getWindow().getDecorView(), R.id.tvName));
		dialog.findViewById(R.id.btnSetWallpaper).performClick();
		assertWallpaperFillsTheScreen(search);
		dialog.findViewById(R.id.ivStar).performClick();
		closeByBackground(dialog);
		// Starring from the search dialog makes the favourites grid show that row.
		assertEquals(expected, names(grid(FavoritesActivity.getInstance()).getAdapter()));

		edit.setText("");
		// An empty query leaves the grid with no adapter at all, not an empty one.
		assertNull(grid(search).getAdapter());
	}
}
