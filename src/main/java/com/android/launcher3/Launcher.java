package com.android.launcher3;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.util.CommonLauncher;
import android.util.GcmUtils;
import android.util.Logger;
import android.util.exceptionHandler.ExceptionHandler;
import android.util.exceptionHandler.ExceptionHandlerRunnable;
import android.util.tracking.TrackingHelper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.android.launcher3.settings.SettingsActivity;
import com.android.launcher3.settings.fragments.SettingsThemeAgeFragment;
import com.android.launcher3.views.RopeView;
import com.talbevio.timetravelzeptolab.R;

import java.util.ArrayList;
import java.util.List;

import lockscreen.LockManager;
import lockscreen.LockScreenService;

import org.cocos2dx.lib.Cocos2dxActivity;

import tmanager.ThemeManager;

/**
 * The home screen: a workspace whose long press opens the overview panel, and a rope whose pull
 * opens all apps. It also starts the lock screen service and the push registration.
 */
public class Launcher extends Cocos2dxActivity implements RopeView.OnRopeActionListener,
        LauncherApplication.LockScreenListener {

    private static final String TAG = "Launcher";
    /**
     * How long after a crash the launcher starts again.
     */
    private static final long RESTART_DELAY = 1000;

    private Workspace mWorkspace;
    private RopeView mRopeView;
    private View mOverviewPanel;
    private GridView mAppsCustomizePane;
    private LockManager mLockManager;
    private final List<ResolveInfo> mApps = new ArrayList<>();

    private final BroadcastReceiver mWallpaperReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            changeWallpaper(intent.getStringExtra(SettingsThemeAgeFragment.THEME_NAME));
        }
    };

    /**
     * With the lock on, the screen coming on starts the check that keeps other apps from the front.
     */
    private final BroadcastReceiver mScreenOnReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mLockManager.startTopActivityCheck();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExceptionHandler.initExceptionHandler(this, new ExceptionHandlerRunnable() {
            @Override
            public void run() {
                scheduleRestart();
            }
        });
        LauncherApplication.isRunning = true;
        setContentView(R.layout.launcher);

        mWorkspace = (Workspace) findViewById(R.id.workspace);
        mWorkspace.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showOverviewMode(true);
                return true;
            }
        });
        mOverviewPanel = findViewById(R.id.overview_panel);
        findViewById(R.id.settings_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Launcher.this, SettingsActivity.class));
            }
        });
        mRopeView = (RopeView) findViewById(R.id.rope_view);
        mRopeView.setOnRopeActionListener(this);
        mAppsCustomizePane = (GridView) findViewById(R.id.apps_customize_pane);
        mAppsCustomizePane.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startApp(mApps.get(position));
            }
        });

        ((LauncherApplication) getApplication()).setLockScreenListener(this);
        mLockManager = new LockManager(this);
        startService(new Intent(this, LockScreenService.class));
        registerReceiver(mWallpaperReceiver, new IntentFilter(SettingsThemeAgeFragment.CHANGE_WALLPAPER_INTENT_FILTER));
        registerReceiver(mScreenOnReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
        GcmUtils.registerGCMinGoogle(this);
        TrackingHelper.newAppStart(this);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mWallpaperReceiver);
        unregisterReceiver(mScreenOnReceiver);
        ((LauncherApplication) getApplication()).setLockScreenListener(null);
        LauncherApplication.isRunning = false;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (isAllAppsVisible()) {
            showAllApps(false);
        } else if (mWorkspace.isInOverviewMode()) {
            showOverviewMode(false);
        }
    }

    @Override
    public void onRopeAction() {
        showAllApps(true);
    }

    /**
     * The lock screen shows over the system keyguard: the keyguard goes, and other apps are kept
     * from the front while the lock is on.
     */
    @Override
    public void lockScreenReceived() {
        ((LauncherApplication) getApplication()).getKeyguardLock().disableKeyguard();
        mLockManager.startTopActivityCheck();
    }

    public boolean isAllAppsVisible() {
        return mAppsCustomizePane != null && mAppsCustomizePane.getVisibility() == View.VISIBLE;
    }

    public Workspace getWorkspace() {
        return mWorkspace;
    }

    /**
     * The state is set before the rope's visibility changes, since the rope reads it then.
     */
    private void showOverviewMode(boolean show) {
        mWorkspace.setOverviewMode(show);
        mOverviewPanel.setVisibility(show ? View.VISIBLE : View.GONE);
        mRopeView.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    private void showAllApps(boolean show) {
        if (show) {
            loadApps();
        }
        mAppsCustomizePane.setVisibility(show ? View.VISIBLE : View.GONE);
        mRopeView.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    private void loadApps() {
        Intent launchable = new Intent(Intent.ACTION_MAIN);
        launchable.addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager pm = getPackageManager();
        mApps.clear();
        mApps.addAll(pm.queryIntentActivities(launchable, 0));
        List<CharSequence> labels = new ArrayList<>();
        for (ResolveInfo app : mApps) {
            labels.add(app.loadLabel(pm));
        }
        mAppsCustomizePane.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
    }

    private void startApp(ResolveInfo app) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClassName(app.activityInfo.packageName, app.activityInfo.name);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * The theme's "wallpapers" array holds one wallpaper for each entry of "theme_ages".
     */
    private void changeWallpaper(String themeName) {
        ThemeManager themeManager = ThemeManager.getInstance(this);
        String[] ages = themeManager.getThemeStringArray("theme_ages");
        TypedArray wallpapers = themeManager.getThemeTypedArray("wallpapers");
        try {
            for (int i = 0; i < ages.length && i < wallpapers.length(); i++) {
                if (ages[i].startsWith(themeName + ".")) {
                    Drawable wallpaper = wallpapers.getDrawable(i);
                    WallpaperManager.getInstance(this).setBitmap(((BitmapDrawable) wallpaper).getBitmap());
                    return;
                }
            }
            Logger.w(TAG, "no wallpaper for " + themeName);
        } catch (Exception e) {
            Logger.e(TAG, "wallpaper not changed: " + e);
        } finally {
            wallpapers.recycle();
        }
    }

    private void scheduleRestart() {
        Intent restart = new Intent(this, Launcher.class);
        restart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pending = PendingIntent.getActivity(this, 0, restart, PendingIntent.FLAG_ONE_SHOT);
        ((AlarmManager) getSystemService(Context.ALARM_SERVICE))
                .set(AlarmManager.RTC, System.currentTimeMillis() + RESTART_DELAY, pending);
    }

    public static boolean isPackageInstalled(String packageName, Context context) {
        return CommonLauncher.isPackageInstalled(packageName, context);
    }

    /**
     * Opens the system's security settings, where its own lock screen is set.
     */
    public static void startLockScreenSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
