/*
 * Keeps received push messages in a SQLite table and uses each message's msg_seq to detect
 * duplicates and to find the row to update. Each public method opens the database through the
 * inherited openReadableDB or openWritaleDB, calls private helpers that use mDatabase, and calls
 * closeDB in a finally block. The private helpers never open the database themselves, so they rely
 * on that surrounding open. checkRepeated drops the row with the lowest id once 40 or more rows
 * exist, then inserts the message only if its msg_seq is new. getNotSendMsg picks rows whose
 * status is "0", and setMsgSent writes "1" back by msg_seq.
 */
package com.weltetia.jdpush.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.weltetia.jdpush.entity.db.JDPushMsg;
import com.weltetia.jdpush.log.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 下发消息存储类
 */
public class JDPushMsgDbUtil extends BaseDBUtil{

    // logcat tag
    private static final String TAG = "MsgDBUtil";
    /**
     * Cached instance, null until the first getInstance call.
     */
    private static JDPushMsgDbUtil mJDPushMsgDbUtil = null;

    /**
     * Passes the context to BaseDBUtil, which supplies mDatabase and the open and close helpers
     * used throughout.
     */
    public JDPushMsgDbUtil(Context context){
        super(context);
    }

    /**
     * Creates the instance on the first call and returns it on every later call, so the context
     * passed to later calls is not used.
     */
    public static JDPushMsgDbUtil getInstance(Context context){
        if(mJDPushMsgDbUtil == null)
            mJDPushMsgDbUtil = new JDPushMsgDbUtil(context);
        return mJDPushMsgDbUtil;
    }

    /**
     * 下发推送消息页面表
     */
    private static final String TABLE_NAME = "jdpush_msg"; // PUSH消息接收table

    private static final String KEY_ID = "id"; // 主键
    private static final String KEY_APPID = "app_id";//appid
    private static final String KEY_SETID = "set_id";//setid
    private static final String KEY_SERIALNO = "serial_no";
    private static final String KEY_MSGTYPE = "msg_type";//消息类型
    private static final String KEY_DEVTYPE = "dev_type";//设备类型
    private static final String KEY_DEVTOKEN = "device_token";//设备token
    /**
     * Lookup key for duplicate checks and updates; the schema puts no unique constraint on it, so
     * checkRepeated's existence check is what keeps one row per value.
     */
    private static final String KEY_MSGSEQ = "msg_seq";//消息seq
    private static final String KEY_MSG = "msg";//消息体
    /**
     * Read as "0" for not yet sent by getNotSendMsg; setMsgSent writes "1".
     */
    private static final String KEY_STATUS = "status";//消息状态
    private static final String KEY_CREATE = "create_time";//创建时间
    private static final String KEY_UPDATE = "update_time";//更新时间

    /**
     * 创建推送消息页面表
     */
    public static void createTableJDPushMsg(SQLiteDatabase database){
        // Builds the CREATE statement; every column except id is VARCHAR, and IF NOT EXISTS makes
        // a rerun on an existing table do nothing.
        StringBuilder builder = new StringBuilder(200);

        builder.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME).append(" (");
        // AUTOINCREMENT keeps ids rising and never reuses one, so MIN(id) in deleteOldMsg is
        // always the earliest inserted row still present.
        builder.append(KEY_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,");

        builder.append(KEY_APPID).append(" VARCHAR,");
        builder.append(KEY_SETID).append(" VARCHAR,");
        builder.append(KEY_SERIALNO).append(" VARCHAR,");
        builder.append(KEY_MSGTYPE).append(" VARCHAR,");
        builder.append(KEY_DEVTYPE).append(" VARCHAR,");
        builder.append(KEY_DEVTOKEN).append(" VARCHAR,");
        builder.append(KEY_MSGSEQ).append(" VARCHAR,");
        builder.append(KEY_MSG).append(" VARCHAR,");
        builder.append(KEY_STATUS).append(" VARCHAR,");
        builder.append(KEY_CREATE).append(" VARCHAR,");
        builder.append(KEY_UPDATE).append(" VARCHAR");
        builder.append(");");

        database.execSQL(builder.toString());
    }

    /**
     * 删除推送消息页面表
     */
    public static void dorpTableJDPushMsg(SQLiteDatabase database){
        Log.d(TAG, "dorpTableNecessaryPage");
        StringBuilder builder = new StringBuilder(200);
        builder.append("DROP TABLE IF EXISTS ").append(TABLE_NAME);
        database.execSQL(builder.toString());
    }

    /**
     * 添加一条消息
     */
    private synchronized void add(ContentValues contentValues) {
        // Requires mDatabase to be open already; the returned row id is ignored.
        mDatabase.insert(TABLE_NAME, null, contentValues);
    }

    /**
     * 用给定内容更新msg_seq相同的记录
     */
    private synchronized void update(ContentValues contentValues) {
        // Matches rows on the msg_seq value carried inside the same ContentValues, so every stored
        // column of each matching row is overwritten; id is not in the values and stays unchanged.
        mDatabase.update(TABLE_NAME, contentValues, KEY_MSGSEQ + " = ?",
                new String[]{ contentValues.getAsString(KEY_MSGSEQ) });
    }
    /**
     * 验证当前msg_seq是否已经存在数据库
     */
    private synchronized boolean isExsit(String msgseq) {
        // Stays false if the query throws, because the empty catch swallows the error;
        // checkRepeated then treats the message as new and inserts it.
        boolean isExsit = false;
        String selection = KEY_MSGSEQ + " = ?";
        String[] selectionArgs = { msgseq };
        Cursor cursor = null;

        try {
            cursor = mDatabase.query(TABLE_NAME, null, selection, selectionArgs, null, null, null);
            if (cursor != null && cursor.getCount()>0) {
                Log.d(TAG, "isExsit = true");
                isExsit = true;
            }
        }catch (Exception e){}finally {
            if(cursor!=null)
                cursor.close();
        }
        return isExsit;
    }

    /**
     * 封装ContentValues参数
     */
    private synchronized ContentValues getContentValues(JDPushMsg pushmsg) throws JSONException{
        // Leaves id out, so add gets a fresh AUTOINCREMENT id and update keeps the row's existing
        // id; the declared JSONException is caught by both callers.
        ContentValues values = new ContentValues();

        values.put(KEY_APPID, pushmsg.getAppId());
        values.put(KEY_SETID, pushmsg.getSetId());
        values.put(KEY_SERIALNO, pushmsg.getSerial_no());
        values.put(KEY_MSGTYPE, pushmsg.getMsgType());
        values.put(KEY_DEVTYPE, pushmsg.getDevType());
        values.put(KEY_DEVTOKEN, pushmsg.getDevtoken());
        values.put(KEY_MSGSEQ, pushmsg.getMsgseq());
        values.put(KEY_MSG, pushmsg.getMsg());
        values.put(KEY_STATUS, pushmsg.getStatus());
        values.put(KEY_CREATE, pushmsg.getCreateTime());
        values.put(KEY_UPDATE, pushmsg.getUpdateTime());

        return values;
    }


    /**
     * 获取已存入数据库的消息总数
     */
    private synchronized int getMsgCount(){
        // Counts by fetching every row; nothing here catches errors, so a query failure goes up to
        // checkRepeated, which catches only JSONException.
        Cursor cursor = mDatabase.query(TABLE_NAME, null, null, null, null, null, null);

        int count = 0;
        if(cursor != null){
            count = cursor.getCount();
        }
        if(cursor!=null)
            cursor.close();

        return count;
    }

    /**
     * 删除最早的一条消息
     */
    private synchronized void deleteOldMsg(){
        // Deletes the single row with the smallest id; on an empty table the subquery yields NULL,
        // so no row matches.
        String sql="DELETE FROM jdpush_msg WHERE id =(SELECT MIN(id) FROM jdpush_msg);";
        Log.d(TAG, "sql = "+sql);
        mDatabase.execSQL(sql);
    }

    /**
     * 以msgseq为索引查询一条离线消息
     */
    private synchronized JDPushMsg findJDPushMsg(String msgseq){
        Log.d(TAG, "findJDPushMsg");

        String where = KEY_MSGSEQ + "=?";
        String[] whereArgs = { msgseq };
        Cursor cursor = mDatabase.query(TABLE_NAME, null, where, whereArgs, null, null, null);

        // Only the first matching row is turned into an object, even if several rows share the
        // msg_seq.
        JDPushMsg item = getJDPushMsg(cursor);

        try {
            // Wrapped in try so a null cursor's NullPointerException is ignored.
            cursor.close();
        } catch (Exception e) {
        }

        return item;
    }

    /**
     * Maps only the cursor's first row, including id; any exception, such as a missing column,
     * gives null instead of a partly filled object.
     */
    private synchronized JDPushMsg getJDPushMsg(Cursor cursor){
        Log.d(TAG, "getJDPushMsg");

        if (cursor == null) {
            return null;
        }

        try {
            if (cursor.moveToFirst()) {
                JDPushMsg item = new JDPushMsg();
                item.setId(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
                item.setAppId(cursor.getString(cursor.getColumnIndex(KEY_APPID)));
                item.setSetId(cursor.getString(cursor.getColumnIndex(KEY_SETID)));
                item.setSerial_no(cursor.getString(cursor.getColumnIndex(KEY_SERIALNO)));
                item.setMsgType(cursor.getString(cursor.getColumnIndex(KEY_MSGTYPE)));
                item.setDevType(cursor.getString(cursor.getColumnIndex(KEY_DEVTYPE)));
                item.setDevtoken(cursor.getString(cursor.getColumnIndex(KEY_DEVTOKEN)));
                item.setMsgseq(cursor.getString(cursor.getColumnIndex(KEY_MSGSEQ)));
                item.setMsg(cursor.getString(cursor.getColumnIndex(KEY_MSG)));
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
     * 以msgseq为索引查询一条离线消息
     */
    public synchronized JDPushMsg findPushMsgByMsgSEQ(String msgseq){
        // Errors from opening or querying become null; closeDB still runs after the result has
        // been read from the cursor.
        Log.d(TAG, "findPageByID");
        try {
            openReadableDB();
            return findJDPushMsg(msgseq);
        }catch (Exception e) {
            return null;
        } finally {
            closeDB();
        }
    }

    /**
     * Returns every row in the order the query yields them, with no ORDER BY and no id set; on an
     * error it returns the items read so far, never null.
     */
    public synchronized List<JDPushMsg> getJDPushMsgs(){
        List<JDPushMsg> pushlist = new ArrayList<JDPushMsg>();
        Cursor cursor = null;

        try {
            openReadableDB();
            cursor = mDatabase.query(TABLE_NAME, null, null, null, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    JDPushMsg pushmsg = new JDPushMsg();
                    pushmsg.setAppId(cursor.getString(cursor.getColumnIndex(KEY_APPID)));
                    pushmsg.setSetId(cursor.getString(cursor.getColumnIndex(KEY_SETID)));
                    pushmsg.setSerial_no(cursor.getString(cursor.getColumnIndex(KEY_SERIALNO)));
                    pushmsg.setMsgType(cursor.getString(cursor.getColumnIndex(KEY_MSGTYPE)));
                    pushmsg.setDevType(cursor.getString(cursor.getColumnIndex(KEY_DEVTYPE)));
                    pushmsg.setDevtoken(cursor.getString(cursor.getColumnIndex(KEY_DEVTOKEN)));
                    pushmsg.setMsgseq(cursor.getString(cursor.getColumnIndex(KEY_MSGSEQ)));
                    pushmsg.setMsg(cursor.getString(cursor.getColumnIndex(KEY_MSG)));
                    pushmsg.setStatus(cursor.getString(cursor.getColumnIndex(KEY_STATUS)));
                    pushmsg.setCreateTime(cursor.getString(cursor.getColumnIndex(KEY_CREATE)));
                    pushmsg.setUpdateTime(cursor.getString(cursor.getColumnIndex(KEY_UPDATE)));
                    pushlist.add(pushmsg);

                } while (cursor.moveToNext());
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            closeDB();
            if(cursor!=null)
                cursor.close();
        }
        return pushlist;
    }

    /**
     * 离线消息去重
     */
    public synchronized boolean checkRepeated(JDPushMsg pushmsg){
        // Returns true if the msg_seq is already stored; otherwise inserts the message and returns
        // false.
        boolean isRepeated = false;
        try {
            openWritaleDB();

            // The trim runs before the duplicate check, even for a repeat. With 40 rows, one is
            // deleted, leaving 39; inserting a new message brings the count back to 40.
            if (getMsgCount() >= 40) { // 如果sqlite数据库里的消息已经达到40条则删除最早的一条
                deleteOldMsg();
            }
            if(isExsit(pushmsg.getMsgseq()))
                isRepeated = true;
            else
                add(getContentValues(pushmsg));

        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            closeDB();
        }
        return isRepeated;
    }

    /**
     * Returns null when the table has no rows or nothing could be read; otherwise returns a list,
     * possibly empty, of rows with status "0", each without its id.
     */
    public synchronized List<JDPushMsg> getNotSendMsg(){
        List<JDPushMsg> pushlist = getJDPushMsgs();
        if(pushlist ==null || pushlist.size()<=0)
            return null;

        List<JDPushMsg> sendlist = new ArrayList<JDPushMsg>();
        for(JDPushMsg push:pushlist){
            if("0".equals(push.getStatus())){
                sendlist.add(push);
            }
        }
        return sendlist;
    }
    /**
     * Changes the caller's object to status "1" before writing, so the object shows "1" even if
     * the write fails.
     */
    public synchronized void setMsgSent(JDPushMsg pushmsg){
        pushmsg.setStatus("1");
        try {
            openWritaleDB();
            // The update is matched by msg_seq, so only the row with this message's seq takes its
            // values.
            update(getContentValues(pushmsg));
        } catch (JSONException e) {
            // Only a JSONException is logged here; other errors propagate after closeDB runs.
            Log.e(TAG, "update JDPushMsg fial pushmsg ="+pushmsg.toString()+"\n JSONException ="+e.getMessage());
        }finally {
            closeDB();
        }
    }
}
