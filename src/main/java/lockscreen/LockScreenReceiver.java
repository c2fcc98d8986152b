/*
 * Listens for system broadcasts, forwards device state to the native lock screen through
 * LockerJavaClass, and shows the lock by attaching the shared Cocos2dx GL view as a full-screen
 * system window. Screen off, the "add_lock_screen_action" action and a call returning to idle
 * while the lock is on all lead to startLockScreen. startLockScreen checks the launcher, the user
 * preference, the call state and the SIM state before calling addLockScreenLayer. The static
 * fields are shared with LockManager and LockerJavaClass: theme and lock-type values that arrive
 * before the native side has loaded wait in the pending fields, and COCOS_LOADING_DONE applies
 * them. onReceive refreshes the context and service fields on every broadcast, so the helpers only
 * work after it has run.
 */
package lockscreen;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.util.CommonLauncher;
import android.util.Logger;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherApplication;

import org.cocos2dx.lib.Cocos2dxActivity;

import tmanager.ThemeManager;

public class LockScreenReceiver extends BroadcastReceiver {
    /**
     * Set by the screen on and off broadcasts; LockManager reads it to stop polling while the
     * screen is off.
     */
    public static boolean screenIsOff = false;
    public static final String COCOS_LOADING_DONE = "cocos_loading_done";
    /**
     * Becomes true on COCOS_LOADING_DONE and is never reset here; until then LockerJavaClass parks
     * theme values in the pending fields.
     */
    public static boolean isInited = false;
    /**
     * -1 means nothing is pending.
     */
    public static int pendingLockscreenTheme = -1, pendingLockscreenType = -1;
    private Context context;
    private WindowManager windowManager;
    private LauncherApplication mApplication;
    /**
     * Uses a system-level window type so the view can cover other apps. Width, height, gravity and
     * orientation are filled in by addLockScreenLayer, and the same object is reused across
     * attaches on this instance.
     */
    private LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT, LayoutParams.TYPE_SYSTEM_ERROR,
           LayoutParams.FLAG_LAYOUT_IN_SCREEN | LayoutParams.FLAG_FULLSCREEN
            , PixelFormat.TRANSLUCENT);
    private KeyguardManager km;
    private TelephonyManager telephonyManager;
    private int uiOptions;
    private SharedPreferences mSharedPrefs;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.i("onReceive", "------------ LockScreenReceiver -- " + action);
        // These fields are refreshed before the switch because the helper methods and the delayed
        // runnables read them rather than the arguments.
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mApplication = ( LauncherApplication)context.getApplicationContext();
        km =  mApplication.getKeyguardManager();
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        mSharedPrefs = context.getSharedPreferences(LauncherAppState.getSharedPreferencesKey(), Context.MODE_PRIVATE);

        switch(action) {
            case Intent.ACTION_SCREEN_ON:
                screenIsOff = false;
                break;
            case Intent.ACTION_SCREEN_OFF:
                screenIsOff = true;
                // Screen off both records the state and shows the lock, so the lock is already in
                // place when the screen turns back on.
                startLockScreen();
                break;
            case Intent.ACTION_BATTERY_CHANGED:
                if (Cocos2dxActivity.lockIsOn) {
                    // get battery level from system
                    int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                    // update lock screen
                    LockerJavaClass.updateLockerBatteryLevel(level);
                }
                break;
            case Intent.ACTION_BOOT_COMPLETED:
                if (mSharedPrefs != null) {
                    SharedPreferences.Editor editor = mSharedPrefs.edit();
                    // "boot_completed" is set true on boot and false on shutdown; nothing in this
                    // class reads it.
                    editor.putBoolean("boot_completed", true);
                    editor.apply();
                }
                break;
            case Intent.ACTION_SHUTDOWN:
                if (mSharedPrefs != null) {
                    SharedPreferences.Editor editor = mSharedPrefs.edit();
                    editor.putBoolean("boot_completed", false);
                    editor.apply();
                }
                break;
            case "add_lock_screen_action":
                startLockScreen();
                break;
            case TelephonyManager.ACTION_PHONE_STATE_CHANGED:
                // A ringing call hides the GL view so the incoming-call screen is not covered.
                if (telephonyManager.getCallState()==TelephonyManager.CALL_STATE_RINGING) {
                    if (Cocos2dxActivity.mGLSurfaceView != null) {
                        Cocos2dxActivity.mGLSurfaceView.setVisibility(View.INVISIBLE);
                    }
                } else if (telephonyManager.getCallState()==TelephonyManager.CALL_STATE_OFFHOOK) {

                } else if (telephonyManager.getCallState()==TelephonyManager.CALL_STATE_IDLE) {
                    // let favorite icons handler know to update its view
                    Intent updateIntent = new Intent();
                    updateIntent.setAction("update_fav_icons");
                    // Sent on every return to idle, whether or not the lock is on.
                    context.sendBroadcast(updateIntent);

                    // Shows the lock again after a call only if it was on before.
                    if (Cocos2dxActivity.lockIsOn) {
                        startLockScreen();
                    }
                }
                break;
            case Intent.ACTION_TIME_CHANGED:
                reCheckTimeFormat();
                break;
            case WifiManager.RSSI_CHANGED_ACTION:
            case WifiManager.WIFI_STATE_CHANGED_ACTION:
                reCheckWifiLevel();
                break;
            case "android.provider.Telephony.SMS_RECEIVED":
                // let favorite icons handler know to update its view
                Intent updateIntent = new Intent();
                updateIntent.setAction("update_fav_icons");
                context.sendBroadcast(updateIntent);

                if (Cocos2dxActivity.lockIsOn) {
                        // Unread messages are counted 2000 ms after the broadcast rather than at
                        // once.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                reCheckSmsCount();
                            }
                        }, 2000);
                }
                break;
            case COCOS_LOADING_DONE:
                // isInited is set first so that the updateLockerCurrentThemeType and
                // updateThemeLockType calls below reach native code instead of parking the values
                // again.
                isInited = true;

                SharedPreferences sharedPreferences = context.getSharedPreferences(LauncherAppState.getSharedPreferencesKey(), Context.MODE_PRIVATE);
                ThemeManager themeManager = ThemeManager.getInstance(context);
                // A pending theme takes priority over the saved one and is cleared after use.
                if (pendingLockscreenTheme != -1) {
                    LockerJavaClass.updateLockerCurrentThemeType(pendingLockscreenTheme);
                    pendingLockscreenTheme = -1;
                } else {
                    // set current theme
                    int defaultThemePosition = themeManager.getThemeInt("default_theme_position");
                    // The saved "ageThemePosition" wins; the theme's "default_theme_position" is
                    // used only when nothing is saved.
                    int appliedPostion = sharedPreferences.getInt("ageThemePosition", defaultThemePosition);
                    LockerJavaClass.updateLockerCurrentThemeType(appliedPostion);
                }

                if (pendingLockscreenType != -1) {
                    LockerJavaClass.updateThemeLockType(pendingLockscreenType);
                    pendingLockscreenType = -1;
                } else {
                    // set default locker theme
                    int defaultLockScreenPosition = themeManager.getThemeInt("default_lockscreen_pattern");
                    int appliedPostion = sharedPreferences.getInt("lockScreenType", defaultLockScreenPosition);
                    // -1, whether saved or taken from the theme default, means no lock type, so
                    // nothing is sent.
                    if (appliedPostion != -1) {
                        LockerJavaClass.updateThemeLockType(appliedPostion);
                    }
                }

                // Status indicators are filled in 2000 ms later, while the time format is applied
                // at once.
                updateStatusBar();
                reCheckTimeFormat();
                break;
        }
    }

    private void reCheckTimeFormat() {
        LockerJavaClass.updateLockerTimeFormat(DateFormat.is24HourFormat(context));
    }

    private void reCheckSmsCount() {
        int unreadMessagesCount = CommonLauncher.checkSmsCount(context);
        LockerJavaClass.updateLockerStatusSms(unreadMessagesCount);

    }

    private void reCheckWifiLevel() {
        if (Cocos2dxActivity.lockIsOn) {
            int numberOfLevels = 5;
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // With 5 levels the result falls in 0..4.
            int wifiLevel = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), numberOfLevels);
            LockerJavaClass.updateLockerStatusWifi(wifiLevel);
        }
    }

    private void startLockScreen() {
        if (CommonLauncher.isMyLauncherDefaultOrNoDefault(context, false)) {
            if (mSharedPrefs.getBoolean("use_lock_screen", false)) {
                int state= telephonyManager.getSimState();
                // The lock is shown only when no call is active and the SIM is not waiting for a
                // PIN or PUK, so those system screens stay reachable.
                if (telephonyManager.getCallState()==TelephonyManager.CALL_STATE_IDLE && (state!=TelephonyManager.SIM_STATE_PUK_REQUIRED &&
                        state!=TelephonyManager.SIM_STATE_PIN_REQUIRED)) {
                    addLockScreenLayer();
                    // While the system keyguard is showing, the application is notified after the
                    // layer has been added.
                    if (km.inKeyguardRestrictedInputMode()) {
                        mApplication.notificationFromLockReceiver();
                    }

                }
            } else
                Logger.i("startLockScreen", "Lock is disabled by user or launcher is not default app!");
        } else {
            Logger.i("startLockScreen", "Lock is disabled by user or launcher is not default app!");
        }
    }

    private void updateStatusBar() {
        // The runnable reads the context field when it runs, which may by then belong to a later
        // broadcast.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (context != null) {
                    reCheckMissedCalls();
                    reCheckWifiLevel();
                    reCheckSmsCount();
                }
            }
        }, 2000);
    }

    private void reCheckMissedCalls() {
        if(context !=null) {
            int count = CommonLauncher.checkMissedCallCount(context);
            LockerJavaClass.updateLockerMissedCalls(count);
        }
    }

    @SuppressWarnings("static-access")
    private void addLockScreenLayer() {
        Logger.i("addLockScreenLayer", "--------------add layer-----------");
        if (Cocos2dxActivity.mGLSurfaceView != null) {
            // if has softkeys hide them
            if (!ViewConfiguration.get(context).hasPermanentMenuKey() && Build.VERSION.SDK_INT != Build.VERSION_CODES.JELLY_BEAN_MR1) {
                uiOptions =  View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            } else {
                uiOptions =  View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }

            Cocos2dxActivity.mGLSurfaceView.setSystemUiVisibility(uiOptions);

            // With no parent the view is not attached yet and is added as a new window; otherwise
            // it is already attached and only needs to be shown and resumed.
            if (Cocos2dxActivity.mGLSurfaceView.getParent() == null) {
                LauncherAppState launcherApp = LauncherAppState.getInstance();
                int width = launcherApp.getDynamicGrid().getDeviceScreenWidth();
                int height = launcherApp.getDynamicGrid().getDeviceScreenHeight();

                // The window takes the device screen size from the launcher grid, anchored
                // top-left and fixed to portrait.
                params.height = height;
                params.width = width;
                params.gravity = Gravity.LEFT | Gravity.TOP;
                params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

                final AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                Cocos2dxActivity.mGLSurfaceView.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View view, int keyCode, KeyEvent keyevent) {
                        // Volume keys change the music stream, show the system volume UI and are
                        // consumed; other keys return false and go on to default handling.
                        boolean result = true;
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_VOLUME_UP:
                                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                                        AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                                break;
                            case KeyEvent.KEYCODE_VOLUME_DOWN:
                                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                                        AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                                break;
                            default:
                                result = false;
                                break;
                        }
                        return result;
                    }
                });
                windowManager.addView(Cocos2dxActivity.mGLSurfaceView, params);
                // lockIsOn turns true only after the view has been added.
                Cocos2dxActivity.lockIsOn = true;

            } else {
                if (Cocos2dxActivity.mGLSurfaceView != null) {
                    Cocos2dxActivity.mGLSurfaceView.setVisibility(View.VISIBLE);
                    Cocos2dxActivity.mGLSurfaceView.onResume();
                    Cocos2dxActivity.lockIsOn = true;
                    // Only this re-show path refreshes the status indicators here; the
                    // first-attach path does not.
                    updateStatusBar();
                }
            }
        }

    }

}
