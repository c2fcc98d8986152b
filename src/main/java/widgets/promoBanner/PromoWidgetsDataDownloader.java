package widgets.promoBanner;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Logger;
import android.util.Network;
import android.util.OnRespondListener;

import com.android.gallery3d.common.Utils;
import com.android.launcher3.LauncherAppState;
import com.google.gson.Gson;
import com.talbevio.models.gcm.GCMRespond;
import com.talbevio.models.gcm.WidgetData;

import java.util.ArrayList;
import java.util.List;

import widgets.PromoBanner;
import widgets.PromoIcon;
import widgets.PromoWidgetType;
import widgets.promoIcon.PromoIconProvider;

/**
 * Fetches the promo widgets' campaigns from the tracker, stores them under the preference keys
 * that the widgets and the install tracking read, then asks the widgets to refresh.
 */
public class PromoWidgetsDataDownloader extends BroadcastReceiver {

    private static final String TAG = "PromoWidgetsData";
    private static final String ACTION_DOWNLOAD = "actionDownload";
    private static final String ACTION_REFRESH = "actionRefresh";
    private static final String DATA_URL = "http://tracker.example/marketing/widgets";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_DOWNLOAD.equals(intent.getAction())) {
            download(context);
        }
    }

    public static void download(Context context) {
        final Context appContext = context.getApplicationContext();
        for (final PromoWidgetType type : PromoWidgetType.values()) {
            String url = Uri.parse(DATA_URL).buildUpon()
                    .appendQueryParameter("type", type.name().toLowerCase())
                    .appendQueryParameter("muid", Utils.getMuid(appContext))
                    .appendQueryParameter("packagename", appContext.getPackageName())
                    .build().toString();
            Network.request(url, new OnRespondListener() {
                @Override
                public void onRespond(String result) {
                    store(appContext, type, result);
                }
            });
        }
    }

    /**
     * A failed or unreadable answer leaves the stored data as it was.
     */
    private static void store(Context context, PromoWidgetType type, String result) {
        GCMRespond respond;
        try {
            respond = new Gson().fromJson(result, GCMRespond.class);
        } catch (Exception e) {
            Logger.w(TAG, "bad promo data: " + e);
            return;
        }
        if (respond == null || respond.campaigns == null) {
            Logger.w(TAG, "no promo data for " + type);
            return;
        }
        Gson gson = new Gson();
        SharedPreferences.Editor editor = context.getSharedPreferences(
                LauncherAppState.getSharedPreferencesKey(), Context.MODE_PRIVATE).edit();
        if (type == PromoWidgetType.ICON) {
            List<PromoIcon> icons = new ArrayList<>();
            for (WidgetData data : respond.campaigns) {
                icons.add(toIcon(data));
            }
            editor.putString("promoIcon", gson.toJson(icons));
            if (respond.fallback != null) {
                editor.putString("promoIconFallback", gson.toJson(toIcon(respond.fallback)));
            }
        } else {
            List<PromoBanner> banners = new ArrayList<>();
            for (WidgetData data : respond.campaigns) {
                banners.add(toBanner(data));
            }
            editor.putString("promoBanners", gson.toJson(banners));
            if (respond.fallback != null) {
                editor.putString("promoBannersFallback", gson.toJson(toBanner(respond.fallback)));
            }
        }
        editor.apply();
        Intent refresh = new Intent(context, PromoIconProvider.class);
        refresh.setAction(ACTION_REFRESH);
        context.sendBroadcast(refresh);
    }

    private static PromoIcon toIcon(WidgetData data) {
        PromoIcon icon = new PromoIcon();
        icon.id = data.id;
        icon.title = data.title;
        icon.icon = data.icon;
        icon.url = data.url;
        icon.packagename = data.packageName;
        return icon;
    }

    private static PromoBanner toBanner(WidgetData data) {
        PromoBanner banner = new PromoBanner();
        banner.id = data.id;
        banner.title = data.title;
        banner.icon = data.image;
        banner.url = data.url;
        banner.packagename = data.packageName;
        return banner;
    }

    private static PendingIntent getDownloadIntent(Context context) {
        Intent intent = new Intent(context, PromoWidgetsDataDownloader.class);
        intent.setAction(ACTION_DOWNLOAD);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Downloads again twice a day while a promo widget is placed.
     */
    public static void scheduleDownload(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_HALF_DAY,
                AlarmManager.INTERVAL_HALF_DAY, getDownloadIntent(context));
    }

    public static void cancelScheduledDownload(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(getDownloadIntent(context));
    }
}
