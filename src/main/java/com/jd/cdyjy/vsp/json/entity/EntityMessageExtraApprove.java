package com.jd.cdyjy.vsp.json.entity;

import android.text.TextUtils;

import com.jd.cdyjy.vsp.json.JGson;

/**
 * The msgParam of an approval message: the order to approve and its approval task.
 */
public class EntityMessageExtraApprove {

    public long orderId;
    public String pin;
    public String processTaskId;

    /** null when the text is empty or not such an object. */
    public static EntityMessageExtraApprove getEntityMessageExtraApproveFromJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return JGson.instance().gson().fromJson(json, EntityMessageExtraApprove.class);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
