package com.jd.cdyjy.vsp.json.entity;

import com.jd.cdyjy.vsp.ui.adapter.holder.BaseHolderBean;

import java.util.List;

/**
 * 消息一级分类: its name, type, unread count and latest message (null when it has none).
 */
public class EntityMessageGroup extends BaseHolderBean {

    public int firstType;
    public String firstmsgtypename;
    public int unreadcount;
    public EntityMessage message;

    @Override
    public CharSequence title() {
        return firstmsgtypename;
    }

    @Override
    public CharSequence desc() {
        // A group with no latest message shows no description line.
        return message == null ? null : message.title;
    }

    @Override
    public String icon() {
        return null;
    }

    /** 各分类的预览, in one page. */
    public static class Page extends EntityBasePage {
        public List<EntityMessageGroup> groupList;

        @Override
        public List getContentList() {
            // Returned as sent. No viewType is set here, unlike EntityMessage.Page.
            return groupList;
        }
    }
}
