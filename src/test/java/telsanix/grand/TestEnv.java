package telsanix.grand;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import dispatch.DispatchServer;
import dispatch.HostRoutes;
import unnamed.OrderSendThread;

/** Shared helpers for Robolectric tests: the dispatch stand-in, a logged-in client, waiting. */
public final class TestEnv {
    public static final String PHONE = "+79180000001";
    public static final String NAME = "Анна";

    private TestEnv() {
    }

    public static myApp app() {
        return (myApp) RuntimeEnvironment.getApplication();
    }

    /**
     * Starts a fresh stand-in, routes the geocoder host to it and points the app at it
     * (SERVERHOST, and REM_MAINSERVER for tests that never start lunchActivity). Stop it in @After.
     */
    public static DispatchServer startServer() {
        DispatchServer server = DispatchServer.start();
        HostRoutes.install(server.port());
        app().SERVERHOST = server.host();
        app().REM_MAINSERVER = server.host();
        return server;
    }

    /** {@link #loginClient(DispatchServer, String, String, String)} with PHONE, NAME and service "1". */
    public static void loginClient(DispatchServer server) {
        loginClient(server, PHONE, NAME, "1");
    }

    /**
     * A client who registered before and chose a service: registers it on the server, writes the
     * service's settings (and "najimalok", so the first-order warning is skipped) into the
     * "settings" store, and the phone/name into the DB as myApp.loadPhone reads them.
     */
    public static void loginClient(DispatchServer server, String phone, String name, String slugbaid) {
        server.addClient(phone, name);
        SharedPreferences.Editor editor = app().getSharedPreferences("settings", Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, String> e : server.serviceSettings(slugbaid).entrySet()) {
            editor.putString(e.getKey(), e.getValue());
        }
        editor.putString("najimalok", "najimalok");
        editor.commit();
        app().saveSetting("phone", "", phone, name);
        app().REM_NOMERZAKAZ = phone;
        app().REM_NAMEZAKAZ = name;
        // Robolectric's phone has no IMEI (null), which OrderSendThread cannot encode; a device has one.
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
    }

    /** Idles the main looper until the condition holds; fails after about 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met within 10 s");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until no price or order request (OrderSendThread) is on its way, and shows its reply. */
    public static void waitForReplies() {
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof OrderSendThread));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
