/*
 * Pager adapter for the settings tabs. The more-themes page is always first and the more page
 * always last. A theme-age page is inserted when the theme supplies a non-empty theme_ages array,
 * then a screen-lock page when the locker reports lock styles. Titles are appended in the same
 * order, and getItem picks a position-to-fragment mapping from the page count and
 * lockscreensAvailable, so titles and fragments stay aligned.
 */
package com.android.launcher3.settings.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.talbevio.coreairtheme.R;
import com.android.launcher3.settings.fragments.SettingsMoreFragment;
import com.android.launcher3.settings.fragments.SettingsMoreThemesFragment;
import com.android.launcher3.settings.fragments.SettingsScreenLockFragment;
import com.android.launcher3.settings.fragments.SettingsThemeAgeFragment;

import java.util.ArrayList;

import lockscreen.LockerJavaClass;

import tmanager.ThemeManager;

public class SettingsAdapter extends FragmentStatePagerAdapter {

    /**
     * Begins at 2 for the fixed pages, and each optional page adds one, so the value ends between
     * 2 and 4.
     */
    private int pagesCount = 2;
    private final ArrayList<String> pageTitles = new ArrayList<>();
    /**
     * Tells the two three-page layouts apart, since a count of 3 alone does not say which optional
     * page exists.
     */
    private boolean lockscreensAvailable;

    public SettingsAdapter(FragmentManager fm, Context context) {
        super(fm);

        pageTitles.add(context.getString(R.string.more_themes));

        final String[] themes = ThemeManager.getInstance(context).getThemeStringArray("theme_ages");
        if (themes != null && themes.length > 0) {
            pagesCount++;
            pageTitles.add(context.getString(R.string.theme_age_title));
        }

        // Checked after the theme-age page so the screen-lock title lands after it, matching
        // allFragmentsAvailableLogic.
        if (LockerJavaClass.getLockThemeStyles() != null && LockerJavaClass.getLockThemeStyles().length > 0) {
            lockscreensAvailable = true;
            pagesCount++;
            pageTitles.add(context.getString(R.string.screen_lock));
        }

        // Added last so its index is always pagesCount - 1.
        pageTitles.add(context.getString(R.string.more));
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        // Example: theme ages present and no lock styles gives count 3 with lockscreensAvailable
        // false, so noLockScreensLogic maps 0 to more themes, 1 to theme age and 2 to more.
        switch (pagesCount) {
            case 2: // --------------------------------------------------------------------------------------------- no themes no lockScreens
                fragment = noThemesLockScreenLogic(position);
                break;
            case 3: // ---------------------------------------------------------------------------------------------
                if (lockscreensAvailable) { // ----------------------------------------------------------------------- no themes
                    fragment = noThemesLogic(position);
                } else { // ------------------------------------------------------------------------------------------ no lockScreens
                    fragment = noLockScreensLogic(position);
                }
                break;
            case 4: // ---------------------------------------------------------------------------------------------- all fragments
                fragment = allFragmentsAvailableLogic(position);
                break;
            default: // ------------------------------------------------------------------------------------------- just fallback case
                fragment = SettingsMoreFragment.getInstance();
                break;
        }

        return fragment;
    }

    /**
     * Positions outside the layout fall through to the more fragment, as in each of the mapping
     * methods below.
     */
    private Fragment noLockScreensLogic(int position) {
        Fragment fragment;
        switch (position) {
            case 0:
                fragment = SettingsMoreThemesFragment.getInstance();
                break;
            case 1:
                fragment = SettingsThemeAgeFragment.getInstance();
                break;
            case 2:
            default:
                fragment = SettingsMoreFragment.getInstance();
                break;
        }
        return fragment;
    }

    private Fragment noThemesLogic(int position) {
        Fragment fragment;
        switch (position) {
            case 0:
                fragment = SettingsMoreThemesFragment.getInstance();
                break;
            case 1:
                fragment = SettingsScreenLockFragment.getInstance();
                break;
            case 2:
            default:
                fragment = SettingsMoreFragment.getInstance();
                break;
        }
        return fragment;
    }

    private Fragment noThemesLockScreenLogic(int position) {
        Fragment fragment;
        switch (position) {
            case 0:
                fragment = SettingsMoreThemesFragment.getInstance();
                break;
            case 1:
            default:
                fragment = SettingsMoreFragment.getInstance();
                break;
        }
        return fragment;
    }

    /**
     * Order matches the title list: more themes, theme age, screen lock, more.
     */
    private Fragment allFragmentsAvailableLogic(int position) {
        Fragment fragment;
        switch (position) {
            case 0:
                fragment = SettingsMoreThemesFragment.getInstance();
                break;
            case 1:
                fragment = SettingsThemeAgeFragment.getInstance();
                break;
            case 2:
                fragment = SettingsScreenLockFragment.getInstance();
                break;
            case 3:
            default:
                fragment = SettingsMoreFragment.getInstance();
                break;
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return pagesCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The list holds exactly pagesCount titles, so positions 0 to pagesCount - 1 are valid.
        return pageTitles.get(position);
    }

}
