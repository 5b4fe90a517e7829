package com.jd.cdyjy.vsp.json.entity;

import com.jd.cdyjy.vsp.ui.adapter.holder.BaseHolderBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 一条消息: a row of the message list and the body of the message detail.
 */
public class EntityMessage extends BaseHolderBean {

    public long msgId;
    /** 一级分类: 1 普通消息, 2 审批消息 */
    public int firstType;
    public String title;
    public String content;
    /** 审批消息的附加参数 (json), see EntityMessageExtraApprove */
    public String msgParam;
    /** 1 未读, 2 已读 */
    public int msgStatus;
    /** 发送时间, ms */
    public long createTime;
    /** 列表显示的时间 (HH:mm), set when the list page is read */
    public transient String timeHourMinutesString;

    @Override
    public CharSequence title() {
        return title;
    }

    @Override
    public CharSequence desc() {
        return content;
    }

    @Override
    public String icon() {
        return null;
    }

    public String timeFullString() {
        // Returns null for a missing or non-positive time. The text is in the device's time zone;
        // Locale.CHINA sets only the symbols.
        return createTime <= 0 ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(createTime));
    }

    /**
     * 一页消息. Approval messages (firstType 2) take view type 1, the others 0, and each gets its
     * list time.
     */
    public static class Page extends EntityBasePage {
        /**
         * When this is null, getContentList returns null without touching anything.
         */
        public List<EntityMessage> msgList;

        @Override
        public List getContentList() {
            if (msgList != null) {
                for (EntityMessage message : msgList) {
                    // viewType is worked out on every call, so a page read again gets it again.
                    // Only firstType 2 takes the approval layout.
                    message.viewType = message.firstType == 2 ? 1 : 0;
                    message.timeHourMinutesString = message.createTime <= 0 ? null
                            : new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(message.createTime));
                }
            }
            return msgList;
        }
    }
}
