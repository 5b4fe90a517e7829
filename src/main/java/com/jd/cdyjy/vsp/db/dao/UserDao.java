/*
 * Keeps one user's pin, a1 and a2 values in a single SQLite table, with calls to create the table,
 * read the row, check for it, update single fields, and replace or remove it. saveUser deletes all
 * rows before inserting, so it leaves exactly one row, and findUser reads only the first row. The
 * shared instance takes its database handle from DbHelper when built; every operation checks that
 * handle with isDBOpen and catches and logs SQL exceptions instead of passing them on. The a1 and
 * a2 updates locate the row by pin passed through AES128.encrypt, while updatePin writes its value
 * as given to every row.
 */
package com.jd.cdyjy.vsp.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.jd.cdyjy.vsp.db.DbHelper;
import com.jd.cdyjy.vsp.db.bean.User;
import com.jd.cdyjy.vsp.utils.LogUtils;

import jd.wjlogin_sdk.util.AES128;

/***********************
 *
 *  类说明：用户Dao类
 *
 ***********************/
public class UserDao {

    private static final String TAG = UserDao.class.getName();

    /** 用户实例化对象 **/
    public static UserDao sInstance;

    /** 用户数据库操作 **/
    private SQLiteDatabase mDb;

    /** 用户表 **/
    private static final String TABLE_USER = "_USER_";


    /**
     * 实例化用户Dao对象
     */
    public static synchronized UserDao getInstance() {
        // The method is already synchronized on the class, so this block re-takes a lock the
        // thread holds; the null checks still build only one instance.
        if (sInstance == null) {
            synchronized (UserDao.class) {
                if (sInstance == null) {
                    sInstance = new UserDao();
                }
            }
        }
        return sInstance;
    }

    /**
     * 构造方法
     */
    UserDao() {
        // The handle is read once; clearInstance followed by getInstance is needed to pick up a
        // different database from DbHelper.
        mDb = DbHelper.getInstance().getDb();
    }

    /**
     * 清空实例
     */
    public static void clearInstance() {
        // The next getInstance call builds a new instance with a fresh handle from DbHelper.
        sInstance = null;
    }

    /**
     * 创建用户表
     *
     * @param db 要建表的数据库
     */
    public static void createUserTable( SQLiteDatabase db ) {
        // A null or closed database is skipped silently; IF NOT EXISTS makes repeat calls
        // harmless.
        if (db == null || !db.isOpen()) {
            return;
        }

        // The reserved columns are never read or written by this class; only pin, a1 and a2 carry
        // data.
        db.execSQL( "CREATE table IF NOT EXISTS "
                + TABLE_USER
                + " "
                + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "pin TEXT, "
                + "a1 TEXT, "
                + "a2 TEXT, "
                /** 保留关键字 1 **/
                + "RESERVED_WORD1 TEXT, "
                /** 保留关键字 2 **/
                + "RESERVED_WORD2 TEXT, "
                /** 保留关键字 3 **/
                + "RESERVED_WORD3 TEXT"
                + ")" );
    }

    /**
     * 判断数据库是否打开
     * @return boolean 返回数据库是否打开结果
     */
    private boolean isDBOpen() {
        boolean flag = true;

        if (mDb == null || !mDb.isOpen()) {
            flag = false;
            LogUtils.e( TAG, ">>> database is null or closed" );
        }

        return flag;
    }

    /**
     * 查询用户信息
     *
     * @return User
     */
    public User findUser() {
        LogUtils.d( TAG, "findUser() >>>" );
        User userInfo = null;
        if (isDBOpen()) {
            Cursor c = null;
            try {
                final String sql = "SELECT pin, a1, a2 FROM _USER_";
                c = mDb.rawQuery( sql, null );
                // Only the first row is read; with no rows an empty User comes back, while a
                // closed database or an exception yields null, so callers must handle both.
                if (c != null && c.getCount() > 0) {
                    c.moveToFirst();
                    userInfo = new User();
                    userInfo.pin = c.getString( 0 );
                    userInfo.a1 = c.getString( 1 );
                    userInfo.a2 = c.getString( 2 );
                }else {
                    userInfo = new User();
                }
            } catch (Exception e) {
                LogUtils.e( TAG, ">>> exception caught", e );
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return userInfo;
    }

    /**
     * 查询是否有用户信息
     *
     * @return boolean 是否有用户信息
     */
    public boolean hasUser() {
        LogUtils.d( TAG, "hasUser() >>>");
        boolean hasUser = false;
        if (isDBOpen()) {
            Cursor c = null;
            try {
                final String sql = "SELECT _id FROM _USER_";
                c = mDb.rawQuery( sql, null );
                // Any row at all counts, whatever its values.
                if (c != null && c.getCount() > 0) {
                    hasUser = true;
                }
            } catch (Exception e) {
                LogUtils.e( TAG, ">>> exception caught", e );
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return hasUser;
    }

    /**
     * 更新用户 pin 信息
     *
     * @param pin 用户pin
     */
    public void updatePin( String pin ) {
        LogUtils.d( TAG, "updatePin() >>>");

        if (TextUtils.isEmpty( pin )) {
            LogUtils.e( TAG, ">>> pin is empty or null" );
            return;
        }

        if (hasUser() && isDBOpen()) {
            try {
                // No WHERE clause: every row gets the new pin, stored exactly as passed, with no
                // AES128.encrypt applied here.
                String sql = "UPDATE _USER_ SET pin=?";
                mDb.execSQL( sql, new Object[]{pin} );
            } catch (Exception e) {
                LogUtils.e( TAG, ">>> exception caught", e );
            }
        }
    }

    /**
     * 更新用户 a2 信息
     *
     * @param pin 用户 pin
     * @param a2  新的 a2 值
     */
    public void updateA2( String pin, String a2 ) {
        LogUtils.d( TAG, "updateA2() >>>");

        // An empty or null a2 is only logged; execution continues to the update below with that
        // value.
        if (TextUtils.isEmpty( a2 )) {
            Log.e( TAG, ">>> a2 is empty or null" );
        }

        if (hasUser() && isDBOpen()) {
            try {
                // The row is matched by pin, stored encrypted as saveUser's callers write it. If pin
                // differs from the stored one, no row changes and nothing is reported.
                String sql = "UPDATE _USER_ SET a2=? WHERE pin=?";
                mDb.execSQL( sql, new Object[]{a2, AES128.encrypt( pin )} );
            } catch (Exception e) {
                LogUtils.e( TAG, ">>> exception caught", e );
            }
        }
    }

    /**
     * 更新用户 a1 信息
     *
     * @param pin 用户pin
     * @param a1  新的 a1 值
     */
    public void updateA1( String pin, String a1 ) {
        LogUtils.d( TAG, "updateA1() >>>");

        // An empty or null a1 is only logged; the update below still runs with it.
        if (TextUtils.isEmpty( a1 )) {
            Log.e( TAG, ">>> a1 is empty or null" );
        }

        if (hasUser() && isDBOpen()) {
            try {
                // Same matching as updateA2: only a row whose pin equals AES128.encrypt(pin) gets
                // the new a1.
                String sql = "UPDATE _USER_ SET a1=? WHERE pin=?";
                mDb.execSQL( sql, new Object[]{a1, AES128.encrypt( pin )} );
            } catch (Exception e) {
                LogUtils.e( TAG, ">>> exception caught", e );
            }
        }
    }

    /**
     * 删除用户信息
     */
    public void deleteUser() {
        LogUtils.d( TAG, "deleteUser() >>>" );
        if (isDBOpen()) {
            try {
                // Removes all rows, not only the first.
                mDb.execSQL( "DELETE FROM _USER_" );
            } catch (Exception e) {
                LogUtils.e( TAG, ">>> exception caught", e );
            }
        }
    }

    /**
     * 保存用户信息
     *
     * @param user 需要保存的用户信息
     */
    public void saveUser( User user ) {
        LogUtils.d( TAG, "saveUser() >>>");

        if (user == null) {
            LogUtils.e( TAG, ">>> userInfo is empty or null" );
            return;
        }

        if (isDBOpen()) {
            try {
                // Clearing first keeps the table at one row; the delete and insert are separate
                // statements, so if the insert throws, the old row is already gone.
                deleteUser();
                // Values are stored exactly as the User holds them; no encryption is applied in
                // this method.
                mDb.execSQL( "INSERT INTO _USER_(pin,a1,a2)"
                                + " VALUES (?,?,?)",
                        new Object[]{user.pin, user.a1, user.a2} );
            } catch (Exception e) {
                LogUtils.e( TAG, ">>> exception caught", e );
            }
        }
    }

}
