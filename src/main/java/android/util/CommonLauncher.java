package android.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.CallLog;

import com.android.launcher3.FakeHomeActivity;
import com.android.launcher3.LauncherApplication;

/**
 * Launcher-wide helpers: which home screen is the default, markets, counters and screen sizes.
 */
public class CommonLauncher {

    private static final String TAG = "CommonLauncher";
    /**
     * The package of the system's chooser: HOME resolves to it while no default is set.
     */
    private static final String CHOOSER_PACKAGE = "android";

    /**
     * True when running under a test harness or the monkey.
     */
    public static boolean isTestMode(Context context) {
        return ActivityManager.isRunningInTestHarness() || ActivityManager.isUserAMonkey();
    }

    private static String getDefaultHomePackage(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (info == null || info.activityInfo == null) {
            return null;
        }
        return info.activityInfo.packageName;
    }

    private static boolean isNoDefault(String homePackage) {
        return homePackage == null || CHOOSER_PACKAGE.equals(homePackage);
    }

    /**
     * True when HOME resolves to this package, or to the chooser because no default is set.
     */
    public static boolean isMyLauncherDefaultOrNoDefault(Context context, boolean log) {
        String homePackage = getDefaultHomePackage(context);
        boolean result = isNoDefault(homePackage) || context.getPackageName().equals(homePackage);
        if (log) {
            Logger.i(TAG, "isMyLauncherDefaultOrNoDefault: " + result + " home: " + homePackage);
        }
        return result;
    }

    /**
     * True when this app's Launcher runs while no default is set, i.e. it was chosen just once.
     */
    public static boolean isMyLauncherDefaultJustOnce(Context context, boolean log) {
        boolean result = LauncherApplication.isRunning && isNoDefault(getDefaultHomePackage(context));
        if (log) {
            Logger.i(TAG, "isMyLauncherDefaultJustOnce: " + result);
        }
        return result;
    }

    /**
     * Enabling a second home activity for a moment makes the system forget the default and show
     * its chooser on the HOME start.
     */
    public static void resetDefaultLauncher(Context context) {
        PackageManager pm = context.getPackageManager();
        ComponentName fakeHome = new ComponentName(context, FakeHomeActivity.class);
        pm.setComponentEnabledSetting(fakeHome, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(home);
        pm.setComponentEnabledSetting(fakeHome, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static boolean isPackageInstalled(String packageName, Context context) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the store app on the package's page, or the store's web page when the app is missing.
     */
    public static void openMarket(Context context, String packageName) {
        String url;
        if (isPackageInstalled("com.android.vending", context)) {
            url = "market://details?id=" + packageName;
        } else {
            url = "https://play.google.com/store/apps/details?id=" + packageName;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Unread messages in the SMS inbox; 0 when they can't be read.
     */
    public static int checkSmsCount(Context context) {
        return count(context, Uri.parse("content://sms/inbox"), "read = ?", new String[]{"0"});
    }

    /**
     * Missed calls not yet seen; 0 when they can't be read.
     */
    public static int checkMissedCallCount(Context context) {
        return count(context, CallLog.Calls.CONTENT_URI,
                CallLog.Calls.TYPE + " = ? AND " + CallLog.Calls.NEW + " = ?",
                new String[]{String.valueOf(CallLog.Calls.MISSED_TYPE), "1"});
    }

    private static int count(Context context, Uri uri, String selection, String[] args) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null, selection, args, null);
            return cursor == null ? 0 : cursor.getCount();
        } catch (Exception e) {
            Logger.w(TAG, "count " + uri + " failed: " + e);
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Scales the image to the given width, keeping its aspect ratio.
     */
    public static BitmapDrawable scaleImageOnWidth(Context context, BitmapDrawable drawable, int width) {
        Bitmap bitmap = drawable.getBitmap();
        int height = Math.max(1, Math.round((float) bitmap.getHeight() * width / bitmap.getWidth()));
        return new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(bitmap, width, height, true));
    }

    /**
     * The given percentage of the screen's height, in dp.
     */
    public static int convertHeightPercentageToDp(Context context, float percentage) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.round(metrics.heightPixels / metrics.density * percentage / 100f);
    }

    /**
     * The given percentage of the screen's width, in pixels.
     */
    public static int convertWidthPercentageToPx(Context context, float percentage) {
        return Math.round(context.getResources().getDisplayMetrics().widthPixels * percentage / 100f);
    }
}
