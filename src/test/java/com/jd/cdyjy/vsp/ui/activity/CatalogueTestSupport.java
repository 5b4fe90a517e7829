/*
 * Shared setup and cart helpers for the catalogue tests. signedIn starts the back-end server,
 * signs in buyer01 and grants the phone-state permission. cart and emptyCart read and clear that
 * pin's rows in the server's "cart" table, each while holding the store's monitor.
 */
package com.jd.cdyjy.vsp.ui.activity;

import android.Manifest;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.jd.cdyjy.vsp.TestSupport;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.List;

import stubserver.BackendServer;

/** What the catalogue tests share: buyer01 signed in with the phone-state permission granted. */
final class CatalogueTestSupport {
    static final String PIN = "buyer01";

    private CatalogueTestSupport() {
    }

    /**
     * Returns the started server so that tests can seed and inspect its store.
     */
    static BackendServer signedIn() throws Exception {
        BackendServer server = TestSupport.startBackend();
        TestSupport.signIn(PIN);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        return server;
    }

    /** Lets pending layout passes and animations run. */
    static void settle() {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    static List<JsonObject> cart(BackendServer server) {
        // Holding the store's monitor keeps this read from interleaving with any other code that
        // locks the same store object.
        synchronized (server.store()) {
            return server.store().mine("cart", PIN);
        }
    }

    static void emptyCart(BackendServer server) {
        synchronized (server.store()) {
            // Removes only buyer01's rows, as mine returns them, and leaves other pins' cart rows
            // in the table.
            server.store().table("cart").removeAll(server.store().mine("cart", PIN));
        }
    }
}
