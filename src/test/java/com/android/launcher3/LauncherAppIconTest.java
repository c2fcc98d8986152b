package com.android.launcher3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LauncherAppIconTest {

    @Test
    public void saysTheThemeIsAppliedWhenThisLauncherIsHome() {
        LauncherAppIcon icon = Robolectric.buildActivity(LauncherAppIcon.class).setup().get();

        assertEquals("The theme is already applied", ShadowToast.getTextOfLatestToast());
        assertTrue(icon.isFinishing());
    }

    @Test
    public void opensTheHomeChooserWhenAnotherLauncherIsHome() {
        ComponentName other = new ComponentName("com.other.launcher", "com.other.launcher.Home");
        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_MAIN);
        homeFilter.addCategory(Intent.CATEGORY_HOME);
        homeFilter.addCategory(Intent.CATEGORY_DEFAULT);
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).addActivityIfNotPresent(other);
        shadowOf(pm).addIntentFilterForActivity(other, homeFilter);
        pm.addPreferredActivity(homeFilter, PackageManager.MATCH_DEFAULT_ONLY,
                new ComponentName[]{other}, other);

        LauncherAppIcon icon = Robolectric.buildActivity(LauncherAppIcon.class).setup().get();

        assertFalse(icon.isFinishing());
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(chooser.hasCategory(Intent.CATEGORY_HOME));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(
                new ComponentName(icon, FakeHomeActivity.class)));
    }
}
