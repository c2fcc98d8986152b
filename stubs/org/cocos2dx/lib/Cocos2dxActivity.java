package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

/**
 * Stand-in for the Cocos2d-x game engine's activity (a game engine: not rebuilt here). It creates
 * the engine's lock screen view, a plain coloured view that starts no GL, leaves it unattached for
 * the lock screen receiver to show, and reports loading done with the "cocos_loading_done"
 * broadcast, as the native game would once loaded. A tap on the shown lock view unlocks it, as the
 * engine's unlock would: the view leaves the window manager and lockIsOn turns false.
 */
public class Cocos2dxActivity extends Activity {

    public static boolean lockIsOn = false;
    public static GLSurfaceView mGLSurfaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGLSurfaceView = new LockView(getApplicationContext());
        mGLSurfaceView.setBackgroundColor(Color.rgb(20, 30, 70));
        mGLSurfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((WindowManager) view.getContext().getSystemService(WINDOW_SERVICE)).removeView(view);
                lockIsOn = false;
            }
        });
        Intent loadingDone = new Intent("cocos_loading_done");
        loadingDone.setPackage(getPackageName());
        sendBroadcast(loadingDone);
    }

    /**
     * The engine's view without its renderer: resuming and pausing start and stop no GL thread.
     */
    private static class LockView extends GLSurfaceView {
        LockView(Context context) {
            super(context);
        }

        @Override
        public void onResume() {
        }

        @Override
        public void onPause() {
        }
    }
}
