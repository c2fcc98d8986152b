/*
 * Provides a widget that shows a remote image and opens a store app when tapped. onUpdate sets the
 * tap target, then loads the image at URL with Universal Image Loader. When online, both cached
 * copies are dropped first so the image is fetched again. On success the bitmap and a background
 * of its average colour go to all instances. On failure a bundled drawable and a fixed colour are
 * pushed instead.
 */
package widgets.market;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.util.Logger;
import android.util.Network;
import android.util.tracking.TrackingHelper;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.RemoteViews;

import com.talbevio.timetravelzeptolab.R;
import com.android.launcher3.Launcher;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

public class MarketWidget extends AppWidgetProvider {

    public static final String URL = "http://www.widgetshop.example/android/themeWidget.png";

    @Override
    public void onUpdate(final Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Logger.e("TAG", "onUpdate");
        final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_market);
        remoteViews.setOnClickPendingIntent(R.id.widget, buildButtonPendingIntent(context));
        downloadImage(context, remoteViews);
    }

    /**
     * The display's width and height bound the size of images decoded into the memory and disk
     * caches.
     */
    private void downloadImage(Context context, RemoteViews remoteViews) {

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(false)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        // The memory cache is limited to 2 × 1024 × 1024 = 2,097,152 bytes.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .memoryCacheExtraOptions(width, height)
                .diskCacheExtraOptions(width, height, null)
                .memoryCacheSize(2 * 1024 * 1024)
                .defaultDisplayImageOptions(options)
                .build();

        // The loader is a process-wide singleton. onLoadingComplete destroys it after a successful
        // load, so each later update initialises it again, while a failed load leaves it
        // initialised.
        ImageLoader.getInstance().init(config);

        // Offline, the caches are kept, so a copy saved by an earlier load can still be shown.
        if (Network.isOnline(context)) {
            MemoryCacheUtils.removeFromCache(URL, ImageLoader.getInstance().getMemoryCache());
            DiskCacheUtils.removeFromCache(URL, ImageLoader.getInstance().getDiskCache());
        }
        ImageLoader.getInstance().loadImage(URL, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                Logger.e("TAG", "onLoadingStarted ");
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // Failure shows the bundled default picture on the colour resource as background.
                // Unlike success, the loader is not destroyed here.
                remoteViews.setImageViewResource(R.id.widget, R.drawable.market_widget_default);
                remoteViews.setInt(R.id.widget, "setBackgroundColor",
                        context.getResources().getColor(R.color.market_widget_content_color));
                pushWidgetUpdate(context, remoteViews);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                Logger.e("TAG", "onLoadingComplete " + loadedImage.toString());
                remoteViews.setImageViewBitmap(R.id.widget, loadedImage);
                remoteViews.setInt(R.id.widget, "setBackgroundColor", getBorderColor(loadedImage));
                pushWidgetUpdate(context, remoteViews);
                ImageLoader.getInstance().destroy();
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                Logger.e("TAG", "onLoadingCancelled ");
            }
        });
    }

    /**
     * Averages the red, green and blue of every pixel and ignores alpha. For a 2×1 bitmap of pure
     * red (255,0,0) and pure blue (0,0,255), the sums are 255, 0 and 255 over 2 pixels. That gives
     * (127,0,127), since integer division drops the .5.
     */
    public static int getBorderColor(Bitmap bitmap) {
        int redColors = 0;
        int greenColors = 0;
        int blueColors = 0;
        int pixelCount = 0;
        // getPixel is called once per pixel, so the cost grows with width × height.
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int c = bitmap.getPixel(x, y);
                pixelCount++;
                redColors += Color.red(c);
                greenColors += Color.green(c);
                blueColors += Color.blue(c);
            }
        }
        // calculate average of bitmap r,g,b values
        int red = (redColors / pixelCount);
        int green = (greenColors / pixelCount);
        int blue = (blueColors / pixelCount);
        return Color.rgb(red, green, blue);
    }

    public static void pushWidgetUpdate(Context context, RemoteViews remoteViews) {
        ComponentName myWidget = new ComponentName(context, MarketWidget.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.updateAppWidget(myWidget, remoteViews);
    }

    /**
     * As in the air-theme widget, the click event is sent whenever the intent is built, which
     * includes each update and receiver broadcast, not only a tap.
     */
    public static PendingIntent buildButtonPendingIntent(Context context) {
        Logger.i("buildButtonPendingIntent", "buildButtonPendingIntent");
        Intent myIntent;
        TrackingHelper.eventGetMoreThemesWidgetClicked(context);
        // The install check uses a fixed package name rather than a string resource, and it goes
        // through Launcher instead of CommonLauncher.
        if (Launcher.isPackageInstalled("com.talbevio.market", context)) {
            myIntent = context.getPackageManager().getLaunchIntentForPackage("com.talbevio.market");
        } else {
            myIntent = new Intent(Intent.ACTION_VIEW);
            String url;
            try {
                // getPackageInfo throws when the Play Store package is missing, which switches to
                // the https listing. Both URLs carry the host package as an encoded utm_source
                // referrer.
                context.getPackageManager().getPackageInfo("com.android.vending", 0);
                url = "market://details?id=com.talbevio.market" + "&referrer=" + Uri.encode("utm_source=" + context.getPackageName());
            } catch (Exception e) {
                url = "https://play.google.com/store/apps/details?id=com.talbevio.market" + "&referrer=" + Uri.encode("utm_source=" + context.getPackageName());
            }
            myIntent.setData(Uri.parse(url));
            myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // A package with no launcher activity has no launch intent, and so the widget no tap target.
        return myIntent == null ? null : PendingIntent.getActivity(context, 0, myIntent, 0);
    }
}
