/*
 * Credit of one payment method: total and remaining amounts, both as strings.
 */
package com.jd.cdyjy.vsp.json.entity;

/**
 * 支付方式的额度：总额度和可用余额。
 */
public class EntityGetBalance extends EntityBase {
    public BalanceInfo balanceInfo;

    public static class BalanceInfo {
        public String total;
        public String balance;
    }
}
