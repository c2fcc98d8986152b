package android.util.exceptionHandler;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.CommonLauncher;
import android.util.Logger;
import android.widget.Toast;

import com.talbevio.coreairtheme.R;
import com.android.launcher3.LauncherAppState;

/**
 * Installed as the default handler. It restarts the app quietly on quick repeated crashes, up to a
 * limit, then hands the crash to the previous handler.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final int MAX_COUNT = 3;
    private static final long MAX_DELAY = 7 * 1000;
    private static final String COUNT = "count";
    private static final String DELAY = "delay";
    private static final String ERROR = "error";
    private final Context mContext;
    private final Thread.UncaughtExceptionHandler  defaultUncaughtExceptionHandler;
    private ExceptionHandlerRunnable runnable;

    public ExceptionHandler(Context context, ExceptionHandlerRunnable runnable) {
        mContext = context;
        this.runnable = runnable;
        // The handler that was in place before is captured here, so the last crash can still be
        // passed on to it.
        defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    public static void initExceptionHandler(Context context, ExceptionHandlerRunnable runnable) {
        SharedPreferences prefs = context.getSharedPreferences(LauncherAppState.getSharedPreferencesKey(),
                Context.MODE_PRIVATE);
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(context, runnable));
        // The ERROR flag left by an earlier crash is shown once as a toast, then cleared.
        boolean isError = prefs.getBoolean(ERROR, false);
        if(isError) {
            Toast.makeText(context, R.string.exception_string, Toast.LENGTH_LONG).show();
            prefs.edit().remove(ERROR).apply();
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
        SharedPreferences prefs = mContext.getSharedPreferences(LauncherAppState.getSharedPreferencesKey(),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        // The stored count is checked before this crash adds to it. With MAX_COUNT 3, counts 0 to
        // 3 pass, so the fifth crash in a quick run goes to the else branch.
        if (canInitHandler(prefs)) {
            Logger.e("ExceptionHandler", "Error catched");
            exception.printStackTrace();
            // throwable is set before run() so the callback can see which exception caused it.
            if (runnable != null) {
                runnable.throwable = exception;
                runnable.run();
            }
            edit.putBoolean(ERROR, true).commit();
            int count = prefs.getInt(COUNT, 0);
            long lastCrash = prefs.getLong(DELAY, 0);

            // Crashes further apart than MAX_DELAY start a new count
            if (System.currentTimeMillis() - lastCrash > MAX_DELAY) {
                count = 1;
            } else {
                count++;
            }

            // Written at once: the exit below would lose writes that apply() leaves for later.
            edit.putInt(COUNT, count).commit();
            edit.putLong(DELAY, System.currentTimeMillis()).commit();
            System.exit(10);
        } else {
            // The counters are reset so the next start handles crashes again, then the previous
            // handler gets this one, which ends the process.
            edit.putInt(COUNT, 0).commit();
            edit.putLong(DELAY, 0).commit();
            CommonLauncher.resetDefaultLauncher(mContext);
            Thread.setDefaultUncaughtExceptionHandler(null);
            defaultUncaughtExceptionHandler.uncaughtException(thread, exception);
        }
    }

    public static boolean canInitHandler(SharedPreferences preferences) {
        int count = preferences.getInt(COUNT, 0);
        long delay = preferences.getLong(DELAY, 0);
        Logger.e("canInitHandler", count + " count " + delay);

        // delay is read only for the log line. Only the count decides the result.
        return count <= MAX_COUNT;
    }
}
