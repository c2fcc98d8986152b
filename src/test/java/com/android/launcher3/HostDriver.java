package com.android.launcher3;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talbevio.timetravelzeptolab.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import outside.OutsideServer;
import outside.Servers;

/**
 * Starts the app as Android would from its manifest (the application, then the HOME activity) and
 * prints what the home screen shows, with the requests that the outside servers' replacement
 * answered for the start. Kept out of the default test run; it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class HostDriver {

    @Test
    public void showHomeScreen() throws Exception {
        OutsideServer server = Servers.start();
        try {
            showHomeScreen(server);
        } finally {
            server.stop();
        }
    }

    private void showHomeScreen(OutsideServer server) throws Exception {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        View content = launcher.getWindow().getDecorView().findViewById(android.R.id.content);
        System.out.println("== Home screen of " + launcher.getPackageName());
        print(content, "");
        // The start makes two calls: the muid registration and the push registration's report.
        Servers.await(() -> server.requests().size() >= 2);
        System.out.println("== Requests that the outside servers' replacement answered");
        for (String request : server.requests()) {
            System.out.println(request);
        }

        View rope = launcher.findViewById(R.id.rope_view);
        long now = SystemClock.uptimeMillis();
        rope.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 0, 0));
        Thread.sleep(150);
        rope.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 20, 0));
        rope.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 1000, 0));
        rope.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 1000, 0));
        content.measure(View.MeasureSpec.makeMeasureSpec(content.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(content.getHeight(), View.MeasureSpec.EXACTLY));
        content.layout(content.getLeft(), content.getTop(), content.getRight(), content.getBottom());
        System.out.println("== After pulling the rope down");
        print(content, "");
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text
                + " " + view.getWidth() + "x" + view.getHeight());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
