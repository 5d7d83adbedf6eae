package dispatch;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Routes https requests for the geocoder host (geocode-maps.yandex.ru) to the stand-in on
 * http://127.0.0.1:&lt;port&gt;, so OrderSendThread's URL stays as it is. Other https hosts keep the
 * JDK handler.
 *
 * The stream handler factory is JVM-wide and can be set only once, while every Robolectric
 * sandbox loads its own copy of this class: the "installed" flag and the port therefore live in
 * System properties, and the handler reads the port on every request.
 */
public final class HostRoutes {
    public static final String GEOCODER_HOST = "geocode-maps.yandex.ru";
    static final String PORT_PROPERTY = "dispatch.geocoder.port";
    static final String INSTALLED_PROPERTY = "dispatch.hostroutes.installed";

    private HostRoutes() {
    }

    /** Sends the geocoder host to 127.0.0.1:port from now on (installs the handler once per JVM). */
    public static synchronized void install(int port) {
        System.setProperty(PORT_PROPERTY, String.valueOf(port));
        if (System.getProperty(INSTALLED_PROPERTY) != null) return;
        final URL jdkHttps;
        try {
            jdkHttps = new URL("https://x.invalid/"); // made before the factory: lends the JDK handler
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL u) throws IOException {
                String port1 = System.getProperty(PORT_PROPERTY);
                if (GEOCODER_HOST.equalsIgnoreCase(u.getHost()) && port1 != null) {
                    return new URL("http://127.0.0.1:" + port1 + u.getFile()).openConnection();
                }
                return new URL(jdkHttps, u.toExternalForm()).openConnection();
            }
        });
        System.setProperty(INSTALLED_PROPERTY, "true");
    }
}
