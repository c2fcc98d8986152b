package com.android.launcher3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.RunningAppsTrackerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tmanager.ThemeManager;

@RunWith(RobolectricTestRunner.class)
public class LauncherApplicationTest {

    @Test
    public void startReadsTheThemeAndStartsTheTrackerForItsApps() {
        LauncherApplication app = (LauncherApplication) RuntimeEnvironment.getApplication();

        ThemeManager themeManager = ThemeManager.getInstance(app);
        assertArrayEquals(new String[]{"com.android.chrome", "com.google.android.youtube"},
                themeManager.getThemeStringArray("tracking_apps"));
        assertEquals(1, themeManager.getThemeInt("default_theme_position"));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(RunningAppsTrackerService.class.getName(), started.getComponent().getClassName());
    }
}
