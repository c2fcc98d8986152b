/*
 * Drives a home-screen widget that pages through videos from a remote JSON feed. onUpdate builds
 * each widget's layout, binds its flipper to YoutubeWidgetService and wires next, previous and
 * item-click broadcasts back to this provider. onReceive handles those broadcasts, and getData
 * fetches the feed, stores the parsed list in Library and asks every widget to reload. The shared
 * state is the static Library list: clicks read it, fetches replace it, and enabling or disabling
 * the widget clears it. A click that finds no usable list or URL triggers a fresh fetch.
 */
package widgets.youtube;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.util.CommonLauncher;
import android.util.Logger;
import android.util.Network;
import android.util.OnRespondListener;
import android.util.tracking.TrackingHelper;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.RemoteViews;

import com.talbevio.timetravelzeptolab.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class YoutubeWidgetProvider extends AppWidgetProvider {

    private static final String TAG = YoutubeWidgetProvider.class.getSimpleName();
    // this is the action that our app will broadcast to update the widget
    private static final String REFRESH_ACTION = "nextury.youtube.REFRESH";
    private static final String NEXT_ACTION = "nextury.youtube.NEXT";
    private static final String PREV_ACTION = "nextury.youtube.PREV";
    public static final String CLICK_ACTION = "nextury.youtube.CLICK";

    private static final String DATA_URL =
            "https://gdata.youtube.com/feeds/api/videos?author=ExampleChannel&v=2&alt=jsonc";

    /**
     * Static so that the object registered when the widget is enabled is the same one unregistered
     * on disable, even though each broadcast reaches a new provider instance. It refetches on
     * every connectivity or Wi-Fi state broadcast.
     */
    private static BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context ctx, Intent intent) {
            Logger.e("onReceive", intent.getAction() + " YoutubeWidgetService");
            getData(ctx);
        }
    };

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Each widget id gets its own RemoteViews and its own set of PendingIntents, keyed by the
        // id.
        for (int id : appWidgetIds) {
            Logger.e(TAG, "onUpdate id " + id);

            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.youtube_adapterviewflipper);

            rv.setInt(R.id.widget_background, "setBackgroundResource", R.drawable.widget_youtube_bg);

            // Both the error view and the flipper start visible.
            rv.setViewVisibility(R.id.widget_youtube_item_error, View.VISIBLE);
            rv.setViewVisibility(R.id.page_flipper, View.VISIBLE);

            // Three paddings follow, for the outer layout, the error view and the flipper layout,
            // each computed from percentage values through CommonLauncher before being applied.
            int paddingBottom = CommonLauncher.convertHeightPercentageToDp(context, 2);
            int paddingTop = CommonLauncher.convertHeightPercentageToDp(context, 3);
            rv.setViewPadding(R.id.relativeLayout1, 0, paddingTop, 0, paddingBottom);
            paddingBottom = CommonLauncher.convertHeightPercentageToDp(context, 3);
            paddingTop = CommonLauncher.convertHeightPercentageToDp(context, 4);
            int padding = CommonLauncher.convertWidthPercentageToPx(context, 10);
            rv.setViewPadding(R.id.widget_youtube_item_error, padding, paddingBottom, padding, paddingTop);
            paddingBottom = CommonLauncher.convertHeightPercentageToDp(context, 4.5f);
            paddingTop = CommonLauncher.convertHeightPercentageToDp(context, 5);
            padding = CommonLauncher.convertWidthPercentageToPx(context, 11.5f);
            rv.setViewPadding(R.id.page_flipper_layout, padding, paddingBottom, padding, paddingTop);

            // set up the intent that starts the YoutubeWidgetService,
            // which will provide the views for this collection.
            Intent intent = new Intent(context, YoutubeWidgetService.class);
            // add the app widget id to the intent extras
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
            intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
            // when intents are compared, the extras are ignored, so we need to embed the extras
            // into the data so that the extras will not be ignored
            rv.setRemoteAdapter(R.id.page_flipper, intent);

            Intent nextIntent = new Intent(context, YoutubeWidgetProvider.class);
            nextIntent.setAction(NEXT_ACTION);
            nextIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
            // Actions, component and extras match across widgets, so the widget id as request code
            // keeps one PendingIntent per widget; FLAG_UPDATE_CURRENT refreshes its extras on
            // later updates.
            PendingIntent pendingIntentNext = PendingIntent.getBroadcast(context,
                    id, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            rv.setOnClickPendingIntent(R.id.next, pendingIntentNext);

            Intent prevIntent = new Intent(context, YoutubeWidgetProvider.class);
            prevIntent.setAction(PREV_ACTION);
            prevIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
            PendingIntent pendingIntentPrev = PendingIntent.getBroadcast(context,
                    id, prevIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            rv.setOnClickPendingIntent(R.id.prev, pendingIntentPrev);


            Intent clickIntent = new Intent(context, YoutubeWidgetProvider.class);
            clickIntent.setAction(CLICK_ACTION);
            clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
            intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
            PendingIntent clickPI = PendingIntent.getBroadcast(context, id, clickIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            // Item views are expected to supply fill-in intents that merge into this template, so
            // one click broadcast serves every page of the flipper.
            rv.setPendingIntentTemplate(R.id.page_flipper, clickPI);

            appWidgetManager.updateAppWidget(id, rv);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        Logger.i("onReceive", "onReceive action --- " + action);

        // After this switch, super.onReceive still runs, so an update broadcast both reloads the
        // collection here and reaches onUpdate through the base class.
        switch (action) {
            case AppWidgetManager.ACTION_APPWIDGET_ENABLED:
                Logger.i(TAG, "ACTION_APPWIDGET_ENABLED");
                // Starts from an empty cache, so the first click or connectivity change triggers a
                // fetch.
                Library.clearVideos();
                IntentFilter filter = new IntentFilter();
                filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
                try {
                    // Registered on the application context rather than the short-lived broadcast
                    // context; a failure is only printed.
                    context.getApplicationContext().registerReceiver(mReceiver, filter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case AppWidgetManager.ACTION_APPWIDGET_DISABLED:
                Logger.i(TAG, "ACTION_APPWIDGET_DISABLED");
                // Throws if the receiver was never registered, which the catch absorbs.
                try {
                    context.getApplicationContext().unregisterReceiver(mReceiver);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Dropped after unregistering so no stale list survives into a later enable.
                Library.clearVideos();
                break;
            case AppWidgetManager.ACTION_APPWIDGET_UPDATE:
                refreshWidget(context);
                break;
            case REFRESH_ACTION:
                refreshWidget(context);
                break;
            case NEXT_ACTION: {
                RemoteViews rv = new RemoteViews(context.getPackageName(),
                        R.layout.youtube_adapterviewflipper);
                // partiallyUpdateAppWidget applies just this flip to the existing views; a full
                // update with this bare layout would discard the adapter and click wiring set in
                // onUpdate. A missing id extra falls back to 0.
                rv.showNext(R.id.page_flipper);
                AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(
                        intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0), rv);
                break;
            }
            case PREV_ACTION: {
                RemoteViews rv = new RemoteViews(context.getPackageName(),
                        R.layout.youtube_adapterviewflipper);
                rv.showPrevious(R.id.page_flipper);
                AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(
                        intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0), rv);
                break;
            }
            case CLICK_ACTION: {
                // The position comes from the fill-in extra keyed by CLICK_ACTION; -1 means no
                // position was sent.
                int nr = intent.getIntExtra(CLICK_ACTION, -1);
                if (Library.getVideos() != null) {
                    // The position must index the cached list: with 5 videos, nr 4 opens the last
                    // one, while nr 5 or -1 falls through to a refetch.
                    if (Library.getVideos().size() > 0 && nr != -1 && Library.getVideos().size() > nr) {
                        String url = Library.getVideos().get(nr).getUrl();
                        Logger.e("click", "url " + url + " " + URLUtil.isValidUrl(url));
                        // An invalid stored URL is treated as stale data and answered with a fetch
                        // instead of a launch.
                        if (!URLUtil.isValidUrl(url)) {
                            getData(context);
                            return;
                        }

                        // Takes what follows the first '=' up to any further parameter as the video
                        // id, so a URL without '=' yields the whole string.
                        String youtubeID = url.substring(url.indexOf('=') + 1).split("&")[0];

                        TrackingHelper.galleryWidgetClickEvent(context, url);
                        try {
                            // FLAG_ACTIVITY_NEW_TASK is needed because the context here is not an
                            // activity. If nothing handles the vnd.youtube scheme, startActivity
                            // throws and the catch opens the plain URL instead.
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + youtubeID));
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(i);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(i);
                        }
                    } else {
                        getData(context);
                    }
                } else {
                    getData(context);
                }
            }
            break;
        }
        super.onReceive(context, intent);
    }

    @Override
    public void onDisabled(final Context context) {
        // Stops the collection service and clears its data once the last widget is gone.
        context.stopService(new Intent(context, YoutubeWidgetService.class));
        YoutubeWidgetService.clearData();
        super.onDisabled(context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // Runs on every widget removal, stopping the shared service and clearing its data
        // regardless of how many widgets remain.
        context.stopService(new Intent(context, YoutubeWidgetService.class));
        YoutubeWidgetService.clearData();
        super.onDeleted(context, appWidgetIds);
    }

    public static void refreshWidget(Context context) {
        // only asks the collection to reload its data instead of rebuilding the whole widget
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        ComponentName cn = new ComponentName(context, YoutubeWidgetProvider.class);
        // Covers every widget instance of this provider at once, each reloading the flipper's
        // collection from its service.
        mgr.notifyAppWidgetViewDataChanged(mgr.getAppWidgetIds(cn), R.id.page_flipper);
    }

    public static void getData(final Context context) {
        Logger.e(TAG, "getData");
        // The listener gets the raw response body; Library and the widgets change only after the
        // whole body parses.
        Network.request(DATA_URL, new OnRespondListener() {
            @Override
            public void onRespond(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The feed must hold data.items; a missing key throws and the catch leaves the
                    // previous list in place.
                    JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("items");
                    // Built locally and published in one step, so a failure on any item discards
                    // the whole batch rather than storing part of it.
                    List<Video> videos = new ArrayList<>();

                    for (int jsonObjectIndex = 0; jsonObjectIndex < jsonArray.length(); jsonObjectIndex++) {
                        JSONObject jsonObjectVideo = jsonArray.getJSONObject(jsonObjectIndex);
                        JSONObject jsonObjectPlayer = jsonObjectVideo.getJSONObject("player");
                        String urlVideo;
                        // Prefers the mobile player URL and falls back to the default one; if
                        // neither exists, getString throws and the fetch is dropped.
                        if (jsonObjectPlayer.has("mobile")) {
                            urlVideo = jsonObjectPlayer.getString("mobile");
                        } else {
                            urlVideo = jsonObjectPlayer.getString("default");
                        }
                        JSONObject jsonObjectThumb = jsonObjectVideo.getJSONObject("thumbnail");
                        String urlThumb = jsonObjectThumb.getString("hqDefault");
                        videos.add(new Video(urlVideo, urlThumb));
                    }
                    // An empty items array still replaces the list with an empty one and refreshes
                    // the widgets.
                    Library.setVideos(videos);
                    refreshWidget(context);


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
