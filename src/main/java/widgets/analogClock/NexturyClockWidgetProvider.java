/*
 * Keeps a clock widget's time, date and AM/PM texts current through a started service. The
 * provider starts NexturyClockUpdateService on each widget update broadcast and stops it when the
 * widget is disabled. The service registers a receiver at runtime for screen, minute-tick, time
 * and time-zone broadcasts. Each relevant broadcast re-formats the texts into one RemoteViews kept
 * for the service's life and pushes it to all instances. While the screen is off the ticks are
 * skipped, and turning the screen on forces a refresh.
 */
package widgets.analogClock;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.text.format.DateFormat;
import android.util.Logger;
import android.util.tracking.TrackingHelper;
import android.widget.RemoteViews;

import com.talbevio.timetravelzeptolab.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class NexturyClockWidgetProvider extends AppWidgetProvider {

    @Override
    public void onReceive(Context context, Intent intent) {
        // An intent with no action would throw a NullPointerException here.
        // DISABLED comes when the last clock is removed; the others keep the service.
        if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_DISABLED)) {
            context.stopService(new Intent(context, NexturyClockUpdateService.class));
        } else if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
            context.startService(new Intent(context, NexturyClockUpdateService.class));
        }
    }

    /**
     * Size and option changes are ignored, so the views are not adapted when a clock is resized.
     */
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId,
            Bundle newOptions) {
    }

    public static class NexturyClockUpdateService extends Service {

        /**
         * Built once in onCreate and reused for every push, so the tap target set there is carried
         * along with each later text update.
         */
        private RemoteViews mRemoteViews;

        @Override
        public void onCreate() {
            mRemoteViews = new RemoteViews(getPackageName(), R.layout.widget_analog_clock);
            // The time text gets a tap target only when Utils finds a clock activity.
            // getAlarmIntent runs twice, once for the check and once for the PendingIntent.
            if (Utils.getAlarmIntent(this) != null) {
                mRemoteViews.setOnClickPendingIntent(R.id.widgetTimeTextView,
                        PendingIntent.getActivity(this, 0, Utils.getAlarmIntent(this), 0));
            }
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_SCREEN_ON);
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            // TIME_TICK arrives once a minute and is delivered only to receivers registered at
            // runtime, which is why the service, not the manifest, holds this receiver.
            intentFilter.addAction(Intent.ACTION_TIME_TICK);
            intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
            intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            registerReceiver(mReceiver, intentFilter);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // unregisterReceiver throws IllegalArgumentException if the receiver is not
            // registered, so the failure is caught and only printed.
            try {
                unregisterReceiver(mReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            TrackingHelper.clockWidgetOffEvent(getApplicationContext());
            Logger.i("onDestroy", "Nextury ondestroy clock widget");
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            // Every start, including repeated update broadcasts while the service already runs,
            // sends a clock-on event and refreshes at once rather than waiting for the next tick.
            TrackingHelper.clockWidgetOnEvent(getApplicationContext());
            updateWidget();
            return super.onStartCommand(intent, flags, startId);
        }

        /**
         * The texts must be set before reDrawWidget, which sends whatever mRemoteViews holds at
         * that moment.
         */
        private void updateWidget() {
            updateTextViews();
            reDrawWidget();
        }

        private void updateTextViews() {
            // The US locale keeps weekday and month names in English. Time is shown in 12-hour
            // form when the AM/PM label appears.
            SimpleDateFormat hoursFormat = new SimpleDateFormat(DateFormat.is24HourFormat(this) ? "HH:mm" : "hh:mm", Locale.US);
            SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, d MMMM", Locale.US);
            Date now = new Date();
            String currentTime = hoursFormat.format(now);
            String currentDate = dateFormat.format(now);
            mRemoteViews.setTextViewText(R.id.widgetTimeTextView, currentTime);
            mRemoteViews.setTextViewText(R.id.widgetDateTextView, currentDate);
            // In 12-hour mode a PM label is added, for example "03:30" with "PM", and in 24-hour
            // mode the label is cleared.
            if (!DateFormat.is24HourFormat(this)) {
                // The AM/PM label is read from a second clock reading, taken a moment after the
                // time text was formatted.
                if (Calendar.getInstance().get(Calendar.AM_PM) == Calendar.PM) {
                    mRemoteViews.setTextViewText(R.id.widgetPeriodTextView, "PM");
                } else {
                    mRemoteViews.setTextViewText(R.id.widgetPeriodTextView, "AM");
                }
            } else {
                mRemoteViews.setTextViewText(R.id.widgetPeriodTextView, "");
            }
        }

        private BroadcastReceiver mReceiver = new BroadcastReceiver() {
            // Starts true, as the service assumes the screen is on when it starts. SCREEN_OFF
            // clears it so the minute ticks do no work until SCREEN_ON.
            private boolean isScreenOn = true;

            @Override
            public void onReceive(Context context, Intent intent) {
                String key = intent.getAction();
                if (key.equals(Intent.ACTION_SCREEN_ON)) {
                    isScreenOn = true;
                    updateWidget();
                } else if (key.equals(Intent.ACTION_SCREEN_OFF)) {
                    isScreenOn = false;
                } else {
                    // TIME_TICK, TIME_CHANGED and TIMEZONE_CHANGED all land here and refresh only
                    // while the screen is on.
                    if (isScreenOn) {
                        updateWidget();
                    }
                }
            }
        };

        @Override
        public IBinder onBind(Intent intent) {
            // Returning null means the service can only be started, never bound.
            return null;
        }

        private void reDrawWidget() {
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(this);
            // Addressing the provider's ComponentName updates every placed clock with the same
            // views.
            ComponentName widgetComponent = new ComponentName(this, NexturyClockWidgetProvider.class);
            widgetManager.updateAppWidget(widgetComponent, mRemoteViews);
        }
    }
}
