/*
 * Stores "necessary page" records in a SQLite table whose id value comes from the caller, passed
 * around under the parameter name appid. Public methods open the database through the inherited
 * helpers, call private helpers that use mDatabase, and close it in finally. Errors are swallowed,
 * so callers get false, null or nothing done instead of an exception. updateItem replaces a record
 * by deleting any row with the same id and inserting the new values, and findAllNecessaryPage
 * keeps only rows whose status is "0". getInstance caches one instance in a static field.
 */
package com.weltetia.jdpush.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.weltetia.jdpush.entity.db.NecessaryPage;
import com.weltetia.jdpush.log.Log;

import java.util.ArrayList;
import java.util.List;

public class NecessaryPageDbUtil extends BaseDBUtil{

    private static final String TAG = NecessaryPageDbUtil.class.getSimpleName();
    /**
     * Cached instance, null until the first getInstance call.
     */
    private static NecessaryPageDbUtil mNecessaryPageDbUtil = null;

    public NecessaryPageDbUtil(Context context){
        super(context);
    }
    

    /**
     * Creates the instance on the first call and returns it on every later call, so the context
     * passed to later calls is not used.
     */
    public static NecessaryPageDbUtil getInstance(Context context){
        if(mNecessaryPageDbUtil == null)
            mNecessaryPageDbUtil = new NecessaryPageDbUtil(context);
        return mNecessaryPageDbUtil;
    }

    /**
     * 操作表必要页面
     */
    private static final String TABLE_NAME = "necessary_page"; // 必要页table

    private static final String KEY_ID = "id"; // 主键
    private static final String KEY_APPID = "app_id";//appid
    private static final String KEY_COMMAND = "command";// 命令
    private static final String KEY_MSGBODY = "msg_body";//消息体
    private static final String KEY_STATUS = "status";//状态
    private static final String KEY_CREATE = "create_time";//创建时间
    private static final String KEY_UPDATE = "update_time";//更新时间

    /**
     * 创建必要页面表
     */
    public static void createTableNecessaryPage(SQLiteDatabase db){
        Log.d(TAG, "createTableNecessaryPage");
        StringBuilder sb = new StringBuilder(200);

        sb.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME).append(" (");
        // INTEGER PRIMARY KEY makes id SQLite's rowid: a null id gets a generated value, and
        // inserting an id already present fails.
        sb.append(KEY_ID).append(" INTEGER PRIMARY KEY ,");

        sb.append(KEY_APPID).append(" VARCHAR,");
        sb.append(KEY_COMMAND).append(" VARCHAR,");
        sb.append(KEY_MSGBODY).append(" VARCHAR,");
        sb.append(KEY_STATUS).append(" VARCHAR,");
        sb.append(KEY_CREATE).append(" VARCHAR,");
        sb.append(KEY_UPDATE).append(" VARCHAR");
        sb.append(")");

        db.execSQL(sb.toString());
    }

    /**
     * 删除必要页面表
     */
    public static void dorpTableNecessaryPage(SQLiteDatabase db){
        Log.d(TAG, "dorpTableNecessaryPage");
        StringBuilder sb = new StringBuilder(200);
        sb.append("DROP TABLE IF EXISTS ").append(TABLE_NAME);
        db.execSQL(sb.toString());
    }

    /**
     * 获取一条必要页的对象实体
     */
    private synchronized NecessaryPage getNecessaryPage(Cursor cursor){
        // Maps only the first row; any exception, including a missing column, gives null.
        Log.d(TAG, "getNecessaryPage");
        if (cursor == null)
            return null;

        try {
            if (cursor.moveToFirst()) {
                NecessaryPage item = new NecessaryPage();
                // id is read as a string to match the String id carried by NecessaryPage.
                item.setId(cursor.getString(cursor.getColumnIndex(KEY_ID)));
                item.setAppId(cursor.getString(cursor.getColumnIndex(KEY_APPID)));
                item.setCommand(cursor.getString(cursor.getColumnIndex(KEY_COMMAND)));
                item.setMsgBody(cursor.getString(cursor.getColumnIndex(KEY_MSGBODY)));
                item.setStatus(cursor.getString(cursor.getColumnIndex(KEY_STATUS)));
                item.setCreateTime(cursor.getString(cursor.getColumnIndex(KEY_CREATE)));
                item.setUpdateTime(cursor.getString(cursor.getColumnIndex(KEY_UPDATE)));
                return item;
            }

        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /**
     * 获取必要页面的内容
     */
    private synchronized ContentValues getContentValues(NecessaryPage necessaryPage) {
        Log.d(TAG, "getContentValues");

        ContentValues contentValues = new ContentValues();
        // Unlike the push message table, id is included, so the inserted row keeps the caller's
        // id.
        contentValues.put(KEY_ID, necessaryPage.getId());
        contentValues.put(KEY_APPID, necessaryPage.getAppId());
        contentValues.put(KEY_COMMAND, necessaryPage.getCommand());
        contentValues.put(KEY_MSGBODY, necessaryPage.getMsgBody());
        contentValues.put(KEY_STATUS, necessaryPage.getStatus());
        contentValues.put(KEY_CREATE, necessaryPage.getCreateTime());
        contentValues.put(KEY_UPDATE, necessaryPage.getUpdateTime());
        return contentValues;
    }

    /**
     * 添加必要页面
     */
    private void add(ContentValues contentValues) {
        Log.d(TAG, "add");

        // Not synchronized itself, but it is only called from synchronized methods; Android's
        // insert returns -1 rather than throwing when a duplicate id is rejected, and that result
        // is ignored.
        mDatabase.insert(TABLE_NAME, null, contentValues);
    }

    /**
     * 删除必要页面
     */
    private synchronized void del(String appid){
        Log.d(TAG, "delete");

        // The appid argument is matched against the id column, not app_id.
        String where = KEY_ID + "=?";
        String[] whereValue = { appid };
        mDatabase.delete(TABLE_NAME, where, whereValue);
    }

    /**
     * 更新必要页面（已存在则先删除再插入）
     */
    private synchronized void update(NecessaryPage necessaryPage){
        Log.d(TAG, "update");

        try {
            if (necessaryPage != null) {
                // The existing row is deleted first, because inserting its id again would be
                // rejected by the primary key.
                if (appExists(necessaryPage.getId()) == true)
                    del(necessaryPage.getId());

                ContentValues values = getContentValues(necessaryPage);
                add(values);
            }

        } catch (Exception e) {
            // Errors are logged and not rethrown, so updateItem cannot tell whether the replace
            // worked.
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * 查询一个必备页
     */
    private synchronized NecessaryPage findNecessaryPage(String appid){
        Log.d(TAG, "findNecessaryPage");

        String where = KEY_ID + "=?";
        String[] whereArgs = { appid };
        Cursor cursor = mDatabase.query(TABLE_NAME, null, where, whereArgs, null, null, null);

        NecessaryPage item = getNecessaryPage(cursor);

        try {
            // Wrapped in try so a null cursor's NullPointerException is ignored.
            cursor.close();
        } catch (Exception e) {
        }

        return item;
    }

    /**
     * 判断必备页是否存在
     */
    private synchronized boolean appExists(String appid){
        Log.d(TAG, "appExists");

        try {
            // True only when a row with this id was found and mapped without error.
            if (findNecessaryPage(appid) != null) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * 查询必要页table中是否存在必要页
     */
    public synchronized boolean exists(String appid){
        Log.d(TAG, "exists");
        boolean isExist = false;

        try {
            openReadableDB();
            // Any error from opening or querying leaves isExist false.
            isExist = appExists(appid);
        } catch (Exception e) {
        } finally {
            closeDB();
        }

        return isExist;
    }

    /**
     * 以id为索引查询必要页
     */
    public synchronized NecessaryPage findPageByID(String appid){
        Log.d(TAG, "findPageByID");
        try {
            openReadableDB();
            // Errors from opening or querying become null; closeDB runs after the row has been
            // read.
            return findNecessaryPage(appid);
        }catch (Exception e) {
            return null;
        } finally {
            closeDB();
        }
    }

    /**
     * 查询所有状态为0的必要页
     */
    public synchronized List<NecessaryPage> findAllNecessaryPage(){
        Log.d(TAG, "findAllNecessaryPage");
        // Stays null only if an exception occurs; otherwise the caller gets a list, possibly
        // empty.
        List<NecessaryPage> result=null;
        Cursor cursor = null;
        try{
            result =new ArrayList<NecessaryPage>();
            openReadableDB();
            cursor = mDatabase.query(TABLE_NAME,  null,null, null, null, null,  null);

            if (cursor != null&&cursor.moveToFirst()){
                do{
                    NecessaryPage necessaryPage = new NecessaryPage();

                    necessaryPage.setId(cursor.getString(cursor.getColumnIndex(KEY_ID)));
                    necessaryPage.setAppId(cursor.getString(cursor.getColumnIndex(KEY_APPID)));
                    necessaryPage.setCommand(cursor.getString(cursor.getColumnIndex(KEY_COMMAND)));
                    necessaryPage.setMsgBody(cursor.getString(cursor.getColumnIndex(KEY_MSGBODY)));
                    necessaryPage.setStatus(cursor.getString(cursor.getColumnIndex(KEY_STATUS)));
                    necessaryPage.setCreateTime(cursor.getString(cursor.getColumnIndex(KEY_CREATE)));
                    necessaryPage.setUpdateTime(cursor.getString(cursor.getColumnIndex(KEY_UPDATE)));
                    // TextUtils.equals handles a null status, so rows without a status are skipped
                    // rather than causing an error.
                    if(TextUtils.equals(necessaryPage.getStatus(),"0"))
                        result.add(necessaryPage);

                }while (cursor.moveToNext());
            }
        }catch (Exception e){
            result = null;
        }finally {
            if (cursor != null)
                cursor.close();
            closeDB();
        }
        return result;
    }

    /**
     *  将一条必要页插入到表
     */
    public synchronized void addItem(NecessaryPage necessaryPage){
        Log.d(TAG, "addItem");

        // A null record is ignored; an insert whose id already exists is rejected and the failure
        // is not reported.
        if (necessaryPage != null) {
            try {
                openWritaleDB();
                ContentValues values = getContentValues(necessaryPage);
                add(values);
            } catch (Exception e) {
                return;
            } finally {
                closeDB();
            }
        }
    }

    /**
     * 更新表中的一条必要页
     */
    public synchronized void updateItem(NecessaryPage necessaryPage){
        Log.d(TAG, "updateItem");

        if (necessaryPage != null) {
            try {
                openWritaleDB();
                // update catches its own errors, so this catch only sees failures from opening the
                // database.
                update(necessaryPage);
                
                Log.d(TAG, "updateItem() successful");
            } catch (Exception e) {
                return;
            } finally {
                closeDB();
            }
        }
    }

    /**
     * 从表中删除一条必要页
     */
    public synchronized void delItem(String appid){
        Log.d(TAG, "delItem");

        try {
            openWritaleDB();
            // If no row has this id, nothing is deleted and no error is raised.
            del(appid);
        } catch (Exception e) {
            return;
        } finally {
            closeDB();
        }
    }
}
