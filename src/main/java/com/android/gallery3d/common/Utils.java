package com.android.gallery3d.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.launcher3.LauncherAppState;

import java.util.UUID;

public class Utils {

    private static final String MUID = "muid";

    /**
     * This device's marketing user id: made once, then kept in the shared preferences.
     */
    public static synchronized String getMuid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(LauncherAppState.getSharedPreferencesKey(),
                Context.MODE_PRIVATE);
        String muid = prefs.getString(MUID, null);
        if (muid == null) {
            muid = UUID.randomUUID().toString();
            prefs.edit().putString(MUID, muid).commit();
        }
        return muid;
    }
}
