/*
 * List adapter for choosing a lock screen: each row shows a thumbnail, title and description
 * picked by position from parallel lists, plus an apply button. The button shows the applied style
 * only on the row matching the stored lockScreenType, and only while the use_lock_screen
 * preference is true. A tap is honoured only while the static SettingsScreenLockFragment.isEnabled
 * flag is true. An honoured tap clears that flag, updates the locker and preferences, redraws the
 * list, and runs the optional runnables given to setFooterRunnables. Because the flag also drives
 * isEnabled, rows stay disabled until something sets it back to true.
 */
package com.android.launcher3.settings.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.util.CommonLauncher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbevio.coreairtheme.R;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.settings.fragments.SettingsScreenLockFragment;

import java.util.ArrayList;

import lockscreen.LockerJavaClass;

import tmanager.ThemeManager;

public class LockScreenAdapter extends ArrayAdapter<Integer> {

    /**
     * Milliseconds to wait after an apply before footerRunnable is posted.
     */
    private static final long DELAY = 1000;
    private final LayoutInflater mInflater;
    private final SharedPreferences sharedPreferences;
    private Handler handler;
    /**
     * Position of the applied lock screen, or -1 after unselectAll; each row compares its own
     * position against it to choose the button style.
     */
    private int appliedPostion;
    /**
     * Cached use_lock_screen preference, re-read after each apply and in unselectAll.
     */
    private boolean customLockscreenEnabled;
    private Runnable footerRunnable;
    private Drawable appliedBackground;
    private Drawable touchToApplyBackground;
    private ArrayList<Drawable> screenLockDrawable;
    private final String[] lockscreenTitles;
    private final String[] lockscreenDescriptions;
    private int applyButtonMargin;
    private Runnable updateLayout;
    /**
     * Static, so every instance shares one value and each constructor overwrites it with the
     * theme's pattern position; it is 1 until the first constructor runs.
     */
    private static int patternPosition = 1;

    @SuppressWarnings("SpellCheckingInspection")
    public LockScreenAdapter(Context context, Handler handler, Integer[] drawables, ArrayList<Drawable> screenLockDrawable) {
        // The Integer array only sets the item count; screenLockDrawable and both string arrays
        // must hold at least as many entries, or updateView throws an index error.
        super(context, R.layout.item_screen_lock, drawables);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        sharedPreferences = context.getSharedPreferences(LauncherAppState.getSharedPreferencesKey(), Context.MODE_PRIVATE);
        customLockscreenEnabled = sharedPreferences.getBoolean("use_lock_screen", false);
        this.screenLockDrawable = screenLockDrawable;

        int defaultLockscreenPosition = ThemeManager.getInstance(context).getThemeInt("default_lockscreen_pattern");
        patternPosition = ThemeManager.getInstance(context).getThemeInt("pattern_lock_position");

        //noinspection SpellCheckingInspection
        lockscreenTitles = ThemeManager.getInstance(context).getThemeStringArray("screenlock_pattern_titles");
        lockscreenDescriptions = ThemeManager.getInstance(context).getThemeStringArray("screenlock_pattern_descriptions");

        // The stored choice wins, and the theme default applies only while lockScreenType has
        // never been saved.
        appliedPostion = sharedPreferences.getInt("lockScreenType", defaultLockscreenPosition);

        Resources resources = context.getResources();
        appliedBackground = resources.getDrawable(R.drawable.ic_applied);
        touchToApplyBackground = resources.getDrawable(R.drawable.btn_touch_to_play);
        // 10 dp in pixels, used as the apply button's top margin always and as its right margin on
        // the applied row.
        applyButtonMargin = CommonLauncher.dpToPx(context, 10);

        this.handler = handler;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_screen_lock, parent, false);
            initViewHolder(convertView, viewHolder);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        updateView(position, viewHolder);

        return convertView;
    }

    void updateView(final int position, ViewHolder viewHolder) {
        final Drawable screenLockDrawable = this.screenLockDrawable.get(position);

        viewHolder.ivThumbnail.setImageDrawable(screenLockDrawable);
        viewHolder.tvTitle.setText(lockscreenTitles[position]);
        viewHolder.description.setText(lockscreenDescriptions[position]);

        // A fresh listener is set on every bind so a recycled row always captures its current
        // position.
        viewHolder.llScreenLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: stored type 2 with use_lock_screen true, so tapping row 2 does nothing
                // while row 3 applies; with use_lock_screen false, tapping row 2 applies again.
                if (SettingsScreenLockFragment.isEnabled && (appliedPostion != position || !customLockscreenEnabled)) {
                    // Cleared before any work, which makes isEnabled return false for every row
                    // and blocks a second tap.
                    SettingsScreenLockFragment.isEnabled = false;
                    appliedPostion = position;

                    // reset pattern
                    if (appliedPostion == patternPosition) {
                        // For the pattern position the locker first gets type -1 and a pattern
                        // reset, and only then the real type.
                        LockerJavaClass.updateThemeLockType(-1);
                        LockerJavaClass.resetLockerPattern();
                    }
                    LockerJavaClass.updateThemeLockType(position);
                    if (updateLayout != null) {
                        updateLayout.run();
                    }

                    // apply() saves in the background, but the in-memory preferences already hold
                    // the new value.
                    sharedPreferences
                            .edit()
                            .putInt("lockScreenType", position)
                            .apply();

                    // Re-read so the redraw uses the current flag; if it is false, even the tapped
                    // row keeps the touch-to-apply look.
                    customLockscreenEnabled = sharedPreferences.getBoolean("use_lock_screen", false);
                    notifyDataSetChanged();

                    // start footer after a delay
                    if (footerRunnable != null) {
                        // Runs after DELAY on the handler given to the constructor.
                        handler.postDelayed(footerRunnable, DELAY);
                    }
                }
            }
        });

        updateButtonGui(position, viewHolder);
    }

    private void updateButtonGui(int position, ViewHolder viewHolder) {
        // The applied look, with its tick, extra right margin and double-lock-screen warning,
        // needs both a matching position and the enabled flag.
        if (appliedPostion == position && customLockscreenEnabled) {
            viewHolder.tvApply.setBackground(appliedBackground);
            viewHolder.tvApply.setText(R.string.applied);
            viewHolder.tvApply.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tick_icon, 0);
            viewHolder.llThumbnailWithText.setSelected(true);
            setRightMargin(viewHolder.tvApply, applyButtonMargin);
            viewHolder.tvWarningDoubleLockScreen.setVisibility(View.VISIBLE);
            viewHolder.icWarning.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tvApply.setBackground(touchToApplyBackground);
            viewHolder.tvApply.setText(R.string.touch_to_apply);
            viewHolder.tvApply.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            setRightMargin(viewHolder.tvApply, 0);
            viewHolder.llThumbnailWithText.setSelected(false);
            viewHolder.tvWarningDoubleLockScreen.setVisibility(View.GONE);
            viewHolder.icWarning.setVisibility(View.GONE);
        }
    }

    /**
     * Every row's enabled state mirrors the one static flag, and areAllItemsEnabled below returns
     * the same value.
     */
    @Override
    public boolean isEnabled(int position) {
        return SettingsScreenLockFragment.isEnabled;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return SettingsScreenLockFragment.isEnabled;
    }

    /**
     * Top margin is always applyButtonMargin and only the right margin varies; the cast requires
     * the button's parent to be a RelativeLayout.
     */
    private void setRightMargin(TextView tvApply, int right) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tvApply.getLayoutParams();
        layoutParams.setMargins(0, applyButtonMargin, right, 0);
        tvApply.setLayoutParams(layoutParams);
    }

    void initViewHolder(View convertView, ViewHolder viewHolder) {
        viewHolder.ivThumbnail = (ImageView) convertView.findViewById(R.id.ivThumbnail);
        viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
        viewHolder.description = (TextView) convertView.findViewById(R.id.tvDescription);
        viewHolder.tvApply = (TextView) convertView.findViewById(R.id.tvApply);
        viewHolder.llScreenLock = convertView.findViewById(R.id.llScreenLock);
        viewHolder.llThumbnailWithText = convertView.findViewById(R.id.llThumbnailWithText);
        viewHolder.icWarning = convertView.findViewById(R.id.icWarning);
        viewHolder.tvWarningDoubleLockScreen = (TextView) convertView.findViewById(R.id.tvWarningDoubleLockScreen);

        // The warning text is parsed as HTML once per inflated view, and tapping it opens the lock
        // screen settings.
        Spanned html = Html.fromHtml(getContext().getString(R.string.double_lockscreen_warning));
        viewHolder.tvWarningDoubleLockScreen.setText(html);
        viewHolder.tvWarningDoubleLockScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Launcher.startLockScreenSettings(getContext());
            }
        });
    }

    /**
     * Setting -1 matches no row position, so after the redraw every row shows touch-to-apply.
     */
    public void unselectAll() {
        customLockscreenEnabled = sharedPreferences.getBoolean("use_lock_screen", false);
        appliedPostion = -1;
        notifyDataSetChanged();
    }

    /**
     * Either runnable may be null, because each one is checked before it is used.
     */
    public void setFooterRunnables(Runnable footerRunnable, Runnable updateLayout) {
        this.footerRunnable = footerRunnable;
        this.updateLayout = updateLayout;
    }

    protected class ViewHolder {
        ImageView ivThumbnail;
        TextView tvTitle;
        TextView tvApply;
        TextView description;
        TextView tvWarningDoubleLockScreen;
        View icWarning;
        View llScreenLock;
        View llThumbnailWithText;
    }
}
