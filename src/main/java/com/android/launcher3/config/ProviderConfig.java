/*
 * Resolves the content-provider authority once, when the class initialises. It starts from
 * AUTHORITY_RAW and, if the ContentProviderAuthority class loads by reflection, uses its static
 * CONTENT_AUTHORITY value instead; any failure keeps the raw value.
 */
package com.android.launcher3.config;

import android.util.Logger;

import java.lang.reflect.Field;

public class ProviderConfig {

    public final static String AUTHORITY_RAW = "com.android.launcher3.settings";
    public final static String AUTHORITY = initAuthority();

    private static String initAuthority() {
        String authority = AUTHORITY_RAW;
        try {
            Class<?> clazz = ProviderConfig.class.getClassLoader().loadClass("contentProvider.ContentProviderAuthority");
            Field authorityField = clazz.getDeclaredField("CONTENT_AUTHORITY");
            // get(null) reads a static field, and the value is logged whichever branch supplied
            // it.
            authority = authorityField.get(null).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.i("initAuthority", "authority ---------------- " + authority);
        return authority;
    }

}
