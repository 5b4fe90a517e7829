package com.jd.cdyjy.vsp.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.jd.cdyjy.vsp.R;

/**
 * The loading dialog (content set by its user): a plain dialog without title or frame that tells
 * one listener when it is closed by the back key and when it is dismissed.
 */
public class ProgressDialog extends Dialog {

    public interface OnDialogDismissListener {
        /** The back key closed the dialog (only while it is cancelable). */
        void onBackDismiss(DialogInterface dialog);

        void onDismiss(DialogInterface dialog);
    }

    private OnDialogDismissListener mOnDialogDismissListener;
    private boolean mCancelable = true;

    public ProgressDialog(Context context) {
        super(context, R.style.ProgressDialogStyle);
        // Dialog holds one dismiss listener, so a later setOnDismissListener call replaces this
        // forwarder and onDismiss no longer reaches the listener.
        super.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mOnDialogDismissListener != null) {
                    mOnDialogDismissListener.onDismiss(dialog);
                }
            }
        });
    }

    public void setOnDialogDismissListener(OnDialogDismissListener listener) {
        mOnDialogDismissListener = listener;
    }

    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
        // Kept here so onBackPressed can tell whether the back key will close the dialog.
        mCancelable = flag;
    }

    @Override
    public void onBackPressed() {
        // On a cancelable dialog the listener gets onBackDismiss first, then onDismiss once super
        // cancels it.
        if (mCancelable && mOnDialogDismissListener != null) {
            mOnDialogDismissListener.onBackDismiss(this);
        }
        super.onBackPressed();
    }
}
