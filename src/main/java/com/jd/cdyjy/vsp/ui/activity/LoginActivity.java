/*
 * Runs a username and password sign-in form through the WJLogin helper, then fetches the user's
 * home-page permissions before leaving the screen. Text watchers on the three inputs call
 * checkButtonClickable, the only code that makes the sign-in button clickable. attemptLogin
 * validates the form; actionLogin hashes the password and hands it, together with any captcha
 * state in mPicDataInfo, to the helper, and mOnLoginCallback receives the outcome. A failure reply
 * may carry a captcha picture: the picture reveals mCodeLayout, is kept for the next attempt, and
 * refreshCode can replace it. On success checkAuth stores an Auth record and an AES-encrypted
 * User, then opens gesture-password creation or the home screen; a failed or empty check calls
 * quit, which logs out and blanks the stored credentials.
 */
package com.jd.cdyjy.vsp.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonSyntaxException;
import com.jd.cdyjy.vsp.AppConfig;
import com.jd.cdyjy.vsp.AuthInfo;
import com.jd.cdyjy.vsp.BaseApplication;
import com.jd.cdyjy.vsp.R;
import com.jd.cdyjy.vsp.UserInfo;
import com.jd.cdyjy.vsp.db.bean.Auth;
import com.jd.cdyjy.vsp.db.bean.User;
import com.jd.cdyjy.vsp.db.dao.AuthDao;
import com.jd.cdyjy.vsp.db.dao.UserDao;
import com.jd.cdyjy.vsp.http.request.BaseRequest;
import com.jd.cdyjy.vsp.http.request.CheckUserAuthRequest;
import com.jd.cdyjy.vsp.json.JGson;
import com.jd.cdyjy.vsp.json.entity.EntityCheckUserAuth;
import com.jd.cdyjy.vsp.json.entity.WJErrorMessage;
import com.jd.cdyjy.vsp.login.WJLoginUtils;
import com.jd.cdyjy.vsp.ui.base.ActivityStackProxy;
import com.jd.cdyjy.vsp.ui.base.MessageProxy;
import com.jd.cdyjy.vsp.ui.base.ProgressDialogProxy;
import com.jd.cdyjy.vsp.ui.lockscreen.pattern.CreateGesturePasswordActivity;
import com.jd.cdyjy.vsp.utils.JDReportUtil;
import com.jd.cdyjy.vsp.utils.LogUtils;
import com.jd.cdyjy.vsp.utils.PermissionUtils;
import com.weltetia.jdma.JDMaInterface;

import java.io.IOException;

import jd.wjlogin_sdk.common.listener.OnCommonCallback;
import jd.wjlogin_sdk.common.listener.OnLoginCallback;
import jd.wjlogin_sdk.common.listener.OnRefreshCheckCodeCallback;
import jd.wjlogin_sdk.model.FailResult;
import jd.wjlogin_sdk.model.JumpResult;
import jd.wjlogin_sdk.model.PicDataInfo;
import jd.wjlogin_sdk.util.AES128;
import jd.wjlogin_sdk.util.MD5;

import okhttp3.Call;

/**
 * A login screen that offers login via username/password.
 */
public class LoginActivity extends Activity implements View.OnClickListener {

    private static final String TAG = LoginActivity.class.getSimpleName();

    /**
     * 用户名输入控件
     */
    private EditText mUsernameView;

    /**
     * Clear icon for the username field; the username watcher and initView keep it visible only
     * while the field holds text, and onClick empties the field when it is tapped.
     */
    private ImageView mClearUsernameView;

    /**
     * 密码输入控件
     */
    private EditText mPasswordView;
    /**
     * 清除密码按钮
     */
    private ImageView mClearPasswordView;
    /**
     * 显示密码按钮
     */
    private ImageView mPasswordVisibleView;
    /**
     * True while the password shows as plain text. The visibility icon in onClick flips it, and
     * the password watcher resets it when the field is emptied in that mode.
     */
    private boolean mPasswordVisible = false;
    /**
     * Row holding the captcha input and its picture. A login failure or refreshCode reveals it
     * when they supply a picture; while it is visible, checkButtonClickable also requires the
     * captcha field.
     */
    private LinearLayout mCodeLayout;
    /**
     * 验证码输入控件
     */
    private EditText mCodeView;
    /**
     * Captcha state from the latest failed login or refreshCode. While it is non-null, actionLogin
     * writes the typed code into it and sends it with the login. refreshCode's onFail sets it to
     * null for codes 1, 16, 17 and 18.
     */
    private PicDataInfo mPicDataInfo;
    /**
     * Number of automatic login resends made after error codes -103 and -101; onError compares it
     * against 3.
     */
    private int mRefreshCount = 0;
    /**
     * 验证码图片控件
     */
    private ImageView mCodeImage;

    /**
     * 登陆按钮
     */
    private Button mSignInBtn;

    /**
     * 交由JDWJLogin组件使用的登陆回调接口
     */
    private OnLoginCallback mOnLoginCallback = new OnLoginCallback() {

        // The progress dialog stays up here on purpose; the callbacks of checkAuth dismiss it once
        // the permission check answers.
        @Override
        public void onSuccess() {
            // 登陆成功后校验用户权限
            checkAuth();
        }

        // Dismisses the dialog first, even when a resend follows, because actionLogin shows it
        // again. The error string is parsed as WJErrorMessage JSON; a null string, unparsable JSON
        // or an empty errMsg all fall back to the generic login-error text.
        @Override
        public void onError(String s) {
            mProgressDialogProxy.dismissProgressDialog();
            if(null != s){
                LogUtils.d(TAG, "error is " + s );
                WJErrorMessage msg = null;
                try {
                    msg = JGson.instance().gson().fromJson(s,WJErrorMessage.class);
                } catch (JsonSyntaxException e) {
                    // A parse failure leaves msg null, which routes to the generic message below.
                    LogUtils.e(TAG);
                }
                if (msg != null && !TextUtils.isEmpty(msg.errMsg)) {
                    switch (msg.errCode) {
                        case -103:
                        case -101:
                            // The post-increment compares the old count. With mRefreshCount at 0,
                            // 1 and 2 the login is resent and the count reaches 3; the next -103
                            // or -101 finds 3 < 3 false and shows the server message. Nothing here
                            // resets the counter, so those three resends are shared by every
                            // attempt made from this activity.
                            if (mRefreshCount++ < 3) {
                                actionLogin();
                            } else {
                                mMessageProxy.showMessage(msg.errMsg);
                            }
                            break;
                        // These codes get no resend; they show errMsg exactly as the default
                        // branch does.
                        case -102:
                        case -100:
                            mMessageProxy.showMessage(msg.errMsg);
                            break;
                        default:
                            mMessageProxy.showMessage(msg.errMsg);
                            break;
                    }
                } else {
                    mMessageProxy.showMessage(R.string.notice_login_error);
                }
            } else {
                LogUtils.d(TAG, "error is " + s );
                mMessageProxy.showMessage(R.string.notice_login_error);
            }
        }

        // Dispatches on the SDK reply code. Codes 3, 6, 7 and 21 may bring a captcha picture,
        // which is stored in mPicDataInfo for the next login, decoded and shown in the revealed
        // row; code 15 requests a new picture; the rest only show the reply message.
        @Override
        public void onFail(FailResult failResult, PicDataInfo picDataInfo) {
            mProgressDialogProxy.dismissProgressDialog();
            switch (failResult.getReplyCode()) {
                case 1:
                    mMessageProxy.showMessage(failResult.getMessage());
                    break;


                case 3:
                    // Without picture data, code 3 shows the generic login-error text, while 6, 7
                    // and 21 show the reply message instead.
                    if(null != picDataInfo){
                        // checkButtonClickable is not rerun here, so the button keeps its current
                        // clickability until one of the three fields is edited again.
                        mPicDataInfo = picDataInfo;
                        // 显示验证码
                        mCodeLayout.setVisibility(View.VISIBLE);
                        // decodeByteArray reads the whole array; bytes that are not an image make
                        // it return null, and setImageBitmap(null) leaves the picture empty.
                        byte[] in = picDataInfo.getsPicData();
                        Bitmap bmp = BitmapFactory.decodeByteArray(in, 0, in.length);
                        mCodeImage.setImageBitmap(bmp);
                        mMessageProxy.showMessage(failResult.getMessage());
                    } else {
                        mMessageProxy.showMessage(R.string.notice_login_error);
                    }
                    break;

                case 5:
                    mMessageProxy.showMessage(failResult.getMessage());
                    break;

                case 6:
                    if(null != picDataInfo){
                        mPicDataInfo = picDataInfo;
                        // 显示验证码
                        mCodeLayout.setVisibility(View.VISIBLE);
                        byte[] in = picDataInfo.getsPicData();
                        Bitmap bmp = BitmapFactory.decodeByteArray(in, 0, in.length);
                        mCodeImage.setImageBitmap(bmp);
                        mMessageProxy.showMessage(failResult.getMessage());
                    } else {
                        mMessageProxy.showMessage(failResult.getMessage());
                    }
                    break;

                case 7:
                    if(null != picDataInfo){
                        mPicDataInfo = picDataInfo;
                        // 显示验证码
                        mCodeLayout.setVisibility(View.VISIBLE);
                        byte[] in = picDataInfo.getsPicData();
                        Bitmap bmp = BitmapFactory.decodeByteArray(in, 0, in.length);
                        mCodeImage.setImageBitmap(bmp);
                        mMessageProxy.showMessage(failResult.getMessage());
                    } else {
                        mMessageProxy.showMessage(failResult.getMessage());
                    }
                    break;

                case 8:
                    mMessageProxy.showMessage(failResult.getMessage());
                    break;

                // Besides the message, asks refreshCode for a fresh captcha; the row is revealed
                // only when that new picture arrives.
                case 15:
                    mMessageProxy.showMessage(failResult.getMessage());
                    refreshCode();
                    break;

                case 16:
                    mMessageProxy.showMessage(failResult.getMessage());
                    break;

                case 17:
                    mMessageProxy.showMessage(failResult.getMessage());
                    break;

                case 18:
                    mMessageProxy.showMessage(failResult.getMessage());
                    break;

                case 21:
                    if(null != picDataInfo){
                        mPicDataInfo = picDataInfo;
                        // 显示验证码
                        mCodeLayout.setVisibility(View.VISIBLE);
                        byte[] in = picDataInfo.getsPicData();
                        Bitmap bmp = BitmapFactory.decodeByteArray(in, 0, in.length);
                        mCodeImage.setImageBitmap(bmp);
                        mMessageProxy.showMessage(failResult.getMessage());
                    } else {
                        mMessageProxy.showMessage(failResult.getMessage());
                    }
                    break;

                // Codes not listed are logged with their number before the message is shown.
                default:
                    LogUtils.d(TAG, "error code is " + failResult.getReplyCode() );
                    mMessageProxy.showMessage(failResult.getMessage());
                    break;

            }
        }

        // Overload that also carries a JumpResult; neither the jump data nor the picture is used,
        // only the failure message is shown.
        @Override
        public void onFail(FailResult failResult, JumpResult jumpResult, PicDataInfo picDataInfo) {
            mProgressDialogProxy.dismissProgressDialog();
            mMessageProxy.showMessage(failResult.getMessage());
        }
    };

    /**
     * Shows messages to the user; created in onCreate, before initView and before any login
     * callback can run, because every callback calls it.
     */
    public MessageProxy mMessageProxy;

    /**
     * Progress dialog shown by actionLogin and dismissed by each login callback and by the
     * permission-check callbacks.
     */
    public ProgressDialogProxy mProgressDialogProxy;

    /**
     * Permission request built in checkAuth and executed under the tag of its own class simple
     * name, the same tag onDestroy cancels.
     */
    private CheckUserAuthRequest mCheckUserAuth;

    /**
     * Optional message from the launching intent under "toast_message"; shown once on create when
     * non-empty.
     */
    private String mStrMsg;

    /**
     * Registers this activity with ActivityStackProxy as current and on its stack; onDestroy calls
     * popActivity for it. The message and progress proxies exist before initView builds the form.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ActivityStackProxy.setCurrentActivity(this);
        ActivityStackProxy.pushActivity(this);

        mMessageProxy = new MessageProxy();
        mProgressDialogProxy = new ProgressDialogProxy(this);

        mStrMsg = this.getIntent().getStringExtra("toast_message");
        if (null != mStrMsg && mStrMsg.length() > 0) {
            mMessageProxy.showMessage(mStrMsg);
        }

        initView();
    }

    /**
     * The app-open report runs before super.onStart and only when READ_PHONE_STATE is granted and
     * BaseApplication's activityCounter is 0. On API 23 and above a missing grant sends the user
     * to FlashActivity, pops the proxy stack and finishes every activity of this affinity.
     */
    @Override
    protected void onStart() {
        // 判断READ_PHONE_STATE是否取得授权
        if (PermissionUtils.instance().hasPermission(this, android.Manifest.permission.READ_PHONE_STATE)) {
            if (BaseApplication.getInstance().activityCounter == 0) {
                //转入APP打开事件
                JDReportUtil.getInstance().sendClick_APP(this, "LoginActivity");
            }
        }
        super.onStart();
        ActivityStackProxy.setCurrentActivity(this);
        int SDK_INT = Build.VERSION.SDK_INT;
        if (SDK_INT >= 23) {
            String[] mPermission = {
                    PermissionUtils.instance().READ_PHONE_STATE
            };

            // Returns at the first permission that is not granted, so at most one FlashActivity is
            // started per call.
            for (int i = 0; i < mPermission.length; i++) {
                if (!PermissionUtils.instance().hasPermission(this, mPermission[i])) {
                    Intent intent = new Intent(this, FlashActivity.class);
                    startActivity(intent);
                    ActivityStackProxy.popActivities();
                    finishAffinity();
                    return;
                }
            }
        }
    }

    /**
     * Finds the views, attaches listeners and sets initial visibility. The username is prefilled
     * before its watcher is attached. mClearUsernameView and mPasswordVisibleView are looked up
     * after the watchers that use them, which works because watchers fire only on later edits.
     */
    private void initView() {

        mUsernameView = (EditText) findViewById(R.id.username);
        // 判断READ_PHONE_STATE是否取得授权
        if (PermissionUtils.instance().hasPermission(this, android.Manifest.permission.READ_PHONE_STATE)) {
            // The saved pin is offered as the username only while READ_PHONE_STATE is granted.
            User user = UserInfo.getInstance().getUser();
            if (null != user && !TextUtils.isEmpty(user.pin)) {
                mUsernameView.setText(user.pin);
            }
        }

        mUsernameView.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Keeps the clear icon in step with the text and re-evaluates the button on every
            // edit, including clears made through onClick's setText("").
            @Override
            public void afterTextChanged(Editable s) {
                if(!TextUtils.isEmpty(s)) {
                    mClearUsernameView.setVisibility(View.VISIBLE);
                } else {
                    mClearUsernameView.setVisibility(View.GONE);
                }
                checkButtonClickable();
            }
        });

        mClearUsernameView = (ImageView)findViewById(R.id.action_clear_username);
        mClearUsernameView.setOnClickListener(this);

        // The prefill above ran before the watcher existed, so the clear icon is shown here by
        // hand for a prefilled name.
        if(!TextUtils.isEmpty(mUsernameView.getText())) {
            mClearUsernameView.setVisibility(View.VISIBLE);
        }

        mPasswordView = (EditText) findViewById(R.id.password);
        mPasswordView.setOnClickListener(this);

        mPasswordView.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Emptying the field while the password is shown switches back to masked input,
            // restores the hidden icon and clears mPasswordVisible, so the next entry starts
            // masked. Any other change shows the clear icon, even when the field was emptied in
            // masked mode.
            @Override
            public void afterTextChanged(Editable s) {
                if(mPasswordVisible && TextUtils.isEmpty(s)) {
                    mClearPasswordView.setVisibility(View.GONE);
                    mPasswordVisibleView.setImageResource(R.drawable.mimabukejian);
                    mPasswordVisible = !mPasswordVisible;
                    mPasswordView.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    mClearPasswordView.setVisibility(View.VISIBLE);
                }
                checkButtonClickable();
            }
        });

        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Send, Done or an Enter key-down moves focus to the captcha field when its row is
                // visible, otherwise hides the keyboard. Returning false lets the default editor
                // action run as well.
                if (id == EditorInfo.IME_ACTION_SEND || id == EditorInfo.IME_ACTION_DONE || (keyEvent != null && KeyEvent.KEYCODE_ENTER == keyEvent.getKeyCode() && keyEvent.getAction() == KeyEvent.ACTION_DOWN)) {
                    if (mCodeLayout.getVisibility() == View.VISIBLE) {
                        mCodeView.requestFocus();
                    } else {
                        hideIMM();
                        hideIMM();
                    }
                }
                return false;
            }
        });

        mClearPasswordView = (ImageView)findViewById(R.id.action_clear_password);
        mClearPasswordView.setOnClickListener(this);

        // As with the username, shows the clear icon when the field already holds text as the view
        // is built.
        if(!TextUtils.isEmpty(mPasswordView.getText())) {
            mClearPasswordView.setVisibility(View.VISIBLE);
        }

        mPasswordVisibleView = (ImageView)findViewById(R.id.action_password_visible);
        mPasswordVisibleView.setOnClickListener(this);

        mCodeLayout = (LinearLayout)findViewById(R.id.code_layout);

        mCodeView = (EditText)findViewById(R.id.code);

        mCodeView.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The captcha text only affects whether the sign-in button accepts clicks.
                checkButtonClickable();
            }
        });

        mCodeView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Last field of the form: the editor action only hides the keyboard and does not
                // start a login.
                if (id == EditorInfo.IME_ACTION_SEND || id == EditorInfo.IME_ACTION_DONE || (keyEvent != null && KeyEvent.KEYCODE_ENTER == keyEvent.getKeyCode() && keyEvent.getAction() == KeyEvent.ACTION_DOWN)) {
                    hideIMM();
                }
                return false;
            }
        });
        mCodeImage = (ImageView) findViewById(R.id.code_pic);

        mSignInBtn = (Button) findViewById(R.id.sign_in_button);
        mSignInBtn.setOnClickListener(this);
        // Starts unclickable even with a prefilled username; the first edit to any of the three
        // fields runs checkButtonClickable.
        mSignInBtn.setClickable(false);
    }

    /**
     * Enables the button with the active background and colour only when username and password are
     * non-empty and, if the captcha row is visible, the captcha is too; otherwise it applies the
     * grey style and refuses clicks. Example: name "abc", password "12345" and a visible row with
     * an empty code leave it disabled; typing one captcha character enables it.
     */
    private void checkButtonClickable(){
        if (TextUtils.isEmpty(mUsernameView.getText().toString()))
        {
            mSignInBtn.setBackgroundResource(R.drawable.loginclickedbtn);
            mSignInBtn.setTextColor(getResources().getColor(R.color.colorBlack999999));
            mSignInBtn.setClickable(false);
        } else if (TextUtils.isEmpty(mPasswordView.getText().toString()))
        {
            mSignInBtn.setBackgroundResource(R.drawable.loginclickedbtn);
            mSignInBtn.setTextColor(getResources().getColor(R.color.colorBlack999999));
            mSignInBtn.setClickable(false);
        } else {
            if (mCodeLayout.getVisibility() == View.VISIBLE)
            {
                if(TextUtils.isEmpty(mCodeView.getText().toString()))
                {
                    mSignInBtn.setBackgroundResource(R.drawable.loginclickedbtn);
                    mSignInBtn.setTextColor(getResources().getColor(R.color.colorBlack999999));
                    mSignInBtn.setClickable(false);
                } else {
                    mSignInBtn.setBackgroundResource(R.drawable.selector_login_signin);
                    mSignInBtn.setClickable(true);
                    mSignInBtn.setTextColor(getResources().getColor(R.color.colorMediumPurple));
                }

            } else {
                mSignInBtn.setBackgroundResource(R.drawable.selector_login_signin);
                mSignInBtn.setClickable(true);
                mSignInBtn.setTextColor(getResources().getColor(R.color.colorMediumPurple));
            }
        }
    }

    /**
     * Clearing a field through setText fires its watcher, which recomputes the button state, so
     * only the clear icon needs hiding here.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_clear_username:
                mUsernameView.setText("");
                mClearUsernameView.setVisibility(View.GONE);
                break;
            case R.id.action_clear_password:
                mPasswordView.setText("");
                mClearPasswordView.setVisibility(View.GONE);
                break;
            case R.id.action_password_visible:
                // Toggling is ignored while the password is empty. After the input type changes,
                // the selection is set to the text length so the cursor sits after the last
                // character.
                if(!TextUtils.isEmpty(mPasswordView.getText())){
                    if (mPasswordVisible) {
                        mPasswordView.setInputType(InputType.TYPE_CLASS_TEXT
                                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        mPasswordVisibleView.setImageResource(R.drawable.mimabukejian);
                    } else {
                        mPasswordView.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        mPasswordVisibleView.setImageResource(R.drawable.mimakejian);
                    }
                    mPasswordView.setSelection(mPasswordView.getText().length());
                    mPasswordVisible = !mPasswordVisible;
                }
                break;
            case R.id.code_pic:
                // 刷新验证码
                refreshCode();
                break;
            case R.id.sign_in_button:
                attemptLogin();
                break;
            default:
                break;
        }
    }

    /**
     * Length must be strictly greater than 4: "12345" passes and "1234" fails.
     */
    private boolean isPasswordValid(String password) {
        return password.length() > 4;
    }

    /**
     * Reports the click with the typed name, then validates. A non-empty password of four or fewer
     * characters and an empty username each set an error; the username check runs last, so when
     * both fail focus lands on the username. An empty password is not rejected here; the disabled
     * button keeps it from normal clicks.
     */
    private void attemptLogin() {
        if (null != mUsernameView && null != mUsernameView.getText() && !TextUtils.isEmpty(mUsernameView.getText().toString()))
        {
            JDReportUtil.getInstance().sendLoginClick(this, mUsernameView.getText().toString());
        }

        // Store values at the time of the login attempt.
        String username = mUsernameView.getText().toString();
        String password = mPasswordView.getText().toString();
        String code = mCodeView.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for a valid password, if the user entered one.
        if (!TextUtils.isEmpty(password) && !isPasswordValid(password)) {
            mPasswordView.setError(getString(R.string.error_invalid_password), null);
            focusView = mPasswordView;
            cancel = true;
        }

        if (TextUtils.isEmpty(username)) {
            mUsernameView.setError(getString(R.string.error_field_username_required), null);
            focusView = mUsernameView;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            actionLogin();
        }
    }

    /**
     * Reads the fields at call time, so a resend from onError uses whatever is typed then. The
     * password is trimmed and hashed with MD5.encrypt32; if the hash is empty nothing is sent and
     * no dialog appears. The dialog is shown after the request is handed to the helper.
     */
    private void actionLogin() {
        String username = mUsernameView.getText().toString();
        String password = mPasswordView.getText().toString();

        /**如果已有验证码信息，则设置验证码到实体对象中*/
        if (mPicDataInfo != null) {
            // The typed captcha is trimmed and attached only when a captcha is pending from a
            // failure or refresh.
            String strpicCode = mCodeView.getText().toString().trim();
            mPicDataInfo.setAuthCode(strpicCode);
        }

        String encryptPassword = MD5.encrypt32(password.trim());
        if (!TextUtils.isEmpty(encryptPassword))
        {
            LogUtils.d(TAG, "username is " + username.trim());
            LogUtils.d(TAG, "mPicDataInfo is " + mPicDataInfo);
            // The helper is always told not to save the password.
            boolean isSavePassword = false ;
            LogUtils.d(TAG, "isSavePassword is " + isSavePassword);
            WJLoginUtils.getWJLoginHelper().JDLoginWithPassword(username.trim(), encryptPassword,
                    mPicDataInfo, isSavePassword, mOnLoginCallback);
            mProgressDialogProxy.showProgressDialog(true);
            return;
        }

    }

    /**
     * 刷新验证码
     */
    private void refreshCode() {
        // Replaces mPicDataInfo with a new object seeded with the values below, then asks the
        // helper for a new picture. onSuccess stores the returned info and shows its picture;
        // onFail reacts only to codes 1, 16, 17 and 18; onError resends this request on -103 and
        // -101 while mCodeRefreshCount allows.
        mPicDataInfo = new PicDataInfo();
        mPicDataInfo.setAuthCode("0");
        mPicDataInfo.setStEncryptKey("");

        WJLoginUtils.getWJLoginHelper().refreshImageCode(mPicDataInfo, new OnRefreshCheckCodeCallback() {
            @Override
            public void onSuccess(final PicDataInfo picDataInfo) {
                // A null result leaves the seeded object in mPicDataInfo and the row unchanged.
                if (picDataInfo != null) {
                    mPicDataInfo = picDataInfo;

                    // 显示验证码
                    mCodeLayout.setVisibility(View.VISIBLE);
                    byte[] in = picDataInfo.getsPicData();
                    Bitmap bmp = BitmapFactory.decodeByteArray(in, 0, in.length);
                    mCodeImage.setImageBitmap(bmp);
                }
            }

            @Override
            public void onFail(final FailResult failResult) {
                // Codes not listed fall through with no message and no state change.
                switch (failResult.getReplyCode()) {
                    case 1:
                    case 16:
                    case 17:
                    case 18:
                        mMessageProxy.showMessage(failResult.getMessage());
                        // With the state dropped, actionLogin sends no captcha until a new picture
                        // arrives; the row's visibility is left as it is.
                        mPicDataInfo = null;
                        break;
                }
            }

            @Override
            public void onError(String s) {
                // A null error string is ignored here, whereas the login onError shows the generic
                // message for it.
                if(null != s){
                    WJErrorMessage msg = null;
                    try {
                        msg = JGson.instance().gson().fromJson(s,WJErrorMessage.class);
                    } catch (JsonSyntaxException e) {
                        LogUtils.e(TAG);
                    }
                    if (msg != null && !TextUtils.isEmpty(msg.errMsg)) {
                        switch (msg.errCode) {
                            case -103:
                            case -101:
                                // Same three-resend pattern as the login: counts 0, 1 and 2
                                // trigger refreshCode again, and the fourth such error shows
                                // errMsg.
                                if (mCodeRefreshCount++ < 3) {
                                    refreshCode();
                                } else {
                                    mMessageProxy.showMessage(msg.errMsg);
                                }
                                break;
                            case -102:
                            case -100:
                                mMessageProxy.showMessage(msg.errMsg);
                                break;
                            default:
                                mMessageProxy.showMessage(msg.errMsg);
                                break;
                        }
                    } else {
                        mMessageProxy.showMessage(R.string.notice_login_error);
                    }
                }
            }
        });
    }


    /**
     * Own budget for captcha resends, separate from mRefreshCount, so login and captcha resends do
     * not draw on one counter.
     */
    private int mCodeRefreshCount = 0;

    /**
     * Runs after the helper reports login success. The body carries the helper's pin with
     * indexInfo set to true, and the helper's A2 value is sent as the cookie.
     */
    private void checkAuth() {
        // 1、获取基本权限
        mCheckUserAuth = new CheckUserAuthRequest(new BaseRequest.Callback<EntityCheckUserAuth>() {
            // When the activity is still alive, the dismissal and message are posted to the main
            // thread; quit runs either way, so the new session is logged out after a failed check.
            @Override
            public void onFailure(Call call, IOException e) {
                if (!checkDestroyed()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialogProxy.dismissProgressDialog();
                            mMessageProxy.showMessage(R.string.notice_check_user_auth_error);
                        }
                    });
                }
                quit();
            }

            @Override
            public void onResponse(Call call, EntityCheckUserAuth entity) {
                // A reply reaching a destroyed activity is dropped and the session is logged out.
                if (checkDestroyed()) {
                    quit();
                } else {
                    mProgressDialogProxy.dismissProgressDialog();
                    if (entity != null) {
                        if (entity.getSuccess()) { // 数据有效
                            // Without indexInfo no Auth is saved, but the user is still stored and
                            // navigation continues.
                            if (null != entity.indexInfo) { // 有首页权限
                                Auth auth = new Auth();
                                auth.areaInfo = entity.indexInfo.areaInfo;
                                auth.nickName = entity.indexInfo.nickName;
                                if (null != entity.indexInfo.menus) {
                                    auth.pendingOrder = entity.indexInfo.menus.pendingOrder;
                                    auth.jingcai = entity.indexInfo.menus.jingcai;
                                    auth.orderList = entity.indexInfo.menus.orderList;
                                    auth.pendingApprovalOrder = entity.indexInfo.menus.pendingApprovalOrder;
                                    auth.adminAllOrder = entity.indexInfo.menus.adminAllOrder;
                                    auth.approvalRecord = entity.indexInfo.menus.approvalRecord;
                                }
                                auth.userType = entity.indexInfo.userType;
                                if (null != entity.indexInfo.servicePhone) {
                                    // Only lists of exactly one or two phones are copied. With two
                                    // entries, index 0 fills name and number 1 and index 1 fills
                                    // name and number 2; an empty list or three or more entries
                                    // leave all four fields unset.
                                    if (entity.indexInfo.servicePhone.size() == 1) {
                                        auth.servicePhoneName1 = entity.indexInfo.servicePhone.get(0).name;
                                        auth.servicePhoneNumber1 = entity.indexInfo.servicePhone.get(0).phone;
                                    } else if (entity.indexInfo.servicePhone.size() == 2) {
                                        auth.servicePhoneName1 = entity.indexInfo.servicePhone.get(0).name;
                                        auth.servicePhoneNumber1 = entity.indexInfo.servicePhone.get(0).phone;
                                        auth.servicePhoneName2 = entity.indexInfo.servicePhone.get(1).name;
                                        auth.servicePhoneNumber2 = entity.indexInfo.servicePhone.get(1).phone;
                                    }
                                }
                                // 保存用户首页权限
                                AuthDao.getInstance().saveAuth(auth);
                            }

                            // Updates the shared in-memory User: pin from the helper's account, a1
                            // from the password field as typed (neither trimmed nor hashed), a2
                            // from the helper. getUser must return non-null here because its
                            // fields are written without a check.
                            User user = UserInfo.getInstance().getUser();
                            user.pin = WJLoginUtils.getWJLoginHelper().getUserAccount();
                            user.a1 = mPasswordView.getText().toString();
                            user.a2 = WJLoginUtils.getWJLoginHelper().getA2();

                            // A separate User receives AES128-encrypted copies, so the database
                            // gets encrypted values while the shared object keeps the plain ones.
                            // AES128.getKey is called with the application context before any
                            // encrypt call.
                            User encryptUser = new User();
                            AES128.getKey(BaseApplication.getInstance().getApplicationContext());
                            encryptUser.pin = AES128.encrypt(user.pin);
                            encryptUser.a1 = AES128.encrypt(user.a1);
                            encryptUser.a2 = AES128.encrypt(user.a2);

                            UserDao.getInstance().saveUser(encryptUser);

                            // 创建手势密码
                            if(TextUtils.isEmpty(AppConfig.getInst().gesture_password)){
                                // With no gesture password configured, opens
                                // CreateGesturePasswordActivity with toMain set to true; otherwise
                                // launchHome opens HomeActivity. Both paths finish this activity.
                                Intent intent = new Intent(LoginActivity.this, CreateGesturePasswordActivity.class);
                                intent.putExtra("toMain", true);
                                startActivity(intent);
                                finish();
                            } else {
                                launchHome();
                            }
                        } else { // 数据无效
                            // The success flag is false: the message and logout are posted to the
                            // main thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mMessageProxy.showMessage(R.string.notice_check_user_auth_error);
                                    quit();
                                }
                            });
                        }
                    } else { // 数据为空
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mMessageProxy.showMessage(R.string.notice_check_user_auth_error);
                                quit();
                            }
                        });
                    }
                }
            }
        });
        final CheckUserAuthRequest.Body body = new CheckUserAuthRequest.Body();
        body.pin = WJLoginUtils.getWJLoginHelper().getPin();
        body.indexInfo = true;
        mCheckUserAuth.cookie = WJLoginUtils.getWJLoginHelper().getA2();
        mCheckUserAuth.body = JGson.instance().gson().toJson(body, CheckUserAuthRequest.Body.class);
        mCheckUserAuth.execute(CheckUserAuthRequest.class.getSimpleName());
    }

    /**
     * finish follows startActivity, so back from the home screen does not return to this form.
     */
    private void launchHome() {
        Intent homeIntent = new Intent(LoginActivity.this, HomeActivity.class);
        startActivity(homeIntent);
        finish();
    }

    /**
     * Clears AppConfig.m_sIsLoginUI, removes this activity from the proxy stack, cancels pending
     * messages and cancels any permission request still running under its tag.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppConfig.m_sIsLoginUI = false;
        ActivityStackProxy.popActivity(this);
        mMessageProxy.cancelMessage();
        CheckUserAuthRequest.cancel(CheckUserAuthRequest.class.getSimpleName());
    }

    /**
     * 点击空白位置 隐藏软键盘
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity.onTouchEvent receives only touches no child view consumed. When a view holds
        // focus, hideIMM runs and its result is returned as the handled flag.
        if (this.getCurrentFocus() != null) {
            return hideIMM();
        }
        return super.onTouchEvent(event);
    }

    /**
     * Hides the soft keyboard for the focused view, clears that focus and hands focus to the
     * login_log view. A view must have focus when this is called, since getCurrentFocus is
     * dereferenced without a check; returns hideSoftInputFromWindow's result.
     */
    public boolean hideIMM() {
        InputMethodManager mInputMethodManager = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean value = mInputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        this.getCurrentFocus().clearFocus();
        findViewById(R.id.login_log).requestFocus();
        return value;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        System.exit(0);
    }

    /**
     * isDestroyed exists from API 17, so newer devices use it and older ones fall back to
     * isFinishing.
     */
    boolean checkDestroyed() {
        return Build.VERSION.SDK_INT > 16 ? isDestroyed() : isFinishing();
    }

    /**
     * 通知统计SDK页面恢复，并上报页面浏览
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Exceptions from the analytics call are logged so they do not stop the rest of onResume.
        try{
            JDMaInterface.onResume(this);
        } catch (java.lang.Exception e){
            Log.e(TAG, "onResume() >>>", e);
        }

        // 判断READ_PHONE_STATE是否取得授权
        if (PermissionUtils.instance().hasPermission(this, android.Manifest.permission.READ_PHONE_STATE)) {
            // The page view is reported only while READ_PHONE_STATE is granted, the same condition
            // onStart uses for its report.
            JDReportUtil.getInstance().sendPV(this, "LoginActivity");
        }
    }

    /**
     * 通知统计SDK页面暂停
     */
    @Override
    protected void onPause() {
        super.onPause();
        // As in onResume, an exception from the analytics pause call is logged and does not escape
        // onPause.
        try{
            JDMaInterface.onPause();
        } catch (java.lang.Exception e){
            Log.e(TAG, "onPause() >>>", e);

        }
    }

    /**
     * Logs out through the helper, and each of its three outcomes (success, error, fail) runs the
     * same cleanup. That cleanup deletes the stored Auth, clears AuthInfo, and blanks a1 and a2
     * both in the database for the current pin and on the in-memory User. It therefore happens
     * whatever the logout result, but only after the helper calls back.
     */
    private void quit() {
        WJLoginUtils.getWJLoginHelper().exitLogin(new OnCommonCallback() {
            @Override
            public void onSuccess() {
                //更新auth
                AuthDao.getInstance().deleteAuth();
                AuthInfo.getInstance().clearAuth();

                //更新数据库中user的password a1
                UserDao.getInstance().updateA1(UserInfo.getInstance().getUser().pin, "");
                UserInfo.getInstance().getUser().a1 = "";

                //更新数据库中user的a2
                UserDao.getInstance().updateA2(UserInfo.getInstance().getUser().pin, "");
                UserInfo.getInstance().getUser().a2 = "";
            }

            @Override
            public void onError(String s) {
                //更新auth
                AuthDao.getInstance().deleteAuth();
                AuthInfo.getInstance().clearAuth();

                //更新数据库中user的password a1
                UserDao.getInstance().updateA1(UserInfo.getInstance().getUser().pin, "");
                UserInfo.getInstance().getUser().a1 = "";

                //更新数据库中user的a2
                UserDao.getInstance().updateA2(UserInfo.getInstance().getUser().pin, "");
                UserInfo.getInstance().getUser().a2 = "";
            }

            @Override
            public void onFail(FailResult failResult) {
                //更新auth
                AuthDao.getInstance().deleteAuth();
                AuthInfo.getInstance().clearAuth();

                //更新数据库中user的password a1
                UserDao.getInstance().updateA1(UserInfo.getInstance().getUser().pin, "");
                UserInfo.getInstance().getUser().a1 = "";

                //更新数据库中user的a2
                UserDao.getInstance().updateA2(UserInfo.getInstance().getUser().pin, "");
                UserInfo.getInstance().getUser().a2 = "";
            }
        });
    }
}
