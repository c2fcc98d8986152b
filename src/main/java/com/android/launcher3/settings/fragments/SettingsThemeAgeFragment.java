/*
 * Shows the current theme's selectable variants as a list of thumbnails with titles through
 * ThemesAdapter. The variants come from two theme string arrays, file names and titles, matched by
 * index. Each thumbnail is decoded from the theme package's assets rather than this app's.
 */
package com.android.launcher3.settings.fragments;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.talbevio.coreairtheme.R;
import com.android.launcher3.settings.adapters.ThemesAdapter;
import com.android.launcher3.settings.models.Theme;

import java.io.InputStream;
import java.util.ArrayList;

import tmanager.ThemeManager;

public class SettingsThemeAgeFragment extends Fragment {
    public static final String CHANGE_WALLPAPER_INTENT_FILTER = "com.android.launcher3.changeWallpaper";
    public static final String THEME_NAME = "themeName";

    public static SettingsThemeAgeFragment getInstance() {
        return new SettingsThemeAgeFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView;
        rootView = inflater.inflate(R.layout.launcher_settings_dialog_theme_age, container, false);
        ListView listView = (ListView) rootView.findViewById(R.id.lvThemes);
        ArrayList<Theme> themes = loadThemes();
        ThemesAdapter themesAdapter = new ThemesAdapter(getActivity(), themes);
        listView.setAdapter(themesAdapter);
        return rootView;
    }

    private ArrayList<Theme> loadThemes() {
        Context themeContext = ThemeManager.getInstance(getActivity()).getCurrentThemeContext();
        AssetManager assets = themeContext.getAssets();
        // Both arrays come from the current theme; entry i of theme_ages_titles is the title for
        // file i of theme_ages.
        String[] themeAges = ThemeManager.getInstance(getActivity()).getThemeStringArray("theme_ages");
        String[] themeAgeTitles = ThemeManager.getInstance(getActivity()).getThemeStringArray("theme_ages_titles");
        ArrayList<Theme> themeArrayList = new ArrayList<>();
        if (themeAges != null) {
            for (int i = 0; i < themeAges.length; i++) {
                String themeAge = themeAges[i];
                // The key is the file name up to its first dot, so "dusk.png" becomes "dusk".
                String themeRaw = themeAge.substring(0, themeAge.indexOf("."));
                // If a thumbnail can't be opened or decoded, or index i has no title, the error is
                // logged and that variant is left out. Try-with-resources closes the stream either
                // way.
                try (InputStream stream = assets.open("themes_thumbnails/" + themeAge)) {
                    Drawable drawable = Drawable.createFromStream(stream, null);
                    themeArrayList.add(new Theme(themeRaw, themeAgeTitles[i], drawable));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Empty when the theme supplies no theme_ages array.
        return themeArrayList;
    }
}
