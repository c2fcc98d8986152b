/*
 * Identifies an app by activity and package name; equality compares the activity name alone, so
 * two Apps with the same activity but different packages are equal.
 */
package com.android.launcher3.workspace;

/**
 * Contains basic data to identify an application
 */
public class App {

    public final String activity;
    public final String packageName;

    public App(String activity, String packageName) {
        this.activity = activity;
        this.packageName = packageName;

    }

    @Override
    public boolean equals(Object o) {
        if(!(o instanceof App)) {
            return false;
        }
        if(o == this) {
            return true;
        }
        final App other = (App) o;
        return other.activity.equals(activity);
    }
}
