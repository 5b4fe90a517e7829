package com.jd.cdyjy.vsp.db.bean;

/**
 * 用户信息：pin（账号）、a1（登录密码）、a2（登录凭证，请求时作为 cookie）.
 * 数据库中保存的是 AES128 加密后的值，UserInfo 中的是解密后的值.
 */
public class User {
    /**
     * All three are null on a new User, and stay null when no stored user exists.
     */
    public String pin;
    public String a1;
    public String a2;
}
