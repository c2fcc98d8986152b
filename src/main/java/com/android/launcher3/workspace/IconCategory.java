package com.android.launcher3.workspace;

/**
 * Enum of all possible categories of icons
 */
public enum IconCategory {
    PHONE,
    MUSIC,
    SMS,
    CAMERA,
    CHROME,
    INTERNET,
    MAIL,
    GALLERY,
    MAPS,
    CLOCK,
    CALENDAR,
    STORE,
    FACEBOOK,
    CONTACTS,
    ODNOKLASNIKI,
    VKONTAKTE,
    FB_MESSENGER,
    YANDEX,
    WEATHER,
    TWITTER

}
