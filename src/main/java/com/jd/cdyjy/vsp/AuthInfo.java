/*
 * Lazily created singleton that caches the login record read from the database; getAuth reads it
 * again whenever the cache is null, so after clearAuth the next call loads whatever the database
 * then holds.
 */
package com.jd.cdyjy.vsp;

import com.jd.cdyjy.vsp.db.bean.Auth;
import com.jd.cdyjy.vsp.db.dao.AuthDao;

/**
 * 用户登录状态.
 * 注意：登陆信息都存入了数据库中,这里缓存读取到的mAuth.<br/>
 */
public class AuthInfo {

    private static final String TAG = "AuthInfo";
    private Auth mAuth;
    private static AuthInfo sInstance;

    private AuthInfo() {
        mAuth = AuthDao.getInstance().findAuth();
    }


    public static AuthInfo getInstance() {
        if (sInstance == null) {
            synchronized (AuthInfo.class) {
                if (sInstance == null) {
                    sInstance = new AuthInfo();
                }
            }
        }
        return sInstance;
    }


    public Auth getAuth() {
        // A null result from the database is not cached, so each call reads the database again
        // until a record exists.
        if (mAuth == null) {
            mAuth = AuthDao.getInstance().findAuth();
        }
        return mAuth;
    }

    /**
     * 清空auth信息,为下次登录做准备.
     */
    public void clearAuth() {
        mAuth = null;
    }

}
