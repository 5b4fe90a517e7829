/*
 * Stores search keywords in one SQLite table, where type 1 rows are hot searches and type 2 rows
 * are history, and offers create, query, check, update and delete calls over it. The single shared
 * instance takes its database handle from DbHelper once, when it is built. Every operation first
 * checks that handle with isDBOpen and catches and logs SQL exceptions, so failures show up only
 * as null, false or no change. Rows are read back by type, newest datetime first, while deletes,
 * existence checks and updates match on key alone, across both types.
 */
package com.jd.cdyjy.vsp.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.jd.cdyjy.vsp.db.DbHelper;
import com.jd.cdyjy.vsp.db.bean.Search;
import com.jd.cdyjy.vsp.utils.LogUtils;

import java.util.ArrayList;

public class SearchDao {


    private static final String TAG = SearchDao.class.getName();


    // #region 变量

    /**
     * 搜索表
     */
    private static final String TABLE_SEARCH = "_SEARCH_";

    /**
     * 搜索实例
     */
    private static SearchDao sInstance;

    /**
     * 搜索数据库操作
     **/
    private SQLiteDatabase mDb;

    // #endregion

    // 构造函数
    // #region

    public static SearchDao getInstance() {
        // The outer test skips locking once an instance exists; the inner test stops a thread that
        // waited on the lock from building a second one.
        if (sInstance == null) {
            synchronized (SearchDao.class) {
                if (sInstance == null)
                    sInstance = new SearchDao();
            }
        }
        return sInstance;
    }

    private SearchDao() {
        // The handle is captured once; this instance keeps it until clearInstance and a later
        // getInstance build a new instance that reads DbHelper again.
        mDb = DbHelper.getInstance().getDb();
    }

    public static void clearInstance() {
        // The next getInstance call builds a fresh instance, which re-reads the database handle
        // from DbHelper.
        sInstance = null;
    }

    /**
     * Takes the database as a parameter instead of using mDb, so it can run before any instance
     * exists; a null or closed handle is skipped silently, and IF NOT EXISTS makes repeat calls
     * harmless.
     */
    public static void createSearchTable(SQLiteDatabase db) {
        if (db == null || !db.isOpen()) {
            return;
        }
        // Column order _id, type, key, datetime fixes the indexes 0 to 3 that the SELECT * readers
        // rely on; the reserved columns are never written by this class.
        db.execSQL("CREATE table IF NOT EXISTS "
                + TABLE_SEARCH
                + " "
                + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "type INTEGER,"
                + "key TEXT, "
                + "datetime TEXT,"
                /**
                 * 保留关键字1
                 */
                + "RESERVED_WORD1 TEXT, "
                /**
                 * 保留关键字2
                 */
                + "RESERVED_WORD2 TEXT, "
                /**
                 * 保留关键字3
                 */
                + "RESERVED_WORD3 TEXT"
                + ")");
    }

    /**
     * Gate used by every operation; a false result is logged here, so callers just skip their
     * work.
     */
    private boolean isDBOpen() {
        boolean ret = true;
        if (mDb == null || !mDb.isOpen()) {
            ret = false;
            LogUtils.e(TAG, "isDBOpen() >>> mDb == null or !mDb.isOpen()");
        }
        return ret;
    }


    /**
     * 清除搜索热词（type 为 1）
     */
    public void clearHotSearches() {
        LogUtils.d(TAG, "clearHotSearches() >>>");
        if (isDBOpen()) {
            try {
                // Removes every hot-search row; history rows of type 2 stay.
                mDb.execSQL("DELETE FROM " + TABLE_SEARCH
                                + " WHERE type=?",
                        new Object[]{1});
            } catch (Exception e) {
                LogUtils.e(TAG, "clearHotSearches()", e);
            }
        }
    }

    /**
     * 获取搜索热词（type 为 1）
     *
     * @return 搜索热词，无记录时为 null
     */
    public ArrayList<Search> getHotSearches() {
        LogUtils.d(TAG, "getHotSearches() >>>");
        ArrayList<Search> searches = null;
        if (isDBOpen()) {
            Cursor c = null;
            try {
                // datetime is TEXT, so DESC sorts by string comparison; newest first holds only
                // when the stored strings sort lexically in time order, e.g. a fixed-width
                // year-first format.
                c = mDb.rawQuery("SELECT * FROM " + TABLE_SEARCH
                                + " WHERE type=?"
                                + " ORDER BY datetime DESC",
                        new String[]{String.valueOf(1)});
                // The list is created only when rows exist, so the caller gets null, not an empty
                // list, for no rows, a closed database or a failing query.
                if (c != null && c.getCount() > 0) {
                    searches = new ArrayList<>();
                    while (c.moveToNext()) {
                        Search search = new Search();
                        // Indexes 1, 2 and 3 follow createSearchTable's column order: type, key,
                        // datetime; _id at index 0 is not copied.
                        search.type = c.getInt(1);
                        search.keyword = c.getString(2);
                        search.datetime = c.getString(3);
                        searches.add(search);
                    }
                }
            } catch (Exception e) {
                // If reading fails midway through the loop, the rows already added are still
                // returned.
                LogUtils.e(TAG, "getHotSearches() >>>", e);
            } finally {
                if (c != null && !c.isClosed()) {
                    c.close();
                }
            }
        }
        return searches;
    }

    /**
     * 获取历史搜索（type 为 2）
     *
     * @return 历史搜索，无记录时为 null
     */
    public ArrayList<Search> getHistorySearches() {
        LogUtils.d(TAG, "getHistorySearches() >>>");
        ArrayList<Search> searches = null;
        if (isDBOpen()) {
            Cursor c = null;
            try {
                c = mDb.rawQuery("SELECT * FROM " + TABLE_SEARCH
                                + " WHERE type=?"
                                + " ORDER BY datetime DESC",
                        new String[]{String.valueOf(2)});
                // Same reading as getHotSearches, with type 2 bound instead of 1; null again means
                // no rows or a failure.
                if (c != null && c.getCount() > 0) {
                    searches = new ArrayList<>();
                    while (c.moveToNext()) {
                        Search search = new Search();
                        search.type = c.getInt(1);
                        search.keyword = c.getString(2);
                        search.datetime = c.getString(3);
                        searches.add(search);
                    }
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "getHistorySearches() >>>", e);
            } finally {
                if (c != null && !c.isClosed()) {
                    c.close();
                }
            }
        }
        return searches;
    }

    public void clearHistorySearches() {
        LogUtils.d(TAG, "clearHistorySearches() >>>");
        if (isDBOpen()) {
            try {
                // Removes only history rows of type 2; hot searches stay.
                mDb.execSQL("DELETE FROM " + TABLE_SEARCH
                                + " WHERE type=?",
                        new Object[]{2});
            } catch (Exception e) {
                LogUtils.e(TAG, "clearHistorySearches() >>>", e);
            }
        }
    }

    /**
     * 删除搜索记录
     *
     * @param search 要删除的搜索记录，按关键字匹配
     */
    public void deleteSearch(Search search) {
        LogUtils.d(TAG, "deleteSearch(Search search)");
        if (isDBOpen()) {
            try {
                // Matches on key only, so a keyword stored as both a hot and a history search
                // loses both rows; a null search throws inside the try and is only logged.
                mDb.delete(TABLE_SEARCH, "key=?", new String[]{search.keyword});
            } catch (Exception e) {
                LogUtils.e(TAG, "deleteSearch(Search search) >>>", e);
            }
        }
    }

    /**
     * 判断搜索记录是否存在
     *
     * @param search 要查找的搜索记录，按关键字匹配
     * @return 是否存在
     */
    public boolean hasSearch(Search search) {
        LogUtils.d(TAG, "hasSearch() >>>");
        boolean hasSearch = false;
        if (search == null) {
            LogUtils.d(TAG, "hasSearch() >>> search is null");
            return hasSearch;
        }
        if (isDBOpen()) {
            Cursor cursor = null;
            try {
                // No type filter, so a hot-search row with the same keyword also counts as
                // present.
                cursor = mDb.rawQuery("SELECT key"
                                + " FROM " + TABLE_SEARCH
                                + " WHERE key=?",
                        new String[]{search.keyword});
                if (cursor != null && cursor.getCount() > 0) {
                    hasSearch = true;
                }
            } catch (Exception e) {
                Log.e(TAG, "hasSearch() >>>", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return hasSearch;
    }

    /**
     * Writes search.datetime into the column named by column for every row whose key equals
     * search.keyword; column is joined into the SQL text, not bound, so it has to be an existing
     * column name of the table.
     */
    public void updateSearch(Search search, String column) {
        LogUtils.d(TAG, "updateSearch() >>>");
        if (search == null) {
            LogUtils.d(TAG, "updateSearch() >>> search is null");
            return;
        }
        // hasSearch already checks the handle, so the update runs only when at least one row with
        // this key exists.
        if (hasSearch(search) && isDBOpen()) {
            try {
                String sql = "UPDATE _SEARCH_"
                        + " SET " + column + "=? WHERE key =?";
                mDb.execSQL(sql, new Object[]{search.datetime, search.keyword});
            } catch (Exception e) {
                Log.e(TAG, "updateSearch() >>>", e);
            }
        }
    }

    /**
     * Inserts a new row on every call with no duplicate check; _id comes from AUTOINCREMENT and
     * the reserved columns stay null.
     */
    public void saveSearch(Search search) {
        LogUtils.d(TAG, "saveSearch() >>>");
        if (search == null) {
            LogUtils.e(TAG, "saveSearch() >>> search is null !");
            return;
        }
        if (isDBOpen()) {
            try {
                mDb.execSQL("INSERT INTO " + TABLE_SEARCH
                                + " (type, key, datetime)"
                                + " VALUES (?,?,?)",
                        new Object[]{search.type, search.keyword, search.datetime});
            } catch (Exception e) {
                LogUtils.e(TAG, "saveSearch() >>>", e);
            }
        }
    }

    public void saveSearches(ArrayList<Search> searches) {
        LogUtils.d(TAG, "saveSearches() >>>");
        if (searches == null || searches.isEmpty()) {
            LogUtils.d(TAG, "saveSearches() >>> searches is null or searches size is 0!");
            return;
        }
        try {
            if (!searches.isEmpty()) {
                if (isDBOpen()) {
                    // Grouping the inserts in one transaction gives a single commit for the whole
                    // list.
                    mDb.beginTransaction();
                    for (Search entity : searches) {
                        // saveSearch logs and skips a null element and catches its own insert
                        // errors, so one bad entry does not stop the rest from committing.
                        saveSearch(entity);
                    }
                    mDb.setTransactionSuccessful();
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "saveSearches()", e);
        } finally {
            try {
                // endTransaction commits when setTransactionSuccessful ran and rolls back
                // otherwise; the inTransaction test skips it when the database was closed and no
                // transaction began.
                if (mDb != null && mDb.isOpen() && mDb.inTransaction()) {
                    mDb.endTransaction();
                }
            } catch (Exception e) {
                LogUtils.d(TAG, "saveSearches()>>> end transaction failed");
            }
        }
    }

}
