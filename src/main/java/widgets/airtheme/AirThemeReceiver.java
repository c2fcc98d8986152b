/*
 * Rebuilds the air-theme widget on any broadcast this receiver gets, and reads nothing from the
 * intent but logs it. It shows the apply or the get picture according to whether the package named
 * by the more_theme_package_name string is installed. It then attaches the tap intent from
 * AirThemeWidget and pushes the views to every placed instance.
 */
package widgets.airtheme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.CommonLauncher;
import android.util.Logger;
import android.widget.RemoteViews;

import com.talbevio.timetravelzeptolab.R;

public class AirThemeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        Logger.e("TAG", "onReceive " + intent.toString());
        updateWidgetPictureAndButtonListener(context);
        Logger.i("TAG", "onReceive " + intent.toString() + " " + intent.getAction());
    }

    private void updateWidgetPictureAndButtonListener(Context context) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_airtheme);
        String packagename = context.getString(R.string.more_theme_package_name);
        remoteViews.setImageViewResource(R.id.widget, CommonLauncher.isPackageInstalled(packagename, context)
                ? R.drawable.airtheme_widget_apply : R.drawable.airtheme_widget);
        remoteViews.setOnClickPendingIntent(R.id.widget, AirThemeWidget.buildButtonPendingIntent(context));
        // The views replace those of all instances at once, because AirThemeWidget builds its
        // ComponentName from the context it is given.
        AirThemeWidget.pushWidgetUpdate(context.getApplicationContext(), remoteViews);
    }
}
