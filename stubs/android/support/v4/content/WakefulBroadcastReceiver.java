package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the support library's WakefulBroadcastReceiver (support-v4 r7, the version served,
 * lacks it). A service started through it runs under a partial wake lock, which the service
 * releases with completeWakefulIntent when its work is done.
 */
public abstract class WakefulBroadcastReceiver extends BroadcastReceiver {

    private static final String EXTRA_WAKE_LOCK = "wakeful_receiver_lock";
    private static final long LOCK_TIMEOUT = 60 * 1000;
    private static final Map<Integer, PowerManager.WakeLock> sLocks = new HashMap<>();
    private static int sLastLock = 0;

    public static ComponentName startWakefulService(Context context, Intent intent) {
        synchronized (sLocks) {
            int lock = ++sLastLock;
            intent.putExtra(EXTRA_WAKE_LOCK, lock);
            ComponentName service = context.startService(intent);
            if (service != null) {
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                        "wakeful:" + service.getShortClassName());
                wakeLock.setReferenceCounted(false);
                wakeLock.acquire(LOCK_TIMEOUT);
                sLocks.put(lock, wakeLock);
            }
            return service;
        }
    }

    /**
     * Returns false when the intent holds no lock that is still held.
     */
    public static boolean completeWakefulIntent(Intent intent) {
        int lock = intent.getIntExtra(EXTRA_WAKE_LOCK, 0);
        synchronized (sLocks) {
            PowerManager.WakeLock wakeLock = sLocks.remove(lock);
            if (wakeLock == null) {
                return false;
            }
            wakeLock.release();
            return true;
        }
    }
}
