package com.android.launcher3;

import android.content.Context;
import android.util.DisplayMetrics;

import com.talbevio.timetravelzeptolab.R;

/**
 * The device's screen and icon sizes, in pixels.
 */
public class DynamicGrid {

    private final Context mContext;

    public DynamicGrid(Context context) {
        mContext = context;
    }

    private DisplayMetrics getMetrics() {
        return mContext.getResources().getDisplayMetrics();
    }

    public int getDeviceScreenWidth() {
        return getMetrics().widthPixels;
    }

    public int getDeviceScreenHeight() {
        return getMetrics().heightPixels;
    }

    public int getDeviceProfileIconSize() {
        return mContext.getResources().getDimensionPixelSize(R.dimen.app_icon_size);
    }
}
