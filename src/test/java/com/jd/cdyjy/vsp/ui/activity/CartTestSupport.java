package com.jd.cdyjy.vsp.ui.activity;

import android.Manifest;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.jd.cdyjy.vsp.R;
import com.jd.cdyjy.vsp.TestSupport;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.BackendServer;
import stubserver.Store;

/**
 * What the cart and checkout tests share: buyer01 signed in with the phone-state permission the
 * screens ask for, and their rows in the stand-in's tables put in a known state.
 */
final class CartTestSupport {
    static final String PIN = "buyer01";

    private CartTestSupport() {
    }

    static BackendServer signedIn() throws Exception {
        BackendServer server = TestSupport.startBackend();
        TestSupport.signIn(PIN);
        // Granted up front because the cart and checkout screens ask for it.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        synchronized (server.store()) {
            // Only buyer01's staged settlements are dropped, so each test starts with nothing
            // staged unless it stages its own.
            server.store().table("settlements").removeAll(server.store().mine("settlements", PIN));
        }
        return server;
    }

    /** Replaces the user's cart with the lines, each {skuId, num, selected}. */
    static void cart(BackendServer server, Object[]... lines) {
        Store store = server.store();
        synchronized (store) {
            // Only buyer01's lines are replaced; other users' rows stay.
            store.table("cart").removeAll(store.mine("cart", PIN));
            for (Object[] l : lines) {
                JsonObject row = new JsonObject();
                row.addProperty("pin", PIN);
                // The casts throw ClassCastException unless a line is {String, Integer, Boolean}
                // in that order.
                row.addProperty("skuId", (String) l[0]);
                row.addProperty("num", (Integer) l[1]);
                row.addProperty("selected", (Boolean) l[2]);
                store.table("cart").add(row);
            }
        }
    }

    static JsonObject cartLine(BackendServer server, String skuId) {
        synchronized (server.store()) {
            for (JsonObject row : server.store().mine("cart", PIN)) {
                if (row.get("skuId").getAsString().equals(skuId)) {
                    return row;
                }
            }
            // Null when buyer01 has no line for the sku.
            return null;
        }
    }

    static List<JsonObject> mine(BackendServer server, String table) {
        synchronized (server.store()) {
            return server.store().mine(table, PIN);
        }
    }

    /** The item view at the position once the list has laid it out. */
    static View row(final RecyclerView list, final int position) throws Exception {
        // A holder exists only once the row is laid out; position -1, or one past the item count,
        // never gets one.
        TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of the last toast, plain or with the positive/negative icon. */
    static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        View view = toast.getView();
        // A toast with a custom view carries its text in R.id.message; without that view the plain
        // toast text is used.
        TextView message = view == null ? null : (TextView) view.findViewById(R.id.message);
        return message != null ? message.getText().toString() : ShadowToast.getTextOfLatestToast();
    }
}
