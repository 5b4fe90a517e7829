/*
 * Delivery address list answer; one ConsigneeAddress also serves as a request body.
 */
package com.jd.cdyjy.vsp.json.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 收货地址列表。ConsigneeAddress 也是新增、修改地址的请求体。
 */
public class EntityAddressList extends EntityBase {
    public ArrayList<ConsigneeAddress> consigneeAddressList;
    /** 列表为空时是否进入新增地址页（只在本地使用） */
    public transient boolean isGoAdd;

    /**
     * Serializable, so one address can go through Java serialization; the region ids are longs,
     * with their names as text beside them.
     */
    public static class ConsigneeAddress implements Serializable {
        public long consigneeAddressId;
        public String consigneeName;
        public String consigneePhoneNo;
        public String consigneeTelNo;
        public String consigneeEmail;
        public long provinceId;
        public String provinceName;
        public long cityId;
        public String cityName;
        public long countyId;
        public String countyName;
        public long townId;
        public String townName;
        public String addressDetail;
        public boolean isDefault;
        /**
         * tradeModel is an int here but a string in the settlement bodies.
         */
        public int tradeModel;
    }
}
