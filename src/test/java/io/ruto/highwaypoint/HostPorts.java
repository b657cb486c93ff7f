package io.ruto.highwaypoint;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import java.net.InetAddress;
import java.net.ServerSocket;

/**
 * Host part, registered with surefire: before the first test, and so before Robolectric creates the
 * app (whose SettingsUtils reads the backend base once, when the class loads), picks the loopback
 * port of the replacement server and points the app's base properties at it. AppHost then starts
 * the server on that port.
 */
public class HostPorts extends RunListener {

    @Override
    public void testRunStarted(Description description) throws Exception {
        if (System.getProperty("highwaypoint.server.port") != null) return;
        int port;
        try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = probe.getLocalPort();
        }
        System.setProperty("highwaypoint.server.port", String.valueOf(port));
        String base = "http://127.0.0.1:" + port;
        System.setProperty("highwaypoint.api.base", base + "/server/");
        System.setProperty("highwaypoint.google.base", base);
        System.setProperty("highwaypoint.googleapis.base", base);
        System.setProperty("highwaypoint.weather.base", base);
    }
}
