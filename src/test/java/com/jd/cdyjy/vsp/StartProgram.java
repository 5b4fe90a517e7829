package com.jd.cdyjy.vsp;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.weltetia.jdpush.JDPushService;
import com.weltetia.jdpush.util.CommonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

import stubserver.PushServer;

/**
 * The program's start command (not a test; surefire runs it only when named):
 * {@code mvn -B -q test -Dtest=StartProgram}. It starts the back-end and push stand-ins and the
 * push service, then the launcher activity the manifest names, as a phone would, and prints each
 * screen it leads to: the activity and the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {

    @Test
    public void start() throws Exception {
        TestSupport.startBackend();
        Application app = RuntimeEnvironment.getApplication();
        PushServer.start(Integer.parseInt(CommonUtil.getPort(app)));
        // the push service BaseApplication asked for: the host creates it, as Android would
        Intent service = Shadows.shadowOf(app).getNextStartedService();
        if (service != null) {
            Robolectric.buildService(JDPushService.class, service).create();
        }

        // the user allows the phone-state permission the launcher asks for
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Follows at most five screens, and stops when a screen starts no further activity.
        for (int screen = 1; intent != null && screen <= 5; screen++) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Runs the work the screen posted to the main looper before its texts are read.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            List<String> texts = new ArrayList<>();
            collectTexts(activity.getWindow().getDecorView(), texts);
            System.out.println("screen " + screen + ": " + type.getName() + (activity.isFinishing() ? " (finished)" : ""));
            System.out.println("  shows: " + texts);
            // Read before the finishing check. getNextStartedActivity consumes the recorded
            // intent.
            intent = Shadows.shadowOf(activity).getNextStartedActivity();
            // A screen that stays open is where the user would remain, so only a screen that
            // finishes leads on to the next one.
            if (!activity.isFinishing()) {
                break;
            }
        }
    }

    /** The visible texts under the view, an empty field by its hint in brackets. */
    private static void collectTexts(View view, List<String> texts) {
        // A view that is invisible or gone is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) {
                texts.add(text.getText().toString());
            } else if (view instanceof EditText && text.getHint() != null) {
                texts.add("[" + text.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
