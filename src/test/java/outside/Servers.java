package outside;

import java.io.File;

/**
 * Test helper: starts the outside servers' replacement on the ports the app's URLs use.
 */
public class Servers {

    public static OutsideServer start() throws Exception {
        OutsideServer server = new OutsideServer(new File("stubs/outside-data"));
        server.start(80, 443);
        return server;
    }
}
