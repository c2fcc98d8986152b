package com.android.launcher3.settings;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.android.launcher3.settings.adapters.SettingsAdapter;
import com.talbevio.timetravelzeptolab.R;

/**
 * Hosts the settings pages in a pager, with their titles in its tab strip.
 */
public class SettingsActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launcher_settings_dialog);
        ViewPager pager = (ViewPager) findViewById(R.id.vp_settings);
        pager.setAdapter(new SettingsAdapter(getSupportFragmentManager(), this));
    }
}
