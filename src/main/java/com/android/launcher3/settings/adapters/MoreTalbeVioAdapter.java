/*
 * List adapter that offers other AirTheme packages, one row each, with a drawable, title and
 * description. The button reads touch-to-apply when the package is installed, and otherwise shows
 * the theme's own action text. Tapping a row launches the installed package, or opens the market
 * page for it, and then finishes the hosting Activity. No row is ever shown as applied or
 * selected.
 */
package com.android.launcher3.settings.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.android.launcher3.settings.models.AirTheme;

import java.util.List;

public class MoreTalbeVioAdapter extends ArrayAdapter<AirTheme> {

    private final LayoutInflater mInflater;
    private final Context context;
    private Drawable appliedBackground;
    private Drawable touchToApplyBackground;
    private int applyButtonMargin;

    /**
     * The stored context is cast to Activity on each tap, so a non-Activity context throws
     * ClassCastException there.
     */
    public MoreTalbeVioAdapter(Context context, List<AirTheme> airThemeList) {
        super(context, R.layout.item_air_theme, airThemeList);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;

        Resources resources = context.getResources();
        appliedBackground = resources.getDrawable(R.drawable.ic_applied);
        touchToApplyBackground = resources.getDrawable(R.drawable.btn_touch_to_play);
        // 10 dp converted to pixels for the button margin.
        applyButtonMargin = CommonLauncher.dpToPx(getContext(), 10);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_air_theme, parent, false);
            initViewHolder(convertView, viewHolder);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        updateView(position, viewHolder);

        return convertView;
    }

    void updateView(int position, final ViewHolder viewHolder) {
        final AirTheme theme = getItem(position);

        viewHolder.ivThumbnail.setImageDrawable(theme.drawable);
        viewHolder.tvTitle.setText(theme.title);
        viewHolder.tvDescription.setText(theme.description);

        // The installed check runs on every bind, so the label follows installs and removals
        // whenever the list redraws.
        if (CommonLauncher.isPackageInstalled(theme.packageName, getContext())) {
            viewHolder.tvApply.setText(R.string.touch_to_apply);
        } else {
            viewHolder.tvApply.setText(theme.action);
        }

        // Always the touch-to-apply background, because this list has no applied state.
        viewHolder.tvApply.setBackground(touchToApplyBackground);

        viewHolder.llScreenLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the launch or market request while the Activity is still alive, before
                // finish() closes it.
                switchAirTheme(theme);
                ((Activity) context).finish();
            }
        });
        viewHolder.llThumbnailWithText.setSelected(false);
    }

    private void switchAirTheme(AirTheme airTheme) {
        // Checked again at tap time rather than reusing the label's state, so the branch matches
        // the package's current install state.
        if (CommonLauncher.isPackageInstalled(airTheme.packageName, getContext())) {
            // getLaunchIntentForPackage returns null for a package with no launcher activity, which
            // has nothing to open.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(airTheme.packageName);
            if (intent != null) {
                context.startActivity(intent);
            }
        } else {
            // Not installed, so the package name goes to the market.
            CommonLauncher.openMarket(context, airTheme.packageName);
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
     * Looks up the child views once per inflated row; recycled rows reuse them through the tag.
     */
    void initViewHolder(View convertView, ViewHolder viewHolder) {
        viewHolder.ivThumbnail = (ImageView) convertView.findViewById(R.id.ivThumbnail);
        viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
        viewHolder.tvDescription = (TextView) convertView.findViewById(R.id.tvDescription);
        viewHolder.tvApply = (TextView) convertView.findViewById(R.id.tvApply);
        viewHolder.llScreenLock = convertView.findViewById(R.id.llScreenLock);
        viewHolder.llThumbnailWithText = convertView.findViewById(R.id.llThumbnailWithText);
    }

    protected class ViewHolder {
        ImageView ivThumbnail;
        TextView tvTitle;
        TextView tvApply;
        TextView tvDescription;
        View llScreenLock;
        View llThumbnailWithText;
    }
}
