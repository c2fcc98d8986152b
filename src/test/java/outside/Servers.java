package outside;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * Test helpers: the outside servers' replacement on the ports the app's URLs use, and waiting
 * for the app's background work.
 */
public class Servers {

    public static OutsideServer start() throws Exception {
        OutsideServer server = new OutsideServer(new File("stubs/outside-data"));
        // Ports 80 and 443 match the default ports of the app's http and https URLs.
        server.start(80, 443);
        return server;
    }

    /**
     * Lets background work finish and its results reach the main thread, until the check holds.
     */
    public static boolean await(Callable<Boolean> check) throws Exception {
        // Up to 100 rounds with 100 ms sleeps, about 10 s, before giving up. The caller asserts
        // the result.
        for (int wait = 0; wait < 100; wait++) {
            // Idling first lets results posted to the main thread show before each check.
            shadowOf(Looper.getMainLooper()).idle();
            if (check.call()) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }
}
