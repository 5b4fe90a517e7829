/*
 * Binds a message-group row. It works out whether the group is of type 2 or type 1 and picks the
 * row icon to match, and it shows the unread count as a badge. Type resolution writes into the
 * bean's firstType, so the result persists across later binds of the same bean. The group-specific
 * part runs only when the bean is an EntityMessageGroup.
 */
package com.jd.cdyjy.vsp.ui.adapter.holder;

import android.view.View;
import android.widget.TextView;

import com.jd.cdyjy.vsp.R;
import com.jd.cdyjy.vsp.json.entity.EntityMessage;
import com.jd.cdyjy.vsp.json.entity.EntityMessageGroup;
import com.jd.cdyjy.vsp.ui.widget.BadgeView;
import com.jd.cdyjy.vsp.utils.TextViewUtils;
import com.jd.cdyjy.vsp.utils.ViewUtils;

public class HolderMessageGroup extends BaseHolder {

    public TextView mRemindDot;
    private BadgeView mBadgeView;

    public HolderMessageGroup(View itemView) {
        super(itemView);
        mRemindDot = (TextView) itemView.findViewById(R.id.dot);
        mBadgeView = (BadgeView) itemView.findViewById(R.id.badge);
    }

    @Override
    public void bindData(BaseHolderBean app) {
        super.bindData(app);

        if (app instanceof EntityMessageGroup) {
            EntityMessageGroup entityMessageGroup = (EntityMessageGroup) app;
            EntityMessage message = entityMessageGroup.message;
            // A group with no latest message shows the master_empty text in the description. At
            // adapter position 1 it is also forced to type 2.
            if (null == message) {
                if (getAdapterPosition() == 1) {
                    entityMessageGroup.firstType = 2;
                    TextViewUtils.setTextViewVisibleIfPossiable(mTvDesc, View.INVISIBLE, R.string.master_empty, null);
                }else{
                    TextViewUtils.setTextViewVisibleIfPossiable(mTvDesc, View.INVISIBLE, R.string.master_empty, null);
                }
            }else{
                // With a message present, the message's own type overrides any value stored by an
                // earlier bind.
                entityMessageGroup.firstType = message.firstType;
            }

            // no type yet: the group at position 1 is the approval group
            if(entityMessageGroup.firstType==0){
                // For example, a group at position 0 whose message has firstType 0 becomes type 1
                // and gets the normal icon.
                entityMessageGroup.firstType = getAdapterPosition() == 1?2:1;
            }

            int resId = R.drawable.icon_message_normal;
            int count = entityMessageGroup.unreadcount;
            // The badge text is set even for 0, but the badge is shown only when the count is
            // positive.
            mBadgeView.setText(String.valueOf(count));
            ViewUtils.setViewVisible(mBadgeView, count > 0);
            if (null != entityMessageGroup) {
                // Only type 2 selects the approve icon, e.g. the empty group at position 1. Every
                // other type gets the normal icon.
                if (entityMessageGroup.firstType == 2) {
                    resId = R.drawable.icon_message_approve;
                } else {
                    resId = R.drawable.icon_message_normal;
                }
            }
            mIcon.setImageResource(resId);
        }
    }
}
