/*
 * Permission name constants for the app: a push-message permission, shortcut install and uninstall
 * permissions under the com.android.launcher names, read and write settings permissions, and one
 * for receiving launch broadcasts.
 */
package com.talbevio.timetravelzeptolab;

public final class Manifest {
  public static final class permission {
    /**
     * Used to safeguard {@code com.google.android.c2dm.intent.RECEIVE} broadcasts.
     */
    public static final String C2D_MESSAGE = "com.talbevio.timetravelzeptolab.permission.C2D_MESSAGE";
    public static final String INSTALL_SHORTCUT = "com.android.launcher.permission.INSTALL_SHORTCUT";
    public static final String READ_SETTINGS = "com.android.timetravelzeptolab.permission.READ_SETTINGS";
    public static final String RECEIVE_LAUNCH_BROADCASTS = "com.talbevio.timetravelzeptolab.permission.RECEIVE_LAUNCH_BROADCASTS";
    public static final String UNINSTALL_SHORTCUT = "com.android.launcher.permission.UNINSTALL_SHORTCUT";
    public static final String WRITE_SETTINGS = "com.android.timetravelzeptolab.permission.WRITE_SETTINGS";
  }
}
