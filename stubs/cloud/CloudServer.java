package cloud;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's clouds (servers that can't be had here): one HTTP server on a free port of
 * 127.0.0.1, keeping its data in memory for the run. Starting it sets the system property
 * {@link #PROPERTY} to its base URL; the app's HTTP clients send the fixed cloud hosts there.
 */
public final class CloudServer {

    /** The setting that points the app at the stand-in: its base URL, e.g. http://127.0.0.1:40000 */
    public static final String PROPERTY = "cloud.url";

    private static HttpServer sServer;

    private CloudServer() {
    }

    /**
     * Starts the stand-in once and sets the setting; later calls return the same base URL.
     */
    public static synchronized String start() {
        if (sServer == null) {
            try {
                sServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            sServer.setExecutor(Executors.newCachedThreadPool());
            AppCloud.mount(sServer);
            CameraCloud.mount(sServer);
            DebugCloud.mount(sServer);
            sServer.start();
            System.setProperty(PROPERTY, "http://127.0.0.1:" + sServer.getAddress().getPort());
        }
        return System.getProperty(PROPERTY);
    }
}
