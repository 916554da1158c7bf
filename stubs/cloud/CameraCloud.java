package cloud;

import com.sun.net.httpserver.HttpServer;

/**
 * Part of the clouds' stand-in (see CloudServer).
 */
final class CameraCloud {

    private CameraCloud() {
    }

    static void mount(HttpServer server) {
    }
}
