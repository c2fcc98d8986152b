package android.util.tracking;

import android.content.Context;

import com.android.launcher3.LauncherApplication;
import com.google.analytics.tracking.android.MapBuilder;

/**
 * Sends Google Analytics events through the tracker of LauncherApplication. Every method casts the
 * application context, so callers must run inside that application.
 */
public class TrackingHelper {
    private final static String CATEGORY_MARKETING_BANNER = "MarketingBanner";
    private final static String CATEGORY_MARKETING_ICON = "MarketingIcon";

    private final static String EVENT_VIEW = "View";
    private final static String EVENT_OPEN = "Open";
    private final static String EVENT_CLICK = "Click";
    private final static String EVENT_REFRESH_CLICK = "RefreshClick";
    private final static String EVENT_INSTALL = "Install";
    private final static String EVENT_LAUNCHER_STARTED = "Launcher started";
    private final static String EVENT_CLOCK_WIDGET = "clock widget";
    private final static String EVENT_VALUE_ON = "on";
    private final static String EVENT_VALUE_OFF = "off";
    private final static String EVENT_GALLERY_WIDGET = "gallery widget";
    private final static String EVENT_GALLERY_WIDGET_ACTION = "WidgetYoutubeViewClicked";
    private final static String EVENT_ROPE_TOUCH_STARTED = "Rope touch started";
    private final static String EVENT_ROPE_OPEN_ALL_APPS = "Rope open all apps success";
    private final static String EVENT_ACCEPT_MARKETPLACE = "AcceptMarketplace";
    private final static String EVENT_DECLINE_MARKETPLACE = "DeclineMarketplace";
    private final static String EVENT_SETUP_COMPLETE = "Setup complete event";
    private final static String EVENT_GET_MORE_THEMES_WIDGET_CLICKED = "GetMoreThemesWidgetClicked";
    private final static String EVENT_GET_MORE_THEMES_OPTIONS_CLICKED = "GetMoreThemesOptionsClicked";
    private final static String EVENT_LOG_TRACKED_APP_TIME = "TrackedApplicationAndTime";
    private final static String EVENT_LOG_TRACKED_LAUNCHER_TIME = "TrackedLauncherTime";
    private final static String EVENT_LOG_THEME_WIDGET_CLICKED = "ThemeWidgetClicked";

    private static final String TAG = TrackingHelper.class.getSimpleName();


    /**
     * General events use the package name as their category, so each themed build reports under
     * its own name.
     */
    private static String getCategoryName(Context ctx) {
        return ctx.getPackageName();
    }

    /**
     * Tracks a launcher start.
     *
     * @param context any context of the application
     */
    public static void newAppStart(Context context) {
        ((LauncherApplication) context.getApplicationContext())
                .getTracker().send(MapBuilder
                        .createEvent(getCategoryName(context), EVENT_LAUNCHER_STARTED, null, null)
                        .build()
                );
    }

    public static void clockWidgetOnEvent(Context context) {
        ((LauncherApplication) context.getApplicationContext())
                .getTracker().send(MapBuilder
                        .createEvent(getCategoryName(context), EVENT_CLOCK_WIDGET, EVENT_VALUE_ON, null)
                        .build()
                );
    }

    public static void clockWidgetOffEvent(Context context) {
        ((LauncherApplication) context.getApplicationContext())
                .getTracker().send(MapBuilder
                        .createEvent(getCategoryName(context), EVENT_CLOCK_WIDGET, EVENT_VALUE_OFF, null)
                        .build()
                );
    }

    public static void galleryWidgetOnEvent(Context context) {
        ((LauncherApplication) context.getApplicationContext())
                .getTracker().send(MapBuilder
                        .createEvent(getCategoryName(context), EVENT_GALLERY_WIDGET, EVENT_VALUE_ON, null)
                        .build()
                );
    }

    public static void galleryWidgetOffEvent(Context context) {
        ((LauncherApplication) context.getApplicationContext())
                .getTracker().send(MapBuilder
                        .createEvent(getCategoryName(context), EVENT_GALLERY_WIDGET, EVENT_VALUE_OFF, null)
                        .build()
                );
    }

    public static void galleryWidgetClickEvent(Context context, String item) {
        ((LauncherApplication) context.getApplicationContext())
                .getTracker().send(MapBuilder
                        .createEvent(getCategoryName(context), EVENT_GALLERY_WIDGET_ACTION, item, null)
                        .build()
                );
    }

    public static void ropeTouchEvent(Context context) {
        ((LauncherApplication) context.getApplicationContext())
                .getTracker().send(MapBuilder
                        .createEvent(getCategoryName(context), EVENT_ROPE_TOUCH_STARTED, null, null)
                        .build()
                );
    }

    public static void ropeOpenAllAppsEvent(Context context) {
        ((LauncherApplication) context.getApplicationContext())
                .getTracker().send(MapBuilder
                        .createEvent(getCategoryName(context), EVENT_ROPE_OPEN_ALL_APPS, null, null)
                        .build()
                );
    }

    public static void acceptMarketPlaceEvent(Context context) {
        ((LauncherApplication) context.getApplicationContext())
                .getTracker().send(MapBuilder
                        .createEvent(getCategoryName(context), EVENT_ACCEPT_MARKETPLACE, null, null)
                        .build()
                );
    }

    public static void declineMarketPlaceEvent(Context context) {
        ((LauncherApplication) context.getApplicationContext())
                .getTracker().send(MapBuilder
                        .createEvent(getCategoryName(context), EVENT_DECLINE_MARKETPLACE, null, null)
                        .build()
                );
    }

    public static void setupIsDoneEvent(Context context) {
        ((LauncherApplication) context.getApplicationContext())
                .getTracker().send(MapBuilder
                        .createEvent(getCategoryName(context), EVENT_SETUP_COMPLETE, null, null)
                        .build()
                );
    }

    public static void eventGetMoreThemesWidgetClicked(Context context) {
        ((LauncherApplication) context.getApplicationContext())
                .getTracker().send(MapBuilder
                        .createEvent(getCategoryName(context), EVENT_GET_MORE_THEMES_WIDGET_CLICKED, null, null)
                        .build()
                );
    }

    public static void eventGetMoreThemesOptionsClicked(Context context) {
        ((LauncherApplication) context.getApplicationContext())
                .getTracker().send(MapBuilder
                        .createEvent(getCategoryName(context), EVENT_GET_MORE_THEMES_OPTIONS_CLICKED, null, null)
                        .build()
                );
    }

    /**
     * timeInForeground becomes the event value. Callers choose its unit.
     */
    public static void eventLogTrackedAppTime(Context context, String appName, long timeInForeground) {
        ((LauncherApplication) context.getApplicationContext())
                .getTracker().send(MapBuilder
                        .createEvent(getCategoryName(context), EVENT_LOG_TRACKED_APP_TIME, appName, timeInForeground)
                        .build()
                );
    }

    /**
     * LauncherTimeTrackerReceiver passes seconds here.
     */
    public static void eventLogLauncherTime(Context context, String appName, long timeInForeground) {
        ((LauncherApplication) context.getApplicationContext())
                .getTracker().send(MapBuilder
                        .createEvent(getCategoryName(context), EVENT_LOG_TRACKED_LAUNCHER_TIME, appName, timeInForeground)
                        .build()
                );
    }

    public static void eventThemeWidgetClicked(Context context, String themePackageName) {
        ((LauncherApplication) context.getApplicationContext())
                .getTracker().send(MapBuilder
                        .createEvent(getCategoryName(context), EVENT_LOG_THEME_WIDGET_CLICKED, themePackageName, null)
                        .build()
                );
    }


    //marketing

    public static void eventMarketingBannerView(Context context, String id) {
        ((LauncherApplication) context.getApplicationContext())
                .getTracker().send(MapBuilder
                        .createEvent(CATEGORY_MARKETING_BANNER, EVENT_VIEW, "" + id, null)
                        .build()
                );
    }

    public static void eventMarketingBannerClick(Context context, String id) {
        ((LauncherApplication) context.getApplicationContext())
                .getTracker().send(MapBuilder
                        .createEvent(CATEGORY_MARKETING_BANNER, EVENT_CLICK, "" + id, null)
                        .build()
                );
    }

    public static void eventMarketingBannerRefreshClick(Context context, String id) {
        ((LauncherApplication) context.getApplicationContext())
                .getTracker().send(MapBuilder
                        .createEvent(CATEGORY_MARKETING_BANNER, EVENT_REFRESH_CLICK, "" + id, null)
                        .build()
                );
    }

    public static void eventMarketingBannerOpen(Context context, String id) {
        ((LauncherApplication) context.getApplicationContext())
                .getTracker().send(MapBuilder
                        .createEvent(CATEGORY_MARKETING_BANNER, EVENT_OPEN, "" + id, null)
                        .build()
                );
    }

    public static void eventMarketingIconView(Context context, String id) {
        ((LauncherApplication) context.getApplicationContext())
                .getTracker().send(MapBuilder
                        .createEvent(CATEGORY_MARKETING_ICON, EVENT_VIEW, "" + id, null)
                        .build()
                );
    }

    public static void eventMarketingIconClick(Context context, String id) {
        ((LauncherApplication) context.getApplicationContext())
                .getTracker().send(MapBuilder
                        .createEvent(CATEGORY_MARKETING_ICON, EVENT_CLICK, "" + id, null)
                        .build()
                );
    }

    public static void eventMarketingIconOpen(Context context, String id) {
        ((LauncherApplication) context.getApplicationContext())
                .getTracker().send(MapBuilder
                        .createEvent(CATEGORY_MARKETING_ICON, EVENT_OPEN, "" + id, null)
                        .build()
                );
    }

    /**
     * The id is passed as is here, so a null id stays null instead of becoming "null".
     */
    public static void eventMarketingIconPackageInstall(Context context, String id) {
        ((LauncherApplication) context.getApplicationContext())
                .getTracker().send(MapBuilder
                        .createEvent(CATEGORY_MARKETING_ICON, EVENT_INSTALL, id, null)
                        .build()
                );
    }

    public static void eventMarketingBannerPackageInstall(Context context, String id) {
        ((LauncherApplication) context.getApplicationContext())
                .getTracker().send(MapBuilder
                        .createEvent(CATEGORY_MARKETING_BANNER, EVENT_INSTALL, id, null)
                        .build()
                );
    }


}
