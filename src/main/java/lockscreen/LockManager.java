/*
 * Keeps the lock screen in front while it is on. It polls the package of the top task every 1.5
 * seconds and sends a home intent when that package is neither this app nor on the allowed list.
 * startTopActivityCheck arms the poll, and topCheckRun re-arms it for as long as the screen is on.
 * Both read the shared static flags Cocos2dxActivity.lockIsOn and LockScreenReceiver.screenIsOff.
 * The Handler binds to the looper of the constructing thread, so the class must be built on a
 * thread that has one.
 */
package lockscreen;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.CommonLauncher;
import android.util.Logger;

import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;

public class LockManager {
    /**
     * Entries are matched by substring, not by exact package name, so for example
     * "com.android.deskclock" passes through "clock".
     */
    private final String[] ALLOWED_PACKAGES = {"com.android.incallui", "com.android.contacts",
            "com.android.phone","clock", "alarm", "time", "com.google.android"};
    private static final String TAG = LockManager.class.getSimpleName();
    private Context mContext;
    private Handler handler;

    public LockManager(Context c) {
        mContext = c;
        // The handler is always null on a fresh instance, so this check always creates one.
        if (handler == null) {
            handler = new Handler();
        }
    }

    private Runnable topCheckRun = new Runnable() {
        @Override
        public void run() {
            if (Cocos2dxActivity.lockIsOn && !isMyActivityOnTop()) {
                simulateHomeClick();
            }
            // Once the screen is off the loop stops re-arming itself, and only another call to
            // startTopActivityCheck resumes it.
            if (!LockScreenReceiver.screenIsOff)
                startTopActivityCheck();
        }
    };

    public void startTopActivityCheck() {
        // Checks nothing unless the lock is active. Once lockIsOn becomes false, the next run
        // sends no one home and stops the loop.
        if (Cocos2dxActivity.lockIsOn) {
            // Removing any pending run before posting keeps at most one check queued, even when
            // this method is called repeatedly.
            handler.removeCallbacks(topCheckRun);
            // if no other launcher or our launcher is default then start checking
            if (CommonLauncher.isMyLauncherDefaultOrNoDefault(mContext, true)) {
                handler.postDelayed(topCheckRun, 1500);
            }
        }
    }


    private Intent buildHomeIntent() {
        Intent homeIntent = new Intent();
        homeIntent.setAction(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        homeIntent.addCategory(Intent.CATEGORY_DEFAULT);
        return homeIntent;
    }

    private void simulateHomeClick() {
        Intent homeIntent = buildHomeIntent();
        // NEW_TASK is needed because mContext may not be an Activity.
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mContext.startActivity(homeIntent);
    }


    private String getPackageOnTop() {
        // Asks for a single task, the most recent one, whose top activity decides the result.
        List<ActivityManager.RunningTaskInfo> tasks = ((ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
        String topPackage = null;
        if ((tasks != null) && (tasks.size() > 0))
            topPackage = tasks.get(0).topActivity.getPackageName();
        return topPackage;
    }

    private boolean isMyActivityOnTop() {
        String packageOnTop = getPackageOnTop();
        boolean result = true;
        // A null package (no task returned) and this app's own package both count as "on top", so
        // no home intent is sent.
        if (packageOnTop != null && !packageOnTop.equals(mContext.getPackageName())) {
            for(String allowedPackage: ALLOWED_PACKAGES) {
                if (packageOnTop.contains(allowedPackage))
                    return result;
            }
            // Reached only when no allowed entry matched, so only then is the home intent sent by
            // the caller.
            Logger.i(TAG, "isMyActivityOnTop: false, top package name : " + packageOnTop);
            result = false;
        }

        return result;
    }
}
