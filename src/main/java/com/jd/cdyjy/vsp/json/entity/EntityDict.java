/*
 * Order filter dictionaries, each a list of value and label pairs.
 */
package com.jd.cdyjy.vsp.json.entity;

import java.util.ArrayList;

/**
 * 订单过滤字典：每个字典是一组 (type, desc)
 */
public class EntityDict extends EntityBase {

    public DictInfo dictInfo;

    public static class DictInfo {
        /**
         * A dictionary missing from the answer leaves its list null, so check before use.
         */
        public ArrayList<Info> jdOrderState;
        public ArrayList<Info> adminApprovalStatus;
        public ArrayList<Info> approvalProcess;
        public ArrayList<Info> approvalStatus;
        public ArrayList<Info> auditStatus;
    }

    /**
     * Both parts are strings: type is the value a filter sends and desc the label shown.
     */
    public static class Info {
        public String type;
        public String desc;
    }
}
