package android.support.multidex;

import android.content.Context;

/**
 * Stand-in for the support library's MultiDex (not served). Its host here loads every class from
 * one class path, so there are no secondary dex files to install.
 */
public class MultiDex {

    public static void install(Context context) {
    }
}
