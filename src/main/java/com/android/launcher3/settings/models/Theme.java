/*
 * Holds a title, a raw title and a drawable; the constructor's first argument is stored in
 * titleRaw.
 */
package com.android.launcher3.settings.models;

import android.graphics.drawable.Drawable;

public class Theme
{
    public String title;
    public String titleRaw;
    public Drawable drawable;

    public Theme(String themeRaw, String title, Drawable drawable)
    {
        this.titleRaw = themeRaw;
        this.title = title;
        this.drawable = drawable;
    }
}
