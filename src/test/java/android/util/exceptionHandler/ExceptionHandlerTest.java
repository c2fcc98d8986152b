package android.util.exceptionHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.android.launcher3.LauncherAppState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExceptionHandlerTest {

    private Thread.UncaughtExceptionHandler previousHandler;
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences(LauncherAppState.getSharedPreferencesKey(), Context.MODE_PRIVATE);
    }

    @After
    public void restoreHandler() {
        Thread.setDefaultUncaughtExceptionHandler(previousHandler);
    }

    @Test
    public void handlesCrashesUpToTheCount() {
        prefs.edit().putInt("count", 3).putLong("delay", System.currentTimeMillis()).commit();
        assertTrue(ExceptionHandler.canInitHandler(prefs));

        prefs.edit().putInt("count", 4).commit();
        assertFalse(ExceptionHandler.canInitHandler(prefs));
    }

    @Test
    public void earlierCrashIsToldOnceThenCleared() {
        prefs.edit().putBoolean("error", true).commit();

        ExceptionHandler.initExceptionHandler(app, new ExceptionHandlerRunnable());
        assertEquals("The launcher was restarted after an error", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.contains("error"));

        ShadowToast.reset();
        ExceptionHandler.initExceptionHandler(app, new ExceptionHandlerRunnable());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void pastTheLimitCountersResetAndTheCrashGoesToThePreviousHandler() {
        final Throwable[] handedOn = new Throwable[1];
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn[0] = e);
        final boolean[] ran = new boolean[1];
        ExceptionHandler handler = new ExceptionHandler(app, new ExceptionHandlerRunnable() {
            @Override
            public void run() {
                ran[0] = true;
            }
        });
        prefs.edit().putInt("count", 4).putLong("delay", System.currentTimeMillis()).commit();
        RuntimeException crash = new RuntimeException("crash");

        handler.uncaughtException(Thread.currentThread(), crash);

        assertSame(crash, handedOn[0]);
        assertFalse("no quiet restart past the limit", ran[0]);
        assertEquals(0, prefs.getInt("count", -1));
        assertEquals(0, prefs.getLong("delay", -1));
        assertNull(Thread.getDefaultUncaughtExceptionHandler());
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }
}
