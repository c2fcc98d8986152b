package android.util.tracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Logger;

import com.android.launcher3.LauncherAppState;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import tmanager.ThemeManager;

import widgets.PromoBanner;
import widgets.PromoIcon;

/**
 * On a package install, finds the promo banner or icon whose package matches and logs an install
 * event for it.
 */
public class PackageInstalledReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(LauncherAppState.getSharedPreferencesKey(), Context.MODE_PRIVATE);
        String fallbackDefault = ThemeManager.getInstance(context).getThemeString("promo_banner_widget_fallback");
        String fallbackBannerValue = sharedPreferences.getString("promoBannersFallback", fallbackDefault);

        // With no stored list, a one-element JSON array of the fallback entry is used.
        String promoBanners = sharedPreferences.getString("promoBanners",
                "[" + fallbackBannerValue + "]");
        //фейковые объекты с которыми мы сравниваем
        Gson gson = new Gson();
        ArrayList<PromoBanner> banners = gson.fromJson(promoBanners, new TypeToken<List<PromoBanner>>() {
        }.getType());
        PromoBanner fallbackBanner = gson.fromJson(fallbackBannerValue, new TypeToken<PromoBanner>() {
        }.getType());
        // The fallback entry is always added as well, so it can match even when the stored list
        // does not contain it.
        banners.add(fallbackBanner);


        fallbackDefault = ThemeManager.getInstance(context).getThemeString("promo_icon_widget_fallback");
        String fallbackIconValue = sharedPreferences.getString("promoIconFallback", fallbackDefault);



        String promoIconsString = sharedPreferences.getString("promoIcon",
                "[" + fallbackIconValue + "]");

        //фейковые объекты с которыми мы сравниваем
        ArrayList<PromoIcon> icons = gson.fromJson(promoIconsString, new TypeToken<ArrayList<PromoIcon>>() {
        }.getType());
        PromoIcon fallbackIcon = gson.fromJson(fallbackIconValue, new TypeToken<PromoIcon>() {
        }.getType());
        icons.add(fallbackIcon);

        // The data is a "package:" URI, whose scheme-specific part is the package name.
        String installedPackageName = intent.getData().getSchemeSpecificPart();

        PromoBanner clickedBanner = null;
        PromoIcon clickedIcon = null;
        // The first valid banner in list order wins when several match.
        for (PromoBanner banner : banners) {
            if (!banner.isValid()) {
                continue;
            }
            if (installedPackageName.equals(banner.packagename)) {
                clickedBanner = banner;
                break;
            }
        }

        for (PromoIcon icon : icons) {
            if (!icon.isValid()) {
                continue;
            }
            if (installedPackageName.equals(icon.packagename)) {
                clickedIcon = icon;
                break;
            }
        }

        // promoClicked decides only when both a banner and an icon match: 2 means banner, 1 means
        // icon. Any other value logs nothing.
        int promoClicked = sharedPreferences.getInt("promoClicked", -1);
        Logger.e("TAG", "promoClicked " + promoClicked);
        if (clickedBanner != null && clickedIcon != null) {
            if (promoClicked == 2) {
                TrackingHelper.eventMarketingBannerPackageInstall(context, clickedBanner.id);
                Logger.e("TAG", "eventMarketingBannerPackageInstall");
            } else if (promoClicked == 1) {
                TrackingHelper.eventMarketingIconPackageInstall(context, clickedIcon.id);
                Logger.e("TAG", "eventMarketingIconPackageInstall");

            }
        } else if (clickedBanner != null) {
            TrackingHelper.eventMarketingBannerPackageInstall(context, clickedBanner.id);
            Logger.e("TAG", "eventMarketingBannerPackageInstall");
        } else if (clickedIcon != null) {
            TrackingHelper.eventMarketingIconPackageInstall(context, clickedIcon.id);
            Logger.e("TAG", "eventMarketingIconPackageInstall");

        }


        // Reset after every install broadcast, so a later install is not credited to this click.
        sharedPreferences.edit().putInt("promoClicked", -1).apply();
    }
}
