/*
 * Shows one fragment in a container in a single transaction. It first detaches every other
 * attached fragment whose id equals the container id, then adds or reattaches the target. The
 * shorter overload tags the fragment with its class name.
 */
package com.jd.cdyjy.vsp.ui.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.jd.cdyjy.vsp.utils.LogUtils;

import java.util.List;

public class FragmentUtils {
    private static final String LOG_TAG = "FragmentUtils";

    public static void switchToFragment(FragmentManager fm, int containerId, Fragment toFrag) {
        String newFragTag = toFrag.getClass().getName();

        switchToFragment(fm, containerId, newFragTag, toFrag);
    }

    public static void switchToFragment(FragmentManager fm, int containerId, String fragTag, Fragment toFrag) {
        // detach 当前fragment
        List<Fragment> i_fragments = fm.getFragments();
        FragmentTransaction ft = fm.beginTransaction();
        if (i_fragments != null) {
            LogUtils.i("FragmentUtils", "Try to detach fragments");
            for (Fragment fragmentItem : i_fragments) {
                // A fragment added to a container takes the container's id, so this test matches
                // the fragments currently placed there.
                if (fragmentItem != null && containerId == fragmentItem.getId()) {
                    if (toFrag != fragmentItem && !fragmentItem.isDetached()) {
                        Log.i(LOG_TAG, "Detach fragment " + fragmentItem.getClass().getSimpleName());
                        ft.detach(fragmentItem);
                    }
                }
            }
        }

        // attach 新fragment
        if (!toFrag.isAdded() && !toFrag.isDetached()) {
            Log.i(LOG_TAG, "Add fragment " + toFrag.getClass().getSimpleName());
            ft.add(containerId, toFrag, fragTag);
        } else {
            Log.i(LOG_TAG, "Attach fragment " + toFrag.getClass().getSimpleName());
            ft.attach(toFrag);
        }
        // Allowing state loss lets the switch commit even after the activity has saved its state,
        // but such a change can be lost when that state is restored. The commit runs
        // asynchronously.
        ft.commitAllowingStateLoss();
        LogUtils.i("FragmentUtils", "Switch to fragment: " + toFrag.getClass().getSimpleName());
    }
}
