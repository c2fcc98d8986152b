package widgets.airtheme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Logger;
import android.widget.RemoteViews;

import com.talbevio.timetravelzeptolab.R;

/**
 * Rebuilds the widget on any broadcast, whatever its action; the intent is only logged.
 */
public class AirThemeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        Logger.e("TAG", "onReceive " + intent.toString());
        updateWidgetPictureAndButtonListener(context);
        Logger.i("TAG", "onReceive " + intent.toString() + " " + intent.getAction());
    }

    private void updateWidgetPictureAndButtonListener(Context context) {
        // No image resource is set here, so the layout's own image shows.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_airtheme);
        remoteViews.setOnClickPendingIntent(R.id.widget, AirThemeWidget.buildButtonPendingIntent(context));
        AirThemeWidget.pushWidgetUpdate(context.getApplicationContext(), remoteViews);
    }
}
