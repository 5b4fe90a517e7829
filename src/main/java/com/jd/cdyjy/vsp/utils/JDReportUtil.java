/*
 * Lazily created singleton that forwards page views and click events to the statistics SDK. init
 * hands the Context to the SDK, and each send method makes one SDK call with a fixed or
 * caller-given event id, a page name and at most one parameter.
 */
package com.jd.cdyjy.vsp.utils;

import android.content.Context;

import com.weltetia.jdma.JDMaInterface;

/**
 * 统计上报：页面浏览 (PV) 与点击事件，交给统计 SDK.
 */
public class JDReportUtil {

    private static JDReportUtil sInstance;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized JDReportUtil getInstance() {
        if (sInstance == null) {
            sInstance = new JDReportUtil();
        }
        return sInstance;
    }

    public void init(Context context) {
        JDMaInterface.init(context);
    }

    /** 页面浏览 **/
    public void sendPV(Context context, String page) {
        JDMaInterface.sendPvData(context, page);
    }

    /** APP 打开 **/
    public void sendClick_APP(Context context, String page) {
        // The caller's page fills the page slot and no parameter is attached (null).
        JDMaInterface.sendClickData(context, "event_vsp_android_app_open", page, null);
    }

    /** 点击登录 **/
    public void sendLoginClick(Context context, String userName) {
        JDMaInterface.sendClickData(context, "event_vsp_android_login", "LoginActivity", userName);
    }

    /** 审批通过 / 驳回 **/
    public void sendClick_AuditOrder(Context context, String eventId, String page, String orderId) {
        // The event id and the page come from the caller; the order id travels as the event
        // parameter.
        JDMaInterface.sendClickData(context, eventId, page, orderId);
    }

    /** 提交订单 **/
    public void sendClick_BillingSubmit(Context context, String totalPrice) {
        JDMaInterface.sendClickData(context, "event_vsp_android_billing_submit", "BillingActivity", totalPrice);
    }
}
