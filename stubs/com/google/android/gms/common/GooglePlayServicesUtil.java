package com.google.android.gms.common;

import android.content.Context;

/**
 * Stand-in for the Play services check (push service, not served): the push stand-in of
 * stubs/ is always there, so the check answers SUCCESS.
 */
public class GooglePlayServicesUtil {

    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
    public static final int SERVICE_DISABLED = 3;

    public static int isGooglePlayServicesAvailable(Context context) {
        return SUCCESS;
    }

    /**
     * The missing, outdated and disabled states are the ones that the user can mend.
     */
    public static boolean isUserRecoverableError(int errorCode) {
        return errorCode == SERVICE_MISSING || errorCode == SERVICE_VERSION_UPDATE_REQUIRED
                || errorCode == SERVICE_DISABLED;
    }
}
