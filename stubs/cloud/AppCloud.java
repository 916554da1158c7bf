package cloud;

import com.sun.net.httpserver.HttpServer;

/**
 * Part of the clouds' stand-in (see CloudServer).
 */
final class AppCloud {

    private AppCloud() {
    }

    static void mount(HttpServer server) {
    }
}
