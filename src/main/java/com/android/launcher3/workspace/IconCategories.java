/*
 * Maps known launcher activities to icon categories through a static table of App keys that
 * setIcons fills on the first call of either lookup. getIcon turns an activity class name into its
 * category by scanning the table with App.equals, which compares activity names only. getPackage
 * goes the other way, parsing a category name and returning the first entry of that category whose
 * component the PackageManager can resolve on this device. Both lookups walk every entry in turn,
 * and all callers share the one table.
 */
package com.android.launcher3.workspace;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * Place where icons are categorized
 */
public class IconCategories {

    /**
     * App overrides equals but not hashCode, so the map hashes keys by identity; the lookups below
     * therefore scan entries and compare with equals rather than calling get.
     */
    private static HashMap<App, IconCategory> icons = new HashMap<App, IconCategory>();

    /**
     * Returns the category of the first entry whose activity equals the argument, or null when
     * none matches. Entries that share an activity name, such as the DialtactsActivity or
     * GalleryActivity ones, all share one category, so the result does not depend on the map's
     * unspecified iteration order.
     */
    public static IconCategory getIcon(String activity) {
        // An empty table means setIcons has not run yet; it is filled on first use rather than
        // when the class loads.
        if(icons.size() == 0) {
            setIcons();
        }
        // The probe carries only the activity, since equality ignores the package.
        App r = new App(activity, null);
        Iterator it = icons.entrySet().iterator();
        while(it.hasNext()) {
            Map.Entry pairs = (Map.Entry)it.next();
            // The probe is the receiver, so equals calls the stored key's activity equals with the
            // argument; a null argument fails every match and the method returns null.
            if(r.equals(pairs.getKey())) {
                return (IconCategory)pairs.getValue();
            }
        }
        return null;
    }

    //add icons here accordingly to the category you want them to appear in
    private static void setIcons() {
        // Clearing makes a repeated call replace the entries rather than add identity-keyed
        // copies, though both callers invoke it only while the table is empty.
        icons.clear();
        // phone
        icons.put(new App("com.android.dialer.DialtactsActivity", "com.android.contacts"), IconCategory.PHONE);
        // Same activity as the entry above but a different package: getIcon treats the two alike,
        // while getPackage tries each package until one resolves.
        icons.put(new App("com.android.dialer.DialtactsActivity", "com.android.dialer"), IconCategory.PHONE);
        icons.put(new App("com.htc.contacts.DialerTabActivity", "com.htc.contacts"), IconCategory.PHONE);
        icons.put(new App("com.google.android.dialer.extensions.GoogleDialtactsActivity", "com.google.android.dialer"), IconCategory.PHONE);
        icons.put(new App("com.android.htccontacts.DialerTabActivity", "com.android.htccontacts"), IconCategory.PHONE);
        icons.put(new App("com.sonyericsson.android.socialphonebook.DialerEntryActivity", "com.sonyericsson.android.socialphonebook"), IconCategory.PHONE);
        icons.put(new App("com.android.contacts.activities.DialtactsActivity", "com.android.contacts"), IconCategory.PHONE);

        //sms
        icons.put(new App("com.android.mms.ui.ConversationComposer", "com.android.mms"), IconCategory.SMS);
        icons.put(new App("com.htc.sense.mms.ui.ConversationList", "com.htc.sense.mms"), IconCategory.SMS);
        icons.put(new App("com.android.mms.ui.ConversationList", "com.android.mms"), IconCategory.SMS);
        icons.put(new App("com.sonyericsson.conversations.ui.ConversationListActivity", "com.sonyericsson.conversations"), IconCategory.SMS);
        icons.put(new App("com.google.android.talk.SigningInActivity", "com.google.android.talk"), IconCategory.SMS);

        // camera
        icons.put(new App("com.sec.android.app.camera.Camera", "com.sec.android.app.camera"), IconCategory.CAMERA);
        icons.put(new App("com.htc.camera.CameraEntry", "com.htc.camera"), IconCategory.CAMERA);
        icons.put(new App("com.android.camera.CameraEntry", "com.android.camera"), IconCategory.CAMERA);
        // With both entries present, getPackage can return whichever of the two packages is
        // installed; getIcon maps the shared activity to CAMERA either way.
        icons.put(new App("com.android.camera.CameraLauncher", "com.google.android.GoogleCamera"), IconCategory.CAMERA);
        icons.put(new App("com.android.camera.CameraLauncher", "com.android.camera2"), IconCategory.CAMERA);
        icons.put(new App("com.sonyericsson.android.camera.CameraActivity", "com.sonyericsson.android.camera"), IconCategory.CAMERA);
        icons.put(new App("com.lge.camera.CameraAppLauncher", "com.lge.camera"), IconCategory.CAMERA);
        icons.put(new App("com.motorola.camera.Camera", "com.motorola.camera"), IconCategory.CAMERA);
        icons.put(new App("com.meizu.media.camera.CameraLauncher", "com.meizu.media.camera"), IconCategory.CAMERA);

        //chrome
        icons.put(new App("com.google.android.apps.chrome.Main", "com.chrome.beta"), IconCategory.CHROME);
        // Same activity class in two packages, so either installed package can serve the CHROME
        // category.
        icons.put(new App("com.google.android.apps.chrome.Main", "com.android.chrome"), IconCategory.CHROME);

        //internet
        icons.put(new App("com.android.browser.BrowserActivity", "com.android.browser"), IconCategory.INTERNET);
        icons.put(new App("com.sec.android.app.sbrowser.SBrowserMainActivity", "com.sec.android.app.sbrowser"), IconCategory.INTERNET);
        icons.put(new App("com.htc.sense.browser.BrowserActivity", "com.htc.sense.browser"), IconCategory.INTERNET);

        //music
        icons.put(new App("com.sec.android.app.music.MusicActionTabActivity", "com.sec.android.app.music"), IconCategory.MUSIC);
        icons.put(new App("com.htc.music.browserlayer.MusicBrowserTabActivity", "com.htc.music"), IconCategory.MUSIC);
        icons.put(new App("com.android.music.activitymanagement.TopLevelActivity", "com.google.android.music"), IconCategory.MUSIC);
        icons.put(new App("com.sonyericsson.music.MusicActivity", "com.sonyericsson.music"), IconCategory.MUSIC);
        icons.put(new App("com.lge.music.MusicBrowserActivity", "com.lge.music"), IconCategory.MUSIC);
        icons.put(new App("com.cyanogenmod.eleven.ui.activities.HomeActivity", "com.cyanogenmod.eleven"), IconCategory.MUSIC);

        //email
        icons.put(new App("com.android.email.activity.Welcome", "com.google.android.email"), IconCategory.MAIL);
        icons.put(new App("com.htc.android.mail.MultipleActivitiesMain", "com.htc.android.mail"), IconCategory.MAIL);
        icons.put(new App("com.lge.email.ui.setupwizard.Welcome", "com.lge.email"), IconCategory.MAIL);
        icons.put(new App("com.google.android.gm.ConversationListActivityGmail", "com.google.android.gm"), IconCategory.MAIL);
        icons.put(new App("com.google.android.apps.bigtop.activities.InitActivity", "com.google.android.apps.inbox"), IconCategory.MAIL);

        //gallery
        icons.put(new App("com.android.gallery3d.app.GalleryActivity", "com.google.android.gallery3d"), IconCategory.GALLERY);
        icons.put(new App("com.android.gallery3d.app.GalleryActivity", "com.motorola.MotGallery2"), IconCategory.GALLERY);
        // Three packages share this activity class; all map to GALLERY, so getIcon gives the same
        // answer whichever entry it meets first.
        icons.put(new App("com.android.gallery3d.app.GalleryActivity", "com.android.gallery3d"), IconCategory.GALLERY);
        icons.put(new App("com.sec.android.gallery3d.app.GalleryActivity", "com.sec.android.gallery3d"), IconCategory.GALLERY);
        // A second activity class from the same package, so getIcon recognises either one as
        // GALLERY.
        icons.put(new App("com.sec.android.gallery3d.app.Gallery", "com.sec.android.gallery3d"), IconCategory.GALLERY);
        icons.put(new App("com.htc.album.AlbumMain.ActivityMainTabHost", "com.htc.album"), IconCategory.GALLERY);
        icons.put(new App("com.htc.album.AlbumMain.ActivityMainDropList", "com.htc.album"), IconCategory.GALLERY);
        icons.put(new App("com.sonyericsson.album.MainActivity", "com.sonyericsson.album"), IconCategory.GALLERY);
        icons.put(new App("com.android.gallery3d.app.Gallery", "com.android.gallery3d"), IconCategory.GALLERY);

        //maps
        icons.put(new App("com.google.android.maps.MapsActivity", "com.google.android.apps.maps"), IconCategory.MAPS);

        // clock
        icons.put(new App("com.android.deskclock.DeskClock", "com.android.deskclock"), IconCategory.CLOCK);
        icons.put(new App("com.sec.android.app.clockpackage.ClockPackage", "com.sec.android.app.clockpackage"), IconCategory.CLOCK);
        icons.put(new App("com.htc.android.worldclock.WorldClockTabControl", "com.htc.android.worldclock"), IconCategory.CLOCK);
        icons.put(new App("com.sonyericsson.organizer.Organizer", "com.sonyericsson.organizer"), IconCategory.CLOCK);
        icons.put(new App("com.lge.clock.AlarmClockActivity", "com.lge.clock"), IconCategory.CLOCK);
        // A second activity in the same package as DeskClock, so both launch entries get the CLOCK
        // icon.
        icons.put(new App("com.android.deskclock.AlarmClock", "com.android.deskclock"), IconCategory.CLOCK);
        icons.put(new App("com.motorola.blur.alarmclock.AlarmClock", "com.motorola.blur.alarmclock"), IconCategory.CLOCK);

        //store
        icons.put(new App("com.android.vending.AssetBrowserActivity", "com.android.vending"), IconCategory.STORE);

        //calendar
        icons.put(new App("com.android.calendar.AllInOneActivity", "com.google.android.calendar"), IconCategory.CALENDAR);
        icons.put(new App("com.htc.calendar.CalendarActivityMain", "com.htc.calendar"), IconCategory.CALENDAR);
        icons.put(new App("com.android.calendar.LaunchActivity", "com.android.calendar"), IconCategory.CALENDAR);

        //facebook
        icons.put(new App("com.facebook.katana.LoginActivity", "com.facebook.katana"), IconCategory.FACEBOOK);

        //contacts
        icons.put(new App("com.android.contacts.activities.PeopleActivity", "com.android.contacts"), IconCategory.CONTACTS);
        icons.put(new App("com.htc.contacts.BrowseLayerCarouselActivity", "com.htc.contacts"), IconCategory.CONTACTS);
        icons.put(new App("com.android.htccontacts.BrowseLayerCarouselActivity", "com.android.htccontacts"), IconCategory.CONTACTS);
        icons.put(new App("com.sonyericsson.android.socialphonebook.LaunchActivity", "com.sonyericsson.android.socialphonebook"), IconCategory.CONTACTS);

        // odnoklasniki
        icons.put(new App("ru.ok.android.ui.activity.main.OdklActivity", "ru.ok.android"), IconCategory.ODNOKLASNIKI);

        //vkontakte
        icons.put(new App("com.vkontakte.android.MainActivity", "com.vkontakte.android"), IconCategory.VKONTAKTE);

        //fb messenger
        icons.put(new App("com.facebook.orca.auth.StartScreenActivity", "com.facebook.orca"), IconCategory.FB_MESSENGER);

        //yandex
        icons.put(new App("com.yandex.browser.YandexBrowserActivity", "com.yandex.browser"), IconCategory.YANDEX);

        //twitter
        icons.put(new App("com.twitter.android.StartActivity", "com.twitter.android"), IconCategory.TWITTER);


        // weather
        icons.put(new App("com.htc.Weather.WeatherActivity", "com.htc.Weather"), IconCategory.WEATHER);
        icons.put(new App("com.htc.Weather.WeatherEntry", "com.htc.Weather"), IconCategory.WEATHER);
        icons.put(new App("com.lge.sizechangable.weather.activities.WeatherActivity_Default", "com.lge.sizechangable.weather"), IconCategory.WEATHER);



    }

    /**
     * Gets the category and finds it's corresponding enum from same name
     * Then checks if HashMap contains a relevant icons for it
     * If a package is not found it will check for other one in the same
     * category
     * @param context is used to get package manager
     * @param icon name of the category
     * @return  the relevant {@link App} with package and name of
     *          that package.
     */
    public static App getPackage(Context context, String icon) {
        // Same lazy fill as getIcon, so either lookup can be called first.
        if(icons.size() == 0) {
            setIcons();
        }
        // The name is upper-cased in English, whatever the device's locale, before matching the
        // enum. A name that matches no category throws IllegalArgumentException, and a null name
        // throws NullPointerException.
        IconCategory icCat = IconCategory.valueOf(icon.toUpperCase(Locale.ENGLISH));
        PackageManager manager = context.getPackageManager();
        // Entries come out in HashMap order, not the order setIcons added them, so when several
        // apps of a category are installed the one returned is not fixed by the table's layout.
        final Iterator mapIterator = icons.entrySet().iterator();
        while(mapIterator.hasNext()) {
            final Map.Entry pairs = (Map.Entry)mapIterator.next();
            // Entries of other categories are skipped; every entry is still visited until a match
            // resolves.
            if(!(pairs.getValue().equals(icCat))) {
                continue;
            }
            try {
                // ComponentName takes the package first and the class second, the reverse of App's
                // constructor order.
                final ComponentName componentName = new ComponentName(
                        ((App)pairs.getKey()).packageName,
                        ((App)pairs.getKey()).activity
                );
                // getActivityInfo throws PackageManager.NameNotFoundException when no such
                // activity is installed, so the return below is reached only for a component this
                // device can resolve.
                manager.getActivityInfo(componentName, 0);
                return (App)pairs.getKey();
            } catch (final Exception e) {
                // Any exception, including the not-installed case, is printed and the loop moves
                // on; a category with nothing installed prints one stack trace per entry.
                e.printStackTrace();
            }
        }
        // Reached when no entry of the category resolves; callers get null rather than an
        // exception.
        return null;
    }

}
