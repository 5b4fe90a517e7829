/*
 * Lists the purchase detail fields the user fills in, each with key, label, default text and
 * length limit.
 */
package com.jd.cdyjy.vsp.json.entity;

import java.util.ArrayList;

/**
 * 采购明细需要填写的项
 */
public class EntityGetExtendInfoPage extends EntityBase {

    public ArrayList<ExtendInfo> extendInfo;

    public static class ExtendInfo {
        public String key;
        public String name;
        public String defValue;
        public int maxLength;
        /** 是否必填 */
        public boolean must;
    }
}
