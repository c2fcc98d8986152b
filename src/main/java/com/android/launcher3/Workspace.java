package com.android.launcher3;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The home screen's page. In overview mode the launcher shows its overview panel over it.
 */
public class Workspace extends FrameLayout {

    private boolean mOverviewMode = false;

    public Workspace(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isInOverviewMode() {
        return mOverviewMode;
    }

    void setOverviewMode(boolean overviewMode) {
        mOverviewMode = overviewMode;
    }
}
