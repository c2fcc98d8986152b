/*
 * Builds the extra settings page and wires its controls in onCreateView. It puts the active theme
 * package's version into the about text and keeps a theme-sounds switch in the launcher's private
 * shared preferences. It labels the remove and apply-again entries with the theme's app_name
 * string. The reset button restores the default lock type, resets the default launcher and closes
 * the activity. The marketplace button opens that app or its store listing and closes the
 * activity; the website button opens a page in a browser.
 */
package com.android.launcher3.settings.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.CommonLauncher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.talbevio.coreairtheme.R;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherAppState;

import lockscreen.LockerJavaClass;

import tmanager.ThemeManager;

public class SettingsMoreFragment extends Fragment {

    public static SettingsMoreFragment getInstance() {
        return new SettingsMoreFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.launcher_settings_dialog_more, container, false);
        // The preferences and their editor are captured by the switch listener below, so every
        // toggle writes to the same launcher-wide preference file.
        final SharedPreferences mSharedPrefs = getActivity().getSharedPreferences(
                LauncherAppState.getSharedPreferencesKey(), Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = mSharedPrefs.edit();

        // Shown as the version when the theme package can't be found; the NameNotFoundException is
        // only logged, so the page still builds.
        String versionName = "1.0";
        TextView tvAboutDescription = (TextView) rootView.findViewById(R.id.tvAboutDescription);
        try {
            String themePackageName = ThemeManager.getInstance(getActivity()).getThemePackageName();
            PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(themePackageName, 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        tvAboutDescription.setText(String.format(getString(R.string.about_text), versionName));

        Switch swUseThemeSounds = (Switch) rootView.findViewById(R.id.sw_theme_sounds);
        // Starts from the stored value, or off when the key has never been written.
        swUseThemeSounds.setChecked(mSharedPrefs.getBoolean("use_theme_sounds", false));
        swUseThemeSounds.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // apply() saves in the background, so each toggle is persisted at once without
                // blocking the UI thread.
                editor.putBoolean("use_theme_sounds", isChecked).apply();
            }
        });
        View resetLauncherButton = rootView.findViewById(R.id.reset_launcher_button);
        resetLauncherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The lock type goes back to the default before the launcher reset, and finish()
                // closes settings last.
                LockerJavaClass.updateThemeLockType(SettingsScreenLockFragment.DEFAULT_LOCK_SCREEN); // SET Default LockScreen
                CommonLauncher.resetDefaultLauncher(getActivity());
                getActivity().finish();
            }
        });
        // Set names ( Apply and remove theme )
        String app_name = ThemeManager.getInstance(getActivity().getApplicationContext()).getThemeString("app_name");
        // Both labels format the same theme-supplied app_name into their own string templates.
        TextView tvRemoveTheme = (TextView) rootView.findViewById(R.id.launcherSettingsTextView3);
        tvRemoveTheme.setText(String.format(getString(R.string.remove_theme), app_name));
        TextView tvApplyTheme = (TextView) rootView.findViewById(R.id.launcherSettingsTextView4);
        tvApplyTheme.setText(String.format(getString(R.string.apply_theme_again), app_name));

        View btOpenMarketplace = rootView.findViewById(R.id.btOpenTalbeVio);
        btOpenMarketplace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pckg = "com.talbevio.market";
                // When the marketplace app is installed, an explicit MAIN intent starts its
                // activity directly; otherwise its store listing is opened.
                if (Launcher.isPackageInstalled(pckg, getActivity())) {
                    Intent LaunchIntent = new Intent(Intent.ACTION_MAIN);
                    LaunchIntent.setClassName(pckg, "com.talbevio.market.ui.MainActivity");
                    startActivity(LaunchIntent);
                } else {
                    // Begins with the web listing. If the store app's package info can be read,
                    // the market: scheme is used instead so the store app handles it; any failure
                    // keeps the web address.
                    String url = "https://play.google.com/store/apps/details?id=com.talbevio.market";
                    try {
                        getActivity().getPackageManager().getPackageInfo("com.android.vending", 0);
                        url = "market://details?id=com.talbevio.market";
                    } catch (Exception e) {
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                    startActivity(intent);
                }
                // Runs in both branches, so settings close whichever way the marketplace was
                // opened.
                getActivity().finish();
            }
        });

        View btVisitWebsite = rootView.findViewById(R.id.btVisitWebSite);
        btVisitWebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.themes.example/"));
                startActivity(browserIntent);
            }
        });
        return rootView;
    }
}
