/*
 * Inflates a list row from a layout resource id and wraps it in the matching holder class. The
 * layout id itself acts as the view type.
 */
package com.jd.cdyjy.vsp.ui.adapter.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jd.cdyjy.vsp.BaseApplication;
import com.jd.cdyjy.vsp.R;

/**
 * 创建holder
 *
 */
public class HolderFactory {

    /**
     * These constants are separate from the layout ids that getHolderForWidget switches on.
     */
    public interface VIEW_TYPE {
        public static final int CONTENT = 0x00;
        public static final int ONE = 0x01;
        public static final int FOOTER = 0x02;
    }

    public static BaseHolder getHolderForWidget(ViewGroup parent, int widget) {
        // The view is inflated with the parent but not attached, as RecyclerView expects from a
        // holder factory.
        View view = ((LayoutInflater) BaseApplication.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(widget, parent, false);

        BaseHolder holder = null;
        // Any layout id not listed here still gets inflated, but the method returns null.
        switch(widget){
            case R.layout.item_message_normal:
                holder = new HolderMessage(view);
                break;
            case R.layout.item_message_approve:
                holder = new HolderMessageApprove(view);
                break;
            case R.layout.item_message_group:
                holder = new HolderMessageGroup(view);
                break;


            case R.layout.item_footer:
                holder = new HolderFooter(view);
                break;
        }

        return holder;
    }

}
