package widgets;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.CommonLauncher;
import android.util.GcmUtils;
import android.util.tracking.TrackingHelper;

import com.android.launcher3.LauncherAppState;

/**
 * Helpers shared by the promo widgets: their click intents and whether each kind is placed.
 */
public class PromoWidgetUtils {

    private static final String WIDGET_ACTIVE = "promoWidgetActive_";

    /**
     * A broadcast of the given action to the given widget provider.
     */
    public static PendingIntent createPendingIntent(Context context, String action, Class<?> provider) {
        Intent intent = new Intent(context, provider);
        intent.setAction(action);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Opens the promoted app when it is installed, else its link; the open or the click is tracked.
     */
    public static Intent getClickIntent(Context context, PromoWidgetType type, String url, String packagename, String id) {
        boolean installed = packagename != null && CommonLauncher.isPackageInstalled(packagename, context);
        if (type == PromoWidgetType.ICON) {
            if (installed) {
                TrackingHelper.eventMarketingIconOpen(context, id);
            } else {
                TrackingHelper.eventMarketingIconClick(context, id);
            }
        } else {
            if (installed) {
                TrackingHelper.eventMarketingBannerOpen(context, id);
            } else {
                TrackingHelper.eventMarketingBannerClick(context, id);
            }
        }
        return GcmUtils.getClickIntent(context, url, packagename);
    }

    public static boolean getIsWidgetActive(Context context, PromoWidgetType type) {
        return context.getSharedPreferences(LauncherAppState.getSharedPreferencesKey(), Context.MODE_PRIVATE)
                .getBoolean(WIDGET_ACTIVE + type.name(), false);
    }

    public static void setWidgetActive(Context context, PromoWidgetType type, boolean active) {
        context.getSharedPreferences(LauncherAppState.getSharedPreferencesKey(), Context.MODE_PRIVATE)
                .edit().putBoolean(WIDGET_ACTIVE + type.name(), active).apply();
    }
}
