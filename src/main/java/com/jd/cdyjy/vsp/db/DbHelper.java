/*
 * Opens the app's SQLite database vsp.db at version 1 and creates the user, auth and search tables
 * through the DAOs' static create methods. getInstance keeps one helper per Application object.
 * When the Application has changed, it builds a new helper and clears the three DAO singletons,
 * because each DAO takes its database handle from the helper in its constructor.
 */
package com.jd.cdyjy.vsp.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jd.cdyjy.vsp.BaseApplication;
import com.jd.cdyjy.vsp.db.dao.AuthDao;
import com.jd.cdyjy.vsp.db.dao.SearchDao;
import com.jd.cdyjy.vsp.db.dao.UserDao;

/***********************
 *
 *  类说明：应用数据库，含用户表、权限表与搜索表
 *
 ***********************/
public class DbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "vsp.db";
    private static final int DB_VERSION = 1;

    private static DbHelper sInstance;

    private final Context mContext;

    private DbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        mContext = context;
    }

    /**
     * 数据库属于当前的 Application. A helper made for an earlier Application object is replaced,
     * and the DAO singletons, which keep the old handle, are dropped with it.
     */
    public static synchronized DbHelper getInstance() {
        BaseApplication app = BaseApplication.getInstance();
        // The Application is compared by identity, so a new Application object replaces the
        // helper, and with it the handles the DAOs held.
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new DbHelper(app);
            UserDao.clearInstance();
            SearchDao.clearInstance();
            AuthDao.clearInstance();
        }
        return sInstance;
    }

    public SQLiteDatabase getDb() {
        // getWritableDatabase opens the database and, on first use, creates it through onCreate;
        // it can throw if the file can't be opened.
        return getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        UserDao.createUserTable(db);
        AuthDao.createAuthTable(db);
        SearchDao.createSearchTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade only reruns onCreate; AuthDao's statement is CREATE IF NOT EXISTS, so an
        // existing auth table keeps its columns and rows.
        onCreate(db);
    }
}
