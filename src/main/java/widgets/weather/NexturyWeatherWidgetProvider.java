/*
 * Runs a weather widget in which the provider only resets views and starts a nested service, while
 * the service does the location and weather work. The provider blanks the widget, shows the
 * loading indicator, starts NexturyWeatherUpdateService and broadcasts UPDATE for the service's
 * receiver. Taps reach the provider as UPDATE through buildButtonPendingIntent and follow the same
 * path after a one-second delay. The service starts location listening on a timer, takes one fix,
 * and runs a GetWeatherTask with it. It writes the result into views that pushWidgetUpdate sends
 * to every instance. Coordinates of exactly zero mean no fix yet, and they decide whether network
 * and update broadcasts fetch weather or restart the location lookup.
 */
package widgets.weather;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.util.GpsStuff;
import android.util.Logger;
import android.util.tracking.TrackingHelper;
import android.util.weather.GetWeatherTask;
import android.view.View;
import android.widget.RemoteViews;

import com.talbevio.timetravelzeptolab.R;

import java.util.Timer;
import java.util.TimerTask;

public class NexturyWeatherWidgetProvider extends AppWidgetProvider {

    /**
     * This action is used both by the tap pending intent, which is delivered to this provider, and
     * by the implicit broadcast that the service's receiver listens for.
     */
    private static final String UPDATE = "update";
    /**
     * Created lazily on the thread handling the broadcast, and used only to delay the UPDATE
     * restart.
     */
    private Handler handler;

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        switch (action) {
            // DISABLED comes when the last weather widget is removed; the others keep the service.
            case AppWidgetManager.ACTION_APPWIDGET_DISABLED:
                Intent intentService = new Intent(context, NexturyWeatherUpdateService.class);
                context.stopService(intentService);
                break;
            case AppWidgetManager.ACTION_APPWIDGET_UPDATE:
                // super.onReceive runs after this switch and passes APPWIDGET_UPDATE to onUpdate,
                // so onUpdate's fresh layouts are pushed after these cleared views.
                clearWidget(context);
                Intent intentUpdate = new Intent(context, NexturyWeatherUpdateService.class);
                context.startService(intentUpdate);
                // Sends the UPDATE action without a component, so it reaches the service's
                // receiver.
                updateWidgetData(context);
                break;
            case UPDATE:
                clearWidget(context);
                if (handler == null) {
                    handler = new Handler();
                }
                // The service start and the broadcast are delayed by 1000 ms, so the cleared,
                // loading state shows first.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intentUpdate = new Intent(context, NexturyWeatherUpdateService.class);
                        // When the service is already running, startService only calls
                        // onStartCommand, which re-pushes its stored views; the broadcast then
                        // makes its receiver fetch.
                        context.startService(intentUpdate);
                        updateWidgetData(context);
                    }
                }, 1000);
                break;
        }
        super.onReceive(context, intent);
    }

    public void updateWidgetData(Context context) {
        Intent service = new Intent(UPDATE);
        context.sendBroadcast(service);
    }

    private void clearWidget(Context context) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_weather);
        remoteViews.setTextViewText(R.id.widgetTemperatureTextView, "");
        remoteViews.setTextViewText(R.id.widgetCityTextView, "");
        remoteViews.setTextViewText(R.id.widgetStatusTextView, "");
        remoteViews.setViewVisibility(R.id.widgetStatusTextView, View.INVISIBLE);
        remoteViews.setViewVisibility(R.id.iv_loading, View.VISIBLE);
        remoteViews.setOnClickPendingIntent(R.id.widget_weather_layout, buildButtonPendingIntent(context));
        pushWidgetUpdate(context, remoteViews);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Each instance gets a fresh layout that carries only the tap handler; the service fills
        // in the texts later.
        for (int widgetId : appWidgetIds) {
            Logger.e("TAG", "onUpdate");
            final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_weather);
            remoteViews.setOnClickPendingIntent(R.id.widget_weather_layout, buildButtonPendingIntent(context));
            appWidgetManager.updateAppWidget(widgetId, remoteViews);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        // Installs the tap handler on all instances as soon as the first one is placed, before any
        // weather arrives.
        final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_weather);
        remoteViews.setOnClickPendingIntent(R.id.widget_weather_layout, buildButtonPendingIntent(context));
        pushWidgetUpdate(context, remoteViews);
    }

    public static void pushWidgetUpdate(Context context, RemoteViews remoteViews) {
        ComponentName myWidget = new ComponentName(context, NexturyWeatherWidgetProvider.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.updateAppWidget(myWidget, remoteViews);
    }

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT returns the same pending intent on every call,
     * updated in place, so all instances and rebuilt views share one tap target.
     */
    public static PendingIntent buildButtonPendingIntent(Context context) {
        Intent intentClick = new Intent(context, NexturyWeatherWidgetProvider.class);
        intentClick.setAction(UPDATE);
        return PendingIntent.getBroadcast(context, 0, intentClick, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static class NexturyWeatherUpdateService extends Service implements GpsStuff.GpsChangeListener,
            GetWeatherTask.WeatherListener{

        /**
         * Each tick starts location listening; it is recreated on every initGps.
         */
        private Timer timer;
        /**
         * Weather lookup whose getters supply temperature, city, icon name and status after a
         * result.
         */
        private GetWeatherTask wTask;
        private RemoteViews mRemoteViews;
        private GpsStuff mGps;
        /**
         * Zero in either coordinate is read as no fix yet, here and in the receiver.
         */
        private double latCur = 0.00d;
        private double lonCur = 0.00d;
        /**
         * 1800000 ms is 30 minutes between location attempts; the first comes 2 s after initGps.
         */
        private long WEATHER_TIMER = 1800000;

        @Override
        public void onCreate() {
            // These views are kept between broadcasts and pushed on start and on screen-on; each
            // weather result replaces them.
            mRemoteViews = new RemoteViews(getPackageName(), R.layout.widget_weather);
            mRemoteViews.setOnClickPendingIntent(R.id.widget_weather_layout, buildButtonPendingIntent(this));
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(UPDATE);
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            // The receiver lives as long as the service and is unregistered in onDestroy.
            registerReceiver(mReceiver, filter);
            initGps();
        }

        private void initGps() {
            final Handler handler = new Handler();
            // A helper still waiting for its first fix stops before the new one takes over.
            if (mGps != null) {
                mGps.stopLocListening();
            }
            mGps = new GpsStuff(this);
            mGps.setGpsChangeListener(this);
            wTask = new GetWeatherTask();
            wTask.setWeatherListener(this);
            // Each tick runs on the timer's own thread and posts to the handler created by the
            // thread calling initGps, so listening always starts there.
            final TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        public void run() {
                            mGps.starLocListening();
                        }
                    });

                }
            };
            // A cancelled Timer rejects new tasks, so an existing one is cancelled, dropping its
            // pending ticks, and replaced.
            if (timer==null) {
                timer = new Timer();
            }
            else {
                timer.cancel();
                timer = new Timer();
            }
            timer.scheduleAtFixedRate(task, 2000, WEATHER_TIMER);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Relies on onCreate having set mGps and timer.
            mGps.stopLocListening();
            unregisterReceiver(mReceiver);
            timer.cancel();
            timer.purge();
            TrackingHelper.clockWidgetOffEvent(getApplicationContext());
            Logger.i("onDestroy", "Nextury ondestroy weather_widget_preview");
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            // Each start, including the starts the provider sends, logs an on event and re-pushes
            // the stored views without fetching; fetching is driven by the receiver and the
            // location callback.
            TrackingHelper.clockWidgetOnEvent(getApplicationContext());
            updateWidget();
            return super.onStartCommand(intent, flags, startId);
        }

        private void updateWidget() {
            pushWidgetUpdate(this, mRemoteViews);
        }

        private void getNewWeatherInfo() {
            CharSequence cs = "Loading...";
            // Example: a fix at latitude 0 with any nonzero longitude also shows the unavailable
            // text, since either coordinate being zero counts.
            if (latCur==0.00d||lonCur==0.00d)
                cs = "Location is unavailable!";
            mRemoteViews.setTextViewText(R.id.widgetCityTextView, cs);
            pushWidgetUpdate(this, mRemoteViews);
            if (wTask!=null){
                // An existing task runs only when not RUNNING; a fresh one is built when a
                // previous result has set wTask to null.
                if (wTask.getStatus()!= AsyncTask.Status.RUNNING){
                    wTask.execute(latCur, lonCur);
                }
            }else {
                wTask = new GetWeatherTask();
                wTask.setWeatherListener(this);
                wTask.execute(latCur, lonCur);
            }
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public void gpsLocationChanged(double lat, double lng) {
            Logger.e("TAG", "gpsLocationChanged");
            latCur = lat;
            lonCur = lng;
            // Listening stops after the first fix, so each timer tick leads to at most one lookup
            // through this callback.
            mGps.stopLocListening();
            getNewWeatherInfo();
        }

        private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
            private boolean isScreenOn = true;
            @Override
            public void onReceive(Context context, Intent intent) {
                Logger.e("TAG", "onReceive");
                String action = intent.getAction();
                if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)
                        || action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)
                        || action.equals(UPDATE)) {
                    // With no fix yet, initGps restarts the timer, so a location attempt follows 2
                    // s later.
                    if (latCur != 0.00d && lonCur != 0.00d)
                        getNewWeatherInfo();
                    else
                        initGps();
                }
                // Separate from the check above: UPDATE and network actions also reach the final
                // else and push the stored views only while the screen is on, while
                // getNewWeatherInfo and weatherInfoReceived push regardless.
                if (action.equals(Intent.ACTION_SCREEN_ON)) {
                    isScreenOn = true;
                    updateWidget();
                }
                else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                    isScreenOn = false;
                }
                else {
                    if (isScreenOn)
                        updateWidget();
                }
            }
        };

        @Override
        public void weatherInfoReceived(String result) {
            // Each result starts from new views, so that the ones pushed don't keep every earlier
            // change. A failed lookup hands on a null result and shows "No data".
            mRemoteViews = new RemoteViews(getPackageName(), R.layout.widget_weather);
            mRemoteViews.setOnClickPendingIntent(R.id.widget_weather_layout, buildButtonPendingIntent(this));
            if (wTask!=null && result!=null) {
                mRemoteViews.setTextViewText(R.id.widgetTemperatureTextView, wTask.getTemperature());
                mRemoteViews.setTextViewText(R.id.widgetCityTextView, wTask.getCity());
                mRemoteViews.setViewVisibility(R.id.iv_loading, View.INVISIBLE);
                String iconName = wTask.getWeatherIcon();
                // getIdentifier returns 0 when no drawable has that name.
                int icon_id = getResources().getIdentifier("weather" + iconName, "drawable", getPackageName());
                // no such icon: try the opposite day/night variant
                if (icon_id==0 && iconName!=null){
                    // Example: for an icon name "xd", "weatherxd" is tried first, then weatherCode
                    // "x" gives "weatherxn"; a name without "d", such as "xn", tries "weatherxd".
                    String weatherCode = iconName.substring(0, iconName.length()-1);
                    if (iconName.contains("d"))
                        iconName  = "weather" + weatherCode +"n";
                    else
                        iconName = "weather" + weatherCode +"d";
                    icon_id = getResources().getIdentifier(iconName, "drawable", getPackageName());
                }
                // If neither variant exists, icon_id stays 0, and setBackgroundResource with 0
                // removes the background.
                mRemoteViews.setInt(R.id.widgetStatusTextView, "setBackgroundResource", icon_id);
                mRemoteViews.setTextViewText(R.id.widgetStatusTextView, wTask.getWeatherStatus());
                mRemoteViews.setViewVisibility(R.id.widgetStatusTextView, View.VISIBLE);
            }
            else {
                mRemoteViews.setTextViewText(R.id.widgetTemperatureTextView, "No data");
                mRemoteViews.setTextViewText(R.id.widgetCityTextView, "");
                mRemoteViews.setViewVisibility(R.id.iv_loading, View.INVISIBLE);
            }
            // An AsyncTask executes only once, so it is dropped here and getNewWeatherInfo builds
            // a new one for the next lookup.
            wTask = null;
            pushWidgetUpdate(this, mRemoteViews);
        }
    }
}
