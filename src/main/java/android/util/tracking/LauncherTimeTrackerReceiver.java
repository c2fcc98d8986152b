package android.util.tracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.format.DateUtils;
import android.util.CommonLauncher;
import android.util.Logger;

public class LauncherTimeTrackerReceiver extends BroadcastReceiver{

    private static final String TAG = "launcherTime";

    /**
     * Holds the screen-on timestamp, then the session length. It lasts between broadcasts only
     * while the same receiver instance gets both.
     */
    private long runningAppTime;

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.i(TAG, "onReceive " + intent.getAction());
        if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            runningAppTime = System.currentTimeMillis();
        } else if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)){
            sendLauncherLog(context);
        }
    }


    private void sendLauncherLog(Context context) {
        if (context == null) {
            runningAppTime = 0;
            return;
        }

        // If no SCREEN_ON came first, this is 0 and the difference is the whole clock time. The 24
        // h bound below then discards it.
        runningAppTime = System.currentTimeMillis() - runningAppTime;
        // Only sessions longer than 5 s and shorter than 24 h are reported.
        if (runningAppTime > 5000 && runningAppTime < DateUtils.DAY_IN_MILLIS) {
            String versionName;
            try {
                versionName = context.getPackageManager().getPackageInfo(
                        context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                versionName = "1.0";
            }
            if(CommonLauncher.isMyLauncherDefaultJustOnce(context, false)
                    || CommonLauncher.isMyLauncherDefaultOrNoDefault(context, false)) {
                // The session length is sent in seconds, for example 125,000 ms becomes 125.
                TrackingHelper.eventLogLauncherTime(context, "Launcher (" + context.getPackageName() + ") " + versionName, runningAppTime / 1000);
                Logger.i(TAG, "Launcher end session " + runningAppTime);
            } else {
                Logger.i(TAG, "Dont log session");
            }
        }
        // Reset in every case, so a later SCREEN_OFF without a new SCREEN_ON gives a discarded
        // value.
        runningAppTime = 0;
    }

}
