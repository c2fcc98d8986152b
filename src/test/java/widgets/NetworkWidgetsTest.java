package widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Parcel;
import android.util.weather.GetWeatherTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.android.launcher3.LauncherAppState;
import com.talbevio.timetravelzeptolab.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import outside.OutsideServer;
import outside.Servers;
import widgets.promoIcon.PromoIconProvider;
import widgets.weather.NexturyWeatherWidgetProvider;
import widgets.youtube.Library;
import widgets.youtube.YoutubeWidgetProvider;
import widgets.youtube.YoutubeWidgetService;

@RunWith(RetrofitReadyRunner.class)
@Config(shadows = WidgetHostShadow.class)
public class NetworkWidgetsTest {

    private Application app;
    private ShadowAppWidgetManager widgets;
    private SharedPreferences prefs;
    private OutsideServer server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        prefs = app.getSharedPreferences(LauncherAppState.getSharedPreferencesKey(), Context.MODE_PRIVATE);
    }

    @After
    public void stopServer() {
        // Only some tests start a server.
        if (server != null) {
            server.stop();
        }
    }

    private static String text(View widget, int id) {
        // getText returns a CharSequence; String.valueOf makes it comparable with equals.
        return String.valueOf(((TextView) widget.findViewById(id)).getText());
    }

    @Test
    public void weatherWidgetShowsTheWeatherOfTheLocationThatGpsGives() throws Exception {
        server = Servers.start();
        // These coordinates match the server's data for "Berlin", which rounds to 0°C.
        Location berlin = new Location(LocationManager.NETWORK_PROVIDER);
        berlin.setLatitude(52.5);
        berlin.setLongitude(13.4);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, berlin);
        final int widgetId = widgets.createWidget(NexturyWeatherWidgetProvider.class, R.layout.widget_weather);
        // Idling 5 s of main-looper time lets the widget's posted update work run.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        int starts = 0;
        // Counts every queued service start whose class name contains "Weather"; one update must
        // start the service only once.
        for (Intent started = shadowOf(app).getNextStartedService(); started != null;
                started = shadowOf(app).getNextStartedService()) {
            starts += started.getComponent().getClassName().contains("Weather") ? 1 : 0;
        }
        assertEquals("one update asks once", 1, starts);

        ServiceController<NexturyWeatherWidgetProvider.NexturyWeatherUpdateService> service =
                Robolectric.buildService(NexturyWeatherWidgetProvider.NexturyWeatherUpdateService.class).create().startCommand(0, 1);
        assertTrue(Servers.await(() -> text(widgets.getViewFor(widgetId), R.id.widgetCityTextView).equals("Berlin")));

        View widget = widgets.getViewFor(widgetId);
        assertEquals("0°C", text(widget, R.id.widgetTemperatureTextView));
        assertEquals("Clouds", text(widget, R.id.widgetStatusTextView));
        assertEquals(View.INVISIBLE, widget.findViewById(R.id.iv_loading).getVisibility());
        service.destroy();
    }

    @Test
    public void weatherWidgetTellsOfNoLocationAndNoData() throws Exception {
        final int widgetId = widgets.createWidget(NexturyWeatherWidgetProvider.class, R.layout.widget_weather);
        ServiceController<NexturyWeatherWidgetProvider.NexturyWeatherUpdateService> service =
                Robolectric.buildService(NexturyWeatherWidgetProvider.NexturyWeatherUpdateService.class).create();

        // A fix at 0,0 is treated as no location.
        service.get().gpsLocationChanged(0, 0);
        assertEquals("Location is unavailable!", text(widgets.getViewFor(widgetId), R.id.widgetCityTextView));

        // No server is running here, so the fetch fails and the widget shows "No data".
        assertTrue(Servers.await(() -> text(widgets.getViewFor(widgetId), R.id.widgetTemperatureTextView).equals("No data")));
        service.destroy();
    }

    private static int pushedSize(NexturyWeatherWidgetProvider.NexturyWeatherUpdateService service) {
        Parcel parcel = Parcel.obtain();
        ((RemoteViews) ReflectionHelpers.getField(service, "mRemoteViews")).writeToParcel(parcel, 0);
        return parcel.dataSize();
    }

    @Test
    public void weatherServiceListensForOneFixAtATimeAndItsViewsDoNotGrow() throws Exception {
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        ServiceController<NexturyWeatherWidgetProvider.NexturyWeatherUpdateService> service =
                Robolectric.buildService(NexturyWeatherWidgetProvider.NexturyWeatherUpdateService.class).create();
        // The service asks for a fix 2 s after it starts, and again 2 s after each network change
        // while it has none.
        Thread.sleep(2500);
        shadowOf(Looper.getMainLooper()).idle();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(2500);
        shadowOf(Looper.getMainLooper()).idle();
        // Two requests for a fix, at start and after a network change, must leave one listener.
        assertEquals(1, shadowOf(locations).getLocationUpdateListeners().size());

        // The first update sets the size; five more updates and screen-ons must leave it
        // unchanged.
        service.get().weatherInfoReceived(null);
        int size = pushedSize(service.get());
        for (int i = 0; i < 5; i++) {
            service.get().weatherInfoReceived(null);
            app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(size, pushedSize(service.get()));
        service.destroy();
    }

    private String temperatureAt(double lat, double lon) throws Exception {
        GetWeatherTask task = new GetWeatherTask();
        task.execute(lat, lon);
        // The task's status turns FINISHED only after onPostExecute ran on the main thread.
        assertTrue(Servers.await(() -> task.getStatus() == android.os.AsyncTask.Status.FINISHED));
        return task.getTemperature();
    }

    @Test
    public void temperatureKeepsItsSignUnlessItRoundsToZero() throws Exception {
        server = Servers.start();
        // A negative value keeps its minus sign; Berlin's value rounds to zero and shows without
        // one.
        assertEquals("-3°C", temperatureAt(59.9, 10.7));
        assertEquals("18°C", temperatureAt(38.7, -9.1));
        assertEquals("0°C", temperatureAt(52.5, 13.4));
    }

    private Intent clickVideo(int index) {
        Intent click = new Intent(YoutubeWidgetProvider.CLICK_ACTION);
        // The video index travels in an extra keyed by the action name itself.
        click.putExtra(YoutubeWidgetProvider.CLICK_ACTION, index);
        new YoutubeWidgetProvider().onReceive(app, click);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void videoFeedFillsTheFlipperAndAClickOpensTheVideo() throws Exception {
        server = Servers.start();
        // Library holds the videos statically; clearing it forces a fetch from the server.
        Library.clearVideos();
        RemoteViewsService.RemoteViewsFactory pages = Robolectric.buildService(YoutubeWidgetService.class)
                .create().get().onGetViewFactory(new Intent());
        // The first call starts the fetch and the second picks up the two videos the server's feed
        // holds.
        pages.onDataSetChanged();
        assertTrue(Servers.await(() -> Library.getVideos() != null));
        pages.onDataSetChanged();
        assertEquals(2, pages.getCount());

        // The host asks for pages off the main thread.
        View page = Executors.newSingleThreadExecutor().submit(() -> pages.getViewAt(1))
                .get(10, TimeUnit.SECONDS).apply(app, null);
        Bitmap thumbnail = ((BitmapDrawable) ((ImageView) page.findViewById(R.id.widget_youtube_item)).getDrawable()).getBitmap();
        // The pixel colour comes from the thumbnail the server serves, proving the image was
        // loaded.
        assertEquals(Color.rgb(103, 58, 183), thumbnail.getPixel(0, 0));

        // A click opens the video through the vnd.youtube scheme with its id.
        assertEquals("vnd.youtube:first01", clickVideo(0).getDataString());

        int feedRequests = server.requests().size();
        // Index 5 is past the two videos: no activity starts and the feed is fetched again.
        assertEquals(null, clickVideo(5));
        assertTrue("a bad index fetches the feed again",
                Servers.await(() -> server.requests().size() > feedRequests));

        // Enabling and then disabling must leave no listener that fetches on a network change.
        new YoutubeWidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
        new YoutubeWidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        assertEquals("a removed widget fetches nothing", 0, requestsOnANetworkChange());
    }

    /**
     * Android builds a new provider for each broadcast; a network change after removal is to
     * reach no receiver.
     */
    private int requestsOnANetworkChange() throws Exception {
        // Earlier background requests get time to land before the baseline count.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        int before = server.requests().size();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        return server.requests().size() - before;
    }

    private int promoIconWidget() {
        return widgets.createWidget(PromoIconProvider.class, R.layout.widget_promo_icon);
    }

    @Test
    public void promoIconShowsStoredPromoOrTheFallbackAndOpensIt() throws Exception {
        server = Servers.start();
        // A stored promo entry with title, icon, link and package.
        prefs.edit().putString("promoIcon", "[{\"id\":\"icon-7\",\"title\":\"Space Theme\","
                + "\"icon\":\"http://www.widgetshop.example/android/promoIcon.png\","
                + "\"url\":\"https://play.google.com/store/apps/details?id=com.talbevio.spacetheme\","
                + "\"packagename\":\"com.talbevio.spacetheme\"}]").commit();
        final int widgetId = promoIconWidget();
        assertEquals("Space Theme", text(widgets.getViewFor(widgetId), R.id.tv_title));
        // The icon is downloaded in the background; the pixel colour comes from the served image.
        assertTrue(Servers.await(() -> {
            ImageView icon = (ImageView) widgets.getViewFor(widgetId).findViewById(R.id.iv_icon);
            return icon.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(0, 0) == Color.rgb(255, 193, 7);
        }));

        new PromoIconProvider().onReceive(app, new Intent("actionClick"));
        assertEquals("https://play.google.com/store/apps/details?id=com.talbevio.spacetheme",
                shadowOf(app).getNextStartedActivity().getDataString());
        // The -1 default shows the click count was written, not just absent.
        assertEquals(1, prefs.getInt(PromoIconProvider.PROMO_CLICKED, -1));

        // An entry without icon or link, and an empty list, both fall back to "Air Theme".
        prefs.edit().putString("promoIcon", "[{\"id\":\"broken\",\"title\":\"Broken\"}]").commit();
        assertEquals("Air Theme", text(widgets.getViewFor(promoIconWidget()), R.id.tv_title));
        prefs.edit().putString("promoIcon", "[]").commit();
        assertEquals("Air Theme", text(widgets.getViewFor(promoIconWidget()), R.id.tv_title));
    }

    @Test
    public void enablingThePromoIconDownloadsAndSchedulesDisablingCancels() throws Exception {
        server = Servers.start();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        PromoIconProvider provider = new PromoIconProvider();

        provider.onEnabled(app);
        // Enabling downloads both the promo icons and the banners and stores the fallback icon.
        assertTrue(Servers.await(() -> prefs.getString("promoIcon", "").contains("icon-7")
                && prefs.getString("promoBanners", "").contains("banner-3")));
        assertTrue(prefs.getString("promoIconFallback", "").contains("icon-fallback"));
        // Enabling also schedules an alarm.
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());

        new PromoIconProvider().onDisabled(app);
        // Disabling cancels that alarm.
        assertEquals(null, shadowOf(alarms).peekNextScheduledAlarm());
        assertEquals("a removed widget downloads nothing", 0, requestsOnANetworkChange());
    }
}
