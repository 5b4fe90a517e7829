package com.jd.cdyjy.vsp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.Manifest;

import com.google.gson.JsonObject;
import com.jd.cdyjy.vsp.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.security.Permission;
import java.util.List;

import stubserver.BackendServer;

/**
 * The crash report: the handler the application installs posts the trimmed stack trace, and its
 * fixed report host is answered by the back-end stand-in (setting "crash_report_host").
 */
@RunWith(RobolectricTestRunner.class)
public class AppUncaughtExceptionHandlerTest {

    /** Lets the handler run to its end without ending the test's JVM (System.exit is refused). */
    private static class NoExit extends SecurityManager {
        /**
         * An empty checkPermission lets every other check pass, so this manager changes nothing
         * but exit.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            // The exception unwinds out of the handler into the test's catch, which ends the
            // handler's run.
            throw new SecurityException("exit " + status);
        }
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.resetEventBus();
        BackendServer.stop();
    }

    @Test
    @SuppressWarnings("removal")
    public void uncaughtExceptionPostsTheReport() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TestSupport.signIn("buyer01");
        BackendServer server = TestSupport.startBackend();
        // as shipped (print_log false) a crash is reported, not only logged
        assertFalse(LogUtils.LOG);
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof AppUncaughtExceptionHandler);

        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new NoExit());
        try {
            // The cause chain puts two exceptions into the trace, and both are checked in the
            // reason.
            handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom", new ArithmeticException("/ by zero")));
            // Reaching this line means the handler returned without trying to exit.
            fail("the handler ends the process");
        } catch (SecurityException expected) {
            // System.exit(0)
        } finally {
            System.setSecurityManager(before);
        }

        List<JsonObject> reports = server.store().table("crash_reports");
        // The report is posted asynchronously; the list is polled until a row appears.
        TestSupport.waitFor(() -> !reports.isEmpty());
        JsonObject report = reports.get(0);
        assertEquals("vsp_android", report.get("type").getAsString());
        assertEquals("buyer01", report.get("pin").getAsString());
        assertEquals("1.0.0", report.get("version").getAsString());
        String reason = report.get("reason").getAsString();
        // Each checked trace line is followed by '-', and the top exception comes first.
        assertTrue(reason, reason.startsWith("java.lang.IllegalStateException: boom-"));
        assertTrue(reason, reason.contains("java.lang.ArithmeticException: / by zero-"));
    }
}
