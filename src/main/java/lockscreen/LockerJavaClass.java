/*
 * Java entry points for the native lock screen. Each native method is paired with a static wrapper
 * that catches UnsatisfiedLinkError, so a call made before the native library is linked only
 * prints a stack trace. Getters return fallbacks when the call fails: 1 for the theme type and
 * null for the styles. The theme and lock-type setters check LockScreenReceiver.isInited and,
 * before it is set, park the value in the receiver's pending fields until COCOS_LOADING_DONE
 * applies it.
 */
package lockscreen;

import android.util.Logger;

public class LockerJavaClass {
    public static native void resetLockerFunction();
    public static void resetLockerPattern() {
        try {
            resetLockerFunction();
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }
    public static native void updateWifiState(int state);
    public static void updateLockerStatusWifi(int state) {
        try {
            updateWifiState(state);
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }

    }

    public static native void updateSmsState(int count);
    public static void updateLockerStatusSms(int count) {
        try {
            updateSmsState(count);
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }

    }

    public static native void setCurrentTheme(int key);
    public static void updateLockerCurrentThemeType(int key) {
        try {
            // Before init only the latest key is kept; earlier parked keys are overwritten.
            if (LockScreenReceiver.isInited)
                setCurrentTheme(key);
            else
                LockScreenReceiver.pendingLockscreenTheme = key;
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    public static native int getCurrentThemeType();
    public static int getLockerCurrentThemeType() {
        // 1 is returned when the native call cannot be linked.
        int result = 1;
        try {
            result = getCurrentThemeType();
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        return result;
    }
    public static native void updateBatteryLevel(int level);
    public static void updateLockerBatteryLevel(int level) {
        try {
            updateBatteryLevel(level);
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    public static native void updateNetworkLevel(int level);
    public static void updateLockerNetworkLevel(int level) {
        try {
            updateNetworkLevel(level);
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    public static native void updateMissedCalls(int count);
    public static void updateLockerMissedCalls(int count) {
        try {
            updateMissedCalls(count);
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    public static native void updateTimeFormat(boolean is24Hour);
    public static void updateLockerTimeFormat(boolean is24Hour) {
        try {
            updateTimeFormat(is24Hour);
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    public static native String[] getThemeStyles();
    public static String[] getLockThemeStyles() {
        // Stays null when the native call cannot be linked, so callers must handle null.
        String[] result = null;
        try {
            result = getThemeStyles();
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        return result;
    }
    public static native void setThemeLockType(int type);
    public static void updateThemeLockType(int type) {
        try {
            // Logs at error level on every call, not only on failure.
            Logger.e("updateThemeLockType", LockScreenReceiver.isInited  + " " + type);
            if (LockScreenReceiver.isInited)
                setThemeLockType(type);
            else if (type != -1)
                LockScreenReceiver.pendingLockscreenType = type;
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }
}
