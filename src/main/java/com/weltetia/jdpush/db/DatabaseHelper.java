/*
 * Lazily created shared subclass of the base database utility. It adds no table logic of its own
 * and keeps the context from its first getInstance call.
 */
package com.weltetia.jdpush.db;

import android.content.Context;

import com.weltetia.jdpush.log.Log;

public final class DatabaseHelper extends BaseDBUtil{
	
	private static final String 		TAG 		= "DatabaseHelper";
	private static DatabaseHelper	  	instance 	= null;
	
	public DatabaseHelper(Context context) {
		super(context);
	}

	public static DatabaseHelper getInstance(Context context){
		Log.d(TAG, "getInstance");
		if(null == instance){
			instance = new DatabaseHelper(context);
		}
		return instance;
	}
	
}
