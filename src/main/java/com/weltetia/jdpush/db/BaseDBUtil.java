/*
 * Holds one open helper and the current database for subclasses. Each open call replaces
 * mDatabase, which the following queries then use, and closeDB closes it, ignoring any error.
 */
package com.weltetia.jdpush.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class BaseDBUtil {

	public JDPushDBHelper mDbHelper;
	public SQLiteDatabase mDatabase;

	public BaseDBUtil(Context context) {
		mDbHelper = new JDPushDBHelper(context);
	}
	
	public SQLiteDatabase openReadableDB(){
		mDatabase = mDbHelper.getReadableDatabase();
		return mDatabase;
	}

	public SQLiteDatabase openWritaleDB(){
		mDatabase = mDbHelper.getWritableDatabase();
		return mDatabase;		
	}

	public void closeDB(){
		try{
			mDatabase.close();
		}catch (Exception e){}
	}

}
