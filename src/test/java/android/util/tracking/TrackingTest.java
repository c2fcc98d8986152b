package android.util.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.util.RunningAppsTrackerService;

import com.android.launcher3.LauncherAppState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences(LauncherAppState.getSharedPreferencesKey(), Context.MODE_PRIVATE);
        ShadowLog.clear();
    }

    private static List<String> hits(String event) {
        List<String> hits = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            if (item.msg.contains("action=" + event)) {
                hits.add(item.msg);
            }
        }
        return hits;
    }

    private void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private void installed(String packageName) {
        new PackageInstalledReceiver().onReceive(app,
                new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
    }

    @Test
    public void promotedInstallIsLoggedByTheClickedPromoAndTheClickReset() {
        prefs.edit()
                .putString("promoIcon", "[{\"id\":\"icon-7\",\"icon\":\"i.png\",\"url\":\"u\",\"packagename\":\"com.talbevio.spacetheme\"}]")
                .putString("promoBanners", "[{\"id\":\"banner-3\",\"icon\":\"b.png\",\"url\":\"u\",\"packagename\":\"com.talbevio.spacetheme\"}]")
                .putInt("promoClicked", 2).commit();

        installed("com.talbevio.spacetheme");
        assertTrue(hits("Install").toString().contains("category=MarketingBanner, label=banner-3"));
        assertEquals(-1, prefs.getInt("promoClicked", 0));

        ShadowLog.clear();
        prefs.edit().putInt("promoClicked", 1).commit();
        installed("com.talbevio.spacetheme");
        assertTrue(hits("Install").toString().contains("category=MarketingIcon, label=icon-7"));

        ShadowLog.clear();
        installed("com.unrelated.app");
        assertTrue(hits("Install").isEmpty());
    }

    @Test
    public void launcherTimeIsLoggedOnlyForSessionsWithinBounds() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle(10);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(0);
        List<String> logged = hits("TrackedLauncherTime");
        assertEquals(1, logged.size());
        assertTrue(logged.get(0).contains("value=10"));

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle(3);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(0);
        assertEquals(1, hits("TrackedLauncherTime").size());
    }

    private void inFront(String packageName) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(packageName, packageName + ".Main");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    @Test
    public void trackedAppsTimeInFrontIsLoggedWhenItLeaves() {
        inFront("com.android.chrome");
        Robolectric.buildService(RunningAppsTrackerService.class).create();
        idle(1);
        idle(20);
        inFront("com.other.game");
        idle(3);
        List<String> logged = hits("TrackedApplicationAndTime");
        assertEquals(1, logged.size());
        assertTrue(logged.get(0).contains("label=com.android.chrome"));
        assertTrue(logged.get(0), logged.get(0).matches(".*value=2[0-3]\\b.*"));

        inFront("com.android.settings");
        idle(3);
        assertFalse("an app that the theme doesn't list is not logged",
                hits("TrackedApplicationAndTime").toString().contains("com.other.game"));
    }
}
