/*
 * Shows the images that MainApplication.dbHelper lists in a grid of small thumbnails, and opens a
 * full-screen dialog for the tapped one. From the dialog the user can toggle a favourite star
 * stored through dbHelper, set the image as wallpaper, or copy it out of the assets folder into
 * the external Download folder. Thumbnails are decoded lazily from assets/images and cached by
 * list position, while the dialog's large picture is kept in mPictureBitmap. The grid's click
 * listener sets nCurrentImageIndex before showDialog, and every dialog handler reads it to know
 * which image to act on.
 */
package com.jalrelor.wallpapers;

import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrelor.wallpapers.data.ImageData;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class CategoriesActivity extends Activity{
	private static CategoriesActivity mInstance = null;
	
	/**
	 * The id of the single managed dialog that onCreateDialog builds.
	 */
	private final static int DLG_PICTURE = 1;
	/**
	 * Least capacity of the thumbnail cache, which is indexed by list position. initLayout grows it
	 * to the number of images.
	 */
	private final static int MAX_IMAGE_COUNT = 25;
	/**
	 * Target thumbnail width in pixels; the target height follows each image's aspect ratio.
	 */
	private final static int THUMBNAIL_SIZE = 50;
	
	private ArrayList<ImageData> images;
	private ImageArrayAdapter gridAdapter;
	private GridView gridImageList;
	
	/**
	 * Position in images of the picture the dialog shows.
	 */
	private int nCurrentImageIndex = 0;
	/**
	 * Screen-width copy of the current picture, replaced by loadPictureBitmap and recycled on
	 * dismiss and in onDestroy.
	 */
	private Bitmap mPictureBitmap;
	/**
	 * Thumbnail cache indexed by list position; a null slot is decoded on first use.
	 */
	private Bitmap []mImageBitmaps = new Bitmap[MAX_IMAGE_COUNT];
	private LayoutInflater mInflater;
	/**
	 * Kept as a field so the star's click handler can swap the icon in the dialog it belongs to.
	 */
	private ImageView ivStar;
	/**
	 * Set when the star is tapped, so the dismiss handler knows to refresh FavoritesActivity.
	 */
	private boolean bChangeFavImage = false;
	
	/**
	 * The Search page's cells take their thumbnails from these drawables through getResourceById,
	 * matched by the image's position in this list.
	 */
	private int []resArray = {R.drawable.image1, R.drawable.image2,
			R.drawable.image3, R.drawable.image4,
			R.drawable.image5, R.drawable.image6};
	
	/**
	 * Counts successful wallpaper sets since the last interstitial attempt, cycling 0, 1, 0.
	 */
	private int countAds = 0;
//Interstitial ads
	private static final String interstitialKey = "ca-app-pub-0000000000000000/0000000000";
	private InterstitialAd interstitialAd;
		
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		// Window features are only accepted before content is set, so this must come before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.categories_view);
		
		mInstance = this;
		
		initLayout();
		
		initInterstitialAds();
	}
	
	/**
	 * Back first calls MainActivity's showExitApp2 and is then still passed on to the default key
	 * handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i("Test", "CategoriesActivity BACK_KEY");

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MainActivity.getInstance().showExitApp2();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * notifyDataSetInvalidated makes the grid rebuild its cells; the thumbnail cache is kept, so
	 * cells reuse bitmaps that are already decoded.
	 */
	public void refreshScreen(){
		if(gridAdapter != null)
			gridAdapter.notifyDataSetInvalidated();
	}
	
	public static CategoriesActivity getInstance(){
		return mInstance;
	}
	
	/**
	 * Loads the image list from the database, sizes the thumbnail cache to fit it, and wires the
	 * grid to open the picture dialog.
	 */
	private void initLayout(){
		mInflater = getLayoutInflater();
		
		gridImageList = (GridView)findViewById(R.id.gridImageList);
		images = MainApplication.dbHelper.getImageList();
		// With 40 images the cache gets 40 slots; with 6 it keeps 25.
		mImageBitmaps = new Bitmap[Math.max(MAX_IMAGE_COUNT, images.size())];
		gridAdapter = new ImageArrayAdapter(CategoriesActivity.this, images);
		gridImageList.setAdapter(gridAdapter);
		
		gridImageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				nCurrentImageIndex = position;
				
				// Rereading the flag from the database lets the star show any change made since
				// the list was loaded.
				int stars = MainApplication.dbHelper.getFavById(images.get(nCurrentImageIndex).getId());
				images.get(nCurrentImageIndex).setStars(stars);

				// Cleared for each new dialog, so only taps in this dialog trigger the refresh on
				// dismiss.
				bChangeFavImage = false;
				
				showDialog(DLG_PICTURE);
			}
			
		});
	}
	
	/**
	 * Returns the cached thumbnail, or decodes it in two passes: one that reads only the size,
	 * then one that subsamples. On an IOException it returns null and the cell shows no image;
	 * nothing is cached then, so the next getView tries again.
	 */
	private Bitmap getImageBitmap(int index){
		Bitmap bitmap;
		if(mImageBitmaps[index] != null){
			bitmap = mImageBitmaps[index];
		} else{
			
			try {
				InputStream is = getApplication().getAssets().open("images/" + images.get(index).getPath());
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(is, null, options);
				// The bounds pass read the stream, so it is rewound for the pixel pass.
				is.reset();
				// For a 1000x1500 image the request is 50x75, both ratios are 20, and the decoder
				// rounds a sample size down to a power of two, 16, giving about 62x93.
				options.inSampleSize = calculateInSampleSize(options, THUMBNAIL_SIZE, THUMBNAIL_SIZE * options.outHeight / options.outWidth);
				options.inJustDecodeBounds = false;
				mImageBitmaps[index] = BitmapFactory.decodeStream(is, null, options);
				is.close();
				bitmap = mImageBitmaps[index];
			} catch (IOException e) {
				e.printStackTrace();
				bitmap = null;
			}
		}
		
		return bitmap;
	}
	
	/**
	 * Takes the smaller of the rounded height and width ratios, so the decoded image is not much
	 * smaller than requested on either side; it stays 1 when the image already fits. For example,
	 * 120x40 against 50x16 gives a width ratio of round(2.4)=2 and a height ratio of round(2.5)=3,
	 * so 2.
	 */
	private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight){
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if(height > reqHeight || width > reqWidth){
			final int heightRatio = Math.round((float)height / (float)reqHeight);
			final int widthRatio = Math.round((float)width / (float)reqWidth);

			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}

		return inSampleSize;
	}
	
	/**
	 * Recycles every cached thumbnail and the dialog picture to free their pixel memory, and nulls
	 * the slots so nothing later draws a recycled bitmap.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		for(int i=0; i<mImageBitmaps.length; i++){
			if(mImageBitmaps[i] != null){
				mImageBitmaps[i].recycle();
				mImageBitmaps[i] = null;
			}
		}
		if(mPictureBitmap != null){
			mPictureBitmap.recycle();
			mPictureBitmap = null;
		}
	}
	
	/**
	 * Builds the picture dialog for nCurrentImageIndex. Since onDismiss calls removeDialog, the
	 * managed dialog is not reused, and this runs again with a fresh bitmap on each showDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id){
		Dialog dlg = null;
		LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
				
		switch(id){
			case DLG_PICTURE : {
				
				dlg = new Dialog(CategoriesActivity.this, android.R.style.Theme_Black_NoTitleBar);
				View pictureView = inflater.inflate(R.layout.picture_dialog, null);
				
				// Must run before setImageBitmap, as it replaces mPictureBitmap with the scaled
				// copy of the current image.
				loadPictureBitmap();
				ImageView ivPicture = (ImageView)pictureView.findViewById(R.id.ivPicture);
				ivPicture.setImageBitmap(mPictureBitmap);
				
				ivStar = (ImageView)pictureView.findViewById(R.id.ivStar);
				// A value of 1 shows the yellow star. The tap handler below toggles between 0 and
				// 1 and writes each change to the database at once.
				if(images.get(nCurrentImageIndex).getStars() == 1){
					ivStar.setImageResource(R.drawable.yellow_star);
				} else{
					ivStar.setImageResource(R.drawable.white_star);
				}
				ivStar.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Set on any tap, so two taps still trigger a refresh even though the
						// favourite ends up unchanged.
						bChangeFavImage = true;
						
						if(images.get(nCurrentImageIndex).getStars() == 0){
							ivStar.setImageResource(R.drawable.yellow_star);
							images.get(nCurrentImageIndex).setStars(1);
							MainApplication.dbHelper.insertFavorite(images.get(nCurrentImageIndex).getId());
						} else{
							ivStar.setImageResource(R.drawable.white_star);
							images.get(nCurrentImageIndex).setStars(0);
							MainApplication.dbHelper.deleteFavorite(images.get(nCurrentImageIndex).getId());
						}
					}
				});
				
				ImageView ivBackground = (ImageView)pictureView.findViewById(R.id.ivBackground);
				ivBackground.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dismissDialog(DLG_PICTURE);
					}
				});
				
				Button btnSetWallpaper = (Button)pictureView.findViewById(R.id.btnSetWallpaper);
				btnSetWallpaper.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Scales the picture to the screen, hands it to WallpaperManager and, once
						// that succeeds, counts the set toward the interstitial.
						try {
			                WallpaperManager wpm = WallpaperManager.getInstance(CategoriesActivity.this);
			                
			                DisplayMetrics dm = new DisplayMetrics();
					        getWindowManager().getDefaultDisplay().getMetrics(dm);
			                
		                    int adjustedWidth = 0;
		                    int adjustedHeight = 0;
		                    // In landscape the metrics are swapped, so the wallpaper is always
		                    // sized for portrait: a 1920x1080 landscape reading gives a 1080x1920
		                    // bitmap.
		                    if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
		                    	adjustedWidth = dm.heightPixels;
	                    		adjustedHeight = dm.widthPixels;
	                    	} else{
		                    	adjustedWidth = dm.widthPixels;
	                    		adjustedHeight = dm.heightPixels;
	                    	}	                    	
		                    
		                    // The result is kept in mPictureBitmap, so it is recycled when the
		                    // dialog is dismissed.
		                    mPictureBitmap = Bitmap.createScaledBitmap(mPictureBitmap, adjustedWidth, adjustedHeight, true);
		                    
							// Offset steps of 1.0 describe a single page, and the desired size
							// matches the bitmap just built.
							wpm.setWallpaperOffsetSteps(1.0f, 1.0f);
							wpm.suggestDesiredDimensions(adjustedWidth, adjustedHeight);
							wpm.setBitmap(mPictureBitmap);
							Toast.makeText(CategoriesActivity.this, "Wallpaper set", Toast.LENGTH_SHORT).show();
							// Starting from 0, the first set raises the count to 1 and the second
							// tries the ad and resets it, so every second successful set tries an
							// interstitial.
							if (countAds ==1){
								showInterstitialAd();
								countAds =0;
							}else{
								countAds++;
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				});
				
				Button btnSaveImage = (Button)pictureView.findViewById(R.id.btnSaveImage);
				btnSaveImage.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Copies the asset into Download on external storage under its own file
						// name, replacing any earlier copy, then inserts a MediaStore row with its
						// path so galleries can list it.
						String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download";
						File folder = new File(path);
						if(!folder.exists())
							folder.mkdir();
						
						path = path + "/" + images.get(nCurrentImageIndex).getPath();
						
						File file = new File(path);
						if(file.exists())
							file.delete();
						
						try (InputStream input = getApplication().getAssets().open("images/" + images.get(nCurrentImageIndex).getPath());
								OutputStream output = new FileOutputStream(path)) {
							
							byte[] buf = new byte[1024];
							int length;
							// read returns -1 at the end of the stream, and the last partial chunk
							// is written with its actual length.
							while((length = input.read(buf)) != -1){
								output.write(buf, 0, length);
							}
							
							Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
							ContentValues values = new ContentValues();
							values.put(MediaStore.Images.Media.DATA, path);
							values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, images.get(nCurrentImageIndex).getPath());
							values.put(MediaStore.Images.ImageColumns.TITLE, images.get(nCurrentImageIndex).getPath());
							getContentResolver().insert(uri, values);
							
							Toast.makeText(CategoriesActivity.this, "Saved to Download folder", Toast.LENGTH_SHORT).show();
						} catch (IOException e) {
							e.printStackTrace();
							// A partial copy is removed, and the user is told.
							file.delete();
							Toast.makeText(CategoriesActivity.this, "Save failed", Toast.LENGTH_SHORT).show();
						}
					}
				});
				
				TextView tvName = (TextView)pictureView.findViewById(R.id.tvName);
				tvName.setText(images.get(nCurrentImageIndex).getName());
				TextView tvDesc = (TextView)pictureView.findViewById(R.id.tvDesc);
				tvDesc.setText(images.get(nCurrentImageIndex).getDesc());
				
				dlg.setContentView(pictureView);
				//   remove background of dialog
				dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				dlg.setCancelable(true);
				// Frees the picture, drops the managed dialog so the next tap rebuilds it for its
				// own image, and refreshes the favourites screen only when the star was tapped.
				dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface dialog) {
						if(mPictureBitmap != null){
							mPictureBitmap.recycle();
							mPictureBitmap = null;
						}
						
						removeDialog(DLG_PICTURE);
						
						if(bChangeFavImage){
							FavoritesActivity.getInstance().refreshImageList();
						}
					}
				});
				
				dlg.show();
			}
			
			break;
		}
		
		return dlg;
	}
	
	/**
	 * Decodes the full asset, then scales it so its width equals the shorter screen side, keeping
	 * the aspect ratio. On a 1080x1920 screen a 2000x3000 image becomes 1080x1620. After an
	 * IOException, mPictureBitmap stays null.
	 */
	private void loadPictureBitmap(){
		if(mPictureBitmap != null){
			mPictureBitmap.recycle();
			mPictureBitmap = null;
		}

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		try (InputStream is = getApplication().getAssets().open("images/" + images.get(nCurrentImageIndex).getPath())) {
			mPictureBitmap = BitmapFactory.decodeStream(is);
			
			int dstWidth;
			// The shorter side is used, so the picture fits across the screen in either
			// orientation.
			if(dm.widthPixels < dm.heightPixels){
				dstWidth = dm.widthPixels;
			} else{
				dstWidth = dm.heightPixels;
			}
			// The full-size decode is recycled once the scaled copy exists.
			Bitmap decoded = mPictureBitmap;
			// Integer division truncates: at width 720, a 1000x1333 image gets height 959 rather
			// than 959.76.
			mPictureBitmap = Bitmap.createScaledBitmap(mPictureBitmap, dstWidth, mPictureBitmap.getHeight() * dstWidth / mPictureBitmap.getWidth(), false);
			if(decoded != mPictureBitmap) decoded.recycle();
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Searches the list for the image with this database id; its position picks the drawable, so
	 * an id at position 2 returns image3.
	 */
	public int getResourceById(int id){
		if(images.size() != 0){
			int index = -1;
			
			for(int i=0; i<images.size(); i++){
				if(images.get(i).getId() == id){
					index = i;
					break;
				}
			}
			
			// -1 when the id is not in the list or its position has no drawable.
			return index >= 0 && index < resArray.length ? resArray[index] : -1;
		}
		
		return -1;
	}
	
	/**
	 * Reads the ad counter saved under COUNTADS in the default shared preferences, or 0 if it was
	 * never saved.
	 */
	private int getCountAds(){
    	SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		return prefs.getInt("COUNTADS", 0);
    }
    
    private void setCountAds(int count){
    	SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putInt("COUNTADS",count);
		// commit writes synchronously and returns only after the write.
		ed.commit();
    }
	
	// Custom adapter for displaying the list of images.
	class ImageArrayAdapter extends ArrayAdapter<ImageData> {
		public ImageArrayAdapter(Context context, ArrayList<ImageData> images) {
			// Resource id 0 is passed because getView inflates the rows itself.
			super(context, 0, images);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if(convertView == null){
				convertView = mInflater.inflate(R.layout.image_list_row, parent, false);
			}

			ImageData image = getItem(position);

			ImageView ivPhoto = (ImageView) convertView.findViewById(R.id.ivPhoto);
			TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
			
			ivPhoto.setImageBitmap(getImageBitmap(position));
			tvName.setText(image.getName());

			return convertView;
		}
	}
		
	/**
	 * Fills the thumbnail cache in the background, decoding the same way getImageBitmap does and
	 * skipping slots that are already filled.
	 */
	class BitmapLoadTask extends AsyncTask<String, String, String>{

		String errorMsg = null;
		
		@Override
        protected void onPreExecute(){
            super.onPreExecute();
        }
		
		@Override
		protected String doInBackground(String... args) {
			// Starts at position 10, so the first ten thumbnails are left to getImageBitmap.
			for(int i=10; i<images.size(); i++){
				if(mImageBitmaps[i] == null){
					try {
						InputStream is = getApplication().getAssets().open("images/" + images.get(i).getPath());
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeStream(is, null, options);
						is.reset();
						options.inSampleSize = calculateInSampleSize(options, THUMBNAIL_SIZE, THUMBNAIL_SIZE * options.outHeight / options.outWidth);
						options.inJustDecodeBounds = false;
						mImageBitmaps[i] = BitmapFactory.decodeStream(is, null, options);
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {

		}
	}
	/**
	 * Starts loading the next interstitial. It is called at setup, after a failed load and after
	 * the ad closes, so a new ad is always being requested for showInterstitialAd.
	 */
	private void requestAds(){
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
	}
	
	private void continueAfterInterstitial(){
		
    }
	
	@Override
	protected void onPause(){
		super.onPause();
		MainActivity.getInstance().startAppAd.onPause();
	}
	
	@Override
	protected void onResume(){
		// Forwards the resume in the same way, with the same requirement on
		// MainActivity.getInstance.
		super.onResume();
		MainActivity.getInstance().startAppAd.onResume();
	}
	
	/**
	 * Creates the interstitial with its ad unit id and a listener that keeps the base logging
	 * through super, then starts the first load.
	 */
	private void initInterstitialAds(){
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(interstitialKey);
		interstitialAd.setAdListener(new AdIDListener(this){
			
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				Log.e("interstitialAd", "onAdLoaded");
			}
			
			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				// Each failure starts a new request right away.
				requestAds();
				Log.e("interstitialAd", "onAdFailedToLoad");
			}
			
			@Override
			public void onAdOpened() {
				super.onAdOpened();
				Log.e("interstitialAd", "onAdOpened");
			}
			@Override
			public void onAdClosed() {
				super.onAdClosed();
				requestAds();
				continueAfterInterstitial();
				Log.e("interstitialAd", "onAdClosed");
			}
			@Override
			public void onAdLeftApplication() {
				super.onAdLeftApplication();
				Log.e("interstitialAd", "onAdLeftApplication");
			}
		});
		requestAds();
	}
	
	/**
	 * Shows the ad only if one has finished loading; otherwise it logs and moves on without one.
	 * Either way continueAfterInterstitial runs, either directly here or from onAdClosed.
	 */
	public void showInterstitialAd() {
		if(interstitialAd.isLoaded()){
            interstitialAd.show();
        } else {
            Log.e("interstitialAd", "Interstitial ad was not ready to be shown.");
            continueAfterInterstitial();
        }
	}
}
