/*
 * Maps numeric order, payment-type, invoice and replenishment-audit codes to localized strings
 * from resources. Each method is a single switch over fixed codes. Only getStatus returns null for
 * an unknown code; the other three return an empty string.
 */
package com.jd.cdyjy.vsp.utils;

import android.content.Context;

import com.jd.cdyjy.vsp.R;

public class OrderUtils {


    /**
     * For example, status 2 gives the jdorderstatus_wait_pay string, while 3 gives null. Callers
     * must handle null before displaying the result.
     */
    public static String getStatus(Context mContext, int status) {
        String statusStr;
        switch (status) {
            // -1 is the "all" filter entry, and getAuditOrderStatus uses the same string for it.
            case -1:
                statusStr = mContext.getString(R.string.jdorderstatus_all);
                break;
            case 0:
                statusStr = mContext.getString(R.string.jdorderstatus_cancle);
                break;
            case 2:
                statusStr = mContext.getString(R.string.jdorderstatus_wait_pay);
                break;
            case 5:
                statusStr = mContext.getString(R.string.jdorderstatus_pause);
                break;
            case 7:
                statusStr = mContext.getString(R.string.jdorderstatus_wait_print);
                break;
            case 8:
                statusStr = mContext.getString(R.string.jdorderstatus_wait_chuku);
                break;
            case 16:
                statusStr = mContext.getString(R.string.jdorderstatus_wait_submit_receive);
                break;
            case 17:
                statusStr = mContext.getString(R.string.jdorderstatus_wait_refund);
                break;
            case 19:
                statusStr = mContext.getString(R.string.jdorderstatus_complet);
                break;
            case 21:
                statusStr = mContext.getString(R.string.jdorderstatus_collection_confirmation);
                break;

            // Unknown codes never touch the context, so a null context fails only on mapped codes.
            default:
                statusStr = null;
                break;
        }
        return statusStr;
    }

    /**
     * 获取订单支付方式
     * @param mContext
     * @param type
     * @return
     */
    public static String getOrderPayType(Context mContext, int type){
        // Starts as empty so that unmapped codes such as 3 or 8 return "" rather than null.
        String statusStr = "";
        switch (type){
            case 1:
                statusStr = mContext.getString(R.string.order_pay_type1);
                break;
            case 2:
                statusStr = mContext.getString(R.string.order_pay_type2);
                break;
            case 4:
                statusStr = mContext.getString(R.string.order_pay_type4);
                break;
            case 5:
                statusStr = mContext.getString(R.string.order_pay_type5);
                break;
            case 6:
                statusStr = mContext.getString(R.string.order_pay_type6);
                break;
            case 7:
                statusStr = mContext.getString(R.string.order_pay_type7);
                break;
            case 12:
                statusStr = mContext.getString(R.string.order_pay_type12);
                break;
            case 101:
                statusStr = mContext.getString(R.string.order_pay_type101);
                break;
        }
        return statusStr;
    }

    /**
     * 获取发票状态
     * @param mContext
     * @param invoiceState
     * @return
     */
    public static String getOrderInvoiceState(Context mContext,int invoiceState){
        // Only 0, 1 and 2 are mapped; any other state returns "".
        String InvoiceStateStr = "";
        switch (invoiceState){
            case 0:
                InvoiceStateStr = mContext.getString(R.string.order_invoice_state0);
                break;
            case 1:
                InvoiceStateStr = mContext.getString(R.string.order_invoice_state1);
                break;
            case 2:
                InvoiceStateStr = mContext.getString(R.string.order_invoice_state2);
                break;
        }
        return InvoiceStateStr;
    }

    /**
     * 补货订单状态
     * @param mContext
     * @param type
     * @return
     */
    public static String getAuditOrderStatus(Context mContext, int type){
        // Codes -1 and 1 to 7 are mapped; others return "".
        String statusStr = "";
        switch (type){
            case -1:
                statusStr = mContext.getString(R.string.jdorderstatus_all);
                break;
            case 1:
                statusStr = mContext.getString(R.string.audit_order_status1);
                break;
            case 2:
                statusStr = mContext.getString(R.string.audit_order_status2);
                break;
            case 3:
                statusStr = mContext.getString(R.string.audit_order_status3);
                break;
            case 4:
                statusStr = mContext.getString(R.string.audit_order_status4);
                break;
            case 5:
                statusStr = mContext.getString(R.string.audit_order_status5);
                break;
            case 6:
                statusStr = mContext.getString(R.string.audit_order_status6);
                break;
            case 7:
                statusStr = mContext.getString(R.string.audit_order_status7);
                break;
        }
        return statusStr;
    }
}
