/*
 * Plain data holder for a theme entry: display title, description and drawable, plus a package
 * name and action string, all public fields filled by the constructor.
 */
package com.android.launcher3.settings.models;

import android.graphics.drawable.Drawable;

public class AirTheme
{
    public String title;
    public String description;

    public String packageName;
    public String action;

    public Drawable drawable;

    public AirTheme(String title, String description, String packageName,
                    String action, Drawable drawable)
    {
        this.title = title;
        this.description = description;
        this.packageName = packageName;
        this.action = action;
        this.drawable = drawable;
    }
}
