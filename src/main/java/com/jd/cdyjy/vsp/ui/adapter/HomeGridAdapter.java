/*
 * Builds the home screen's grid of shortcut entries and binds each one to an icon, a label and a
 * view id. The constructor builds the entry list once from AuthInfo's current auth data. With no
 * auth, or a user type other than 4, 5 or 6, a fixed set of six entries is used, while types 4, 5
 * and 6 get entries gated by permission flags. Each bound row takes its entry's id as its view id
 * and sends clicks to the hosting Activity, which must implement View.OnClickListener.
 */
package com.jd.cdyjy.vsp.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.cdyjy.vsp.AuthInfo;
import com.jd.cdyjy.vsp.R;
import com.jd.cdyjy.vsp.ui.widget.BadgeView;

public class HomeGridAdapter extends VHAdapter {

    private Context mContext;

    public HomeGridAdapter(Activity context) {
        super(context);
        mContext = context;

        // The list is filled here, so a new adapter already holds its entries; calling initItems
        // again rebuilds it from the current auth data.
        initItems();
    }

    @Override
    protected View createItemView(int position, ViewGroup viewGroup) {
        View view = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_home_layout, viewGroup, false);
        FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.image_container);

        // Each row gets a badge on its image container with the id home_indicator, so it can be
        // found by id later; the badge starts hidden.
        BadgeView badge = new BadgeView(mContext, frameLayout);
        badge.setId(R.id.home_indicator);
        badge.setBadgePosition(2);
        badge.setText("9");
        badge.setTextSize(8);
        badge.setBadgeBackgroundColor(mContext.getResources().getColor(R.color.colorTextMediumOrange));
        badge.hide();

        return view;
    }

    @Override
    protected VH createViewHolder(int position) {
        VH vh = new VHClassification();
        return vh;
    }

    /**
     * Clears and refills mItems without notifying the view, so a caller that rebuilds after
     * binding must refresh the grid itself.
     */
    public void initItems() {

        mItems.clear();
        if (AuthInfo.getInstance().getAuth() == null) {
            mItems.add(new ItemWrapper(R.id.action_shopping, R.string.item_shopping, false, R.drawable.home_shopping));
            mItems.add(new ItemWrapper(R.id.action_order, R.string.item_order, false, R.drawable.home_order));
            mItems.add(new ItemWrapper(R.id.action_approve, R.string.item_approve, true, R.drawable.home_unapprove_order));
            mItems.add(new ItemWrapper(R.id.action_message, R.string.item_message, true, R.drawable.home_message));
            mItems.add(new ItemWrapper(R.id.action_mine, R.string.item_mine, false, R.drawable.home_mine));
            mItems.add(new ItemWrapper(R.id.action_shoppingcart, R.string.item_cart, true, R.drawable.home_shoppingcart));
        } else {
            // For user types 4, 5 and 6, only the shopping, message and cart entries are always
            // present; the other entries depend on flags in the auth data.
            if ((AuthInfo.getInstance().getAuth().userType == 4 || AuthInfo.getInstance().getAuth().userType == 5 || AuthInfo.getInstance().getAuth().userType == 6)) {
                mItems.add(new ItemWrapper(R.id.action_shopping, R.string.item_shopping, false, R.drawable.home_shopping));
                if (AuthInfo.getInstance().getAuth().orderList) {
                    mItems.add(new ItemWrapper(R.id.action_order, R.string.item_order, false, R.drawable.home_order));
                }

                if (AuthInfo.getInstance().getAuth().adminAllOrder) {
                    // This entry and the approval-record entry reuse R.id.action_order, the same
                    // id as the order entry, so a click handler that switches on the view id gets
                    // the same value for each of them.
                    mItems.add(new ItemWrapper(R.id.action_order, R.string.item_admin_all_order, false, R.drawable.home_order));
                }

                if (AuthInfo.getInstance().getAuth().approvalRecord) {
                    mItems.add(new ItemWrapper(R.id.action_order, R.string.item_approval_record, false, R.drawable.home_order));
                }

                if (AuthInfo.getInstance().getAuth().pendingOrder) {
                    if ((AuthInfo.getInstance().getAuth().userType == 4 || AuthInfo.getInstance().getAuth().userType == 5 || AuthInfo.getInstance().getAuth().userType == 6)) {
                        // pendingOrder and pendingApprovalOrder each add an approve entry, so with
                        // both flags set the grid shows two entries that share
                        // R.id.action_approve.
                        mItems.add(new ItemWrapper(R.id.action_approve, R.string.item_approve_more, true, R.drawable.home_unapprove_order));
                    } else {
                        mItems.add(new ItemWrapper(R.id.action_approve, R.string.item_approve, true, R.drawable.home_unapprove_order));
                    }
                }

                if (AuthInfo.getInstance().getAuth().pendingApprovalOrder) {
                    if ((AuthInfo.getInstance().getAuth().userType == 4 || AuthInfo.getInstance().getAuth().userType == 5 || AuthInfo.getInstance().getAuth().userType == 6)) {
                        mItems.add(new ItemWrapper(R.id.action_approve, R.string.item_approve_more, true, R.drawable.home_unapprove_order));
                    } else {
                        mItems.add(new ItemWrapper(R.id.action_approve, R.string.item_approve, true, R.drawable.home_unapprove_order));
                    }
                }

                mItems.add(new ItemWrapper(R.id.action_message, R.string.item_message, true, R.drawable.home_message));
                if (AuthInfo.getInstance().getAuth().jingcai) {
                    mItems.add(new ItemWrapper(R.id.action_mine, R.string.item_mine, false, R.drawable.home_mine));
                }
                mItems.add(new ItemWrapper(R.id.action_shoppingcart, R.string.item_cart, true, R.drawable.home_shoppingcart));
            } else {
                mItems.add(new ItemWrapper(R.id.action_shopping, R.string.item_shopping, false, R.drawable.home_shopping));
                mItems.add(new ItemWrapper(R.id.action_order, R.string.item_order, false, R.drawable.home_order));
                mItems.add(new ItemWrapper(R.id.action_approve, R.string.item_approve, true, R.drawable.home_unapprove_order));
                mItems.add(new ItemWrapper(R.id.action_message, R.string.item_message, true, R.drawable.home_message));
                mItems.add(new ItemWrapper(R.id.action_mine, R.string.item_mine, false, R.drawable.home_mine));
                mItems.add(new ItemWrapper(R.id.action_shoppingcart, R.string.item_cart, true, R.drawable.home_shoppingcart));
            }
        }
    }

    /**
     * One grid entry: id becomes the row's view id, name is a string resource id and mDrawableId
     * is the icon's drawable resource. isRemind is true for the approve, message and cart entries.
     */
    public class ItemWrapper {
        public int id;
        public int name;
        public boolean isRemind;

        public int mDrawableId;

        public ItemWrapper(int id, int name, boolean isRemind, int drawableId) {
            this.id = id;
            this.name = name;
            this.isRemind = isRemind;
            this.mDrawableId = drawableId;
        }

    }

    public class VHClassification extends VH {

        private ImageView mActionImage;
        private ImageView mReminderImage;

        private TextView mActionText;
        private View mConvertView;

        @Override
        public void setupViewItem(View v, int position) {
            mActionImage = (ImageView) v.findViewById(R.id.action_image);
            mActionText = (TextView) v.findViewById(R.id.action_text);

            mConvertView = v;
            // The cast requires the Activity given to the constructor to implement
            // View.OnClickListener; otherwise row setup throws ClassCastException.
            v.setOnClickListener((View.OnClickListener) mContext);

        }

        @Override
        public void fillViewItem(Object obj, int position) {
            ItemWrapper itemWrapper = (ItemWrapper) obj;

            // Setting the row's view id is how the Activity tells entries apart when a click
            // arrives, since every row shares that one listener.
            mConvertView.setId(((ItemWrapper) mItems.get(position)).id);

            mActionImage.setImageResource(itemWrapper.mDrawableId);
            if (itemWrapper.isRemind) {
            }

            // name is a string resource id, so this calls the resource overload of setText.
            mActionText.setText(itemWrapper.name);

        }
    }

}
