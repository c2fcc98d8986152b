/*
 * List adapter for theme ages: each row shows a thumbnail and title, and one row carries the
 * applied button style. The stored ageThemePosition is 1-based while adapter positions are
 * 0-based, so reading subtracts one and writing adds one. Tapping a row marks it applied,
 * broadcasts a wallpaper-change intent carrying the raw title, saves the position and title, tells
 * the locker, and then finishes the hosting Activity.
 */
package com.android.launcher3.settings.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.CommonLauncher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbevio.coreairtheme.R;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.settings.fragments.SettingsThemeAgeFragment;
import com.android.launcher3.settings.models.Theme;

import java.util.ArrayList;

import lockscreen.LockerJavaClass;

import tmanager.ThemeManager;

public class ThemesAdapter extends ArrayAdapter<Theme> {

    private final LayoutInflater mInflater;
    private final SharedPreferences sharedPreferences;
    private int appliedPostion;
    private final Context context;
    private Drawable appliedBackground;
    private Drawable touchToApplyBackground;
    private int applyButtonMargin;

    public ThemesAdapter(Context context, ArrayList<Theme> listTheme) {
        super(context, R.layout.item_theme, listTheme);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        sharedPreferences = context.getSharedPreferences(LauncherAppState.getSharedPreferencesKey(), Context.MODE_PRIVATE);

        int defaultThemePosition = ThemeManager.getInstance(context).getThemeInt("default_theme_position");
        // Example: a stored 3 makes row 2 the applied one; the theme default is treated as 1-based
        // too.
        appliedPostion = sharedPreferences.getInt("ageThemePosition", defaultThemePosition) - 1;
        this.context = context;

        Resources resources = context.getResources();
        appliedBackground = resources.getDrawable(R.drawable.ic_applied);
        touchToApplyBackground = resources.getDrawable(R.drawable.btn_touch_to_play);
        applyButtonMargin = CommonLauncher.dpToPx(getContext(), 10);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_theme, parent, false);
            initViewHolder(convertView, viewHolder);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        updateView(position, viewHolder);

        return convertView;
    }

    /**
     * A new listener is set on each bind so a recycled row captures its current position.
     */
    void updateView(final int position, final ViewHolder viewHolder) {
        final Theme theme = getItem(position);

        viewHolder.ivThumbnail.setImageDrawable(theme.drawable);
        viewHolder.tvTitle.setText(theme.title);

        viewHolder.llScreenLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the row and redraws before switching, even though the Activity finishes
                // right after.
                appliedPostion = position;
                notifyDataSetChanged();
                // Sends titleRaw, not the displayed title, to both the broadcast and the
                // preferences.
                switchTheme(theme.titleRaw, position);
                ((Activity) context).finish();
            }
        });

        updateButtonGui(position, viewHolder);
    }

    private void switchTheme(String themeTitle, int position) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(SettingsThemeAgeFragment.CHANGE_WALLPAPER_INTENT_FILTER);
        sendIntent.putExtra(SettingsThemeAgeFragment.THEME_NAME, themeTitle);
        try {
            // A failed broadcast is only printed, and the preferences and locker are still
            // updated.
            context.sendBroadcast(sendIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Saves the 1-based position the constructor expects; for example, row 0 is stored as 1.
        sharedPreferences
                .edit()
                .putInt("ageThemePosition", position + 1)
                .putString("ageThemeTitle", themeTitle)
                .apply();

        // The locker receives the same 1-based value.
        LockerJavaClass.updateLockerCurrentThemeType(position + 1);
    }

    private void updateButtonGui(int position, ViewHolder viewHolder) {
        // The applied look depends only on the position match, with no enable flag as in the lock
        // screen list.
        if (appliedPostion == position) {
            viewHolder.tvApply.setBackground(appliedBackground);
            viewHolder.tvApply.setText(R.string.applied);
            viewHolder.tvApply.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tick_icon, 0);
            viewHolder.llThumbnailWithText.setSelected(true);
            setRightMargin(viewHolder, applyButtonMargin);
        } else {
            viewHolder.tvApply.setBackground(touchToApplyBackground);
            viewHolder.tvApply.setText(R.string.touch_to_apply);
            viewHolder.tvApply.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            setRightMargin(viewHolder, 0);
            viewHolder.llThumbnailWithText.setSelected(false);
        }
    }

    /**
     * Top margin is always applyButtonMargin and right margin is the given value; the parent must
     * be a RelativeLayout.
     */
    private void setRightMargin(ViewHolder viewHolder, int right) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.tvApply.getLayoutParams();
        layoutParams.setMargins(0, applyButtonMargin, right, 0);
        viewHolder.tvApply.setLayoutParams(layoutParams);
    }

    /**
     * Looks up the child views once per inflated row, and getView stores them in the view's tag
     * for reuse.
     */
    void initViewHolder(View convertView, ViewHolder viewHolder) {
        viewHolder.ivThumbnail = (ImageView) convertView.findViewById(R.id.ivThumbnail);
        viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
        viewHolder.tvApply = (TextView) convertView.findViewById(R.id.tvApply);
        viewHolder.llScreenLock = convertView.findViewById(R.id.llScreenLock);
        viewHolder.llThumbnailWithText = convertView.findViewById(R.id.llThumbnailWithText);
    }

    protected class ViewHolder {
        ImageView ivThumbnail;
        TextView tvTitle;
        TextView tvApply;
        View llScreenLock;
        View llThumbnailWithText;
    }
}
