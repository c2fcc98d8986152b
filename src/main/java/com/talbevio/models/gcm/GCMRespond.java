/*
 * Plain data holder for a push message: target package, type, display fields, link, and widget
 * campaigns with a fallback entry.
 */
package com.talbevio.models.gcm;

import java.util.ArrayList;

public class GCMRespond {
    public String packagename;
    public String type;
    public String icon;
    public String id;
    public String text;
    public String url;
    public WidgetData fallback;
    public ArrayList<WidgetData> campaigns;

}
