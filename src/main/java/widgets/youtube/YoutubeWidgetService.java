package widgets.youtube;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.squareup.picasso.Picasso;
import com.talbevio.timetravelzeptolab.R;

import java.util.List;

/**
 * Feeds the widget's flipper with one page a video from {@link Library}; a page's click carries
 * its index under {@link YoutubeWidgetProvider#CLICK_ACTION}.
 */
public class YoutubeWidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new VideoPagesFactory(getApplicationContext());
    }

    public static void clearData() {
        Library.clearVideos();
    }

    private static class VideoPagesFactory implements RemoteViewsFactory {
        private final Context mContext;
        private List<Video> mVideos;

        VideoPagesFactory(Context context) {
            mContext = context;
        }

        @Override
        public void onCreate() {
        }

        /**
         * Before the feed has come, it is asked for; the widget refreshes when it arrives.
         */
        @Override
        public void onDataSetChanged() {
            mVideos = Library.getVideos();
            if (mVideos == null) {
                YoutubeWidgetProvider.getData(mContext);
            }
        }

        @Override
        public void onDestroy() {
        }

        @Override
        public int getCount() {
            return mVideos == null ? 0 : mVideos.size();
        }

        @Override
        public RemoteViews getViewAt(int position) {
            RemoteViews page = new RemoteViews(mContext.getPackageName(), R.layout.youtube_page1);
            try {
                Bitmap thumbnail = Picasso.with(mContext).load(mVideos.get(position).getThumbnailUrl()).get();
                page.setImageViewBitmap(R.id.widget_youtube_item, thumbnail);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Intent fillIn = new Intent();
            fillIn.putExtra(YoutubeWidgetProvider.CLICK_ACTION, position);
            page.setOnClickFillInIntent(R.id.widget_youtube_item, fillIn);
            return page;
        }

        @Override
        public RemoteViews getLoadingView() {
            return new RemoteViews(mContext.getPackageName(), R.layout.youtube_loading);
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }
    }
}
