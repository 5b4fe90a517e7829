/*
 * Holds one lazily built Gson for the whole app.
 */
package com.jd.cdyjy.vsp.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The one Gson instance of the app.
 */
public class JGson {
    private static JGson sInstance;
    private final Gson mGson;

    private JGson() {
        // An empty builder gives Gson's defaults; for example, null fields are left out when
        // writing.
        mGson = new GsonBuilder().create();
    }

    /**
     * synchronized makes the first call build the instance exactly once, even across threads.
     */
    public static synchronized JGson instance() {
        if (sInstance == null) {
            sInstance = new JGson();
        }
        return sInstance;
    }

    public Gson gson() {
        return mGson;
    }
}
