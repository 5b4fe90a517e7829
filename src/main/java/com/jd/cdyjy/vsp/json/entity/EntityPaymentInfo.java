/*
 * Lists the payment types open to the user. Each has its id and name and flags for available,
 * selected and balance support.
 */
package com.jd.cdyjy.vsp.json.entity;

import java.util.ArrayList;

/**
 * 用户可用的支付方式。
 */
public class EntityPaymentInfo extends EntityBase {
    public ArrayList<PaymentType> paymentType;

    public static class PaymentType {
        public int id;
        public String name;
        public boolean available;
        public boolean selected;
        public boolean balanceSupport;
    }
}
