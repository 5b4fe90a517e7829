package com.jd.cdyjy.vsp.json.entity;

/**
 * 京彩账户信息: credit limit, remaining limit, debt and penalty amounts, as text.
 */
public class EntityGetJinCaiAccountInfo extends EntityBase {

    public JcAccountInfo jcAccountInfo;

    /**
     * The amounts stay as text; parse them before any arithmetic, such as comparing remainLimit
     * with an order total.
     */
    public static class JcAccountInfo {
        /** 总额度 */
        public String creditLimit;
        /** 可用额度 */
        public String remainLimit;
        /** 当前欠款 */
        public String debtSumAmt;
        /** 当前违约金 */
        public String penaltySumAmt;
    }
}
