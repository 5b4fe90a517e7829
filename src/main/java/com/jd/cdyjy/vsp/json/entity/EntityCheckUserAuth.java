/*
 * Answer to the user rights check, carrying the home page information.
 */
package com.jd.cdyjy.vsp.json.entity;

import java.util.ArrayList;

/**
 * 用户权限校验结果: the home page rights of the signed-in user (menus, user type, service phones).
 */
public class EntityCheckUserAuth extends EntityBase {

    public IndexInfo indexInfo;

    public static class IndexInfo {
        public String areaInfo;
        public String nickName;
        public int userType;
        /**
         * Each Menus flag is a boolean, so one the answer leaves out reads false and its entry
         * counts as not allowed.
         */
        public Menus menus;
        /**
         * A list, so several service lines can be shown, each a name and number as text.
         */
        public ArrayList<ServicePhone> servicePhone;

        /**
         * 首页菜单权限
         */
        public static class Menus {
            public boolean pendingOrder;
            public boolean jingcai;
            public boolean orderList;
            public boolean pendingApprovalOrder;
            public boolean adminAllOrder;
            public boolean approvalRecord;
        }

        /**
         * 客服电话
         */
        public static class ServicePhone {
            public String name;
            public String phone;
        }
    }
}
