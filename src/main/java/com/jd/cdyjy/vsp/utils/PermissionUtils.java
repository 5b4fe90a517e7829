/*
 * Checks runtime permissions and shows dialogs that send the user to this app's system settings
 * page to grant them. A lazily created singleton holds one dialog reference, which both dialog
 * methods overwrite, so only the latest dialog is tracked. Below API 23, permissions count as
 * granted at install, so checks return true and no dialog is shown. The permission-name helper
 * builds the HTML fragment that is inserted into the dialog message.
 */
package com.jd.cdyjy.vsp.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.jd.cdyjy.vsp.R;

/*
 * 权限统一管理工具类
 */
public class PermissionUtils implements ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Last dialog shown by either method. The button listeners dismiss through this field, so they
     * act on whichever dialog it holds when clicked.
     */
    private Dialog mPermissionDialog = null;
    private static final String TAG = PermissionUtils.class.getSimpleName();

    /**
     * Same value as READ_PHONE_STATE, kept under a second name.
     */
    public static final String PHONE_STATE_PERMISSION = Manifest.permission.READ_PHONE_STATE;
    public static final String READ_PHONE_STATE = Manifest.permission.READ_PHONE_STATE;
    public static final String WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private static PermissionUtils sInstance = null;

    /**
     * Creates the instance once, on first call, under a class lock.
     */
    public static PermissionUtils instance() {
        if (sInstance == null) {
            synchronized (PermissionUtils.class) {
                if (sInstance == null) {
                    sInstance = new PermissionUtils();
                }
            }
        }
        return sInstance;
    }

    /**
     * On API 23 and up, the answer comes from ContextCompat.checkSelfPermission; only
     * PERMISSION_GRANTED yields true.
     */
    public boolean hasPermission(Context context, String permission) {
        boolean haspermission = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {    //api23以上才有该功能
            int mPermission = ContextCompat.checkSelfPermission(context, permission);
            if (mPermission == PackageManager.PERMISSION_GRANTED) {
                haspermission = true;
            }
        } else {
            haspermission = true;
        }
        return haspermission;
    }

    /**
     * Builds red HTML labels joined with the "、" separator. For example, [CAMERA, RECORD_AUDIO]
     * yields the camera label, the separator, then the microphone label.
     */
    public static String getPermissionNames(String[] permissionNames) {
        String names = "";
        for (String permissionName : permissionNames) {
            switch (permissionName) {
                case Manifest.permission.ACCESS_FINE_LOCATION://"位置"
                    names = TextUtils.isEmpty(names) ? "<font color=\"red\">位置</font>" : names.concat("、").concat("<font color=\"red\">位置</font>");
                    break;
                case Manifest.permission.READ_CONTACTS://"读取联系人"
                    names = TextUtils.isEmpty(names) ? "<font color=\"red\">读取联系人</font>" : names.concat("、").concat("<font color=\"red\">读取联系人</font>");
                    break;
                case Manifest.permission.GET_TASKS://"任务信息"
                    names = TextUtils.isEmpty(names) ? "<font color=\"red\">任务信息</font>" : names.concat("、").concat("<font color=\"red\">任务信息</font>");
                    break;
                case "android.permission.READ_EXTERNAL_STORAGE"://"读存储"
                    names = TextUtils.isEmpty(names) ? "<font color=\"red\">读存储</font>" : names.concat("、").concat("<font color=\"red\">读存储</font>");
                    break;
                case Manifest.permission.CALL_PHONE://"打电话"
                    names = TextUtils.isEmpty(names) ? "<font color=\"red\">打电话</font>" : names.concat("、").concat("<font color=\"red\">打电话</font>");
                    break;
                case Manifest.permission.CAMERA://"相机"
                    names = TextUtils.isEmpty(names) ? "<font color=\"red\">相机</font>" : names.concat("、").concat("<font color=\"red\">相机</font>");
                    break;
                case Manifest.permission.RECORD_AUDIO://"麦克风"
                    names = TextUtils.isEmpty(names) ? "<font color=\"red\">麦克风</font>" : names.concat("、").concat("<font color=\"red\">麦克风</font>");
                    break;
                case Manifest.permission.READ_PHONE_STATE://"手机状态"
                    names = TextUtils.isEmpty(names) ? "<font color=\"red\">手机状态</font>" : names.concat("、").concat("<font color=\"red\">手机状态</font>");
                    break;
                case Manifest.permission.WRITE_EXTERNAL_STORAGE://"写存储"
                    names = TextUtils.isEmpty(names) ? "<font color=\"red\">写存储</font>" : names.concat("、").concat("<font color=\"red\">写存储</font>");
                    break;
                // An unrecognised permission wipes everything gathered so far, while later ones
                // are still added. For example, [CAMERA, SEND_SMS, RECORD_AUDIO] yields only the
                // microphone label.
                default:
                    names = "";
                    break;
            }
        }
        // Trims a trailing separator if one is left.
        if(!TextUtils.isEmpty(names) && names.endsWith("、")){
            try {
                names = names.substring(0,names.lastIndexOf("、"));
            } catch (Exception e) {
            }
        }
        return names;
    }

    /**
     * 显示引导用户去设置页开启权限的对话框
     */
    public void showPermissionDialog(final Activity activity, String[] permissionNames, final boolean finishActivity) {
        // The resource string is a format pattern whose argument receives the HTML name list.
        String msg = activity.getString(R.string.vsp_permission_dialog_msg);
        msg = String.format(msg, getPermissionNames(permissionNames));
        mPermissionDialog = DialogFactory.showPromotionDialogWithoutTitle(activity, msg, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPermissionDialog.dismiss();
                // Below API 23 the confirm button only dismisses the dialog, without opening
                // settings.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {         //api23以上才有该功能
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Opens this package's app-details page in a new task. When finishActivity is
                    // set, the activity finishes once the page has started.
                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.setData(Uri.fromParts("package", activity.getApplicationContext().getPackageName(), null));
                    try {
                        if (null != activity && !activity.isFinishing()) {
                            activity.startActivity(intent);
                            if (finishActivity) {
                                activity.finish();
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, ">>> exception caught", e);
                    }
                }
            }
        }, activity.getString(R.string.vsp_permission_toastdialog_bt), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel button dismisses the dialog and finishes the activity only when
                // finishActivity is set and the activity is still alive.
                mPermissionDialog.dismiss();
                if (null != activity && !activity.isFinishing()) {
                    if (finishActivity) {
                        activity.finish();
                    }
                }
            }
        }, activity.getString(R.string.vsp_permission_dialog_bt_cancel));
    }

    /**
     * android 6.0 需要申请读取手机状态的权限
     *
     * @param activity
     * @return true:有
     */
    public boolean checkPhoneStatePermission(final Activity activity) {
        // Returns false for a null activity and true below API 23. Otherwise the result is the
        // permission state at call time, not the outcome of the dialog.
        boolean hasPermission = false;
        if (activity == null) {
            return false;
        }
        hasPermission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {         //api23以上才有该功能
            String[] permissions = {PermissionUtils.instance().PHONE_STATE_PERMISSION};
            hasPermission = PermissionUtils.instance().hasPermission(activity, permissions[0]);
            // Dismisses any earlier dialog first, so repeated checks never stack dialogs.
            if (mPermissionDialog != null) {
                mPermissionDialog.dismiss();
                mPermissionDialog = null;
            }
            if (!hasPermission) {
                //showdialog
                String msg = activity.getString(R.string.vsp_permission_dialog_msg);
                msg = String.format(msg, PermissionUtils.instance().getPermissionNames(permissions));
                mPermissionDialog = DialogFactory.showPromotionDialogWithoutTitle(activity, msg, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // isDestroyed exists only from API 17, so on 16 and below that part
                        // evaluates to false. Clicks on a finishing or destroyed activity are
                        // ignored.
                        if (null == activity || activity.isFinishing() || (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN ? false : activity.isDestroyed())) {
                            // finish状态不处理
                            return;
                        }
                        mPermissionDialog.dismiss();
                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.setData(Uri.fromParts("package", activity.getApplicationContext().getPackageName(), null));
                        // Unlike showPermissionDialog, this path keeps the activity open after
                        // sending the user to settings.
                        activity.startActivity(intent);
                    }
                }, activity.getString(R.string.vsp_permission_toastdialog_bt), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null == activity || activity.isFinishing() || (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN ? false : activity.isDestroyed())) {
                            // finish状态不处理
                            return;
                        }
                        mPermissionDialog.dismiss();
                        // Declining the permission always closes the activity.
                        activity.finish();
                    }
                }, activity.getString(R.string.vsp_permission_dialog_bt_cancel));
                // Dismissing by back or outside touch also finishes the activity, by the same rule
                // as declining.
                mPermissionDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (activity == null || activity.isFinishing() || (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN ? false : activity.isDestroyed())) {
                            // finish状态不处理
                            return;
                        }
                        activity.finish();
                    }
                });
            }
        }
        return hasPermission;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }
}
