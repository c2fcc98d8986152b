/*
 * Rebuilds the market widget on any broadcast and attaches the tap intent from MarketWidget. No
 * image or background is set here, so the pushed views show only what the layout itself defines.
 */
package widgets.market;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Logger;
import android.widget.RemoteViews;

import com.talbevio.timetravelzeptolab.R;

public class MarketReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.e("TAG", "onReceive " + intent.toString());
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_market);
        remoteViews.setOnClickPendingIntent(R.id.widget, MarketWidget.buildButtonPendingIntent(context));
        MarketWidget.pushWidgetUpdate(context.getApplicationContext(), remoteViews);
    }
}
