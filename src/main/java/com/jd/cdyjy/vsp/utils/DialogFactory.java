/*
 * Builds and shows dialogs that all use one layout, dialog_common, whose title, message, input
 * field, list and two buttons are switched on or off per variant. Each show method calls create,
 * which fills or hides the title and message and hides the input and list. It then calls setButton
 * for each visible button, hides any unused button, and calls show before returning the dialog so
 * the caller keeps a handle. The variants differ only in which parts they reveal.
 */
package com.jd.cdyjy.vsp.utils;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jd.cdyjy.vsp.R;

/**
 * 对话框工厂. 每个按钮的 tag 都是它所在的对话框，监听器可以由 v.getTag() 取得对话框并关闭它.
 * 按钮文字为 null 时使用默认的“确定”/“取消”；没有监听器的按钮只关闭对话框.
 */
public class DialogFactory {

    /**
     * 标题、内容、确定与取消两个按钮的对话框
     */
    public static Dialog showNormalDialog(Context context, String title, String message,
                                          View.OnClickListener okListener, String okText,
                                          View.OnClickListener cancelListener, String cancelText) {
        // Defaults the message to centred text; otherwise this behaves exactly like the gravity
        // overload.
        return showNormalDialog(context, title, message, Gravity.CENTER, okListener, okText, cancelListener, cancelText);
    }

    /**
     * @param messageGravity 内容文字的对齐方式，如 Gravity.LEFT
     */
    public static Dialog showNormalDialog(Context context, String title, String message, int messageGravity,
                                          View.OnClickListener okListener, String okText,
                                          View.OnClickListener cancelListener, String cancelText) {
        Dialog dialog = create(context, title, message);
        ((TextView) dialog.findViewById(R.id.dialog_message)).setGravity(messageGravity);
        setButton(dialog, R.id.dialog_positive, okListener, okText);
        setButton(dialog, R.id.dialog_negative, cancelListener, cancelText);
        dialog.show();
        return dialog;
    }

    /**
     * 无标题、一个按钮的提示对话框（内容可含简单 HTML）
     */
    public static Dialog showPromotionDialogWithoutTitle(Context context, String message,
                                                         View.OnClickListener listener, String text) {
        // The message goes through html, so simple tags are rendered; a null message stays null,
        // and create then hides the message view.
        Dialog dialog = create(context, null, html(message));
        setButton(dialog, R.id.dialog_positive, listener, text);
        // Only the positive button is shown. setButton is never called for the hidden negative
        // button, so it has no tag and no listener.
        dialog.findViewById(R.id.dialog_negative).setVisibility(View.GONE);
        dialog.show();
        return dialog;
    }

    /**
     * 无标题、两个按钮的提示对话框（内容可含简单 HTML）
     */
    public static Dialog showPromotionDialogWithoutTitle(Context context, String message,
                                                         View.OnClickListener okListener, String okText,
                                                         View.OnClickListener cancelListener, String cancelText) {
        Dialog dialog = create(context, null, html(message));
        setButton(dialog, R.id.dialog_positive, okListener, okText);
        setButton(dialog, R.id.dialog_negative, cancelListener, cancelText);
        dialog.show();
        return dialog;
    }

    /**
     * 带输入框 (R.id.dialog_edt) 的对话框
     */
    public static Dialog showEdtDialog(Context context, String title,
                                       View.OnClickListener okListener, String okText,
                                       View.OnClickListener cancelListener, String cancelText) {
        Dialog dialog = create(context, title, null);
        // create hid the input field, so it has to be made visible again here; a button listener
        // can reach it through R.id.dialog_edt on the dialog taken from the button's tag.
        dialog.findViewById(R.id.dialog_edt).setVisibility(View.VISIBLE);
        setButton(dialog, R.id.dialog_positive, okListener, okText);
        setButton(dialog, R.id.dialog_negative, cancelListener, cancelText);
        dialog.show();
        return dialog;
    }

    /**
     * 一个按钮、点击外部不关闭的对话框（返回键仍会取消它）
     */
    public static Dialog showDialogCantCancelable(Context context, String title, String message,
                                                  View.OnClickListener listener, String text) {
        Dialog dialog = create(context, title, message);
        dialog.setCanceledOnTouchOutside(false);
        setButton(dialog, R.id.dialog_positive, listener, text);
        dialog.findViewById(R.id.dialog_negative).setVisibility(View.GONE);
        dialog.show();
        return dialog;
    }

    /**
     * 列表对话框，下方一个取消按钮
     */
    public static Dialog showListDialog(Context context, String title, ListAdapter adapter, String cancelText,
                                        View.OnClickListener cancelListener,
                                        AdapterView.OnItemClickListener itemClickListener) {
        Dialog dialog = create(context, title, null);
        ListView listView = (ListView) dialog.findViewById(R.id.dialog_list);
        listView.setVisibility(View.VISIBLE);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        // Item clicks do not dismiss the dialog by themselves, so itemClickListener has to close
        // it if that is wanted. The cancel button falls back to dismissing when cancelListener is
        // null.
        setButton(dialog, R.id.dialog_negative, cancelListener, cancelText);
        dialog.findViewById(R.id.dialog_positive).setVisibility(View.GONE);
        dialog.show();
        return dialog;
    }

    private static CharSequence html(String message) {
        // Keeps null as null so that create hides the message view instead of showing converted
        // text.
        return message == null ? null : Html.fromHtml(message);
    }

    private static Dialog create(Context context, String title, CharSequence message) {
        Dialog dialog = new Dialog(context);
        // Has to come before setContentView, because window features can only be requested before
        // content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_common);
        TextView titleView = (TextView) dialog.findViewById(R.id.dialog_title);
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }
        TextView messageView = (TextView) dialog.findViewById(R.id.dialog_message);
        // A null or empty message hides its view rather than leaving a blank line; the title
        // follows the same rule.
        if (TextUtils.isEmpty(message)) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setText(message);
        }
        // The input field and the list start hidden, and only the variants that need them make
        // them visible again.
        dialog.findViewById(R.id.dialog_edt).setVisibility(View.GONE);
        dialog.findViewById(R.id.dialog_list).setVisibility(View.GONE);
        return dialog;
    }

    private static void setButton(final Dialog dialog, int id, View.OnClickListener listener, String text) {
        Button button = (Button) dialog.findViewById(id);
        button.setTag(dialog);
        // A null text keeps the layout's default caption, while an empty string would blank the
        // button.
        if (text != null) {
            button.setText(text);
        }
        if (listener != null) {
            button.setOnClickListener(listener);
        } else {
            // Without a listener, the button only dismisses. A given listener replaces this
            // behaviour, so it has to dismiss the dialog itself if that is wanted.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }
}
