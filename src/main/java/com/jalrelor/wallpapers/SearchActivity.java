/*
 * Runs a search against the app database on every edit of the query field and shows the matching
 * images in a grid. Tapping an image opens a full-screen dialog with the picture, its name and
 * description, a favourite star toggle, and buttons that set it as wallpaper or copy it to the
 * Download folder. Two result lists and two thumbnail caches take turns, chosen by the parity of
 * nIndex, and each new search frees the cache of the other slot. The tapped position, the dialog
 * picture and the favourite flag are shared by the grid click handler, onCreateDialog and the
 * dismiss listener. An interstitial ad is loaded at creation and shown after every third wallpaper
 * set.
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
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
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
import android.widget.EditText;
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

public class SearchActivity extends Activity {
	
	/**
	 * Target thumbnail width in pixels. Each thumbnail's height is derived from the image's own
	 * aspect ratio.
	 */
	private static final int THUMBNAIL_SIZE = 50;	
	private static final int DLG_PICTURE = 1;
		
	/**
	 * Thumbnail caches aligned by index with images1 and images2. Slots are set to null when
	 * freed, never removed, so each list only grows.
	 */
	private ArrayList<Bitmap> mFirstBitmaps;
	private ArrayList<Bitmap> mSecondBitmaps;
	private Bitmap mPictureBitmap;
	
	/**
	 * Set in onCreate so other screens can reach the live search screen through getInstance.
	 */
	private static SearchActivity mInstance; 
	
	private LayoutInflater mInflater;
	
	private EditText edtSearch;
	private GridView gridImageList;	
	private ArrayList<ImageData> images1;
	private ArrayList<ImageData> images2;
	/**
	 * Search counter whose parity selects the active slot: odd means images1 and mFirstBitmaps,
	 * even means images2 and mSecondBitmaps.
	 */
	private int nIndex = 0;
	private ImageArrayAdapter gridAdapter;
	/**
	 * Grid position of the tapped image. The dialog and its buttons read it to find the current
	 * ImageData.
	 */
	private int nCurrentImageIndex = 0;
	private ImageView ivStar;
	/**
	 * Set when the star is tapped in the open dialog. On dismiss it decides whether the favourites
	 * list is reloaded.
	 */
	private boolean bChangeFavImage = false;

    /**
     * Counts successful wallpaper sets since the last interstitial was shown.
     */
    private int countAds = 0;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search_view);
		mInstance = this;

		mFirstBitmaps = new ArrayList<Bitmap>();
		mSecondBitmaps = new ArrayList<Bitmap>();
		
		initLayout();
        initInterstitialAds();
	}
	

	/**
	 * notifyDataSetInvalidated makes the grid rebuild its rows from the current adapter. Nothing
	 * happens before the first search has created an adapter.
	 */
	public void refreshScreen() {
		if(gridAdapter != null) { 
			gridAdapter.notifyDataSetInvalidated();
		}
	}
	
	public static SearchActivity getInstance() {
		return mInstance;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Recycles every cached thumbnail in both slots and the dialog picture, so their pixel
		// memory is freed with the activity.
		freeFirstBitmaps();
		freeSecondBitmaps();
		if(mPictureBitmap != null) {
			mPictureBitmap.recycle();
			mPictureBitmap = null;
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i("Test", "SearchActivity BACK_KEY");
		
		// Back asks MainActivity to show its exit prompt, and the key event is still passed on to
		// the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			MainActivity.getInstance().showExitApp2();
		}			
		
		return super.onKeyDown(keyCode, event);
	}


	private void initLayout() {
		mInflater = getLayoutInflater();
	    
	    gridImageList = (GridView)findViewById(R.id.gridImageList);
	    edtSearch = (EditText)findViewById(R.id.edtSearch);
	    edtSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// An empty query clears the grid. Any other text runs a fresh database search on
				// every edit.
				if(s.toString().length() == 0) {
					resetSearchList();
				} else {
					refreshSearchList(s.toString());
				}
			}
		});
	}

	public void refreshSearchList(final String key) {
		// The increment flips the slot. The first search gives nIndex 1 and fills images1, the
		// second gives 2 and fills images2, and the third gives 3 and fills images1 again. Every
		// later handler reads nIndex%2, so all of them use the list this search filled.
		nIndex++;
		if(nIndex%2 == 1) {
			// The other slot's thumbnails are freed here. The slot being refilled keeps its
			// entries until the next search frees it.
			freeSecondBitmaps();
			
			images1 = MainApplication.dbHelper.getSearchResult(key);
			// Null slots are appended so the cache is at least as long as the new result list.
			// This keeps get(index) in getImageBitmap within range, with null meaning not yet
			// decoded.
			for(int i=0;i<images1.size();i++) {
				mFirstBitmaps.add(null);
			}
			
			gridAdapter = new ImageArrayAdapter(SearchActivity.this, images1);
	        
		} else {
			freeFirstBitmaps();
			
			images2 = MainApplication.dbHelper.getSearchResult(key);
			for(int i=0;i<images2.size();i++) {
				mSecondBitmaps.add(null);
			}
			
			gridAdapter = new ImageArrayAdapter(SearchActivity.this, images2);
		}
		
		gridImageList.setAdapter(gridAdapter);
		// The listener is re-attached after each search. It reads nIndex only when the click
		// happens.
		gridImageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				nCurrentImageIndex = position;
				
				int stars = 0;
				
				if(nIndex%2 == 1) {					
					// The star count is reloaded from the database before the dialog opens, so the
					// icon matches the stored favourite state even if it changed on another
					// screen.
					stars = MainApplication.dbHelper.getFavById(images1.get(nCurrentImageIndex).getId());
					images1.get(nCurrentImageIndex).setStars(stars);
				} else {
					stars = MainApplication.dbHelper.getFavById(images2.get(nCurrentImageIndex).getId());
					images2.get(nCurrentImageIndex).setStars(stars);
				}
				
				// A new dialog starts with no favourite change recorded.
				bChangeFavImage = false;
				
				showDialog(DLG_PICTURE);
			}
		});
	}


	public void resetSearchList() {
		// Only the grid is cleared. The result lists, caches and nIndex keep their values until
		// the next search.
		gridImageList.setAdapter(null);
	}


	private void freeFirstBitmaps() {
		for(int i=0;i<mFirstBitmaps.size();i++) {
			if(mFirstBitmaps.get(i) != null) {
				mFirstBitmaps.get(i).recycle();
				mFirstBitmaps.set(i, null);
			}
		}
	}
	
	private void freeSecondBitmaps() {
		for(int i=0;i<mSecondBitmaps.size();i++) {
			if(mSecondBitmaps.get(i) != null) {
				mSecondBitmaps.get(i).recycle();
				mSecondBitmaps.set(i, null);
			}
		}
	}

	
	/**
	 * Returns the cached thumbnail for index in the active slot. Otherwise it decodes the asset
	 * file in two passes, first reading the bounds and then sampling the pixels down, and stores
	 * the result in the cache. It returns null if the asset cannot be opened or read.
	 */
	private Bitmap getImageBitmap(int index) {
		String path = "";
		if(nIndex%2 == 1) {
			if (mFirstBitmaps.get(index) != null) {
				return mFirstBitmaps.get(index);
			}
			
			path = images1.get(index).getPath();
		} else {
			if (mSecondBitmaps.get(index) != null) {
				return mSecondBitmaps.get(index);
			}
			
			path = images2.get(index).getPath();
		}
		
		try {
			InputStream is = getApplication().getAssets().open("images/"+path);
			if(nIndex%2 == 1) {
				final BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(is, null, options);
				// The bounds pass read the stream, so it is rewound for the pixel pass.
				is.reset();
				// The requested height keeps the image's aspect ratio. For a 1200x900 asset it is
				// 50*900/1200 = 37 by integer division, so the request is 50x37.
				options.inSampleSize = calculateInSampleSize(options, THUMBNAIL_SIZE, THUMBNAIL_SIZE * options.outHeight / options.outWidth);
				options.inJustDecodeBounds = false;
				mFirstBitmaps.set(index, BitmapFactory.decodeStream(is, null, options));
				is.close();
				
				return mFirstBitmaps.get(index);
			} else {
				final BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(is, null, options);
				is.reset();
				options.inSampleSize = calculateInSampleSize(options, THUMBNAIL_SIZE, THUMBNAIL_SIZE * options.outHeight / options.outWidth);
				options.inJustDecodeBounds = false;
				mSecondBitmaps.set(index, BitmapFactory.decodeStream(is, null, options));
				is.close();
				
				return mSecondBitmaps.get(index);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return null;
	}


	@Override
	protected Dialog onCreateDialog(int id) {
		// Only DLG_PICTURE builds a dialog. Any other id returns null.
		LayoutInflater inflater = (LayoutInflater) getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		Dialog dlg = null;
		View pictureView = null;
		
		switch(id) {
			case DLG_PICTURE:
				dlg = new Dialog(this, android.R.style.Theme_Black_NoTitleBar);
				pictureView = inflater.inflate(R.layout.picture_dialog, null);
				
				// The dialog is removed on every dismiss, so this method runs again for each tap
				// and decodes the newly tapped image.
				loadPictureBitmap();
				
				ImageView ivPicture = (ImageView)pictureView.findViewById(R.id.ivPicture);
				ivPicture.setImageBitmap(mPictureBitmap);
				
				ivStar = (ImageView)pictureView.findViewById(R.id.ivStar);
				
				TextView tvName = (TextView)pictureView.findViewById(R.id.tvName);
				TextView tvDesc = (TextView)pictureView.findViewById(R.id.tvDesc);
				
				// The icon follows the star value loaded in onItemClick: 1 shows the yellow star,
				// and any other value shows the white one.
				if(nIndex%2 == 1) {
					if(images1.get(nCurrentImageIndex).getStars() == 1) {
						ivStar.setImageResource(R.drawable.yellow_star);						
					} else {				
						ivStar.setImageResource(R.drawable.white_star);						
					}
					
					tvName.setText(images1.get(nCurrentImageIndex).getName());
	        		tvDesc.setText(images1.get(nCurrentImageIndex).getDesc());
				} else {
					if(images2.get(nCurrentImageIndex).getStars() == 1) {
						ivStar.setImageResource(R.drawable.yellow_star);
					} else {				
						ivStar.setImageResource(R.drawable.white_star);
					}
					
					tvName.setText(images2.get(nCurrentImageIndex).getName());
	        		tvDesc.setText(images2.get(nCurrentImageIndex).getDesc());
				}

				ivStar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The star toggles: stars 0 becomes 1 and inserts a favourite row, and any
						// other value becomes 0 and deletes it. The icon, the in-memory value and
						// the database change together.
						bChangeFavImage = true;
						if(nIndex%2 == 1) {
							if(images1.get(nCurrentImageIndex).getStars() == 0) {
								ivStar.setImageResource(R.drawable.yellow_star);
								
								images1.get(nCurrentImageIndex).setStars(1);
								MainApplication.dbHelper.insertFavorite(images1.get(nCurrentImageIndex).getId());
							} else {	
								ivStar.setImageResource(R.drawable.white_star);
								
								images1.get(nCurrentImageIndex).setStars(0);
								MainApplication.dbHelper.deleteFavorite(images1.get(nCurrentImageIndex).getId());
							}
						} else {
							if(images2.get(nCurrentImageIndex).getStars() == 0) {
								ivStar.setImageResource(R.drawable.yellow_star);
								
								images2.get(nCurrentImageIndex).setStars(1);
								MainApplication.dbHelper.insertFavorite(images2.get(nCurrentImageIndex).getId());
							} else {	
								ivStar.setImageResource(R.drawable.white_star);
								
								images2.get(nCurrentImageIndex).setStars(0);
								MainApplication.dbHelper.deleteFavorite(images2.get(nCurrentImageIndex).getId());
							}
						}
					}
				});
				
				Button btnSetWallpaper = (Button)pictureView.findViewById(R.id.btnSetWallpaper);
				btnSetWallpaper.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {						
						try {
							WallpaperManager wpm = WallpaperManager.getInstance(SearchActivity.this);
							DisplayMetrics dm = new DisplayMetrics();
							getWindowManager().getDefaultDisplay().getMetrics(dm);

							int width = 0, height = 0;
							
							// The screen size is swapped in landscape, so the bitmap always has
							// the portrait size. On a 1920x1080 landscape screen this gives width
							// 1080 and height 1920.
							if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
								width = dm.heightPixels;
								height = dm.widthPixels;
							} else {
								width = dm.widthPixels;
								height = dm.heightPixels;
							}
							// The wallpaper bitmap takes the portrait screen size. It replaces
							// mPictureBitmap, which the dismiss listener later recycles.
							mPictureBitmap = Bitmap.createScaledBitmap(mPictureBitmap, width, height, true);
							
							wpm.setWallpaperOffsetSteps(1.0f, 1.0f);
							// The wallpaper manager is given the same dimensions as the scaled
							// bitmap set on the next line.
							wpm.suggestDesiredDimensions(width, height);
							wpm.setBitmap(mPictureBitmap);
							
							Toast.makeText(SearchActivity.this, "Background set", Toast.LENGTH_SHORT).show();
							
							// The counter runs 0 to 1, then 1 to 2, and on the third successful
							// set it shows the ad and resets to 0. A set that throws IOException
							// does not count.
							if (countAds == 2) {
								showInterstitialAd();
								countAds = 0;
							} else {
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
						// The copy goes into a Download folder under external storage. mkdir
						// creates only that last folder level.
						String path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/Download";

						File folder = new File(path);
						
					    if(!folder.exists()) {
					    	folder.mkdir();
					    }
					    
					    String fullPath = "";
					    if(nIndex%2 == 1) {
					    	// The destination file keeps the asset's own file name, so saving the
					    	// same image twice replaces the earlier copy.
					    	fullPath = path+"/"+images1.get(nCurrentImageIndex).getPath();
					    } else {
					    	fullPath = path+"/"+images2.get(nCurrentImageIndex).getPath();
					    }
					    File file = new File(fullPath);
                        // Any earlier file at this path is deleted before the copy starts.
                        if(file.exists()){
                            file.delete();
                        }

					    try {
							InputStream input = null;
	
							if(nIndex%2 == 1) {
								input = getApplication().getAssets().open("images/"+images1.get(nCurrentImageIndex).getPath());
							} else {
								input = getApplication().getAssets().open("images/"+images2.get(nCurrentImageIndex).getPath());
							}
							
							OutputStream output = new FileOutputStream(fullPath);
							
							// Bytes are copied in 1024-byte chunks until read returns -1 at the
							// end of the asset.
							byte[] data = new byte[1024];
							
							int count = 0;
							while ((count = input.read(data)) != -1) {
								output.write(data, 0, count);
							}
							
							input.close();
							output.flush();
							output.close();
							
							// The copy is registered with MediaStore, with its absolute path as
							// DATA and the asset file name as display name and title, so media
							// apps can list it.
							Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
							
							ContentValues values = new ContentValues();
							values.put(MediaStore.Images.Media.DATA, fullPath);
							
							if(nIndex%2 == 1) {
								values.put(MediaStore.Images.Media.DISPLAY_NAME, images1.get(nCurrentImageIndex).getPath());
								values.put(MediaStore.Images.Media.TITLE, images1.get(nCurrentImageIndex).getPath());	
							} else {
								values.put(MediaStore.Images.Media.DISPLAY_NAME, images2.get(nCurrentImageIndex).getPath());
								values.put(MediaStore.Images.Media.TITLE, images2.get(nCurrentImageIndex).getPath());	
							}
							
							getContentResolver().insert(uri, values);
							
							Toast.makeText(SearchActivity.this, "Saved to Download folder", Toast.LENGTH_SHORT).show();
						} catch (IOException e) {
							e.printStackTrace();
							// A partial copy is removed, and the user is told.
							file.delete();
							Toast.makeText(SearchActivity.this, "Save failed", Toast.LENGTH_SHORT).show();
						}
					}
				});
				
				ImageView ivBackground = (ImageView)pictureView.findViewById(R.id.ivBackground);
				// Tapping the background dismisses the dialog, which runs the dismiss listener
				// below.
				ivBackground.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismissDialog(DLG_PICTURE);
					}
				});			

				dlg.setContentView(pictureView);
				// The transparent window background lets the layout supply the dialog's whole
				// look.
				dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				dlg.setCancelable(true);
				
				dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {					
					@Override
					public void onDismiss(DialogInterface dialog) {
						if(mPictureBitmap != null) {
							mPictureBitmap.recycle();
							mPictureBitmap = null;
						}
						
						// removeDialog discards the cached dialog, so the next showDialog calls
						// onCreateDialog again with the new position.
						removeDialog(DLG_PICTURE);		
						
						// The favourites screen reloads only if the star was tapped while this
						// dialog was open.
						if(bChangeFavImage) {
							FavoritesActivity.getInstance().refreshImageList();
						}
					}
				});
				dlg.show();
				
				break;
			default:
				break;
		}

		return dlg;
	}


	/**
	 * Recycles any previous picture, then decodes the tapped asset at full size and scales it to
	 * the shorter screen side as width, keeping the image's aspect ratio. If the asset cannot be
	 * opened, mPictureBitmap stays null.
	 */
	private void loadPictureBitmap() {
		if(mPictureBitmap != null) {
			mPictureBitmap.recycle();
			mPictureBitmap = null;
		}
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		try {
			InputStream is = null;
			
			if(nIndex%2 == 1) {
				is = getApplication().getAssets().open("images/"+images1.get(nCurrentImageIndex).getPath());
			} else {
				is = getApplication().getAssets().open("images/"+images2.get(nCurrentImageIndex).getPath());
			}

			mPictureBitmap = BitmapFactory.decodeStream(is);
			
			int width=0, height=0;
			
			// Taking the shorter side gives the same width in either orientation. On a 1080x1920
			// screen, a 2000x1500 image becomes 1080 wide and 1500*1080/2000 = 810 high.
			if(dm.widthPixels < dm.heightPixels) {
				width = dm.widthPixels;				
			} else {
				width = dm.heightPixels;				
			}
			height = mPictureBitmap.getHeight() * width / mPictureBitmap.getWidth();

			// The full-size decode is recycled once the scaled copy exists.
			Bitmap decoded = mPictureBitmap;
			mPictureBitmap = Bitmap.createScaledBitmap(mPictureBitmap, width, height, false);
			// createScaledBitmap can return its source unchanged when the size already matches.
			// Recycling in that case would destroy the picture about to be shown.
			if(decoded != mPictureBitmap) decoded.recycle();
			
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds grid rows for a result list. Row views are reused through convertView, and each
	 * thumbnail comes from a drawable resource looked up by image id through CategoriesActivity.
	 */
	class ImageArrayAdapter extends ArrayAdapter<ImageData> {

		public ImageArrayAdapter(Context context, ArrayList<ImageData> arrays) {
			super(context, 0, arrays);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.image_list_row, parent, false);
			}

			ImageData image = getItem(position);

			ImageView ivPhoto = (ImageView) convertView.findViewById(R.id.ivPhoto);
			TextView tvName = (TextView) convertView.findViewById(R.id.tvName);

			int resID = CategoriesActivity.getInstance().getResourceById(image.getId());
			// The value -1 means no drawable exists for this id, and the image view is then
			// cleared, so a reused row keeps no earlier picture.
			if(resID != -1) {
				ivPhoto.setImageResource(resID);
			} else {
				ivPhoto.setImageDrawable(null);
			}
			
			tvName.setText(image.getName());

			return convertView;
		}
	}

	/**
	 * Returns the decode divisor as the smaller of the rounded height and width ratios. It is 1
	 * when the image already fits. For 1200x900 with a 50x37 request, heightRatio is round(24.3) =
	 * 24 and widthRatio is round(24.0) = 24, so the divisor is 24. A 40x30 image keeps 1.
	 */
	private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
	    // Raw height and width of image
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;

	    if (height > reqHeight || width > reqWidth) {

	        // Calculate ratios of height and width to requested height and width
	        final int heightRatio = Math.round((float) height / (float)reqHeight);
	        final int widthRatio = Math.round((float) width / (float) reqWidth);

	        // Choose the smallest ratio as inSampleSize value, this will guarantee
	        // a final image with both dimensions larger than or equal to the
	        // requested height and width.
	        inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
	    }

	    return inSampleSize;
	}


	/**
	 * Reads the persisted counter under key COUNTADS, which defaults to 0 when unset.
	 */
	private int getCountAds() {
		SharedPreferences spe = PreferenceManager.getDefaultSharedPreferences(SearchActivity.this);
		return spe.getInt("COUNTADS", 0);
	}


	private void setCountAds(int countAds) {
		SharedPreferences spe = PreferenceManager.getDefaultSharedPreferences(SearchActivity.this);
		SharedPreferences.Editor editor = spe.edit();
		editor.putInt("COUNTADS", countAds);
		// commit writes the value synchronously and blocks until it is stored.
		editor.commit();
	}


    private static final String interstitialKey = "ca-app-pub-0000000000000000/0000000000";
    private InterstitialAd interstitialAd;

    private void continueAfterInterstitial() {
    }

    private void requestAds() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Configures the interstitial with the fixed ad unit id and starts the first load. The
     * listener requests a new ad after a failed load and after each close, so a fresh ad can be
     * ready for the next show.
     */
    private void initInterstitialAds() {
        // Create the interstitial.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(interstitialKey);
        interstitialAd.setAdListener(new AdIDListener(this) {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.e("interstitialAd", "onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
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
        // Load the interstitial ad.
        requestAds();
    }

    /**
     * Shows the ad only if one has finished loading. Otherwise it logs the miss and continues.
     */
    public void showInterstitialAd() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            Log.e("interstitialAd", "Interstitial ad was not ready to be shown.");
            continueAfterInterstitial();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwards this screen's pause and resume to the startAppAd object held by MainActivity.
        MainActivity.getInstance().startAppAd.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MainActivity.getInstance().startAppAd.onResume();
    }
}
