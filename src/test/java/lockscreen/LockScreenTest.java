package lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.View;

import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherApplication;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

    private LauncherApplication app;
    private SharedPreferences prefs;
    private Thread.UncaughtExceptionHandler previousHandler;

    /**
     * The Launcher installs its crash handler JVM-wide; it must not outlive the test.
     */
    @After
    public void restoreHandler() {
        Thread.setDefaultUncaughtExceptionHandler(previousHandler);
    }

    /**
     * The Launcher creates the engine's lock view and starts the lock screen service, which is
     * created here as Android would; the lock's static state then starts afresh.
     */
    @Before
    public void startHomeAndLockService() {
        // Saved before the Launcher replaces the handler.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        app = (LauncherApplication) RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences(LauncherAppState.getSharedPreferencesKey(), Context.MODE_PRIVATE);
        Robolectric.buildActivity(Launcher.class).setup();
        Intent started;
        // Skips the other services the Launcher starts. If LockScreenService is never started,
        // started becomes null and this throws.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!LockScreenService.class.getName().equals(started.getComponent().getClassName()));
        // Robolectric records service starts without creating the services, so the service is
        // built here.
        Robolectric.buildService(LockScreenService.class).create();
        shadowOf(Looper.getMainLooper()).idle();
        // These static fields outlive a test in the same JVM. -1 means no pending value, which is
        // also what loading-done leaves behind.
        Cocos2dxActivity.lockIsOn = false;
        LockScreenReceiver.screenIsOff = false;
        LockScreenReceiver.isInited = false;
        LockScreenReceiver.pendingLockscreenTheme = -1;
        LockScreenReceiver.pendingLockscreenType = -1;
    }

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        // Receivers run on the main looper; idling makes them finish before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TelephonyManager telephony() {
        return (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
    }

    @Test
    public void unknownSignalStrengthCountsAsNoSignal() {
        // A default SignalStrength carries no measured values; the service must log a strength of
        // 0.0.
        shadowOf(telephony()).setSignalStrength(new SignalStrength());
        shadowOf(Looper.getMainLooper()).idle();

        boolean noSignal = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LockScreenService")) {
            // The message is matched exactly as the service logs it; any matching entry counts.
            noSignal |= item.msg.equals("signal strenght: 0.0");
        }
        assertTrue(noSignal);
    }

    @Test
    public void screenOffLocksOverTheKeyguardUntilATap() {
        prefs.edit().putBoolean("use_lock_screen", true).commit();
        // Restricted input mode reports the keyguard as showing, so the lock has to go over it.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);

        broadcast(Intent.ACTION_SCREEN_OFF);

        assertTrue(Cocos2dxActivity.lockIsOn);
        assertNotNull(Cocos2dxActivity.mGLSurfaceView.getParent());
        // While locked, the system keyguard lock is disabled.
        assertFalse(shadowOf(app.getKeyguardLock()).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // If another app is on top when the screen turns on, it is sent home within the 6 s of
        // posted work.
        setTopPackage("com.other.app");
        // Clears earlier starts so the next started activity can only come from this check.
        shadowOf(app).clearNextStartedActivities();
        broadcast(Intent.ACTION_SCREEN_ON);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Intent home = shadowOf(app).getNextStartedActivity();
        assertNotNull("another app is sent home while locked", home);
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));

        // A tap unlocks and detaches the view. A later screen-off locks again, so the tap does not
        // turn the feature off.
        Cocos2dxActivity.mGLSurfaceView.performClick();
        assertFalse(Cocos2dxActivity.lockIsOn);
        assertNull(Cocos2dxActivity.mGLSurfaceView.getParent());
        broadcast(Intent.ACTION_SCREEN_OFF);
        assertNotNull(Cocos2dxActivity.mGLSurfaceView.getParent());
    }

    @Test
    public void noLockWhenTurnedOffOrACallRings() {
        // With use_lock_screen unset, the lock stays off.
        broadcast(Intent.ACTION_SCREEN_OFF);
        assertFalse(Cocos2dxActivity.lockIsOn);

        prefs.edit().putBoolean("use_lock_screen", true).commit();
        // A ringing call blocks the lock even when it is turned on.
        shadowOf(telephony()).setCallState(TelephonyManager.CALL_STATE_RINGING);
        broadcast(Intent.ACTION_SCREEN_OFF);
        assertFalse(Cocos2dxActivity.lockIsOn);
        assertNull(Cocos2dxActivity.mGLSurfaceView.getParent());
    }

    @Test
    public void ringingHidesTheLock() {
        prefs.edit().putBoolean("use_lock_screen", true).commit();
        broadcast(Intent.ACTION_SCREEN_OFF);
        assertEquals(View.VISIBLE, Cocos2dxActivity.mGLSurfaceView.getVisibility());

        // A call ringing after locking hides the view but leaves it attached.
        shadowOf(telephony()).setCallState(TelephonyManager.CALL_STATE_RINGING);
        broadcast(TelephonyManager.ACTION_PHONE_STATE_CHANGED);

        assertEquals(View.INVISIBLE, Cocos2dxActivity.mGLSurfaceView.getVisibility());
    }

    private boolean lockTypeSent(int type) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("updateThemeLockType")) {
            // Each sent type is logged as "true <type>".
            if (item.msg.equals("true " + type)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void loadingDoneAppliesThePendingValuesElseTheSavedOnes() {
        // Before the engine reports loading done, values are only held as pending.
        LockerJavaClass.updateLockerCurrentThemeType(2);
        LockerJavaClass.updateThemeLockType(1);
        assertEquals(2, LockScreenReceiver.pendingLockscreenTheme);

        // Loading done applies the pending values, clears both to -1 and sends type 1.
        broadcast(LockScreenReceiver.COCOS_LOADING_DONE);
        assertTrue(LockScreenReceiver.isInited);
        assertEquals(-1, LockScreenReceiver.pendingLockscreenTheme);
        assertEquals(-1, LockScreenReceiver.pendingLockscreenType);
        assertTrue(lockTypeSent(1));

        // Clearing the log makes any matching entry come from the second broadcast, which has no
        // pending values and so sends the saved type 0.
        ShadowLog.clear();
        prefs.edit().putInt("lockScreenType", 0).commit();
        broadcast(LockScreenReceiver.COCOS_LOADING_DONE);
        assertTrue(lockTypeSent(0));
    }

    @Test
    public void bootAndShutdownAreNoted() {
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        // The defaults are the opposite of the expected values, so each assertion shows a value
        // was written.
        assertTrue(prefs.getBoolean("boot_completed", false));

        broadcast(Intent.ACTION_SHUTDOWN);
        assertFalse(prefs.getBoolean("boot_completed", true));
    }

    private void setTopPackage(String topPackage) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(topPackage, topPackage + ".Main");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    private Intent homeAfterCheckWith(String topPackage) {
        setTopPackage(topPackage);
        // Puts the state as if locked with the screen off, which is when the check acts.
        Cocos2dxActivity.lockIsOn = true;
        LockScreenReceiver.screenIsOff = true;
        shadowOf(app).clearNextStartedActivities();

        new LockManager(app).startTopActivityCheck();
        // The check runs after a delay; 2 s lets it run once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void lockManagerSendsHomeForAnotherAppOnly() {
        Intent home = homeAfterCheckWith("com.other.app");
        assertNotNull(home);
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));

        // With the phone app on top, no home activity is started.
        assertNull(homeAfterCheckWith("com.android.phone"));
    }
}
