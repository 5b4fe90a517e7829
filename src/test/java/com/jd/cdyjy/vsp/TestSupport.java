package com.jd.cdyjy.vsp;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.net.URI;
import java.util.concurrent.Callable;

import stubserver.BackendServer;

/**
 * What the tests share: the back-end stand-in on the port of the app's "server_url" setting, and
 * waiting for answers that come back on OkHttp's threads and reach the screens through the main
 * looper.
 */
public final class TestSupport {
    private TestSupport() {
    }

    public static BackendServer startBackend() throws Exception {
        android.content.pm.ApplicationInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .getApplicationInfo(RuntimeEnvironment.getApplication().getPackageName(),
                        android.content.pm.PackageManager.GET_META_DATA);
        return BackendServer.start(URI.create(info.metaData.getString("server_url")).getPort());
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            Thread.sleep(20);
        }
    }
}
