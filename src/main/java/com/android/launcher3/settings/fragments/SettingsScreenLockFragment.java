/*
 * Lists the lock screens offered by the current theme, plus a footer row for the system default
 * lock screen, and keeps the footer's applied state in step with the adapter. Pattern ids come
 * from a theme integer array and thumbnails from the theme's assets; both go to LockScreenAdapter
 * with a shared Handler. The adapter gets two footer runnables: one marks a custom lock as chosen,
 * and the other flags the fragment and finishes the activity. When the fragment is then destroyed,
 * it broadcasts add_lock_screen_action to LockScreenReceiver unless Cocos2dxActivity reports the
 * lock is already on.
 */
package com.android.launcher3.settings.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.CommonLauncher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbevio.coreairtheme.R;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.settings.adapters.LockScreenAdapter;

import java.io.InputStream;
import java.util.ArrayList;

import lockscreen.LockScreenReceiver;
import lockscreen.LockerJavaClass;

import org.cocos2dx.lib.Cocos2dxActivity;

import tmanager.ThemeManager;

public class SettingsScreenLockFragment extends Fragment {
    /**
     * Static gate checked by the default row's click listener; onResume sets it back to true, and
     * being static it is shared by every instance.
     */
    public static boolean isEnabled = true;
    /**
     * Lock type passed to LockerJavaClass.updateThemeLockType to choose the system lock screen;
     * the more-settings reset button uses it too.
     */
    public static final int DEFAULT_LOCK_SCREEN = -1;
    private Handler handler;
    private View llDefaultScreenLock;
    /**
     * Set only by the finish runnable given to the adapter and cleared on each onCreateView, so
     * onDestroy broadcasts only after that runnable has run.
     */
    private boolean startLockOnDestroy = false;

    public static SettingsScreenLockFragment getInstance() {
        return new SettingsScreenLockFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        startLockOnDestroy = false;
        View rootView;
        rootView = inflater.inflate(R.layout.launcher_settings_dialog_theme_screen_lock, container, false);
        ListView listView = (ListView) rootView.findViewById(R.id.lvLockScreen);
        handler = new Handler();
        int[] screenLocksRaw = ThemeManager.getInstance(getActivity()).getThemeIntegerArray("screenlock_patterns");
        // Boxes the theme's int array into an Integer array, the form the adapter constructor
        // takes.
        Integer[] screenLocks = new Integer[screenLocksRaw.length];
        for (int i = 0; i < screenLocksRaw.length; i++) {
            screenLocks[i] = screenLocksRaw[i];
        }
        LockScreenAdapter lockScreenAdapter = new LockScreenAdapter(getActivity(), handler, screenLocks, loadScreenLockDrawables());
        // The footer is added before setAdapter, the order older platform releases require for
        // ListView footers.
        addListViewFooter(listView, lockScreenAdapter);
        listView.setAdapter(lockScreenAdapter);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        isEnabled = true;
        // Re-enables the default row, which the custom-lock runnable disables; this needs
        // onCreateView to have set llDefaultScreenLock.
        llDefaultScreenLock.setEnabled(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Broadcasts only if a custom lock was just chosen through the adapter and the lock is not
        // already running.
        if (startLockOnDestroy && !Cocos2dxActivity.lockIsOn) {
            Intent intent = new Intent(getActivity(), LockScreenReceiver.class);
            intent.setAction("add_lock_screen_action");
            getActivity().sendBroadcast(intent);
        }
    }

    private void addListViewFooter(final ListView listView, final LockScreenAdapter lockScreenAdapter) {
        // Reuses the lock-screen item layout with no parent, hides its warning views and fills it
        // with the default lock screen's icon and texts.
        View footerView = getActivity().getLayoutInflater().inflate(R.layout.item_screen_lock, null, false);
        Resources resources = getActivity().getResources();
        final SharedPreferences sharedPreferences = getActivity().getSharedPreferences(LauncherAppState.getSharedPreferencesKey(), Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        final Drawable appliedBackground = resources.getDrawable(R.drawable.ic_applied);
        final Drawable touchToApplyBackground = resources.getDrawable(R.drawable.btn_touch_to_play);
        // Top and right margin of the apply label; see setRightMargin for how each state uses it.
        final int applyButtonMargin = CommonLauncher.dpToPx(getActivity(), 10);

        ImageView ivThumbnail = (ImageView) footerView.findViewById(R.id.ivThumbnail);
        final TextView tvTitle = (TextView) footerView.findViewById(R.id.tvTitle);
        TextView description = (TextView) footerView.findViewById(R.id.tvDescription);
        final TextView tvApply = (TextView) footerView.findViewById(R.id.tvApply);
        llDefaultScreenLock = footerView.findViewById(R.id.llScreenLock);
        final View llThumbnailWithText = footerView.findViewById(R.id.llThumbnailWithText);
        footerView.findViewById(R.id.icWarning).setVisibility(View.GONE);
        footerView.findViewById(R.id.tvWarningDoubleLockScreen).setVisibility(View.GONE);
        ivThumbnail.setImageResource(R.drawable.ic_lock_screen);
        tvTitle.setText(R.string.default_lock_screen);
        description.setText(R.string.default_lock_screen_description);

        llDefaultScreenLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks do nothing while isEnabled is false. Otherwise the default lock takes
                // over, the adapter's selection is cleared and use_lock_screen is stored as false.
                if (isEnabled) {
                    LockerJavaClass.updateThemeLockType(DEFAULT_LOCK_SCREEN); // set Default Lock Screen
                    setSelected(true, tvApply, appliedBackground, applyButtonMargin, llThumbnailWithText);
                    lockScreenAdapter.unselectAll();
                    editor.putBoolean("use_lock_screen", false).apply();
                }
            }
        });

        boolean hasCustomLockscreens = (lockScreenAdapter.getCount() != 0);
        boolean customLockscreenEnabled = sharedPreferences.getBoolean("use_lock_screen", false);
        // Equal to !hasCustomLockscreens || !customLockscreenEnabled. With no custom locks, or
        // with some but the preference false, the default row shows as applied; only with custom
        // locks and the preference true does it show touch-to-apply.
        if ((hasCustomLockscreens && !customLockscreenEnabled) || !hasCustomLockscreens) {
            // enable Default (Operating System) Lock screen.
            setSelected(true, tvApply, appliedBackground, applyButtonMargin, llThumbnailWithText);
        } else {
            setSelected(false, tvApply, touchToApplyBackground, applyButtonMargin, llThumbnailWithText);
        }
        Runnable updateLockscreenData = new Runnable() {
            @Override
            public void run() {
                // The runnable may run after the fragment has detached, hence the check;
                // startLockOnDestroy is set before finish() so onDestroy sees it.
                if (getActivity() != null) {
                    startLockOnDestroy = true;
                    getActivity().finish();
                }
            }
        };
        Runnable updateLayout = new Runnable() {
            @Override
            public void run() {
                // Run when the adapter applies a custom lock: the default row stays disabled until
                // onResume and stops showing as applied.
                llDefaultScreenLock.setEnabled(false);
                editor.putBoolean("use_lock_screen", true).apply();
                setSelected(false, tvApply, touchToApplyBackground, applyButtonMargin, llThumbnailWithText);
            }
        };
        lockScreenAdapter.setFooterRunnables(updateLockscreenData, updateLayout);
        listView.addFooterView(footerView);
    }

    private void setSelected(boolean isSelected, TextView tvApply,
                             Drawable background, int applyButtonMargin, View llThumbnailWithText) {
        if (isSelected) {
            tvApply.setBackground(background);
            tvApply.setText(R.string.applied);
            tvApply.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tick_icon, 0);
            setRightMargin(tvApply, applyButtonMargin, applyButtonMargin);
            llThumbnailWithText.setSelected(true);
            // Drops every callback and message queued on the handler shared with the adapter, so
            // nothing still queued there runs once the default is applied.
            handler.removeCallbacksAndMessages(null);
        } else {
            tvApply.setBackground(background);
            tvApply.setText(R.string.touch_to_apply);
            tvApply.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            setRightMargin(tvApply, applyButtonMargin, 0);
            llThumbnailWithText.setSelected(false);
        }
    }

    /**
     * The cast requires tvApply to sit in a RelativeLayout. With m as the dpToPx value, applied
     * gives margins (0, m, m, 0) and touch-to-apply gives (0, m, 0, 0); left and bottom are always
     * zero.
     */
    private void setRightMargin(TextView tvApply, int topMargin, int margin) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tvApply.getLayoutParams();
        params.setMargins(0, topMargin, margin, 0);
        tvApply.setLayoutParams(params);
    }

    /**
     * Reads thumbnail file names from the theme's screenlock_pattern_drawables array and decodes
     * each one from lockscreen_thumbnails/ in the theme context's assets. Try-with-resources
     * closes each stream, and a file that fails to open or decode is logged and skipped. A null
     * array gives an empty list.
     */
    private ArrayList<Drawable> loadScreenLockDrawables() {
        Context themeContext = ThemeManager.getInstance(getActivity()).getCurrentThemeContext();
        AssetManager assets = themeContext.getAssets();
        String[] screenLocksRaw = ThemeManager.getInstance(getActivity()).getThemeStringArray("screenlock_pattern_drawables");
        ArrayList<Drawable> themeArrayList = new ArrayList<>();
        if (screenLocksRaw != null) {
            for (String lockTheme : screenLocksRaw) {
                try (InputStream stream = assets.open("lockscreen_thumbnails/" + lockTheme)) {
                    Drawable drawable = Drawable.createFromStream(stream, null);
                    themeArrayList.add(drawable);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return themeArrayList;
    }

}
