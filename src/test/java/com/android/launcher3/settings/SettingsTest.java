package com.android.launcher3.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.settings.adapters.SettingsAdapter;
import com.android.launcher3.settings.fragments.SettingsScreenLockFragment;
import com.talbevio.timetravelzeptolab.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private Context app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences(LauncherAppState.getSharedPreferencesKey(), Context.MODE_PRIVATE);
    }

    private SettingsActivity openSettings() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private static View page(SettingsActivity settings, int position) {
        ViewPager pager = (ViewPager) settings.findViewById(R.id.vp_settings);
        pager.setCurrentItem(position);
        shadowOf(Looper.getMainLooper()).idle();
        return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }

    private static View row(View page, int listId, int position) {
        ListView list = (ListView) page.findViewById(listId);
        return list.getAdapter().getView(position, null, list);
    }

    private static String applyText(View row) {
        return ((TextView) row.findViewById(R.id.tvApply)).getText().toString();
    }

    @Test
    public void pagerShowsTheTabsForTheThemesContent() {
        SettingsActivity settings = openSettings();
        SettingsAdapter adapter = (SettingsAdapter) ((ViewPager) settings.findViewById(R.id.vp_settings)).getAdapter();

        assertEquals(3, adapter.getCount());
        assertEquals("More themes", adapter.getPageTitle(0));
        assertEquals("Theme age", adapter.getPageTitle(1));
        assertEquals("More", adapter.getPageTitle(2));
    }

    @Test
    public void moreThemesOpensTheStorePageOrTheInstalledTheme() {
        SettingsActivity settings = openSettings();
        row(page(settings, 0), R.id.lvThemes, 0).findViewById(R.id.llScreenLock).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.talbevio.airtheme",
                shadowOf(settings).getNextStartedActivity().getDataString());
        assertTrue(settings.isFinishing());

        ComponentName theme = new ComponentName("com.talbevio.airtheme", "com.talbevio.airtheme.Main");
        PackageInfo info = new PackageInfo();
        info.packageName = theme.getPackageName();
        shadowOf(app.getPackageManager()).installPackage(info);
        settings = openSettings();
        row(page(settings, 0), R.id.lvThemes, 0).findViewById(R.id.llScreenLock).performClick();
        assertNull("a theme with no launcher activity has nothing to open",
                shadowOf(settings).getNextStartedActivity());

        shadowOf(app.getPackageManager()).addActivityIfNotPresent(theme);
        IntentFilter launcherFilter = new IntentFilter(Intent.ACTION_MAIN);
        launcherFilter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(theme, launcherFilter);
        settings = openSettings();
        View themeRow = row(page(settings, 0), R.id.lvThemes, 0);
        assertEquals("Touch to apply", applyText(themeRow));
        themeRow.findViewById(R.id.llScreenLock).performClick();
        assertEquals(theme, shadowOf(settings).getNextStartedActivity().getComponent());
    }

    @Test
    public void choosingAnAgeSavesItAndTheLauncherChangesTheWallpaper() {
        Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Robolectric.buildActivity(Launcher.class).setup();
        Thread.setDefaultUncaughtExceptionHandler(previousHandler);
        SettingsActivity settings = openSettings();
        View agePage = page(settings, 1);
        assertEquals("Applied", applyText(row(agePage, R.id.lvThemes, 0)));

        row(agePage, R.id.lvThemes, 1).findViewById(R.id.llScreenLock).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, prefs.getInt("ageThemePosition", -1));
        assertEquals("future", prefs.getString("ageThemeTitle", null));
        assertTrue(settings.isFinishing());
        int wallpaper = shadowOf(WallpaperManager.getInstance(app))
                .getBitmap(WallpaperManager.FLAG_SYSTEM).getPixel(0, 0);
        assertEquals(Color.rgb(0, 188, 212), wallpaper);
    }

    private ListView openScreenLockPage() {
        SettingsActivity settings = openSettings();
        settings.getSupportFragmentManager().beginTransaction()
                .replace(R.id.vp_settings, SettingsScreenLockFragment.getInstance()).commit();
        settings.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return (ListView) settings.findViewById(R.id.lvLockScreen);
    }

    @Test
    public void choosingALockStyleAppliesItAndDeselectsTheSystemRow() {
        ListView list = openScreenLockPage();
        ListAdapter adapter = list.getAdapter();
        View systemRow = adapter.getView(adapter.getCount() - 1, null, list);
        assertEquals("Applied", applyText(systemRow));

        View styleRow = adapter.getView(0, null, list);
        styleRow.findViewById(R.id.llScreenLock).performClick();
        adapter.getView(0, styleRow, list);

        assertEquals(0, prefs.getInt("lockScreenType", -1));
        assertTrue(prefs.getBoolean("use_lock_screen", false));
        assertEquals("Applied", applyText(styleRow));
        assertEquals(View.VISIBLE, styleRow.findViewById(R.id.tvWarningDoubleLockScreen).getVisibility());
        assertEquals("Touch to apply", applyText(systemRow));
        assertFalse(systemRow.findViewById(R.id.llScreenLock).isEnabled());

        styleRow.findViewById(R.id.tvWarningDoubleLockScreen).performClick();
        assertEquals(Settings.ACTION_SECURITY_SETTINGS,
                shadowOf((android.app.Application) app).getNextStartedActivity().getAction());
    }

    @Test
    public void choosingTheSystemRowTurnsTheThemeLockOff() {
        prefs.edit().putBoolean("use_lock_screen", true).putInt("lockScreenType", 1).commit();
        ListView list = openScreenLockPage();
        ListAdapter adapter = list.getAdapter();
        View styleRow = adapter.getView(1, null, list);
        View systemRow = adapter.getView(adapter.getCount() - 1, null, list);
        assertEquals("Applied", applyText(styleRow));
        assertEquals("Touch to apply", applyText(systemRow));

        systemRow.findViewById(R.id.llScreenLock).performClick();
        adapter.getView(1, styleRow, list);

        assertFalse(prefs.getBoolean("use_lock_screen", true));
        assertEquals("Applied", applyText(systemRow));
        assertEquals("Touch to apply", applyText(styleRow));
    }

    @Test
    public void morePageShowsTheVersionKeepsTheSoundsSwitchAndResets() {
        SettingsActivity settings = openSettings();
        View morePage = page(settings, 2);
        assertEquals("Version 1.0.11",
                ((TextView) morePage.findViewById(R.id.tvAboutDescription)).getText().toString());
        assertEquals("Remove Time Travel Launcher",
                ((TextView) morePage.findViewById(R.id.launcherSettingsTextView3)).getText().toString());

        ((Switch) morePage.findViewById(R.id.sw_theme_sounds)).setChecked(true);
        assertTrue(prefs.getBoolean("use_theme_sounds", false));

        morePage.findViewById(R.id.reset_launcher_button).performClick();
        assertTrue(shadowOf(settings).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(settings.isFinishing());
    }
}
