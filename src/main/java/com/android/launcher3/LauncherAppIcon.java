/*
 * Shows an invisible full-screen activity that checks, each time it resumes, whether this launcher
 * is already the home app. If it is, and was not chosen just once, it shows a toast that the theme
 * is applied and closes. Otherwise it calls CommonLauncher.resetDefaultLauncher and stays open.
 */
package com.android.launcher3;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.CommonLauncher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.talbevio.coreairtheme.R;

public class LauncherAppIcon extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android throws when the content
        // is already set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Fully transparent, so nothing is drawn over the screen behind.
        int bgColor = Color.TRANSPARENT;
        View v = new View(this);
        v.setBackgroundColor(bgColor);
        getWindow().setBackgroundDrawable(new ColorDrawable(bgColor));
        setContentView(v);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both checks must pass: a launcher picked only once counts as not applied, so the reset
        // path runs again on every resume until it is picked for good.
        if (CommonLauncher.isMyLauncherDefaultOrNoDefault(getApplicationContext(), false)
            && !CommonLauncher.isMyLauncherDefaultJustOnce(getApplicationContext(), false)) {
            Toast.makeText(getApplicationContext(), R.string.theme_is_already_applied, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            CommonLauncher.resetDefaultLauncher(getApplicationContext());
        }
    }
}
