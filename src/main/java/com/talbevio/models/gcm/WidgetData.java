/*
 * Plain data holder for one widget campaign: ids, images, link, title, end date and refresh value.
 */
package com.talbevio.models.gcm;

public class WidgetData {
    public String id;
    public String icon;
    public String image;
    public String packageName;
    public String url;
    public String dateto;
    public String title ;
    public String refresh;

}
