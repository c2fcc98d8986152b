package android.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.android.gallery3d.common.Utils;
import com.android.launcher3.Launcher;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Registers the device for GCM push messages and reports the registration ID to the tracker over
 * HTTP. The ID and the app version are cached in preferences.
 */
public class GcmUtils {
    private static final String TAG = "GCM";
    private static GoogleCloudMessaging gcm;
    private static String regid;
    public static final String SENDER_ID = "YOUR_SENDER_ID";

    public static final String EXTRA_MESSAGE = "message";
    public static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    private static String REGISTER_DATE = "registerId";
    private static final String MUID_SAVED = "muidSaved";
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    public static void registerGCMinGoogle(Context context) {
        // Check device for Play Services APK. If check succeeds, proceed with
        //  GCM registration.
        Logger.e(TAG, "registerGCMinGoogle");
        Logger.e(TAG, "registerGCMinGoogle");
        // checkPlayServices returns true in every case, so registration always goes ahead.
        if (checkPlayServices(context)) {
            gcm = GoogleCloudMessaging.getInstance(context);
            regid = getRegistrationId(context);
            Logger.e(TAG, "regid" + regid);
            // getRegistrationId returns "" rather than null when a new registration is needed, so
            // isEmpty() is enough here.
            if (regid.isEmpty()) {
                registerInBackground(context);
            }

        } else {
            Logger.i(TAG, "No valid Google Play Services APK found.");
        }
    }

    /**
     * Gets the current registration ID for application on GCM service, if there is one.
     * <p>
     * If result is empty, the app needs to register.
     *
     * @return registration ID, or empty string if there is no existing
     * registration ID.
     */
    private static String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            Logger.i(TAG, "Registration not found.");
            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Logger.i(TAG, "App version changed.");
            return "";
        }

        // Registrations older than a week are renewed
        long registrationDate = prefs.getLong(REGISTER_DATE, 0);
        // A week is 60*60*24*7*1000 = 604,800,000 ms, which still fits in an int. A missing date
        // reads as 0, so that ID always counts as expired.
        if (System.currentTimeMillis() - registrationDate > 60 * 60 * 24 * 7 * 1000) {
            return "";
        }
        return registrationId;
    }

    /**
     * @return Application's {@code SharedPreferences}.
     */
    private static SharedPreferences getGCMPreferences(Context context) {

        // The registration ID is persisted in shared preferences.
        return context.getSharedPreferences(Launcher.class.getSimpleName(),
                Context.MODE_PRIVATE);
    }

    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Registers the application with GCM servers asynchronously.
     * <p>
     * Stores the registration ID and the app versionCode in the application's
     * shared preferences.
     */
    private static void registerInBackground(final Context context) {
        Logger.e(TAG, "registerInBackground");

        // register() blocks on the network, so it runs on its own thread. gcm and regid are static
        // fields shared with that thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }
                    // On IOException nothing is stored, so the next registerGCMinGoogle call tries
                    // again. This thread's own ID is sent and stored, whatever another start
                    // writes to the static field meanwhile.
                    String newRegid = gcm.register(SENDER_ID);
                    regid = newRegid;
                    Logger.e(TAG, "regId: " + newRegid);
                    sendRegistrationIdToBackend(context, newRegid);

                    // Persist the regID - no need to register again.
                    storeRegistrationId(context, newRegid);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }

        }).start();


    }

    /**
     * Registers the device's muid once, then sends the registration ID to the server
     * over HTTP.
     */
    private static void sendRegistrationIdToBackend(final Context context, String regId) {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The muid is sent only until a response arrives. The flag is set only on a non-null
        // result, so a failed request is repeated on each registration.
        if (!sharedPreferences.getBoolean(MUID_SAVED, false)) {
            String url2 = "http://tracker.example/marketing/register?muid="
                    + Utils.getMuid(context) + "&v=" + Uri.encode(Build.VERSION.RELEASE)
                    + "&mb=" + Uri.encode(Build.MANUFACTURER) + "&mm=" + Uri.encode(Build.MODEL)
                    + "&packagename=" + context.getPackageName();
            // Build values can contain spaces and other characters that are not allowed raw in a
            // URL query, so each is encoded above.
            url2 = url2.replace(" ", "+");
            Logger.e("Launcher", "url2:" + url2);
            Network.request(url2, new OnRespondListener() {
                @Override
                public void onRespond(String result) {
                    Logger.e("Launcher", "muid register result:" + result);
                    if (result != null) {
                        sharedPreferences.edit().putBoolean(MUID_SAVED, true).apply();
                    }
                }
            });
        }
        String android_id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // The pushid is sent on every registration, with no success flag, so a renewal every week
        // or after an update resends it.
        String url = "http://tracker.example/theme/gcm?did=" + android_id +
                "&muid=" + Utils.getMuid(context) + "&pushid=" + regId +
                "&packagename=" + context.getPackageName();
        url = url.replace(" ", "+");

        Network.request(url, new OnRespondListener() {
            @Override
            public void onRespond(String result) {
                Logger.e("Launcher", "gcm register result:" + result);

            }
        });
    }

    /**
     * Stores the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     *
     * @param context application's context.
     * @param regId   registration ID
     */
    private static void storeRegistrationId(Context context, String regId) {
        // Saving the version code and the time lets getRegistrationId reject this ID after an app
        // update or after a week.
        final SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = getAppVersion(context);
        Logger.i(TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.putLong(REGISTER_DATE, System.currentTimeMillis());
        editor.apply();
    }

    /**
     * Checks the Google Play Services status and logs when the error is not
     * user-recoverable. Always allows registration to proceed.
     */
    private static boolean checkPlayServices(Context context) {

        Logger.e(TAG, "checkPlayServices");
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        // Only logs an unsupported device; the result code does not stop registration.
        if (!GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
            Logger.i(TAG, "This device is not supported.");
        }
        return true;
    }

    /**
     * Opens the package if it is installed with a launcher activity. Otherwise it opens the URL. A
     * null package name always takes the URL path. NEW_TASK is needed because the caller may not
     * be an Activity.
     */
    public static Intent getClickIntent(Context context, String url, String packagename) {
        Intent notificationIntent;
        if (packagename != null && CommonLauncher.isPackageInstalled(packagename, context)
                && context.getPackageManager().getLaunchIntentForPackage(packagename) != null) {
            PackageManager pm = context.getPackageManager();
            notificationIntent = pm.getLaunchIntentForPackage(packagename);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return notificationIntent;
    }
}
