/*
 * Unbound service that keeps the LockScreenReceiver registered and the signal-strength listener
 * attached for as long as this launcher stays the default (or no default is set). onCreate
 * registers both and starts a self-check that repeats every ten minutes and stops the service once
 * another launcher is default. onDestroy unregisters the receiver, detaches the listener and drops
 * the pending check, which reverses what onCreate set up.
 */
package lockscreen;

import android.app.Service;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.CommonLauncher;
import android.util.Logger;

import org.cocos2dx.lib.Cocos2dxActivity;

import tmanager.ThemeManager;

public class LockScreenService extends Service {
    private static final String TAG = LockScreenService.class.getSimpleName();
    /**
     * Kept so that onDestroy can unregister the same instance; this instance's params field is
     * reused for every lock-screen attach.
     */
    BroadcastReceiver mReceiver;
    private PhoneStateListener psListener;
    private TelephonyManager telephonyManager;
    private final Handler mHandler = new Handler();
    /**
     * 10 * 60 * 1000 = 600000 ms, the interval between launcher checks.
     */
    private final long TIMER = 10 * 60 * 1000;

    public LockScreenService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service start-only; it cannot be bound.
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SHUTDOWN);
        // BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current battery state as
        // soon as it is registered.
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction("android.provider.Telephony.SMS_RECEIVED");
        filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        mReceiver = new LockScreenReceiver();
        registerReceiver(mReceiver, filter);

        // psListener is always null in onCreate, so the listener is always created here.
        if (psListener == null) {
            Logger.i(TAG, "------------------- new singal listener --------------");
            psListener = new PhoneStateListener() {
                @Override
                public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                    super.onSignalStrengthsChanged(signalStrength);
                    // Scales the GSM ASU range 0..31 to 0..6. For example, 15 gives 15/31*6 ≈ 2.9,
                    // which rounds to 3. The value 99 (unknown, as on LTE or CDMA) counts as 0.
                    int asu = signalStrength.getGsmSignalStrength();
                    float ss = (asu == 99 ? 0 : asu) / 31f * 6f;
                    Logger.i(TAG, "signal strenght: " + ss);
                    // Readings that arrive while the lock is off are dropped, so the lock shows
                    // the old level until the signal changes again.
                    if (Cocos2dxActivity.lockIsOn)
                        LockerJavaClass.updateLockerNetworkLevel(Math.round(ss));
                }
            };
            telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            telephonyManager.listen(psListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        }

        reCheckIfIamAlive();

    }

    /**
     * Stops the service once another launcher is default. Otherwise it re-posts itself every
     * TIMER, until onDestroy.
     */
    private boolean reCheckIfIamAlive() {
        Logger.i(TAG, "reCheckIfIamAlive ----------------");
        // Both callers ignore the returned value.
        boolean continueCheck = true;
        if(!CommonLauncher.isMyLauncherDefaultOrNoDefault(this, false)) {
            continueCheck = false;
            // stopSelf leads to onDestroy, which removes the receiver and the listener.
            stopSelf();
        } else {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    reCheckIfIamAlive();
                }
            }, TIMER);
        }
        return continueCheck;
    }

    @Override
    public void onDestroy() {
        Logger.i(TAG, "lock screen service destroy -----------  " + getApplicationContext().getPackageName());
        unregisterReceiver(mReceiver);
        // LISTEN_NONE detaches the signal listener registered in onCreate.
        telephonyManager.listen(psListener, PhoneStateListener.LISTEN_NONE);
        // Removing every callback drops the queued recheck, so it cannot run on a destroyed
        // service.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void checkLauncherWallpaper() {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
        WallpaperInfo info =  wallpaperManager.getWallpaperInfo();
        ThemeManager themeManager = ThemeManager.getInstance(this);
        String packageName = themeManager.getCurrentThemeContext().getPackageName();
        String className = themeManager.getThemeString("wallpaper_class_name");
        if (className == null)
            className = "CutTheRope.Class";
        if (info == null ||
                (info != null && !info.getPackageName().equals(packageName))) {
            Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                    new ComponentName(packageName, className));
            try {
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
