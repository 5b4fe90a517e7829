/*
 * Keeps the current user's home-page rights in table _AUTH_, with at most one row. saveAuth
 * deletes all rows and inserts the new one in one transaction, findAuth maps the first row back to
 * an Auth, and deleteAuth empties the table. The singleton takes its database handle from DbHelper
 * when it is built; DbHelper clears it when the helper is replaced, so the next getInstance uses
 * the current database. Each of the three data methods first checks that the handle is open, and
 * logs database exceptions instead of throwing them.
 */
package com.jd.cdyjy.vsp.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jd.cdyjy.vsp.db.DbHelper;
import com.jd.cdyjy.vsp.db.bean.Auth;
import com.jd.cdyjy.vsp.utils.LogUtils;

/***********************
 *
 *  类说明：用户首页权限Dao类，表中只保存当前用户的一行
 *
 ***********************/
public class AuthDao {

    private static final String TAG = AuthDao.class.getName();

    private static final String TABLE_AUTH = "_AUTH_";

    private static AuthDao sInstance;

    private SQLiteDatabase mDb;

    /**
     * A cached DAO is returned as it is; it is dropped only when DbHelper.getInstance replaces its
     * helper and calls clearInstance.
     */
    public static synchronized AuthDao getInstance() {
        if (sInstance == null) {
            sInstance = new AuthDao();
        }
        return sInstance;
    }

    private AuthDao() {
        // The handle is fetched once. DbHelper.getInstance may call clearInstance here, but
        // sInstance is still null then, so the assignment in getInstance stands.
        mDb = DbHelper.getInstance().getDb();
    }

    /**
     * Called by DbHelper when it swaps helpers, so the next getInstance builds a DAO on the new
     * database.
     */
    public static void clearInstance() {
        sInstance = null;
    }

    public static void createAuthTable(SQLiteDatabase db) {
        // onCreate passes the database being created; a null or closed handle makes this a no-op
        // instead of an exception.
        if (db == null || !db.isOpen()) {
            return;
        }
        // The _id column is only a row key; the flag columns hold the 1 or 0 written by saveAuth.
        db.execSQL("CREATE table IF NOT EXISTS "
                + TABLE_AUTH
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "areaInfo TEXT, "
                + "nickName TEXT, "
                + "userType INTEGER, "
                + "pendingOrder INTEGER, "
                + "jingcai INTEGER, "
                + "orderList INTEGER, "
                + "pendingApprovalOrder INTEGER, "
                + "adminAllOrder INTEGER, "
                + "approvalRecord INTEGER, "
                + "servicePhoneName1 TEXT, "
                + "servicePhoneNumber1 TEXT, "
                + "servicePhoneName2 TEXT, "
                + "servicePhoneNumber2 TEXT"
                + ")");
    }

    private boolean isDBOpen() {
        if (mDb == null || !mDb.isOpen()) {
            LogUtils.e(TAG, ">>> database is null or closed");
            return false;
        }
        return true;
    }

    /**
     * @return 保存的权限，没有时为 null
     */
    public Auth findAuth() {
        Auth auth = null;
        if (isDBOpen()) {
            Cursor c = null;
            try {
                // All columns and rows, in no set order; only the first row is read, which is the
                // single row saveAuth leaves.
                c = mDb.query(TABLE_AUTH, null, null, null, null, null, null);
                if (c.moveToFirst()) {
                    auth = new Auth();
                    auth.areaInfo = c.getString(c.getColumnIndex("areaInfo"));
                    auth.nickName = c.getString(c.getColumnIndex("nickName"));
                    auth.userType = c.getInt(c.getColumnIndex("userType"));
                    // Any stored value other than 1 gives false, for example 0 or 2.
                    auth.pendingOrder = c.getInt(c.getColumnIndex("pendingOrder")) == 1;
                    auth.jingcai = c.getInt(c.getColumnIndex("jingcai")) == 1;
                    auth.orderList = c.getInt(c.getColumnIndex("orderList")) == 1;
                    auth.pendingApprovalOrder = c.getInt(c.getColumnIndex("pendingApprovalOrder")) == 1;
                    auth.adminAllOrder = c.getInt(c.getColumnIndex("adminAllOrder")) == 1;
                    auth.approvalRecord = c.getInt(c.getColumnIndex("approvalRecord")) == 1;
                    auth.servicePhoneName1 = c.getString(c.getColumnIndex("servicePhoneName1"));
                    auth.servicePhoneNumber1 = c.getString(c.getColumnIndex("servicePhoneNumber1"));
                    auth.servicePhoneName2 = c.getString(c.getColumnIndex("servicePhoneName2"));
                    auth.servicePhoneNumber2 = c.getString(c.getColumnIndex("servicePhoneNumber2"));
                }
            } catch (Exception e) {
                // If an exception comes after the Auth was made, that Auth is still returned, with
                // only the fields read so far set.
                LogUtils.e(TAG, ">>> exception caught", e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return auth;
    }

    /**
     * 保存权限，替换原有的
     */
    public void saveAuth(Auth auth) {
        // A null auth or a closed database leaves the stored row as it was.
        if (auth == null || !isDBOpen()) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("areaInfo", auth.areaInfo);
        values.put("nickName", auth.nickName);
        values.put("userType", auth.userType);
        // Booleans go in as 1 or 0, matching the == 1 test in findAuth.
        values.put("pendingOrder", auth.pendingOrder ? 1 : 0);
        values.put("jingcai", auth.jingcai ? 1 : 0);
        values.put("orderList", auth.orderList ? 1 : 0);
        values.put("pendingApprovalOrder", auth.pendingApprovalOrder ? 1 : 0);
        values.put("adminAllOrder", auth.adminAllOrder ? 1 : 0);
        values.put("approvalRecord", auth.approvalRecord ? 1 : 0);
        values.put("servicePhoneName1", auth.servicePhoneName1);
        values.put("servicePhoneNumber1", auth.servicePhoneNumber1);
        values.put("servicePhoneName2", auth.servicePhoneName2);
        values.put("servicePhoneNumber2", auth.servicePhoneNumber2);
        // If delete or insert throws, setTransactionSuccessful is skipped and endTransaction rolls
        // back, so the old row stays instead of the table being left empty.
        mDb.beginTransaction();
        try {
            mDb.delete(TABLE_AUTH, null, null);
            mDb.insert(TABLE_AUTH, null, values);
            mDb.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.e(TAG, ">>> exception caught", e);
        } finally {
            // Runs on every path and commits only when setTransactionSuccessful was reached.
            mDb.endTransaction();
        }
    }

    /**
     * Removes every stored row; findAuth then returns null.
     */
    public void deleteAuth() {
        if (isDBOpen()) {
            try {
                mDb.delete(TABLE_AUTH, null, null);
            } catch (Exception e) {
                LogUtils.e(TAG, ">>> exception caught", e);
            }
        }
    }
}
