/*
 * Provides the air-theme widget, a single image that shows an apply picture when the theme package
 * named by more_theme_package_name is installed and a get picture otherwise. onUpdate here and
 * AirThemeReceiver build the same RemoteViews, take the tap target from buildButtonPendingIntent
 * and hand the views to pushWidgetUpdate. The tap either launches the installed theme or opens its
 * store listing, so the same install check drives both the picture and the target.
 */
package widgets.airtheme;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.CommonLauncher;
import android.util.Logger;
import android.util.tracking.TrackingHelper;
import android.widget.RemoteViews;

import com.talbevio.timetravelzeptolab.R;

public class AirThemeWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(final Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Logger.e("TAG", "onUpdate");
        final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_airtheme);
        remoteViews.setOnClickPendingIntent(R.id.widget, buildButtonPendingIntent(context));
        String packagename = context.getString(R.string.more_theme_package_name);
        if (CommonLauncher.isPackageInstalled(packagename, context)) {
            remoteViews.setImageViewResource(R.id.widget, R.drawable.airtheme_widget_apply);
        } else {
            remoteViews.setImageViewResource(R.id.widget, R.drawable.airtheme_widget);
        }

        pushWidgetUpdate(context, remoteViews);
    }

    /**
     * Updating by ComponentName, not by the ids given to onUpdate, applies the views to every
     * instance of this provider in one call.
     */
    public static void pushWidgetUpdate(Context context, RemoteViews remoteViews) {
        ComponentName myWidget = new ComponentName(context, AirThemeWidget.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.updateAppWidget(myWidget, remoteViews);
    }

    /**
     * The tracking event is sent each time the intent is built, which is on every update and
     * receiver broadcast, not on the tap. It is labelled apply or get by the same install check
     * that chooses the target.
     */
    public static PendingIntent buildButtonPendingIntent(Context context) {
        Logger.e("TAG", "buildButtonPendingIntent");
        Intent launchIntent;
        String packagename = context.getString(R.string.more_theme_package_name);
        if (CommonLauncher.isPackageInstalled(packagename, context)) {
            launchIntent = context.getPackageManager().getLaunchIntentForPackage(packagename);
            TrackingHelper.eventThemeWidgetClicked(context, "apply");
        } else {
            TrackingHelper.eventThemeWidgetClicked(context, "get");
            launchIntent = new Intent(Intent.ACTION_VIEW);
            String url;
            try {
                context.getPackageManager().getPackageInfo("com.android.vending", 0);
                url = "market://details?id=" + packagename + "&referrer=" + Uri.encode("utm_source=" + context.getPackageName());
            } catch (Exception e) {
                url = "https://play.google.com/store/apps/details?id=" + packagename + "&referrer=" + Uri.encode("utm_source=" + context.getPackageName());
            }
            launchIntent.setData(Uri.parse(url));
            // The activity is started from the widget host, outside any task of this app, so it
            // needs a new task.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Request code 0 with no flags returns any matching existing PendingIntent. A package with
        // no launcher activity has no launch intent, and so the widget no tap target.
        return launchIntent == null ? null : PendingIntent.getActivity(context, 0, launchIntent, 0);
    }
}
