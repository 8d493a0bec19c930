/*
 * Serves image records from a prebuilt SQLite database that ships as a raw resource. On first run
 * createDataBase copies that resource into the app's files directory, unless a file of that name
 * is already there. openDataBase must be called next to open the copy read-write. Until it is,
 * every query method finds a null handle and returns an empty list or zero, or does nothing. Reads
 * map rows of the images table to ImageData objects ordered by name, and favorites live in a 0/1
 * fav column set by id.
 */
package com.jalrelor.wallpapers.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

import com.jalrelor.wallpapers.R;
import com.jalrelor.wallpapers.data.ImageData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class MyDBHelper extends SQLiteOpenHelper {
	
	/**
	 * Static, and reset by each constructor call to the files directory with a trailing slash, so
	 * full paths are built by plain concatenation with DB_NAME.
	 */
	public static String DB_PATH;
	public static String DB_NAME = "soccer.db";
	private static final int DB_VERSION = 1;
	
	/**
	 * Set only by openDataBase; while null, the query and update methods skip the database
	 * entirely.
	 */
	private SQLiteDatabase myDataBase; 
	private Context mCtx = null;

	/**
	 * Constructor
	 * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
	 * @param context
	 */
	public MyDBHelper(Context context) {		
		super(context, DB_NAME, null, DB_VERSION);
		this.mCtx = context;
		DB_PATH = mCtx.getFilesDir().getAbsolutePath() + "/";
	}	
	
	/**
	 * Creates a empty database on the system and rewrites it with your own database.
	 * */
	public void createDataBase() throws IOException{
		// Existence is the only check, so any file already at the path, whatever its content,
		// skips the copy.
		boolean dbExist = checkDataBase();
		if(!dbExist){
			try {
				this.getReadableDatabase();
				copyDataBase(mCtx);
			} catch (Error e) {
				// Only Error subclasses reach this handler; exceptions during the copy are handled
				// inside copyDataBase.
				Toast.makeText(mCtx, "Failed to create/copy database.", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	private boolean checkDataBase(){
		String filePath = DB_PATH + DB_NAME;
		File f = new File(filePath);

		return f.exists();
	}
	
	/**
	 * Copies the database from the raw resources to the database file, from where it can be accessed and handled.
	 * This is done by transferring byte stream.
	 * */
	private void copyDataBase(Context myContext) {		 
		String outFileName = DB_PATH + DB_NAME;
		
		//open local db as input stream and the empty db as the output stream; both are closed
		//however the copy ends
		try(InputStream myInput = mCtx.getResources().openRawResource(R.raw.images);
			OutputStream myOutput = new FileOutputStream(outFileName)){
		 
			//transfer bytes from the input file to the output file
			byte[] buffer = new byte[1024];
			int length;
			// read returns -1 at end of stream, and only length bytes are written because the last
			// read may fill part of the buffer: a 2500-byte resource is written as 1024, 1024,
			// then 452.
			while ((length = myInput.read(buffer)) != -1){
				myOutput.write(buffer, 0, length);
			}		 
		}
		catch(Exception e){
			// A partial copy would pass checkDataBase on the next start, so it is removed.
			new File(outFileName).delete();
			Toast.makeText(mCtx, "error while copying database", Toast.LENGTH_LONG).show();
		}
		
 	}

	public void openDataBase() throws SQLException{
		String myPath = DB_PATH + DB_NAME;
		// Throws SQLException if the file is missing or unreadable as a database; read-write
		// access is needed because the favorite methods update rows.
		myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);	 
	}
	public void closeDatabase(){
		// Expects openDataBase to have succeeded; the field is not set back to null, so later
		// queries still use the closed handle.
		myDataBase.close();
	}

	/**
	 * onCreate and onUpgrade do nothing, because the schema and data come entirely from the copied
	 * file.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
    
	public ArrayList<ImageData> getImageList(){
		ArrayList<ImageData> arrList = new ArrayList<ImageData>();
		if(myDataBase != null){
			// The column order here fixes the cursor indexes 0 to 5 read below, so the query and
			// the mapping must change together.
			String query = "SELECT id, name, image, star, fav, desc FROM images order by name ASC";
			Cursor cursor = myDataBase.rawQuery(query, null);	
			while(cursor.moveToNext()){
				ImageData imageData = new ImageData();
				imageData.setId(cursor.getInt(0));
				imageData.setName(cursor.getString(1));
				imageData.setPath(cursor.getString(2));
				imageData.setStars(cursor.getInt(3));
				imageData.setFav(cursor.getInt(4));
				imageData.setDesc(cursor.getString(5));
				arrList.add(imageData);
			}
			cursor.close();
		}
		
		return arrList;
	}
	
	/**
	 * An id with no matching row updates nothing and raises no error, and repeating the call
	 * leaves fav at 1.
	 */
	public void insertFavorite(int id){
		if(myDataBase != null){
			 ContentValues updateThing = new ContentValues();
			 updateThing.put("fav", 1);
			 myDataBase.update("images", updateThing, "id = ?", new String[] { Integer.toString(id) });
		 }
	}
	
	/**
	 * Mirrors insertFavorite, writing 0 so the row drops out of getFavoriteList.
	 */
	public void deleteFavorite(int id){
			if(myDataBase != null){
		         ContentValues updateThing = new ContentValues();
		         updateThing.put("fav", 0);
		         myDataBase.update("images", updateThing, "id = ?", new String[] { Integer.toString(id) });
			}
	}
	
	public ArrayList<ImageData> getFavoriteList(){
		ArrayList<ImageData> arrList = new ArrayList<ImageData>();
		if(myDataBase != null){
			// Same columns and mapping as getImageList, restricted to rows whose flag is 1.
			String query = "SELECT id, name, image, star, fav, desc FROM images where fav = 1 order by name ASC";
			Cursor cursor = myDataBase.rawQuery(query, null);	
			while(cursor.moveToNext()){
				ImageData imageData = new ImageData();
				imageData.setId(cursor.getInt(0));
				imageData.setName(cursor.getString(1));
				imageData.setPath(cursor.getString(2));
				imageData.setStars(cursor.getInt(3));
				imageData.setFav(cursor.getInt(4));
				imageData.setDesc(cursor.getString(5));
				arrList.add(imageData);
			}
			cursor.close();
		}
		
		return arrList;
	}
	public int getFavById(int id){
		int result = 0;
		if(myDataBase != null){
			// id is an int, so concatenating it adds only digits; no matching row leaves result at
			// 0, the same as not favorite.
			String query = "select fav from images where id =" + id;
			Cursor cursor = myDataBase.rawQuery(query, null);
			if(cursor.moveToNext()){
				result = cursor.getInt(0);
			}
			cursor.close();
		}
		return result;
	}
	public ArrayList<ImageData> getSearchResult(String key){
		ArrayList<ImageData> arrList = new ArrayList<ImageData>();
		if(myDataBase != null){
			String query = "select id, name, image, star, fav, desc from images where name like ? order by name ASC";
			// The key is wrapped in % wildcards and bound as an argument, so "ball" matches
			// "football"; a null key becomes the text "%null%", and any % or _ typed in the key
			// still act as wildcards.
			Cursor cursor = myDataBase.rawQuery(query, new String[] { "%" + key + "%" });
			
			while(cursor.moveToNext()){
				ImageData imageData = new ImageData();
				imageData.setId(cursor.getInt(0));
				imageData.setName(cursor.getString(1));
				imageData.setPath(cursor.getString(2));
				imageData.setStars(cursor.getInt(3));
				imageData.setFav(cursor.getInt(4));
				imageData.setDesc(cursor.getString(5));
				arrList.add(imageData);
			}
			cursor.close();
		}
		return arrList;
	}

}
