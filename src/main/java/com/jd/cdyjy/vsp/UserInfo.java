package com.jd.cdyjy.vsp;

import android.text.TextUtils;

import com.jd.cdyjy.vsp.db.DbHelper;
import com.jd.cdyjy.vsp.db.bean.User;
import com.jd.cdyjy.vsp.db.dao.UserDao;

import jd.wjlogin_sdk.util.AES128;

/**
 * 当前用户. 数据库中的用户信息是加密保存的，这里缓存解密后的用户；
 * getUser() 总是返回同一个对象（没有保存的用户时各字段为空），登录与退出直接修改它.
 */
public class UserInfo {

    private static UserInfo sInstance;

    /** 加载用户时的 Application **/
    private final BaseApplication mApp;

    private User mUser;

    private UserInfo(BaseApplication app) {
        mApp = app;
    }

    /**
     * The cached user belongs to one Application object; a new one (a new process) loads it again.
     */
    public static synchronized UserInfo getInstance() {
        BaseApplication app = BaseApplication.getInstance();
        // Compared by identity, so an instance cached under an earlier Application object is never
        // reused with its user.
        if (sInstance == null || sInstance.mApp != app) {
            sInstance = new UserInfo(app);
        }
        return sInstance;
    }

    public synchronized User getUser() {
        if (mUser == null) {
            // Loaded only once. Later changes to the stored row aren't read again, so login and
            // logout must change this object.
            mUser = loadUser();
        }
        return mUser;
    }

    /**
     * 读取数据库中的用户并解密
     */
    private User loadUser() {
        // the helper of this Application first: it drops DAOs still holding an older handle
        DbHelper.getInstance();
        User stored = UserDao.getInstance().findUser();
        User user = new User();
        if (stored != null) {
            // Runs only when a row exists, and before any decrypt below.
            AES128.getKey(mApp.getApplicationContext());
            user.pin = decrypt(stored.pin);
            user.a1 = decrypt(stored.a1);
            user.a2 = decrypt(stored.a2);
        }
        return user;
    }

    private static String decrypt(String value) {
        // Null and empty values are returned as they are, without decrypting.
        return TextUtils.isEmpty(value) ? value : AES128.decrypt(value);
    }
}
