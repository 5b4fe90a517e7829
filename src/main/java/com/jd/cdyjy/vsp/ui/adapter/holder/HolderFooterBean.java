/*
 * Converts a footer status code into the title text the footer shows.
 */
package com.jd.cdyjy.vsp.ui.adapter.holder;

import com.jd.cdyjy.vsp.BaseApplication;
import com.jd.cdyjy.vsp.R;

/**
 * for HolderFooter
 *
 */
public class HolderFooterBean extends BaseHolderBean {

    /**
     * Codes 1 to 4 select a text; 0 and any other value leave the title empty.
     */
    public int status;

    @Override
    public CharSequence title() {
        int resId = 0;
        switch (status){
            case 1:
                resId = R.string.loading_normal;
                break;
            case 2:
                resId = R.string.loading;
                break;
            case 3:
                resId = R.string.loading_error;
                break;
            case 4:
                resId = R.string.loading_end;
                break;
            default:
                break;
        }
        // A status with no case keeps resId at 0 and yields null, e.g. status 0 gives a null
        // title. Status 4 gives the loading_end string.
        return resId>0?BaseApplication.getInstance().getString(resId):null;
    }

    @Override
    public CharSequence desc() {
        return null;
    }

    @Override
    public String icon() {
        return null;
    }
}
