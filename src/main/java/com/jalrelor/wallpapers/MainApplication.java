/*
 * Sets up the process-wide database helper at startup: createDataBase prepares the database, then
 * openDataBase opens it. A failure in either step is logged and startup continues. The static
 * dbHelper is shared with other classes, and onTerminate closes it.
 */
package com.jalrelor.wallpapers;

import android.app.Application;
import android.database.SQLException;
import android.util.Log;

import com.jalrelor.wallpapers.db.MyDBHelper;
import com.flurry.android.FlurryAgent;

import java.io.IOException;

public class MainApplication extends Application {

	public static MyDBHelper dbHelper;

	private static final String flurrykey = "YOUR_FLURRY_API_KEY";

	@Override
	public void onCreate() {
		super.onCreate();
		dbHelper = new MyDBHelper(this);
		FlurryAgent.init(this, flurrykey);
		try {
			dbHelper.createDataBase();
		} catch (IOException e) {
			Log.e("BilingualDictionary", "Unable to copy database");
		}
		try {
			// This runs even if createDataBase failed, because the two try blocks do not depend on
			// each other.
			dbHelper.openDataBase();
		} catch (SQLException e) {
			Log.e("BilingualDictionary", "Unable to open database");
		}
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		if (dbHelper != null) {
			dbHelper.closeDatabase();
		}
	}
}
