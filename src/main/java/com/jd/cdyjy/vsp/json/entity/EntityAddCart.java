/*
 * Answer to adding to the cart, carrying the cart's item total afterwards.
 */
package com.jd.cdyjy.vsp.json.entity;

/**
 * 加入购物车结果，带购物车商品总数
 */
public class EntityAddCart extends EntityBase {
    public CartInfo cartInfo;

    public static class CartInfo {
        public int totalProductNum;
    }
}
