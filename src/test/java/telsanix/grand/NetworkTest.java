/*
 * Robolectric tests that send, cancel and load orders in the app against a local DispatchServer,
 * started fresh for each test. setUp starts the server, logs a client in through TestEnv, and
 * builds lunchActivity and MainActivity; tearDown stops the server. route fills the pickup and
 * first destination on the shared myApp. send submits through MainActivity.sendOrder and waits
 * until both the server and app.orderRows hold the new order. Replies arrive asynchronously, so
 * every check goes through TestEnv.waitFor, which idles the main looper until its condition holds.
 */
package telsanix.grand;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import dispatch.DispatchServer;
import telsanix.activity.AuthenticationActivity;
import telsanix.activity.MainActivity;
import telsanix.activity.lunchActivity;
import unnamed.CancelConfirmListener;
import unnamed.OrderSendThread;

/** ApiClient and OrderSendThread against the dispatch stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    private DispatchServer server;
    private myApp app;
    private lunchActivity lunch;
    private MainActivity main;

    @Before
    public void setUp() {
        server = TestEnv.startServer();
        TestEnv.loginClient(server);
        app = TestEnv.app();
        // lunch is kept because the auth-error case reads, from its shadow, the activity the app
        // starts.
        lunch = Robolectric.buildActivity(lunchActivity.class).setup().get();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Each test gets its own server from setUp, so each one is stopped here.
        server.stop();
    }

    /** Pickup and first destination as the address screens leave them after a pick ("get": geocode on send). */
    private void route(String from, String dom, String to, String toDom) {
        app.name_orgFrom = "";
        app.region_from = DispatchServer.REGION;
        app.name_city_from = DispatchServer.CITY;
        app.name_from = from;
        app.dom_from = dom;
        app.customname_from = "get";
        app.idOrg_to[0] = "";
        app.str_to_region[0] = DispatchServer.REGION;
        app.str_to_city[0] = DispatchServer.CITY;
        app.str_to_name[0] = to;
        app.dom_to[0] = toDom;
        app.str_to_customname[0] = "get";
    }

    /** Sends the order from the main screen; returns it once the stand-in and app.orderRows hold it. */
    private DispatchServer.Order send(String from, String dom, String to, String toDom) {
        // The count is taken before sending so the new order is found by index: with 2 orders
        // held, this waits for size 3 and takes orders().get(2).
        int before = server.orders().size();
        route(from, dom, to, toDom);
        main.sendOrder(true);
        TestEnv.waitFor(() -> server.orders().size() == before + 1);
        DispatchServer.Order o = server.orders().get(before);
        // OrderCreatedRunnable reloads the active orders in the background: wait until they hold it
        TestEnv.waitFor(() -> app.apiClient.findOrderRow(o.id) >= 0);
        return o;
    }

    private static String lastMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null ? "" : String.valueOf(shadowOf(d).getMessage());
    }

    @Test
    public void orderFromMainScreenGetsNewIdAndStandInKeepsGeocodedPoints() {
        route("Ленина", "5", "Кирова", "12");
        // Clicking the button goes through the screen's own listener rather than calling sendOrder
        // directly; the wait needs both the server order and the app's stored order id.
        main.findViewById(R.id.buttonMakeOrderMain).performClick();
        TestEnv.waitFor(() -> server.orders().size() == 1 && app.getOrderId() != null);

        DispatchServer.Order order = server.orders().get(0);
        assertEquals(String.valueOf(order.id), app.getOrderId());
        assertEquals(TestEnv.PHONE, order.phone);
        assertEquals(2, order.points.size());
        assertEquals("Ленина", order.points.get(0).street);
        assertEquals("5", order.points.get(0).dom);
        assertEquals("Кирова", order.points.get(1).street);
        assertEquals("12", order.points.get(1).dom);
        // "get" points went through the geocoder (HostRoutes -> stand-in) and were sent as "(lon,lat)"
        assertEquals("(38.074200,44.562800)", order.points.get(0).textpoint);
        assertEquals("(38.074000,44.568800)", order.points.get(1).textpoint);
        // The success dialog starts with "Заказ № " followed by the server's order id.
        TestEnv.waitFor(() -> lastMessage().startsWith("Заказ № " + order.id));
    }

    @Test
    public void orderExistAuthErrorAndErrorRepliesTakeTheirPaths() {
        // Fills the server up to MAX_OPEN_ORDERS so the next send gets the order-exists reply.
        for (int i = 0; i < DispatchServer.MAX_OPEN_ORDERS; i++) send("Ленина", "5", "Кирова", "12");
        route("Ленина", "5", "Кирова", "12");
        // No start() is called here; the wait below relies on construction alone sending the
        // order.
        new OrderSendThread(app, true);
        TestEnv.waitFor(() -> lastMessage().equals(app.getString(R.string.mes_not_bolee5_orders)));
        // A refused order adds nothing on the server.
        assertEquals(DispatchServer.MAX_OPEN_ORDERS, server.orders().size());

        app.REM_NAMEZAKAZ = "Борис"; // the stand-in knows this phone as "Анна"
        new OrderSendThread(app, true);
        // With the name mismatch the reply is an auth error, and the app opens
        // AuthenticationActivity, seen as the next activity started from lunch.
        TestEnv.waitFor(() -> shadowOf(lunch).peekNextStartedActivity() != null);
        Intent login = shadowOf(lunch).getNextStartedActivity();
        assertEquals(AuthenticationActivity.class.getName(), login.getComponent().getClassName());
        // The name is restored so the last case gets the error reply, not another auth error.
        app.REM_NAMEZAKAZ = TestEnv.NAME;

        // An empty pickup street with no "get" marker makes the server reply with an error; the
        // order count stays unchanged.
        route("", "", "Кирова", "12");
        app.customname_from = "";
        new OrderSendThread(app, true);
        TestEnv.waitFor(() -> lastMessage().equals(app.getString(R.string.not_order_create)));
        assertEquals(DispatchServer.MAX_OPEN_ORDERS, server.orders().size());
    }

    @Test
    public void loadersFillTheTables() {
        DispatchServer.Order kept = send("Ленина", "5", "Кирова", "12");
        DispatchServer.Order gone = send("Островского", "3", "Горького", "7");
        // Two orders are sent so that cancelling one leaves exactly one active row and one history
        // row.
        assertEquals("ok", app.apiClient.cancelOrder(gone.id, "Долго ждать"));

        // cancelOrder reloaded the active orders
        assertEquals(1, app.orderRows.length);
        // Column 0 holds the id, 1 and 2 the pickup and destination as "street, dom", 10 the
        // destination point and 11 the pickup point, as in the geocoded values of the first test.
        assertEquals(String.valueOf(kept.id), app.orderRows[0][0]);
        assertEquals("Ленина, 5", app.orderRows[0][1]);
        assertEquals("Кирова, 12", app.orderRows[0][2]);
        assertEquals("(38.074000,44.568800)", app.orderRows[0][10]);
        assertEquals("(38.074200,44.562800)", app.orderRows[0][11]);

        // The cancelled order shows up in history with its pickup in column 2 and an empty column
        // 5.
        app.apiClient.loadOrderHistory();
        assertEquals(1, app.historyRows.length);
        assertEquals(String.valueOf(gone.id), app.historyRows[0][0]);
        assertEquals("Островского, 3", app.historyRows[0][2]);
        assertEquals("", app.historyRows[0][5]);

        // The current position is set before loadDrivers; driverPoints holds "(lon,lat)" strings,
        // some with a ";t" suffix.
        app.latCurrent = 44.5625;
        app.lonCurrent = 38.0745;
        app.apiClient.loadDrivers();
        assertTrue(java.util.Arrays.asList(app.driverPoints).contains("(38.074500,44.562500)"));
        assertTrue(java.util.Arrays.asList(app.driverPoints).contains("(38.070000,44.559000);t"));

        // A second client whose phoneRef is the test phone becomes the only friend, stored as
        // {name, phone}.
        server.addClient("+79180000002", "Борис").phoneRef = TestEnv.PHONE;
        app.apiClient.loadFriends();
        assertEquals(1, app.apiClient.friends.length);
        assertArrayEquals(new String[] {"Борис", "+79180000002"}, app.apiClient.friends[0]);
    }

    @Test
    public void stoppedServerGivesConnectionError() {
        send("Ленина", "5", "Кирова", "12");
        // The reference is kept so the failed load below can be checked by identity, not by
        // content.
        String[][] rows = app.orderRows;
        server.stop();

        // "yes" of the list's cancel confirmation has no activity to show the failure on: a toast says it
        new CancelConfirmListener(app.apiClient, 1001).onClick(null, AlertDialog.BUTTON_POSITIVE);
        TestEnv.waitFor(() -> app.getString(R.string.net_no_connection).equals(ShadowToast.getTextOfLatestToast()));

        // With the server stopped, postRequest returns the string "connectionerror" rather than
        // throwing.
        assertEquals("connectionerror", app.apiClient.postRequest(
                "http://" + app.REM_MAINSERVER + "/clientService/getSlugbi.php", new ArrayList<>()));
        app.apiClient.loadOrders();
        assertTrue(rows == app.orderRows); // a failed load keeps the table

        route("Островского", "3", "Горького", "7");
        main.sendOrder(true);
        // "connectionerror" holds "error": the order error message; the failed geocoding adds the connection error
        TestEnv.waitFor(() -> lastMessage().equals(app.getString(R.string.net_no_connection)));
        // The latest dialog is the connection error, so the order-error dialog is searched for
        // among all shown dialogs.
        boolean orderError = false;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && String.valueOf(shadowOf((AlertDialog) d).getMessage())
                    .equals(app.getString(R.string.not_order_create))) orderError = true;
        }
        assertTrue(orderError);
    }
}
