package com.jd.cdyjy.vsp.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jd.cdyjy.vsp.TestSupport;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.BackendServer;

/**
 * What the order tests share: a signed-in user with the phone-state permission the screens ask
 * for, the user's orders put back to the seed rows, the screen under test as the top task (the
 * screens ignore answers while another screen is on top), screens started and closed, and list
 * rows once laid out.
 */
final class OrderTestSupport {

    /**
     * Shared by every test in the JVM. finish() empties it.
     */
    private static final List<ActivityController<?>> sStarted = new ArrayList<>();

    private OrderTestSupport() {
    }

    static BackendServer signedIn(String pin) throws Exception {
        BackendServer server = TestSupport.startBackend();
        TestSupport.signIn(pin);
        // Granted in advance, so the screens run as if the user had allowed it.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Always buyer01's orders, whichever pin signed in.
        resetOrders(server, "buyer01");
        return server;
    }

    /** The pin's rows of table "orders" become those of stubs/data/orders.json again. */
    static void resetOrders(BackendServer server, String pin) throws Exception {
        // The path is resolved against the working directory of the test run.
        String seed = new String(Files.readAllBytes(new File("stubs/data/orders.json").toPath()), StandardCharsets.UTF_8);
        List<JsonObject> orders = server.store().table("orders");
        synchronized (server.store()) {
            // Removes every row with the pin, including rows a test added. The seed is then parsed
            // fresh, so changes made to earlier rows don't carry over.
            orders.removeAll(server.store().mine("orders", pin));
            for (JsonElement e : new JsonParser().parse(seed).getAsJsonArray()) {
                if (pin.equals(e.getAsJsonObject().get("pin").getAsString())) {
                    orders.add(e.getAsJsonObject());
                }
            }
        }
    }

    static JsonObject order(BackendServer server, String orderId) {
        synchronized (server.store()) {
            return server.store().find("orders", "orderId", orderId);
        }
    }

    /** Starts the screen as the system does. */
    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() takes the screen through create, start and resume.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        sStarted.add(controller);
        return controller.get();
    }

    /** Closes the started screens and the user's orders go back to the seed rows. */
    static void finish(BackendServer server) throws Exception {
        for (ActivityController<?> controller : sStarted) {
            // Skips screens a test has already destroyed.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        sStarted.clear();
        resetOrders(server, "buyer01");
        // Clears event-bus registrations so they don't reach the next test.
        TestSupport.resetEventBus();
    }

    /** Makes the activity class the top of the running task, as it is once started on a device. */
    static void onTop(Class<? extends Activity> screen) {
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, screen);
        // Replaces the task list with this single task.
        Shadows.shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    /** The item view at the position, laying the list out first. */
    static View row(RecyclerView list, int position) {
        // An exact 1080 by 20000 size lays out as many rows as fit. A position past that has no
        // holder, and this returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }
}
