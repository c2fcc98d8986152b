package com.android.launcher3.workspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class IconCategoriesTest {

    @Test
    public void lookupsTakeNoNameAndAnyLocale() {
        assertNull(IconCategories.getIcon(null));
        assertEquals(IconCategory.CLOCK, IconCategories.getIcon("com.android.deskclock.DeskClock"));

        Application app = RuntimeEnvironment.getApplication();
        // The music activity is registered so the package lookup has something to find.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName(
                "com.google.android.music", "com.android.music.activitymanagement.TopLevelActivity"));
        Locale locale = Locale.getDefault();
        // Under a Turkish default locale, case changes turn 'I' and 'i' into dotless or dotted
        // forms, so the lookup of "music" must not depend on the default locale.
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            assertEquals("com.google.android.music", IconCategories.getPackage(app, "music").packageName);
        } finally {
            // The default locale is JVM-wide; restoring it keeps other tests in their usual
            // locale.
            Locale.setDefault(locale);
        }
    }
}
