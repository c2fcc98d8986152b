package com.android.launcher3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.util.exceptionHandler.ExceptionHandler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.android.launcher3.settings.SettingsActivity;
import com.talbevio.timetravelzeptolab.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    private Thread.UncaughtExceptionHandler previousHandler;
    private ActivityController<Launcher> controller;
    private Launcher launcher;
    private View rope;

    @Before
    public void startHome() {
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        controller = Robolectric.buildActivity(Launcher.class).setup();
        launcher = controller.get();
        rope = launcher.findViewById(R.id.rope_view);
        // Android shows a resumed activity's window by turning its hidden decor visible; the
        // rope's idle bounce starts from that change.
        View decor = launcher.getWindow().getDecorView();
        decor.setVisibility(View.INVISIBLE);
        decor.setVisibility(View.VISIBLE);
    }

    @After
    public void restoreHandler() {
        Thread.setDefaultUncaughtExceptionHandler(previousHandler);
    }

    static boolean tracked(String event) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            if (item.msg.contains(event)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The rope stands below the screen's top, so its own coordinates are not the screen's.
     */
    private void touch(int action, int y) throws InterruptedException {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 10, y, 0);
        event.offsetLocation(0, -100);
        rope.dispatchTouchEvent(event);
    }

    /**
     * The rope takes a drag only once the finger has stayed down for its delay.
     */
    private void pull(int distance) throws InterruptedException {
        touch(MotionEvent.ACTION_DOWN, 0);
        Thread.sleep(150);
        touch(MotionEvent.ACTION_MOVE, 20);
        touch(MotionEvent.ACTION_MOVE, 20 + distance);
        touch(MotionEvent.ACTION_UP, 20 + distance);
    }

    /**
     * Waits out the rope's 5 s idle wait; with frames paused, a started bounce stays on the rope.
     */
    private boolean bouncesWhileIdle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        return rope.getAnimation() != null;
    }

    @Test
    public void startJoinsCrashHandlerRunningFlagAndTracking() {
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionHandler);
        assertTrue(LauncherApplication.isRunning);
        assertTrue(tracked("Launcher started"));

        controller.pause().stop().destroy();
        assertFalse(LauncherApplication.isRunning);
    }

    @Test
    public void ropePulledPastHalfItsTravelOpensAllApps() throws InterruptedException {
        pull(1000);

        assertTrue(launcher.isAllAppsVisible());
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.apps_customize_pane).getVisibility());
        assertTrue(tracked("Rope open all apps success"));
        GridView apps = (GridView) launcher.findViewById(R.id.apps_customize_pane);
        apps.performItemClick(apps.getAdapter().getView(0, null, apps), 0, 0);
        assertEquals(LauncherAppIcon.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());

        launcher.onBackPressed();
        assertFalse(launcher.isAllAppsVisible());
    }

    @Test
    public void shortPullDoesNotOpenAllApps() throws InterruptedException {
        pull(50);

        assertFalse(launcher.isAllAppsVisible());
        assertFalse(tracked("Rope open all apps success"));
    }

    @Test
    public void cancelledPullReturnsTheRopeToRest() throws InterruptedException {
        touch(MotionEvent.ACTION_DOWN, 0);
        Thread.sleep(150);
        touch(MotionEvent.ACTION_MOVE, 20);
        touch(MotionEvent.ACTION_MOVE, 70);
        touch(MotionEvent.ACTION_CANCEL, 70);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(0, ((FrameLayout.LayoutParams) rope.getLayoutParams()).topMargin);
    }

    @Test
    public void overviewModeAndAllAppsStopTheIdleBounce() throws InterruptedException {
        ShadowChoreographer.setPaused(true);
        assertTrue("the idle rope bounces", bouncesWhileIdle());

        launcher.getWorkspace().performLongClick();
        assertTrue(launcher.getWorkspace().isInOverviewMode());
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.overview_panel).getVisibility());
        assertFalse(bouncesWhileIdle());

        launcher.onBackPressed();
        assertFalse(launcher.getWorkspace().isInOverviewMode());
        pull(1000);
        assertFalse(bouncesWhileIdle());
    }

    @Test
    public void settingsButtonOpensTheSettings() {
        launcher.getWorkspace().performLongClick();
        launcher.findViewById(R.id.settings_button).performClick();

        assertEquals(SettingsActivity.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }
}
