/*
 * Answer holding only the cart's total item count.
 */
package com.jd.cdyjy.vsp.json.entity;

/**
 * 购物车概要：商品总数
 */
public class EntityCartBrief extends EntityBase {
    public CartInfo cartInfo;

    public static class CartInfo {
        public int totalProductNum;
    }
}
