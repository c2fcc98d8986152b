package android.util;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.tracking.TrackingHelper;

import java.util.Arrays;
import java.util.List;

import tmanager.ThemeManager;

/**
 * Checks every CHECK_INTERVAL ms which app is in front. When an app that the theme lists in
 * "tracking_apps" leaves the front, its time there is logged in seconds.
 */
public class RunningAppsTrackerService extends Service {

    private static final String TAG = RunningAppsTrackerService.class.getSimpleName();
    private static final long CHECK_INTERVAL = 2000;

    private final Handler handler = new Handler();
    private List<String> trackedApps;
    private String frontPackage;
    private long frontSince;

    private final Runnable checkRun = new Runnable() {
        @Override
        public void run() {
            checkFrontApp();
            handler.postDelayed(this, CHECK_INTERVAL);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        trackedApps = Arrays.asList(ThemeManager.getInstance(this).getThemeStringArray("tracking_apps"));
        handler.post(checkRun);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(checkRun);
        frontLeft(System.currentTimeMillis());
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void checkFrontApp() {
        List<ActivityManager.RunningTaskInfo> tasks =
                ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
        String top = null;
        if (tasks != null && tasks.size() > 0 && tasks.get(0).topActivity != null) {
            top = tasks.get(0).topActivity.getPackageName();
        }
        if (top == null ? frontPackage == null : top.equals(frontPackage)) {
            return;
        }
        long now = System.currentTimeMillis();
        frontLeft(now);
        frontPackage = top;
        frontSince = now;
    }

    private void frontLeft(long now) {
        if (frontPackage != null && trackedApps.contains(frontPackage)) {
            long seconds = (now - frontSince) / 1000;
            Logger.i(TAG, frontPackage + " was in front for " + seconds + " s");
            TrackingHelper.eventLogTrackedAppTime(this, frontPackage, seconds);
        }
    }
}
