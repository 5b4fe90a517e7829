/*
 * Wraps one ProgressDialog that uses an inflated layout, is centered and starts non-cancelable.
 * Its back-dismiss and dismiss events are forwarded to at most one registered observer.
 * showProgressDialog sets cancelability on every call and shows the dialog only when it is not
 * already showing. dismissProgressDialog acts only on a showing dialog.
 */
package com.jd.cdyjy.vsp.ui.base;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.jd.cdyjy.vsp.R;
import com.jd.cdyjy.vsp.ui.widget.ProgressDialog;

public class ProgressDialogProxy implements DialogInterface.OnCancelListener, ProgressDialog.OnDialogDismissListener {

    private ProgressDialog mProgressDialog;

    private ProgressDialogObserver mProgressDialogObserver;

    public ProgressDialogProxy(Context context) {

        mProgressDialog = new ProgressDialog(context);

        View view = LayoutInflater.from(context).inflate(R.layout.layout_progress_dialog, null);
        mProgressDialog.setContentView(view);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        // The proxy itself is both the cancel listener and the dialog's dismiss listener, so the
        // callbacks below are how the observer hears about the dialog.
        mProgressDialog.setOnCancelListener(this);
        mProgressDialog.setOnDialogDismissListener(this);
        mProgressDialog.getWindow().setGravity(Gravity.CENTER);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        
    }

    @Override
    public void onBackDismiss(DialogInterface dialog) {
        // Reported to the observer as a cancel; with no observer registered, the event is dropped.
        if(mProgressDialogObserver != null)
        {
            mProgressDialogObserver.onProgressDialogCancel();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Reported to the observer as a dismiss; with no observer registered, the event is
        // dropped.
        if(mProgressDialogObserver != null)
        {
            mProgressDialogObserver.onProgressDialogDismiss();
        }
    }

    public void showProgressDialog() {
        showProgressDialog(false);
    }

    public void showProgressDialog(boolean isCancelable) {
        // Applied before the showing check, so cancelability changes even when the dialog is
        // already on screen.
        mProgressDialog.setCancelable(isCancelable);
        if (!mProgressDialog.isShowing()) {
            // Any exception thrown by show() is caught and dropped, so the call returns normally.
            try {
                mProgressDialog.show();
            } catch (Exception e) {

            }
        }
    }

    public void dismissProgressDialog() {
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Replaces any earlier observer; only one is kept at a time.
     */
    public void registProgressDialogObserver(ProgressDialogObserver progressDialogObserver) {
        this.mProgressDialogObserver = progressDialogObserver;
    }

    public void unRegistProgressDialogObserver() {
        this.mProgressDialogObserver = null;
    }

    public interface ProgressDialogObserver {
        void onProgressDialogCancel();

        void onProgressDialogDismiss();
    }

}
