/*
 * Drives a home-screen widget that shows one promotional icon and title, read as JSON from the
 * launcher's shared preferences with a theme-supplied fallback. onUpdate resolves the promo
 * through getPromo and pushes the title and tap handler at once. Once a background thread has
 * loaded the icon image, or the bundled fallback drawable, it pushes again from the main thread.
 * Taps come back as ACTION_CLICK broadcasts that open the promo's target and record a click flag.
 * onEnabled and onDisabled keep the ICON active flag and the periodic download schedule in step,
 * and register or drop a static receiver that starts a download on network changes.
 */
package widgets.promoIcon;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.Logger;
import android.util.tracking.TrackingHelper;
import android.widget.RemoteViews;

import com.talbevio.coreairtheme.R;
import com.android.launcher3.LauncherAppState;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import tmanager.ThemeManager;

import widgets.PromoIcon;
import widgets.PromoWidgetType;
import widgets.PromoWidgetUtils;
import widgets.promoBanner.PromoWidgetsDataDownloader;

public class PromoIconProvider extends AppWidgetProvider{

    /**
     * Private actions: REFRESH re-runs onUpdate for every placed instance, and CLICK is carried by
     * the widget's tap pending intent and handled in onReceive.
     */
    private static final String ACTION_REFRESH = "actionRefresh";
    private static final String ACTION_CLICK = "actionClick";
    public static final String PACKAGENAME = "packagename";
    public static final String TITLE = "title";
    public static final String URL = "url";
    public static final String ICON = "icon";
    /**
     * Preferences key set to 1 on each tap; nothing here resets it.
     */
    public final static String PROMO_CLICKED = "promoClicked";
    /**
     * Name of the theme string that holds the default promo JSON, used when the preferences have
     * no promoIconFallback entry.
     */
    private static final String FALLBACK_JSON = "promo_icon_widget_fallback";
    /**
     * Drawable shown when loading the remote icon throws.
     */
    private static final int FALLBACK_ICON = R.drawable.icon_fallback;

    @Override
    public void onUpdate(final Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Logger.e("PromoIconProvider", "onUpdate");
        final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_promo_icon);
        // The promo is resolved before the view event is tracked, so the id logged belongs to the
        // promo actually shown, which may be the fallback.
        final PromoIcon promoIcon = getPromo(context);
        TrackingHelper.eventMarketingIconView(context, promoIcon.id);
        // The concatenation turns a null title into the text "null" instead of failing.
        remoteViews.setTextViewText(R.id.tv_title, "" + promoIcon.title);
        final Handler handler = new Handler();
        // Picasso's get() blocks until the image is fetched, so it runs on a new thread; any
        // exception while loading falls back to the bundled drawable.
        new Thread(new Runnable() {public void run() {
            Bitmap bmp;
            try {
                bmp = Picasso.with(context).load(promoIcon.icon).get();
            } catch (Exception e) {
                bmp = BitmapFactory.decodeResource(context.getResources(),FALLBACK_ICON);
            }
            final Bitmap finalBmp = bmp;
            // The handler is bound to the thread running onUpdate, so this runnable can only run
            // after onUpdate returns, and the views it pushes already carry the tap intent set
            // below.
            handler.post(new Runnable() {//to main thread
                public void run() {
                    remoteViews.setImageViewBitmap(R.id.iv_icon, finalBmp);
                    pushWidgetUpdate(context, remoteViews);
                }
            });
        }}).start();

        PendingIntent pendingClickIntent = PromoWidgetUtils.createPendingIntent(context, ACTION_CLICK, getClass());
        remoteViews.setOnClickPendingIntent(R.id.widget_layout, pendingClickIntent);

        // The first push shows the title and tap target right away, while the icon is still
        // loading.
        pushWidgetUpdate(context, remoteViews);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.e("PromoIconProvider","onReceive " + intent.toString());
        if (intent.getAction().equals(ACTION_REFRESH)) {
            callOnUpdate(context);
        } else if (intent.getAction().equals(ACTION_CLICK)) {
            // The promo is re-read at tap time, so the target opened is that of the promo stored
            // at the moment of the tap.
            PromoIcon promoIcon = getPromo(context);
            Intent intentApp = PromoWidgetUtils.getClickIntent(context,PromoWidgetType.ICON,promoIcon.url,promoIcon.packagename,promoIcon.id);
            context.startActivity(intentApp);
            SharedPreferences preferences = context.getSharedPreferences(LauncherAppState.getSharedPreferencesKey(), Context.MODE_PRIVATE);
            preferences.edit().putInt(PROMO_CLICKED, 1).apply();
        } else if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_DISABLED)) {
            Logger.e("PromoBanerProwider","onDisabled");
            // Runs before super.onReceive, which then calls onDisabled for the same broadcast, so
            // both this branch and onDisabled execute on removal.
            if(!PromoWidgetUtils.getIsWidgetActive(context, PromoWidgetType.ICON)) {
                PromoWidgetsDataDownloader.cancelScheduledDownload(context);//unregister the periodic download
            }
            PromoWidgetUtils.setWidgetActive(context, PromoWidgetType.ICON, false);
        }
        super.onReceive(context, intent);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        Logger.e("PromoIconProwider","onEnabled");
        //fetch now as well onEnabled
        Intent i = new Intent(context, PromoWidgetsDataDownloader.class);
        // An immediate fetch, so a newly placed widget does not wait for the first scheduled
        // download.
        i.setAction("actionDownload");
        context.sendBroadcast(i);

        PromoWidgetUtils.setWidgetActive(context, PromoWidgetType.ICON, true);
        if(!PromoWidgetUtils.getIsWidgetActive(context, PromoWidgetType.BANNER)){ //so we don't schedule twice
            PromoWidgetsDataDownloader.scheduleDownload(context);// create continuous repeating download prompts
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        try{
            // Registered on the application context so the registration outlives this short-lived
            // provider instance; a failure is only printed and leaves no network-triggered
            // downloads.
            context.getApplicationContext().registerReceiver(mReceiver, filter);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static: Android builds a new provider for each broadcast, so onDisabled unregisters the
     * receiver that onEnabled registered.
     */
    private static BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Every connectivity or Wi-Fi state change starts a download.
            PromoWidgetsDataDownloader.download(context);
        }
    };

    @Override
    public void onDisabled(Context context) {
        Logger.e("PromoIconProwider","onDisabled");
        // The periodic download is cancelled only while no banner widget is marked active.
        if(!PromoWidgetUtils.getIsWidgetActive(context, PromoWidgetType.BANNER)){
            PromoWidgetsDataDownloader.cancelScheduledDownload(context);//unregister the periodic download
        }
        try{
            // Unregistering a receiver that is not registered in this process throws; the
            // exception is printed and the flag below is still cleared.
            context.getApplicationContext().unregisterReceiver(mReceiver);
        } catch(Exception e) {
            e.printStackTrace();
        }
        PromoWidgetUtils.setWidgetActive(context,PromoWidgetType.ICON,false);

    }

    /**
     * Applies the same views to every instance of this provider through its component name, so all
     * placed icon widgets show the same promo.
     */
    public static void pushWidgetUpdate(Context context, RemoteViews remoteViews) {
        ComponentName myWidget = new ComponentName(context, PromoIconProvider.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.updateAppWidget(myWidget, remoteViews);
    }

    /**
     * Order of sources: stored "promoIcon" list, else the theme fallback wrapped as a one-element
     * list. Returns the first entry, swapped for the fallback if invalid or if the list is empty.
     */
    private PromoIcon getPromo(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(LauncherAppState.getSharedPreferencesKey(), Context.MODE_PRIVATE);
        //the default fallback string is defined in the theme
        String defaultFallback = ThemeManager.getInstance(context).getThemeString(FALLBACK_JSON);
        // A stored promoIconFallback overrides the theme default and feeds both the list default
        // and the fallback object below.
        String fallRaw = preferences.getString("promoIconFallback", defaultFallback);
        // Example: with no "promoIcon" entry, raw becomes "[" + fallRaw + "]", a one-element JSON
        // array, so the list parse yields the fallback as its only entry.
        String raw = preferences.getString("promoIcon", "[" + fallRaw + "]");
        Logger.e("getPromo", raw);
        ArrayList<PromoIcon> promoIcons = new Gson().fromJson(raw, new TypeToken<ArrayList<PromoIcon>>() {
        }.getType());
        PromoIcon promo = null;
        if (promoIcons != null && promoIcons.size() > 0) {
            // Only the first entry counts: if it fails isValid() the fallback is used even when
            // later entries are valid, and a stored "[]" gives an empty list and so the fallback
            // too.
            promo = promoIcons.get(0);
        }
        PromoIcon fallback = new Gson().fromJson(fallRaw, new TypeToken<PromoIcon>() {
        }.getType());
        // The fallback itself is not checked with isValid().
        if (promo == null || !promo.isValid()) {
            promo = fallback;
        }
        return promo;
    }

    private void callOnUpdate(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // Collects the ids of all placed instances and runs onUpdate directly, which re-reads the
        // preferences and reloads the icon.
        ComponentName thisAppWidget = new ComponentName(context.getPackageName(), PromoIconProvider.class.getName());
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
        onUpdate(context, appWidgetManager, appWidgetIds);
    }

}
