package com.jd.cdyjy.vsp.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.jd.cdyjy.vsp.R;
import com.jd.cdyjy.vsp.UserInfo;
import com.jd.cdyjy.vsp.db.bean.User;
import com.jd.cdyjy.vsp.utils.PermissionUtils;

/**
 * 启动页: asks for READ_PHONE_STATE (every screen needs it), then opens the login screen when
 * nobody is signed in, else home. Home's onStart shows the gesture lock when a pattern is set and
 * the lock time has passed.
 */
public class FlashActivity extends Activity {

    private static final int REQUEST_PHONE_STATE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flash);

        // With the permission already granted, no dialog appears and the next screen opens at
        // once.
        if (PermissionUtils.instance().hasPermission(this, Manifest.permission.READ_PHONE_STATE)) {
            launch();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_PHONE_STATE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes are not this screen's.
        if (requestCode != REQUEST_PHONE_STATE) {
            return;
        }
        // grantResults can be empty when the request is interrupted, so an empty result counts as
        // denied.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            launch();
        } else {
            // Without the permission the app can't work: the dialog leads to the app's settings.
            PermissionUtils.instance().showPermissionDialog(this, permissions, true);
        }
    }

    /**
     * 已登录（有a2）进首页, 否则进登录页
     */
    private void launch() {
        User user = UserInfo.getInstance().getUser();
        Intent intent;
        // A stored non-empty a2 counts as signed in. A user without one goes to login.
        if (user != null && !TextUtils.isEmpty(user.a2)) {
            intent = new Intent(this, HomeActivity.class);
        } else {
            intent = new Intent(this, LoginActivity.class);
        }
        startActivity(intent);
        // Finished so that Back from the next screen does not return to the splash.
        finish();
    }
}
