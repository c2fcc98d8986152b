/*
 * Runs on a worker thread for each message intent that the GCM broadcast receiver hands over, and
 * turns it into at most one posted notification. onHandleIntent sorts the intent by GCM message
 * type and passes a string to sendNotification. sendNotification parses that string as JSON into a
 * PromoNotification and passes it to showNotification, which loads the icon, builds the click
 * intent and posts the notification. Any exception while parsing or showing is caught and printed,
 * so a payload that fails produces no notification. The wake lock held by the receiver is released
 * once the extras have been handled.
 */
package gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.GcmUtils;
import android.util.Logger;

import com.talbevio.timetravelzeptolab.R;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;

import widgets.PromoNotification;

public class GcmIntentService extends IntentService {
    private static final String TAG = "GCM";
    /**
     * Fixed notification id, so each new promo replaces any earlier one that is still shown.
     */
    private static final int PROMO_NOTIFICATION = 1;
    /**
     * Extra key that holds the JSON payload of a regular message.
     */
    private static final String NOTICE = "Notice";

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        // An empty bundle matches no branch, so nothing is posted, but the wake lock is still
        // released below.
        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                sendNotification("Send error: " + extras.get("message"));
            } else if (GoogleCloudMessaging.
                    MESSAGE_TYPE_DELETED.equals(messageType)) {
                sendNotification("Deleted messages on server: " +
                        extras.toString());
                // If it's a regular GCM message, do some work.
            } else if (GoogleCloudMessaging.
                    MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                // Post notification of received message.
                sendNotification(extras.getString(NOTICE));
                // Only regular messages are logged here; the error and deleted branches log only
                // through sendNotification.
                Logger.i(TAG, "Received: " + extras.toString());
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }


    // Put the message into a notification and post it.
    private void sendNotification(String msg) {
        Logger.i(TAG, "msg: " + msg);
        try {
            Gson gson=new Gson();
            Type promoType = new TypeToken<PromoNotification>() {}.getType();
            // A null or unparsable payload ends in an exception, either here or in
            // showNotification, and the catch below absorbs it.
            PromoNotification notificationObject = gson.fromJson(msg, promoType);
            showNotification(this, notificationObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showNotification(Context context, PromoNotification promoObj) {
        if(context !=null) {
            NotificationCompat.Builder mBuilder = null;
            Bitmap largeIcon = null;
            try {
                // Picasso's get() loads the bitmap synchronously, which this worker thread allows;
                // any load failure falls back to the launcher icon.
                largeIcon = Picasso.with(context).load(promoObj.icon).get();
            } catch (Exception e) {
                largeIcon = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.ic_launcher);
            }
            Intent intent = GcmUtils.getClickIntent(context, promoObj.url, promoObj.packagename);
            // Request code 0 with no flags: for an equivalent intent the system can hand back the
            // PendingIntent it already holds rather than a new one.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
            mBuilder =
                    new NotificationCompat.Builder(context)
                            .setSmallIcon(com.talbevio.coreairtheme.R.drawable.ic_notification)
                            .setLargeIcon(largeIcon)
                            .setContentTitle(context.getString(R.string.app_name))
                            .setContentIntent(resultPendingIntent)
                            .setAutoCancel(true)
                            .setContentText(promoObj.text);
            NotificationManager mNotifyMgr =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Posting under the same id updates the notification in place rather than adding a
            // second one.
            mNotifyMgr.notify(PROMO_NOTIFICATION, mBuilder.build());
        }
    }
}
