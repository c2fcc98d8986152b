/*
 * Holds a public thumbnail drawable, null until assigned, plus a title and a repeated description
 * string preset as defaults.
 */
package com.android.launcher3.settings.models;

import android.graphics.drawable.Drawable;

public class ScreenLock
{
    public Drawable thumbnail;
    public String title = "Theme Swype";
    public String description = "Swype to cut " +
            "Swype to cut " +
            "Swype to cut " +
            "Swype to cut " +
            "Swype to cut " +
            "Swype to cut " +
            "Swype to cut ";
}
