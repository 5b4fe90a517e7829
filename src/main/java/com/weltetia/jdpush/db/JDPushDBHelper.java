/*
 * Opens the jd_msg_push.db SQLite file at schema version 1 and defines its tables by calling the
 * static create and drop methods of the app info, necessary page and push message utilities.
 * onCreate builds all three tables. A version change in either direction drops all three and
 * recreates them empty, so every stored row is lost.
 */
package com.weltetia.jdpush.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.weltetia.jdpush.log.Log;

public class JDPushDBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "jd_msg_push.db";//数据库名字
	private static final int VERSION = 1;//版本号

	/**
	 * 以默认方式打开或创建数据库
	 * @param context
	 */
	public JDPushDBHelper(Context context) {
		// Every database utility builds one of these through BaseDBUtil, so they all work on the
		// same database file.
		this(context, DB_NAME, null, VERSION);
	}

	/**
	 * 以指定方式打开或创建数据库
	 * 
	 * @param context
	 * @param name
	 * @param factory 指定设置游标工厂
	 * @param version
	 */
	public JDPushDBHelper(Context context, String name, 
						SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	/**
	 * 首次打开或创建数据库时调用并创建表
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d("JDPushDBHelper", "onCreate");
		AppInfoDbUtil.createTableAppInfo(db);
		NecessaryPageDbUtil.createTableNecessaryPage(db);
		JDPushMsgDbUtil.createTableJDPushMsg(db);
	}

	/**
	 * 升级时删除并重建表
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// All tables are dropped before any is recreated, in the same order as in onCreate.
		AppInfoDbUtil.dorpTableAppInfo(db);
		NecessaryPageDbUtil.dorpTableNecessaryPage(db);
		JDPushMsgDbUtil.dorpTableJDPushMsg(db);
		
		AppInfoDbUtil.createTableAppInfo(db);
		NecessaryPageDbUtil.createTableNecessaryPage(db);
		JDPushMsgDbUtil.createTableJDPushMsg(db);
	}

	/**
	 * 降级时删除并重建表
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		AppInfoDbUtil.dorpTableAppInfo(db);
		NecessaryPageDbUtil.dorpTableNecessaryPage(db);
		JDPushMsgDbUtil.dorpTableJDPushMsg(db);
		
		AppInfoDbUtil.createTableAppInfo(db);
		NecessaryPageDbUtil.createTableNecessaryPage(db);
		JDPushMsgDbUtil.createTableJDPushMsg(db);
	}
	
}
