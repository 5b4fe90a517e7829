/*
 * Keeps app records in the app_info SQLite table, looked up by app_id, and mirrors the record last
 * read or written into RunningData.appInfo. Public methods open the inherited mDatabase, call
 * private helpers that assume it is already open, then close it. The helpers convert between
 * cursor rows, ContentValues and AppInfo objects. updateItem merges the given object into the
 * stored row, or inserts it when no row matches, while addItem always inserts. The table is
 * created and dropped through the static methods that JDPushDBHelper calls.
 */
package com.weltetia.jdpush.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.weltetia.jdpush.constant.RunningData;
import com.weltetia.jdpush.entity.db.AppInfo;
import com.weltetia.jdpush.log.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于 app 注册后存于数据库的信息
 */
public class AppInfoDbUtil extends BaseDBUtil{
	
	private static final String 		TAG = AppInfoDbUtil.class.getSimpleName();
	private static final String      	KEY_ID  = "id";
	private static final String      	KEY_APPID   	= "app_id";
	private static final String      	KEY_HOST 		= "host";
	private static final String       	KEY_PROT		= "port";
	private static final String	     	KEY_DEVTOKEN   	= "device_token";
	private static final String      	KEY_PACKNAME      = "package_name";
	private static final String        	KEY_UPDSTATUS       = "update_status";
	private static final String 		KEY_CREATE = "create_time";
	private static final String 		KEY_UPDATE = "update_time";
	private static final String      	TABLE_NAME = "app_info";
	
	/**
	 * Shared instance, built with the context from the first getInstance call; contexts passed in
	 * later calls are ignored.
	 */
	private static AppInfoDbUtil mAppInfoDbUtil = null;

	public AppInfoDbUtil(Context context) {
		super(context);
	}


	/**
	 * 获取单例实例
	 * @param context
	 * @return
	 */
	public static AppInfoDbUtil getInstance(Context context){
		if(null==mAppInfoDbUtil)
			mAppInfoDbUtil = new AppInfoDbUtil(context);

		return mAppInfoDbUtil;
	}

	/**
	 * 建表
	 * @param db
	 */
	public static void createTableAppInfo(SQLiteDatabase db) {
		Log.d(TAG, "createTableAppInfo");
		//example table:
		//id app_id host port device_token package_name
		StringBuilder buffer = new StringBuilder(200);
		buffer.append("CREATE TABLE IF NOT EXISTS ");
		buffer.append(TABLE_NAME);
		buffer.append(" (");
		// Only id is an integer; every other column, times and status included, is stored as text.
		buffer.append(KEY_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		buffer.append(KEY_APPID).append(" VARCHAR,");
		buffer.append(KEY_HOST).append(" VARCHAR,");
		buffer.append(KEY_PROT).append(" VARCHAR,");
		buffer.append(KEY_DEVTOKEN).append(" VARCHAR,");
		buffer.append(KEY_UPDSTATUS).append(" VARCHAR,");
		buffer.append(KEY_PACKNAME).append(" VARCHAR,");
		buffer.append(KEY_CREATE).append(" VARCHAR,");
		buffer.append(KEY_UPDATE).append(" VARCHAR)");

		db.execSQL(buffer.toString());
	}
	
	/**
	 * 删除表
	 * @param db
	 */
	public static void dorpTableAppInfo(SQLiteDatabase db) {
		Log.d(TAG, "dorpTableAppInfo");
		StringBuilder buffer = new StringBuilder(200);
		buffer.append("DROP TABLE IF EXISTS ");
		buffer.append(TABLE_NAME);
		db.execSQL(buffer.toString());
	}
	
	/**
	 * 第1条数据或null
	 */
	private synchronized AppInfo getAppInfo(Cursor cursor) {
		Log.d(TAG,"getAppInfo");
		if (cursor == null)
			return null;

		try {
			// Reads only the first row. An empty result or any read error gives null, and the
			// cursor is left open for the caller to close.
			if(!cursor.moveToFirst())
				return null;

			AppInfo appInfo = new AppInfo();
				appInfo.setId(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
				appInfo.setAppId(cursor.getString(cursor.getColumnIndex(KEY_APPID)));
				appInfo.setHost(cursor.getString(cursor.getColumnIndex(KEY_HOST)));
				appInfo.setPort(cursor.getString(cursor.getColumnIndex(KEY_PROT)));
				appInfo.setDeviceToken(cursor.getString(cursor.getColumnIndex(KEY_DEVTOKEN)));
				appInfo.setPackageName(cursor.getString(cursor.getColumnIndex(KEY_PACKNAME)));
				appInfo.setUpdateStatus(cursor.getString(cursor.getColumnIndex(KEY_UPDSTATUS)));
				appInfo.setCreateTime(cursor.getString(cursor.getColumnIndex(KEY_CREATE)));
				appInfo.setUpdateTime(cursor.getString(cursor.getColumnIndex(KEY_UPDATE)));

			return appInfo;
		} catch (Exception e) {
			return null;
		}
	}
	
	private synchronized ContentValues getContentValues(AppInfo appInfo) {
		Log.d(TAG, "getContentValues");
		
		ContentValues cv = new ContentValues();
		// id is included, so an insert with a null id leaves SQLite to assign one, and an update
		// rewrites the stored id with the merged value.
		cv.put(KEY_ID, appInfo.getId());
		cv.put(KEY_APPID, appInfo.getAppId());
		cv.put(KEY_HOST, appInfo.getHost());
		cv.put(KEY_PROT, appInfo.getPort());
		cv.put(KEY_DEVTOKEN, appInfo.getDeviceToken());
		cv.put(KEY_UPDSTATUS, appInfo.getUpdateStatus());
		cv.put(KEY_PACKNAME, appInfo.getPackageName());
		cv.put(KEY_CREATE, appInfo.getCreateTime());
		cv.put(KEY_UPDATE, appInfo.getUpdateTime());
		
		return cv;
	}
	
	private void add(ContentValues values) {
		Log.d(TAG, "add");
		// Not synchronized itself, but it is called only from synchronized methods, with the
		// database already open for writing.
		mDatabase.insert(TABLE_NAME, null, values);
	}
	
	private synchronized void del(String appid) {
		Log.d(TAG, "delete");
		String sWhere = KEY_APPID + "=?";
		String[] sParams = new String[] { appid };
		mDatabase.delete(TABLE_NAME, sWhere, sParams);
	}

	private synchronized void update(ContentValues values) {
		Log.d(TAG, "update");
		// Only the row whose app id matches the one in values is updated.
		String sWhere = KEY_APPID + "=?";
		// values carries the merged record, so its app id is the one findApp used to locate the
		// row.
		String[] sParams = new String[] { values.getAsString(KEY_APPID) };
		mDatabase.update(TABLE_NAME, values, sWhere, sParams);
	}

	/**
	 * 更新或插入<br>
	 * 如果传入参数为空，则不执行任何操作
	 * @param value
	 */
	private synchronized void updateOrInster(AppInfo value) {
		if (null != value) {
			try {
				// The caller must already have opened mDatabase for writing. Non-null fields of
				// value overwrite the stored ones and null fields keep them, so a value holding
				// only updateStatus "0" leaves the stored host, port and token unchanged. Any
				// exception is logged and swallowed.
				AppInfo appInfo = findApp(value.getAppId());
				if (null != appInfo) {
					copyProperties(appInfo, value);
					ContentValues cv = getContentValues(appInfo);
					update(cv);
				} else {
					ContentValues cv = getContentValues(value);
					add(cv);
				}
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
		}
	}

	/**
	 * 查询单个app<br>
	 * @param appid
	 * @return
	 */
	private synchronized AppInfo findApp(String appid) {
		String selection = KEY_APPID + "=?";
		String[] selectionArgs = new String[] { appid };
		// mDatabase must already be open; every caller opens it first.
		Cursor cursor = mDatabase.query(TABLE_NAME, null, selection, selectionArgs, null, null, null);

		AppInfo appInfo = getAppInfo(cursor);
		try {
			// The cursor is closed here because getAppInfo leaves it open.
			cursor.close();
		} catch (Exception e) {
		}

		return appInfo;
	}

	private synchronized boolean appExists(String appid) {
		boolean exists = false;
		try {
			AppInfo appInfo = findApp(appid);
			// Any error during the lookup counts as the app not existing.
			exists = null == appInfo ? false : true;
		} catch (Exception e) {}

		return exists;
	}

	/**
	 * 判断app是否已存在
	 * @param appid
	 * @return
	 */
	public synchronized boolean exists(String appid) {
		boolean result = false;
		openReadableDB();
		result = appExists(appid);
		closeDB();
		return result;
	}

	/**
	 * 按appid查询app，并记入RunningData
	 * @param appid
	 * @return
	 */
	public synchronized AppInfo findAppByAppid(String appid){
		AppInfo appInfo = null;
		openReadableDB();
		appInfo = findApp(appid);
		// RunningData.appInfo is overwritten even when no row matches; in that case it becomes
		// null.
		RunningData.appInfo = appInfo;
		closeDB();
		return appInfo;
	}

	/**
	 * 查询所有app<br>
	 * @return
	 */
	public synchronized List<AppInfo> findAllAppInfo(){
		try {
			List<AppInfo> appInfoList = new ArrayList<AppInfo>();
			openReadableDB();
			Cursor cursor = mDatabase.query(TABLE_NAME,null,null,null,null,null,null);
			// An empty table yields an empty list; null is returned only when an exception occurs.
			if(null != cursor && cursor.moveToFirst()){
				do{
					AppInfo appInfo = new AppInfo();
					appInfo.setId(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
					appInfo.setAppId(cursor.getString(cursor.getColumnIndex(KEY_APPID)));
					appInfo.setHost(cursor.getString(cursor.getColumnIndex(KEY_HOST)));
					appInfo.setPort(cursor.getString(cursor.getColumnIndex(KEY_PROT)));
					appInfo.setDeviceToken(cursor.getString(cursor.getColumnIndex(KEY_DEVTOKEN)));
					appInfo.setPackageName(cursor.getString(cursor.getColumnIndex(KEY_PACKNAME)));
					appInfo.setUpdateStatus(cursor.getString(cursor.getColumnIndex(KEY_UPDSTATUS)));
					appInfo.setCreateTime(cursor.getString(cursor.getColumnIndex(KEY_CREATE)));
					appInfo.setUpdateTime(cursor.getString(cursor.getColumnIndex(KEY_UPDATE)));
					appInfoList.add(appInfo);
				}while (cursor.moveToNext());
			}
			cursor.close();
			closeDB();
			return  appInfoList;
		}catch (Exception e){}
		return null;
	}
	
	/**
	 * 添加数据
	 * @param appInfo
	 */
	public synchronized void addItem(AppInfo appInfo){
		Log.d(TAG, "addItem");
		if (null != appInfo) {
			try {
				openWritaleDB();

				ContentValues cv = getContentValues(appInfo);
				// Always inserts a new row, even when the app id is already stored; updateItem
				// merges instead.
				add(cv);
				closeDB();
			} catch (Exception e) {}
		}
	}
	
	/**
	 * 更新数据
	 * @param appInfo
	 */
	public synchronized void updateItem(AppInfo appInfo){
		if (null != appInfo) {
			try {
				openWritaleDB();
				updateOrInster(appInfo);
				// RunningData.appInfo becomes the object passed in, not a fresh read of the merged
				// row. Failures are swallowed, but the database is still closed in finally.
				RunningData.appInfo = appInfo;
				Log.d(TAG, "updateItem() successful");
			} catch (Exception e) {
			} finally {
				closeDB();
			}
		}
	}
	
	/**
	 * 删除数据
	 * @param appid
	 */
	public synchronized void delItem(String appid){
		try {
			openWritaleDB();
			// Deletes every row that has the given app id.
			del(appid);
		} catch (Exception e) {
		} finally {
			closeDB();
		}
	}

	/**
	 * 复制appInfo属性
	 * 将非null属性从orig拷贝到dist
	 * @param dist
	 * @param orig
	 */
	public static void copyProperties(AppInfo dist, AppInfo orig){
		// dist must be non-null; a null orig leaves dist unchanged.
		if(null != orig){
			if(null != orig.getId())
				dist.setId(orig.getId());
			if(null != orig.getAppId())
				dist.setAppId(orig.getAppId());
			if(null != orig.getHost())
				dist.setHost(orig.getHost());
			if(null != orig.getPort())
				dist.setPort(orig.getPort());
			if(null != orig.getDeviceToken())
				dist.setDeviceToken(orig.getDeviceToken());
			if(null != orig.getPackageName())
				dist.setPackageName(orig.getPackageName());
			if(null != orig.getUpdateStatus())
				dist.setUpdateStatus(orig.getUpdateStatus());
			if(null != orig.getCreateTime())
				dist.setCreateTime(orig.getCreateTime());
			if(null != orig.getUpdateTime())
				dist.setUpdateTime(orig.getUpdateTime());
			Log.i(TAG, dist.toString());
		}
	}
	
}
