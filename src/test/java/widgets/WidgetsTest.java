package widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbevio.timetravelzeptolab.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import outside.OutsideServer;
import outside.Servers;
import widgets.airtheme.AirThemeReceiver;
import widgets.airtheme.AirThemeWidget;
import widgets.analogClock.NexturyClockWidgetProvider;
import widgets.market.MarketWidget;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetHostShadow.class)
public class WidgetsTest {

    private Application app;
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    static void install(Application app, String packageName, String activity) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName component = new ComponentName(packageName, activity);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, launcher);
    }

    private Intent click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    private static int imageOf(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void airThemeWidgetOffersTheThemeOrAppliesIt() {
        int widgetId = widgets.createWidget(AirThemeWidget.class, R.layout.widget_airtheme);
        View widget = widgets.getViewFor(widgetId);
        assertEquals(R.drawable.airtheme_widget, imageOf(widget.findViewById(R.id.widget)));
        assertEquals("https://play.google.com/store/apps/details?id=com.talbevio.airtheme&referrer=utm_source%3Dcom.talbevio.timetravelzeptolab",
                click(widget.findViewById(R.id.widget)).getDataString());

        install(app, "com.talbevio.airtheme", "com.talbevio.airtheme.Main");
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        new AirThemeReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED));
        widget = widgets.getViewFor(widgetId);
        assertEquals(R.drawable.airtheme_widget_apply, imageOf(widget.findViewById(R.id.widget)));
        assertEquals("com.talbevio.airtheme.Main",
                click(widget.findViewById(R.id.widget)).getComponent().getClassName());
        widget = widgets.getViewFor(widgets.createWidget(AirThemeWidget.class, R.layout.widget_airtheme));
        assertEquals(R.drawable.airtheme_widget_apply, imageOf(widget.findViewById(R.id.widget)));
    }

    @Test
    public void borderColourIsThePicturesAverage() {
        Bitmap twoColours = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        twoColours.setPixel(0, 0, Color.rgb(255, 0, 0));
        twoColours.setPixel(1, 0, Color.rgb(0, 0, 255));

        assertEquals(Color.rgb(127, 0, 127), MarketWidget.getBorderColor(twoColours));
    }

    /**
     * The picture loads in the background; the border colour shows once it has come or failed.
     */
    private int marketBorderAfterUpdate(int widgetId, int expected) throws InterruptedException {
        new MarketWidget().onUpdate(app, AppWidgetManager.getInstance(app), new int[]{widgetId});
        int border = 0;
        for (int wait = 0; wait < 100 && border != expected; wait++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            View picture = widgets.getViewFor(widgetId).findViewById(R.id.widget);
            if (picture.getBackground() instanceof ColorDrawable) {
                border = ((ColorDrawable) picture.getBackground()).getColor();
            }
        }
        return border;
    }

    @Test
    public void marketWidgetShowsTheFetchedPictureOrItsFallback() throws Exception {
        int widgetId = widgets.createWidget(MarketWidget.class, R.layout.widget_market);
        int fallbackBorder = app.getResources().getColor(R.color.market_widget_content_color);
        assertEquals(fallbackBorder, marketBorderAfterUpdate(widgetId, fallbackBorder));
        assertEquals(R.drawable.market_widget_default, imageOf(widgets.getViewFor(widgetId).findViewById(R.id.widget)));

        OutsideServer server = Servers.start();
        try {
            assertEquals(Color.rgb(127, 0, 127), marketBorderAfterUpdate(widgetId, Color.rgb(127, 0, 127)));
        } finally {
            server.stop();
        }
    }

    private View clockWidget() {
        int widgetId = widgets.createWidget(NexturyClockWidgetProvider.class, R.layout.widget_analog_clock);
        new NexturyClockWidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
        assertEquals(NexturyClockWidgetProvider.NexturyClockUpdateService.class.getName(),
                lastStartedService(app));
        Robolectric.buildService(NexturyClockWidgetProvider.NexturyClockUpdateService.class).create().startCommand(0, 1);
        return widgets.getViewFor(widgetId);
    }

    @Test
    public void clockServiceStopsOnlyWhenTheLastClockIsRemoved() {
        new NexturyClockWidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED));
        assertNull("another clock is still placed", shadowOf(app).getNextStoppedService());

        new NexturyClockWidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        assertEquals(NexturyClockWidgetProvider.NexturyClockUpdateService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    static String lastStartedService(Application app) {
        String last = null;
        for (Intent started = shadowOf(app).getNextStartedService(); started != null;
                started = shadowOf(app).getNextStartedService()) {
            last = started.getComponent().getClassName();
        }
        return last;
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    @Test
    public void clockWidgetShowsTimeDateAndPeriodAndOpensTheClock() {
        install(app, "com.android.deskclock", "com.android.deskclock.DeskClock");
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
        SimpleDateFormat time = new SimpleDateFormat("HH:mm", Locale.US);
        SimpleDateFormat date = new SimpleDateFormat("EEEE, d MMMM", Locale.US);
        Date before = new Date();
        View widget = clockWidget();
        Date after = new Date();
        String shown = text(widget, R.id.widgetTimeTextView);
        assertTrue(shown, shown.equals(time.format(before)) || shown.equals(time.format(after)));
        String shownDate = text(widget, R.id.widgetDateTextView);
        assertTrue(shownDate, shownDate.equals(date.format(before)) || shownDate.equals(date.format(after)));
        assertEquals("", text(widget, R.id.widgetPeriodTextView));
        assertEquals(new ComponentName("com.android.deskclock", "com.android.deskclock.DeskClock"),
                click(widget.findViewById(R.id.widgetTimeTextView)).getComponent());

        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "12");
        TimeZone zone = TimeZone.getDefault();
        // A zone where it is now five in the afternoon, when 12- and 24-hour time differ.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 17 - utcHour)));
        try {
            before = new Date();
            widget = clockWidget();
            assertEquals("PM", text(widget, R.id.widgetPeriodTextView));
            time = new SimpleDateFormat("hh:mm", Locale.US);
            shown = text(widget, R.id.widgetTimeTextView);
            assertTrue(shown, shown.equals(time.format(before)) || shown.equals(time.format(new Date())));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
