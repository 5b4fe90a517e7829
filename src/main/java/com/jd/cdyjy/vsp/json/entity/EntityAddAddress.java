package com.jd.cdyjy.vsp.json.entity;

/**
 * 新增收货地址的结果。
 */
public class EntityAddAddress extends EntityBase {
}
