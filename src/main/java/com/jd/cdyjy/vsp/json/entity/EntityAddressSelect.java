/*
 * One level of regions for the address picker.
 */
package com.jd.cdyjy.vsp.json.entity;

import java.util.ArrayList;

/**
 * 省、市、区县、乡镇的一级地区列表。
 */
public class EntityAddressSelect extends EntityBase {
    public ArrayList<Address> addressList;

    public static class Address {
        /**
         * Ids are strings here, while ConsigneeAddress stores them as longs.
         */
        public String id;
        public String name;
        /** 取下一级地区的 action，如省的为 getCitys */
        public String action;
        /** 本地选中状态 */
        public boolean selected;
    }
}
