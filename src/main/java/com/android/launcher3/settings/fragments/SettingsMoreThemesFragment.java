/*
 * Shows a single-entry list promoting another theme, where every field of the entry comes from the
 * current theme's resources through ThemeManager and is rendered by the list adapter.
 */
package com.android.launcher3.settings.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.talbevio.coreairtheme.R;
import com.android.launcher3.settings.adapters.MoreTalbeVioAdapter;
import com.android.launcher3.settings.models.AirTheme;

import java.util.ArrayList;
import java.util.List;

import tmanager.ThemeManager;

public class SettingsMoreThemesFragment extends Fragment {

    public static SettingsMoreThemesFragment getInstance() {
        return new SettingsMoreThemesFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView;
        rootView = inflater.inflate(R.layout.launcher_settings_more_themes_fragment, container, false);
        ListView listView = (ListView) rootView.findViewById(R.id.lvThemes);
        // The list built below always holds exactly one item, so the adapter shows one row.
        List<AirTheme> airThemeList = generateTalbeVio();
        MoreTalbeVioAdapter themesAdapter = new MoreTalbeVioAdapter(getActivity(), airThemeList);
        listView.setAdapter(themesAdapter);
        return rootView;
    }

    /**
     * Looks up five theme values by key (title, description, package name, action and image) and
     * passes them to the AirTheme constructor in that order.
     */
    private List<AirTheme> generateTalbeVio() {
        ArrayList<AirTheme> talbeVio = new ArrayList<>();
        ThemeManager instance = ThemeManager.getInstance(getActivity());
        talbeVio.add(new AirTheme(
                instance.getThemeString("more_theme_title"),
                instance.getThemeString("more_theme_description"),
                instance.getThemeString("more_theme_package_name"),
                instance.getThemeString("more_theme_action"),
                instance.getThemeDrawable("more_themes_image")
        ));

        return talbeVio;
    }

}
