package com.android.launcher3;

import android.content.Context;

/**
 * State shared by the whole launcher, built from the application context.
 */
public class LauncherAppState {

    private static final String SHARED_PREFERENCES_KEY = "com.android.launcher3.prefs";
    private static Context sContext;
    private static LauncherAppState INSTANCE;

    private final DynamicGrid mDynamicGrid;

    public static void setApplicationContext(Context context) {
        sContext = context.getApplicationContext();
    }

    /**
     * setApplicationContext must have been called first.
     */
    public static LauncherAppState getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new LauncherAppState(sContext);
        }
        return INSTANCE;
    }

    private LauncherAppState(Context context) {
        mDynamicGrid = new DynamicGrid(context);
    }

    /**
     * The one preferences file that all the launcher's code shares.
     */
    public static String getSharedPreferencesKey() {
        return SHARED_PREFERENCES_KEY;
    }

    public DynamicGrid getDynamicGrid() {
        return mDynamicGrid;
    }

    /**
     * The next getInstance builds the state again.
     */
    public void onTerminate() {
        INSTANCE = null;
    }
}
