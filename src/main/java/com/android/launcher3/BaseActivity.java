package com.android.launcher3;

import android.app.Activity;

/**
 * Base of the launcher's plain activities; each sets its own content.
 */
public class BaseActivity extends Activity {
}
