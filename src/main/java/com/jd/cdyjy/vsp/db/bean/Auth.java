/*
 * Plain holder for the home-page rights that AuthDao keeps in one row; the menu flags are stored
 * as 1 or 0 and read back as true only for 1.
 */
package com.jd.cdyjy.vsp.db.bean;

/**
 * 用户首页权限（登录后校验用户权限得到）
 */
public class Auth {
    public String areaInfo;
    public String nickName;
    public int userType;

    /** 首页菜单权限 **/
    public boolean pendingOrder;
    public boolean jingcai;
    public boolean orderList;
    public boolean pendingApprovalOrder;
    public boolean adminAllOrder;
    public boolean approvalRecord;

    /** 客服电话 **/
    public String servicePhoneName1;
    public String servicePhoneNumber1;
    public String servicePhoneName2;
    public String servicePhoneNumber2;
}
