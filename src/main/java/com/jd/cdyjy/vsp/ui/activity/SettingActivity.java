/*
 * Settings screen that toggles the message preference, changes the gesture password after the
 * current one is re-entered, opens the feedback and about screens, checks for a new version and
 * logs out. The version check is asynchronous. checkUpdate_new sends the request, and its
 * callbacks post either the result or the IOException to the default EventBus. onUpdateEvent or
 * onExceptionEvent then dismiss the progress dialog on the main thread and either go on to
 * update_new_permission and update_new or show a message. Logout goes through quit, which unbinds
 * push, calls the login SDK and then clears local credentials in whichever callback fires.
 */
package com.jd.cdyjy.vsp.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.cdyjy.vsp.AppConfig;
import com.jd.cdyjy.vsp.AuthInfo;
import com.jd.cdyjy.vsp.BaseApplication;
import com.jd.cdyjy.vsp.R;
import com.jd.cdyjy.vsp.UserInfo;
import com.jd.cdyjy.vsp.db.bean.User;
import com.jd.cdyjy.vsp.db.dao.AuthDao;
import com.jd.cdyjy.vsp.db.dao.UserDao;
import com.jd.cdyjy.vsp.http.OkHttpUtils;
import com.jd.cdyjy.vsp.http.request.BaseRequest;
import com.jd.cdyjy.vsp.http.request.updateRequest;
import com.jd.cdyjy.vsp.json.JGson;
import com.jd.cdyjy.vsp.json.entity.EntityUpdate;
import com.jd.cdyjy.vsp.login.WJLoginUtils;
import com.jd.cdyjy.vsp.ui.base.ActivityStackProxy;
import com.jd.cdyjy.vsp.ui.lockscreen.pattern.CreateGesturePasswordActivity;
import com.jd.cdyjy.vsp.utils.DialogFactory;
import com.jd.cdyjy.vsp.utils.FileUtils;
import com.jd.cdyjy.vsp.utils.JDReportUtil;
import com.jd.cdyjy.vsp.utils.PermissionUtils;
import com.jd.cdyjy.vsp.utils.SharePreferenceUtil;
import com.jd.cdyjy.vsp.utils.UploadUtils.NotifierUtils;
import com.jd.cdyjy.vsp.utils.UploadUtils.UpdateUtils;

import java.io.IOException;

import jd.wjlogin_sdk.common.listener.OnCommonCallback;
import jd.wjlogin_sdk.model.FailResult;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = SettingActivity.class.getSimpleName();

    /**
     * Edit-text dialog for the current gesture password; kept in a field because its confirm
     * listener reads the typed text from it and dismisses it on a match.
     */
    private Dialog mPwdInputDialog;
    private Dialog mUpdateDialog;
    /**
     * Blocking notice shown by checkUpdate_new while a forced download runs; any earlier instance
     * is dismissed and nulled before a check is sent or a new notice is made.
     */
    private Dialog dialogAlarm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContainer(R.layout.activity_setting);

        initToolbar();

        initView();
    }

    /**
     * Puts the back arrow and the title layout into the toolbar; the title text and margin are
     * applied only once the first layout pass has positioned the title layout.
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.selector_back_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.setBackgroundResource(android.R.color.white);

        LayoutInflater.from(this).inflate(R.layout.layout_normal_title, toolbar, true);

        // Runs after layout so getLeft returns a real offset; the title layout's right margin is
        // set equal to its left offset so both sides match, e.g. a left of 112 px gives
        // rightMargin 112. The listener removes itself, so this runs once.
        toolbar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
                View customView = toolbar.findViewById(R.id.title_layout);
                int x = customView.getLeft();
                Toolbar.LayoutParams params = (Toolbar.LayoutParams) customView.getLayoutParams();
                params.rightMargin = x;

                ((TextView)findViewById(R.id.title)).setText(R.string.setting_title);
                toolbar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    /**
     * Wires each clickable row to onClick; the message switch starts from the stored
     * "message_setting" flag, which reads as true when nothing has been saved.
     */
    private void initView() {
        findViewById(R.id.action_exit).setOnClickListener(this);
        findViewById(R.id.action_modify_gesture_password).setOnClickListener(this);

        ImageView imageView = (ImageView) findViewById(R.id.setting_message_cb);
        imageView.setOnClickListener(this);
        imageView.setSelected(SharePreferenceUtil.getInstance().getBoolean("message_setting", true));
        findViewById(R.id.action_report).setOnClickListener(this);
        findViewById(R.id.action_update).setOnClickListener(this);
        findViewById(R.id.action_about).setOnClickListener(this);
    }

    /**
     * Dispatches clicks from the rows wired in initView; any other id falls to default and does
     * nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The current gesture password must be re-entered before a new one can be created.
            case R.id.action_modify_gesture_password:
                mPwdInputDialog = DialogFactory.showEdtDialog(SettingActivity.this, getResources().getString(R.string.setting_change_pwd),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EditText editText = (EditText) mPwdInputDialog.findViewById(R.id.dialog_edt);
                                // Empty input only shows a warning; the dialog stays open.
                                if (TextUtils.isEmpty(editText.getText())) {
                                    mMessageProxy.showMessage(R.string.setting_password_should_not_null);

                                } else {
                                    User user = UserInfo.getInstance().getUser();
                                    String gesture = user.a1;
                                    // An empty stored a1 is treated as a mismatch, so no input can
                                    // pass. On a match CreateGesturePasswordActivity starts with
                                    // from=setting and the dialog closes; a wrong entry leaves it
                                    // open with an error message.
                                    if (!TextUtils.isEmpty(gesture)) {
                                        if (gesture.equals(editText.getText().toString())) {
                                            Intent intent = new Intent(SettingActivity.this, CreateGesturePasswordActivity.class);
                                            intent.putExtra("from", "setting");
                                            startActivity(intent);
                                            mPwdInputDialog.dismiss();
                                        } else {
                                            mMessageProxy.showMessage(R.string.setting_password_should_not_correct);
                                        }

                                    } else {
                                        mMessageProxy.showMessage(R.string.setting_password_should_not_correct);
                                    }
                                }
                            }
                        }, getString(R.string.dialog_confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPwdInputDialog.dismiss();
                    }
                }, getString(R.string.dialog_cancel));
                break;

            // Flips the selected state and saves it under the same key initView reads, so the
            // switch shows the saved state next time.
            case R.id.setting_message_cb:
                if (v.isSelected()) {
                    v.setSelected(false);
                } else {
                    v.setSelected(true);
                }
                SharePreferenceUtil.getInstance().putBoolean("message_setting", v.isSelected());
                break;

            case R.id.action_update: // 检查版本
                checkUpdate_new();
                break;

            case R.id.action_about: // 关于我们
                startActivity(new Intent(SettingActivity.this, AboutActivity.class));
                break;

            case R.id.action_report:
                startActivity(new Intent(SettingActivity.this, FeedBackActivity.class));
                break;

            // Confirm runs quit before closing. Both buttons cast the clicked view's tag to
            // Dialog, so the buttons made by DialogFactory must carry their dialog as the tag.
            case R.id.action_exit:
                DialogFactory.showNormalDialog(SettingActivity.this, "",
                        getString(R.string.tips_exit_confirm), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                quit();
                                Dialog dialog = (Dialog) v.getTag();
                                dialog.dismiss();
                            }
                        }, getString(R.string.dialog_confirm),
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Dialog dialog = (Dialog) v.getTag();
                                dialog.dismiss();
                            }
                        }, getString(R.string.dialog_cancel));
                break;
            default:
                break;
        }
    }

    private void quit() {
        // All three callbacks run the same cleanup, so local logout happens even when the server
        // call fails or errors: saved auth, gesture password, a1 and a2 in both the database and
        // memory, and the unlock preferences are cleared. The push is unbound first, while the auth
        // still holds the nickName it was bound with.
        BaseApplication.getInstance().logoutPushUser(AuthInfo.getInstance().getAuth().nickName);
        WJLoginUtils.getWJLoginHelper().exitLogin(new OnCommonCallback() {
            @Override
            public void onSuccess() {
                startActivity(new Intent(SettingActivity.this, LoginActivity.class));
                ActivityStackProxy.popActivities();
                // 清空auth信息表，清空内存中的auth信息
                AuthDao.getInstance().deleteAuth();
                AuthInfo.getInstance().clearAuth();
                AppConfig.getInst().gesture_password = "";
                // a1 and a2 are each cleared in the database by the user's pin and then on the
                // in-memory user, so the stored and cached copies agree.
                UserDao.getInstance().updateA1(UserInfo.getInstance().getUser().pin, "");
                UserInfo.getInstance().getUser().a1 = "";
                UserDao.getInstance().updateA2(UserInfo.getInstance().getUser().pin, "");
                UserInfo.getInstance().getUser().a2 = "";

                SharePreferenceUtil.getInstance().remove("currentTime");
                SharePreferenceUtil.getInstance().remove("unlock_password");

                // The OkHttp cache directory is deleted on a new thread so the file deletion does
                // not block this callback.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        FileUtils.deleteFile(OkHttpUtils.getInstance().getClient().cache().directory());
                    }
                }).start();
            }

            @Override
            public void onError(String s) {
                startActivity(new Intent(SettingActivity.this, LoginActivity.class));
                ActivityStackProxy.popActivities();
                // 清空auth信息表，清空内存中的auth信息
                AuthDao.getInstance().deleteAuth();
                AuthInfo.getInstance().clearAuth();
                AppConfig.getInst().gesture_password = "";
                UserDao.getInstance().updateA1(UserInfo.getInstance().getUser().pin, "");
                UserInfo.getInstance().getUser().a1 = "";
                UserDao.getInstance().updateA2(UserInfo.getInstance().getUser().pin, "");
                UserInfo.getInstance().getUser().a2 = "";

                SharePreferenceUtil.getInstance().remove("currentTime");
                SharePreferenceUtil.getInstance().remove("unlock_password");

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        FileUtils.deleteFile(OkHttpUtils.getInstance().getClient().cache().directory());
                    }
                }).start();
            }

            @Override
            public void onFail(FailResult failResult) {
                startActivity(new Intent(SettingActivity.this, LoginActivity.class));
                ActivityStackProxy.popActivities();
                // 清空auth信息表，清空内存中的auth信息
                AuthDao.getInstance().deleteAuth();
                AuthInfo.getInstance().clearAuth();
                AppConfig.getInst().gesture_password = "";
                UserDao.getInstance().updateA1(UserInfo.getInstance().getUser().pin, "");
                UserInfo.getInstance().getUser().a1 = "";
                UserDao.getInstance().updateA2(UserInfo.getInstance().getUser().pin, "");
                UserInfo.getInstance().getUser().a2 = "";

                SharePreferenceUtil.getInstance().remove("currentTime");
                SharePreferenceUtil.getInstance().remove("unlock_password");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        FileUtils.deleteFile(OkHttpUtils.getInstance().getClient().cache().directory());
                    }
                }).start();
            }
        });
    }


    /**
     * Receives every Bundle posted on the default bus, not only update failures. Each one
     * dismisses the progress dialog, but the error message appears only when the "updateCheck" key
     * holds the IOException posted by checkUpdate_new.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExceptionEvent(Bundle bundle) {
        mProgressDialogProxy.dismissProgressDialog();
        Exception e = (Exception) bundle.get("updateCheck");
        if (e != null) {
            mMessageProxy.showMessage(false, R.string.tips_response_error);
        }
    }

    /**
     * Handles only EntityUpdate events tagged with the request type set in checkUpdate_new; other
     * events return before the progress dialog is touched. A successful reply whose latestVersion
     * has needUpdate set goes on to the permission check. A failure, a null latestVersion or
     * needUpdate false shows the no-update message.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateEvent(EntityUpdate responseData) {
        if (responseData == null || TextUtils.isEmpty(responseData.requestType) || (!responseData.requestType.equals("https://api.example/client?functionId=checkLatestVersion")))
            return;
        mProgressDialogProxy.dismissProgressDialog();
        if (responseData.success && responseData.latestVersion != null && responseData.latestVersion.needUpdate) {
            update_new_permission(responseData.latestVersion);
        } else {
            mMessageProxy.showMessage(R.string.setting_check_update_null);
        }
    }


    /**
     * The bus is registered only between onStart and onStop, so a check result posted while
     * stopped is not delivered here. The isRegistered guard avoids EventBus throwing on a second
     * registration of the same subscriber.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sends the version check unless a forced download runs in the foreground, that is
     * isForceDownload is set and isDownloadBackground is not. In that case it shows a blocking
     * notice instead, unless download_apk_status_tag equals 3, in which case nothing happens.
     */
    private void checkUpdate_new() {
        if (NotifierUtils.getInst(SettingActivity.this).isDownloadBackground || !NotifierUtils.getInst(SettingActivity.this).isForceDownload) {
            if (dialogAlarm != null) {
                dialogAlarm.dismiss();
                dialogAlarm = null;
            }
            updateRequest request = new updateRequest(new BaseRequest.Callback<EntityUpdate>() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("updateCheck", e);
                    EventBus.getDefault().post(bundle);
                }

                @Override
                public void onResponse(Call call, EntityUpdate response) {
                    // A null body becomes a failed EntityUpdate so onUpdateEvent still dismisses
                    // the progress dialog and shows the no-update message.
                    if (response == null) {
                        response = new EntityUpdate();
                        response.success = false;
                    }
                    // Tags the result so onUpdateEvent can tell it apart from other EntityUpdate
                    // events on the bus.
                    response.requestType = "https://api.example/client?functionId=checkLatestVersion";
                    EventBus.getDefault().post(response);
                }
            });
            // The body is an empty updateRequest.Body serialized with the shared Gson, and the
            // user's a2 goes in as the cookie; the progress dialog shown before execute is
            // dismissed by one of the two event handlers.
            updateRequest.Body body = new updateRequest.Body();
            request.body = JGson.instance().gson().toJson(body).toString();
            request.cookie = UserInfo.getInstance().getUser().a2;
            mProgressDialogProxy.showProgressDialog(true);
            request.execute();
        } else {
            if (3 != SharePreferenceUtil.getInstance().getInt("download_apk_status_tag")) {
                if (dialogAlarm != null) {
                    dialogAlarm.dismiss();
                    dialogAlarm = null;
                }
                // The OK button and the cancel listener do the same thing. Each dismisses the
                // dialog, calls ActivityStackProxy.popActivitiesWithoutHome and then
                // UIHelper.showLauncher.
                dialogAlarm = DialogFactory.showDialogCantCancelable(SettingActivity.this,
                        getString(R.string.dialog_alarm_tip_title), getString(R.string.dialog_alarm_tip_msg_downloading), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialogAlarm.dismiss();
                                ActivityStackProxy.popActivitiesWithoutHome();
                                UIHelper.showLauncher(SettingActivity.this);
                                return;
                            }
                        }, getString(R.string.dialog_alarm_tip_ok_btn));
                dialogAlarm.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                        ActivityStackProxy.popActivitiesWithoutHome();
                        UIHelper.showLauncher(SettingActivity.this);
                        return;
                    }
                });

            }

        }
    }

    /**
     * The download starts in both branches; only a non-forced update also records the current time
     * under "update_record".
     */
    private void update_new(EntityUpdate.LastVersion updateResponseData) {
        if (updateResponseData.forceUpdate) {//强制更新判断
            UpdateUtils.getInst().download(SettingActivity.this, updateResponseData);
        } else {
            SharePreferenceUtil.getInstance().putLong("update_record", System.currentTimeMillis());
            UpdateUtils.getInst().download(SettingActivity.this, updateResponseData);
        }
    }

    /**
     * On API 23 and above the download starts only if WRITE_EXTERNAL_STORAGE is already granted.
     * Otherwise the permission dialog is shown and nothing is downloaded in this call, so the user
     * must run the check again after granting. Below API 23 it downloads directly.
     */
    private void update_new_permission(final EntityUpdate.LastVersion updateResponseData) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//如果 API level 是大于等于 23(Android 6.0) 时
            String[] reqestPermission = {"android.permission.WRITE_EXTERNAL_STORAGE"};
            boolean isRegist = PermissionUtils.instance().hasPermission(SettingActivity.this, reqestPermission[0]);
            if (!isRegist) {
                PermissionUtils.instance().showPermissionDialog(SettingActivity.this, reqestPermission, false);
            } else {
                update_new(updateResponseData);
            }
        } else {   //API 23 以下, 不做权限处理
            update_new(updateResponseData);
        }
    }

    /**
     * The page view is reported only when READ_PHONE_STATE is granted; without it onResume adds
     * nothing.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (PermissionUtils.instance().hasPermission(SettingActivity.this, "android.permission.READ_PHONE_STATE")) {
            // 发送PV，当前页面的页面标识
            JDReportUtil.getInstance().sendPV(SettingActivity.this, "SettingActivity");
        }
    }

}
