package gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.util.GcmUtils;

import com.android.launcher3.Launcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import outside.OutsideServer;
import outside.Servers;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private Application app;
    private OutsideServer server;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The server takes ports 80 and 443, so each test stops it to free them for the next
        // start.
        server = Servers.start();
        // The services that the application's start asked for are not this test's.
        while (shadowOf(app).getNextStartedService() != null) {
        }
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * The receiver hands the message to the service under a wake lock; the service works on its
     * own thread, as an IntentService does.
     */
    private PowerManager.WakeLock receive(String notice) throws Exception {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        push.putExtra("Notice", notice);
        new GcmBroadcastReceiver().onReceive(app, push);
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        // The lock is held before the service runs; the tests check it is released once handling
        // ends.
        assertTrue(wakeLock.isHeld());
        // Setup drained the earlier service starts, so the next one here is the receiver's.
        final Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        final GcmIntentService service = Robolectric.buildService(GcmIntentService.class, started).create().get();
        // onHandleIntent runs off the main thread. The 20 s limit turns a hang into a failure, and
        // an exception thrown by the service comes back through get() and fails the test.
        Executors.newSingleThreadExecutor().submit(() -> service.onHandleIntent(started)).get(20, TimeUnit.SECONDS);
        return wakeLock;
    }

    @Test
    public void promoMessagePostsItsNotification() throws Exception {
        PowerManager.WakeLock wakeLock = receive("{\"icon\":\"http://www.widgetshop.example/android/promoIcon.png\","
                + "\"url\":\"https://play.google.com/store/apps/details?id=com.talbevio.spacetheme\","
                + "\"packagename\":\"com.talbevio.spacetheme\",\"text\":\"A new theme is out\"}");

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The promo notification is posted under id 1.
        Notification notification = shadowOf(notifications).getNotification(1);
        assertEquals("A new theme is out", shadowOf(notification).getContentText());
        // The title comes from the app, not from the payload.
        assertEquals("Time Travel Launcher", shadowOf(notification).getContentTitle());
        assertEquals("https://play.google.com/store/apps/details?id=com.talbevio.spacetheme",
                shadowOf(notification.contentIntent).getSavedIntent().getDataString());
        assertFalse(wakeLock.isHeld());
    }

    @Test
    public void badPayloadPostsNothingAndReleasesTheWakeLock() throws Exception {
        // A payload that is not the expected JSON posts nothing, yet the lock must still be
        // released.
        PowerManager.WakeLock wakeLock = receive("not a promo");

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(notifications).size());
        assertFalse(wakeLock.isHeld());
    }

    private boolean sent(String request) {
        for (String sentRequest : server.requests()) {
            // Recorded requests are matched by prefix, so a prefix ending at '?' matches any query
            // string.
            if (sentRequest.startsWith(request)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void registrationStoresTheIdAndSendsItThenReusesIt() throws Exception {
        // The Launcher installs a JVM-wide crash handler; it is put back right after setup.
        Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Robolectric.buildActivity(Launcher.class).setup();
        Thread.setDefaultUncaughtExceptionHandler(previousHandler);
        SharedPreferences gcmPrefs = app.getSharedPreferences("Launcher", Context.MODE_PRIVATE);

        // Registration is asynchronous; the empty default means no id is stored yet.
        assertTrue(Servers.await(() -> !gcmPrefs.getString(GcmUtils.PROPERTY_REG_ID, "").isEmpty()));
        String registrationId = gcmPrefs.getString(GcmUtils.PROPERTY_REG_ID, "");
        assertEquals(13, gcmPrefs.getInt("appVersion", 0));
        // Both the theme and the marketing registration calls must reach the server.
        assertTrue(Servers.await(() -> sent("tracker.example/theme/gcm?")
                && sent("tracker.example/marketing/register?muid=")));
        assertTrue(sent("tracker.example/theme/gcm?did="));
        // The id sent to the server is the stored one.
        assertTrue(server.requests().toString().contains("pushid=" + registrationId));

        int requests = server.requests().size();
        // With the stored version still 13, a second registration reuses the id and sends no
        // requests. The sleep gives any background work time to show up before counting.
        GcmUtils.registerGCMinGoogle(app);
        Thread.sleep(500);
        assertEquals(registrationId, gcmPrefs.getString(GcmUtils.PROPERTY_REG_ID, ""));
        assertEquals(requests, server.requests().size());

        // A lower stored version forces a fresh registration, which writes 13 back along with a
        // new id.
        gcmPrefs.edit().putInt("appVersion", 12).commit();
        GcmUtils.registerGCMinGoogle(app);
        assertTrue(Servers.await(() -> gcmPrefs.getInt("appVersion", 0) == 13));
        assertNotEquals(registrationId, gcmPrefs.getString(GcmUtils.PROPERTY_REG_ID, ""));
        assertNotNull(gcmPrefs.getString(GcmUtils.PROPERTY_REG_ID, null));
    }
}
