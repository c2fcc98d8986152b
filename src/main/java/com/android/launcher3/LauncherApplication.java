/*
 * Application subclass that sets up process-wide state at start. It registers a screen on/off
 * receiver, starts Crashlytics outside test mode, initialises LauncherAppState, gets the keyguard
 * manager and a keyguard lock, and creates a ThemeManager. It then starts
 * RunningAppsTrackerService when the theme lists tracking apps. Other components reach this state
 * through the getters, and lock-screen events sent to notificationFromLockReceiver go to the one
 * registered listener.
 */
package com.android.launcher3;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.multidex.MultiDex;
import android.util.CommonLauncher;
import android.util.Logger;
import android.util.RunningAppsTrackerService;
import android.util.tracking.LauncherTimeTrackerReceiver;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import io.fabric.sdk.android.Fabric;

import tmanager.ThemeManager;

/**
 * Extension of Application class that provides a context.
 */
public class LauncherApplication extends Application implements ComponentCallbacks2 {

    private static final String TAG = LauncherApplication.class.getSimpleName();
    /**
     * Created in onCreate and null before it; shared with other components through the getters.
     */
    private KeyguardManager.KeyguardLock keyguardLock;
    private LockScreenListener mListener;
    private KeyguardManager keyguardManager;

    private ThemeManager tManager;
    public static boolean isRunning = false;

    @Override
    public void onCreate() {
        super.onCreate();

        // Screen-on and screen-off broadcasts reach only receivers registered at runtime, so this
        // receiver is registered in code rather than in the manifest.
        final IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        BroadcastReceiver mReceiver = new LauncherTimeTrackerReceiver();
        registerReceiver(mReceiver, filter);

        // Test mode turns off both Crashlytics and the tracker service started below.
        boolean isTestMode = CommonLauncher.isTestMode(LauncherApplication.this);
        Logger.e("onCreate", isTestMode + "");
        if (!isTestMode) {

            Fabric.with(this, new Crashlytics());
        }
        Logger.i(TAG, "Application instance created");

        // The context is stored first; the getInstance result is discarded, so the call is made
        // only for its effect at start.
        LauncherAppState.setApplicationContext(this);
        LauncherAppState.getInstance();

        keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // The tag string only labels the lock; this single lock is the one getKeyguardLock
        // returns.
        keyguardLock = keyguardManager.newKeyguardLock("IN");
        tManager = new ThemeManager(this);
        Logger.e("TAG", "onCreate " + toString());

        // An empty "tracking_apps" theme array leaves the tracker service unstarted.
        if (!isTestMode && ThemeManager.getInstance(this).getThemeStringArray("tracking_apps").length > 0) {
            startService(new Intent(this, RunningAppsTrackerService.class));
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Android calls onTerminate only in emulated process environments, so this cleanup does
        // not run on real devices.
        stopService(new Intent(this, RunningAppsTrackerService.class));
        LauncherAppState.getInstance().onTerminate();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext so that secondary dex files are loaded before any other
        // app code runs.
        MultiDex.install(this);
    }

    /**
     * With no listener set, the event is dropped; setLockScreenListener replaces any earlier
     * listener, since only one is kept.
     */
    public void notificationFromLockReceiver() {
        if (mListener != null) {
            mListener.lockScreenReceived();
        }
    }

    public void setLockScreenListener(LockScreenListener listener) {
        mListener = listener;
    }

    public interface LockScreenListener {
        void lockScreenReceived();
    }

    /**
     * Logs memory usage and forces garbage collection when memory runs low.
     *
     * @param level The context of the trim, giving a hint of the amount of trimming the application may like to perform.
     */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only the running-app levels (moderate, low, critical) pass this test; UI_HIDDEN and the
        // background levels are higher and skip logging.
        if (level <= ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) {
            Runtime runtime = Runtime.getRuntime();
            // 1048576 is the number of bytes in a MiB, and integer division truncates: 52,428,799
            // bytes used are logged as 49.
            long usedMemInMB = (runtime.totalMemory() - runtime.freeMemory()) / 1048576L;
            long maxHeapSizeInMB = runtime.maxMemory() / 1048576L;
            Logger.w(TAG, "-------- MEMORY WARNING -------- : max: " + maxHeapSizeInMB + " used: " + usedMemInMB + " level: " + level);

            // Finalizers run first, so their objects can be freed by the collection that follows.
            // gc is only a request, so the second measurement may show no change.
            System.runFinalization();
            Runtime.getRuntime().gc();
            System.gc();
            runtime = Runtime.getRuntime();
            usedMemInMB = (runtime.totalMemory() - runtime.freeMemory()) / 1048576L;
            maxHeapSizeInMB = runtime.maxMemory() / 1048576L;
            Logger.w(TAG, "onTrimMemory after : max: " + maxHeapSizeInMB + " used: " + usedMemInMB + " level: " + level);
        }
    }

    public ThemeManager getThemeManager() {
        return tManager;
    }

    public KeyguardManager.KeyguardLock getKeyguardLock() {
        return keyguardLock;
    }

    public KeyguardManager getKeyguardManager() {
        return keyguardManager;
    }


    /**
     * Builds a new Tracker on every call from the theme's tracking id and flags, so callers that
     * want one shared tracker must keep it themselves. The method is synchronized, so concurrent
     * calls run one at a time.
     */
    synchronized public Tracker getTracker() {

        GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);

        ThemeManager themeManager = ThemeManager.getInstance(getApplicationContext());
        Tracker t = analytics.newTracker(themeManager.getThemeString("ga_trackingId"));
        t.enableAutoActivityTracking(themeManager.getThemeBool("ga_autoActivityTracking"));
        t.enableExceptionReporting(themeManager.getThemeBool("ga_reportUncaughtExceptions"));
        t.enableAdvertisingIdCollection(true);
        return t;

    }
}
