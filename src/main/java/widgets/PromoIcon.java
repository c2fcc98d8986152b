package widgets;

import android.text.TextUtils;

/**
 * One promo shown by the icon widget; field names are the JSON keys stored in preferences.
 */
public class PromoIcon {
    public String id;
    public String title;
    public String icon;
    public String url;
    public String packagename;

    /**
     * A promo can be shown and matched only with its picture, its link and its package.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(icon) && !TextUtils.isEmpty(url) && !TextUtils.isEmpty(packagename);
    }
}
