/*
 * Bound service exposing IRemoteService so that clients can query and steer launcher setup. Each
 * bind returns a new stub that captures the LauncherAppState preferences. cancelSetup records a
 * canceled flag, isSetupNeeded reads it back, and continueSetup calls
 * CommonLauncher.resetDefaultLauncher.
 */
package com.talbevio.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.CommonLauncher;
import android.util.Logger;

import com.android.launcher3.LauncherAppState;

public class AddRemoteService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.i("AddRemoteService", "onCreate()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d("AddRemoteService", "onDestroy()");
    }

    @Override
    public IBinder onBind(Intent intent) {


        // The preferences and editor are fetched once per bind; every cancelSetup call on that
        // stub reuses the same editor.
        final SharedPreferences mSharedPrefs = getSharedPreferences(LauncherAppState.getSharedPreferencesKey(),
                Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = mSharedPrefs.edit();

        // Return the interface
        return new IRemoteService.Stub() {
            @Override
            public boolean isSetupNeeded() {
                // Returns false until cancelSetup has run. Nothing in this class clears the flag,
                // so it stays true after a cancel.
                return mSharedPrefs.getBoolean("setup_was_canceled", false);
            }

            @Override
            public void continueSetup() throws RemoteException {
                CommonLauncher.resetDefaultLauncher(getApplicationContext());
            }

            @Override
            public void cancelSetup() throws RemoteException {
                // Marks the setup as canceled, so isSetupNeeded returns true afterwards.
                editor.putBoolean("setup_was_canceled", true);
                // apply updates the in-memory preferences at once, so isSetupNeeded sees the
                // change right away while the disk write finishes later.
                editor.apply();
            }
        };
    }
}
