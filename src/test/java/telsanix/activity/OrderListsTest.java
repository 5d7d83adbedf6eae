/*
 * Robolectric tests drive the order list, order map, history, feedback and friends screens against
 * a DispatchServer started for each test. setUp logs a client in, sets up lunchActivity, then
 * places two orders through OrderSendThread, so each test starts with `first` and `second` open on
 * the server. Adapters fill rows after the calls that trigger them, so helpers idle the main
 * looper before reading rows, and TestEnv.waitFor polls until server state and screen agree.
 * Dialog checks read the latest AlertDialog, so each one refers to the dialog opened last.
 * tearDown pauses any opened map and stops the server.
 */
package telsanix.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polyline;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import dispatch.DispatchServer;
import telsanix.grand.R;
import telsanix.grand.TestEnv;
import telsanix.grand.myApp;
import unnamed.OrderSendThread;

/** Active orders and their map, order history, feedback, friends. */
@RunWith(RobolectricTestRunner.class)
public class OrderListsTest {
    private DispatchServer server;
    private myApp app;
    /**
     * Server ids of the two orders setUp places, in placing order.
     */
    private int first, second;
    /**
     * Set only by openMap, so tearDown can pause the map activity; stays null in tests that open
     * no map.
     */
    private ActivityController<MapInfoOrderActivityOSM> map;

    @Before
    public void setUp() throws Exception {
        server = TestEnv.startServer();
        TestEnv.loginClient(server);
        app = TestEnv.app();
        // Set up before any order is placed or screen is built; tests later change settings
        // through app.lunchScreen.
        Robolectric.buildActivity(lunchActivity.class).setup();
        // Placing order sets the row order the list tests expect: row 0 is "Ленина, 1", row 1 is
        // "Островского, 3".
        first = place("Ленина", "1", "Кирова", "5");
        second = place("Островского", "3", "Приморская", "2");
    }

    @After
    public void tearDown() {
        // Skipped when the test never called openMap.
        if (map != null) map.pause();
        server.stop();
    }

    /** An order placed as the order screen sends it (OrderSendThread, createOrder6). */
    private int place(String street, String dom, String to, String toDom) throws Exception {
        // Pickup and destination share the server's city and region, so the order falls inside the
        // area the server serves.
        app.setFrom(street, dom, "");
        app.name_city_from = app.str_to_city[0] = DispatchServer.CITY;
        app.region_from = app.str_to_region[0] = DispatchServer.REGION;
        // Zeroed on each call so no count left from an earlier order carries into this one.
        app.countAdd = 0;
        app.setTo(to, toDom, "");
        app.idOrg_to[0] = "";
        // The new order lands at index `before`: the first call reads 0 and returns
        // orders().get(0).id, the second reads 1.
        int before = server.orders().size();
        // join blocks until the send finishes; the idle after it runs what the thread posted to
        // the main looper.
        new OrderSendThread(app, true).join();
        shadowOf(Looper.getMainLooper()).idle();
        // Fails if the send produced no order or more than one.
        assertEquals(before + 1, server.orders().size());
        return server.orders().get(before).id;
    }

    private static View row(ListView list, int i) {
        // Advances 100 ms of main-looper time so the adapter has laid out its rows; getChildAt
        // counts visible children, which match positions only while the list is unscrolled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.getChildAt(i);
    }

    private static String text(ListView list, int i, int id) {
        return ((TextView) row(list, i).findViewById(id)).getText().toString();
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message() {
        return shadowOf(dialog()).getMessage().toString();
    }

    private ListOrderActivity orderList(int count) {
        ListOrderActivity a = Robolectric.buildActivity(ListOrderActivity.class).setup().get();
        // Waits for the adapter to exist and hold exactly `count` rows, since the orders arrive
        // after setup.
        TestEnv.waitFor(() -> a.listView.getAdapter() != null && a.listView.getAdapter().getCount() == count);
        return a;
    }

    private MapInfoOrderActivityOSM openMap(int id) {
        // The map screen takes the order id as a string extra, not an int.
        Intent intent = new Intent(app, MapInfoOrderActivityOSM.class).putExtra("indexOrder", String.valueOf(id));
        // Only created here: data connection is switched off before start, so osmdroid fetches no
        // tiles while the test runs.
        map = Robolectric.buildActivity(MapInfoOrderActivityOSM.class, intent).create();
        map.get().mapView.setUseDataConnection(false);
        map.start().resume().visible();
        return map.get();
    }

    @Test
    public void listShowsBothOrdersAndRowTapOpensItsMap() {
        // Two rows, in the order setUp placed them.
        ListOrderActivity list = orderList(2);
        assertEquals("Ленина, 1", text(list.listView, 0, R.id.orderFromText));
        assertEquals("Кирова, 5", text(list.listView, 0, R.id.orderToText));
        assertEquals("Островского, 3", text(list.listView, 1, R.id.orderFromText));
        assertEquals("Приморская, 2", text(list.listView, 1, R.id.orderToText));

        // Tapping the row body opens the map for that row's order, identified by the id of
        // `second`.
        row(list.listView, 1).findViewById(R.id.RelativeLayoutOrder).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(MapInfoOrderActivityOSM.class.getName(), next.getComponent().getClassName());
        assertEquals(String.valueOf(second), next.getStringExtra("indexOrder"));
    }

    @Test
    public void callDispatcherDialsOrSaysNotSetAndDriverCallOnlyWithPhone() {
        // Only `second` gets a driver phone and only `first` an extra stop, so the two rows must
        // lay out differently.
        server.order(second).driverPhone = "+79005556677";
        DispatchServer.Point stop = new DispatchServer.Point();
        stop.street = "Горького";
        server.order(first).points.add(stop);
        ListOrderActivity list = orderList(2);
        row(list.listView, 0).findViewById(R.id.callDisp).performClick();
        Intent call = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+78614110011", call.getDataString());

        // With phone_disp blanked, the same button shows the not-set message instead of dialling.
        app.lunchScreen.setSetting("phone_disp", "");
        row(list.listView, 0).findViewById(R.id.callDisp).performClick();
        assertEquals(list.getString(R.string.mes_phone_disp_not_set), message());

        // Row 0 has a stop, so its stop layout shows and the driver-call layout is hidden.
        assertEquals(View.GONE, row(list.listView, 0).findViewById(R.id.buttonLayout).getVisibility());
        assertEquals(View.VISIBLE, row(list.listView, 0).findViewById(R.id.LinearLayoutitem2_1).getVisibility());
        // row 0's view reused for row 1 on scrolling: no stop, the driver button back
        View reused = list.listView.getAdapter().getView(1, row(list.listView, 0), list.listView);
        // The adapter resets both layouts for each row rather than keeping the recycled view's
        // visibility.
        assertEquals(View.GONE, reused.findViewById(R.id.LinearLayoutitem2_1).getVisibility());
        assertEquals(View.VISIBLE, reused.findViewById(R.id.buttonLayout).getVisibility());
        View driver = row(list.listView, 1).findViewById(R.id.buttonTelVodit);
        // isShown also needs every parent visible, so the button is really reachable.
        assertTrue(driver.isShown());
        driver.performClick();
        assertEquals("tel:+79005556677", shadowOf(list).getNextStartedActivity().getDataString());
    }

    @Test
    public void cancelWithReasonFromListAndFromMap() {
        ListOrderActivity list = orderList(2);
        row(list.listView, 0).findViewById(R.id.cancelOrder).performClick();
        // Item 1 is the second reason in the list; the server stores its text as shown below.
        shadowOf(dialog()).clickOnItem(1);
        // Waits for both the server closing the order and the list dropping to one row, so row 0
        // is now `second`.
        TestEnv.waitFor(() -> !server.order(first).open && list.listView.getAdapter().getCount() == 1);
        assertEquals("Изменились планы", server.order(first).cancelReason);
        assertEquals("Островского, 3", text(list.listView, 0, R.id.orderFromText));

        MapInfoOrderActivityOSM m = openMap(second);
        m.findViewById(R.id.buttonCancelOrder).performClick();
        // Item 2 from the map's reason list; the map activity finishes once the cancel goes
        // through.
        shadowOf(dialog()).clickOnItem(2);
        TestEnv.waitFor(() -> !server.order(second).open && m.isFinishing());
        assertEquals("Вызвал другое такси", server.order(second).cancelReason);
        // The list activity, still alive, drops to zero rows after the map cancel without being
        // rebuilt.
        TestEnv.waitFor(() -> list.listView.getAdapter().getCount() == 0);
    }

    @Test
    public void cancelWithOneReasonAsksYesNoThenCancelsFromListAndFromMap() {
        // A single configured reason replaces the reason list with a yes/no question.
        app.lunchScreen.setSetting("order_cancel_reason", "Долго ждать");
        ListOrderActivity list = orderList(2);
        row(list.listView, 1).findViewById(R.id.cancelOrder).performClick();
        assertEquals(list.getString(R.string.mes_cancel_order), message());
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestEnv.waitFor(() -> !server.order(second).open && list.listView.getAdapter().getCount() == 1);
        // Only the tapped order is closed.
        assertTrue(server.order(first).open);

        MapInfoOrderActivityOSM m = openMap(first);
        m.findViewById(R.id.buttonCancelOrder).performClick();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestEnv.waitFor(() -> !server.order(first).open && m.isFinishing());
    }

    /** "lat,lon" of every marker the icon overlays draw, sorted: the route and point B arrive in either order. */
    private static List<String> markers(List<Overlay> overlays) {
        List<String> drawn = new ArrayList<>();
        for (Overlay o : overlays) {
            // The Polyline and other overlays are skipped; only icon overlays hold markers.
            if (!(o instanceof ItemizedIconOverlay)) continue;
            ItemizedIconOverlay<?> icons = (ItemizedIconOverlay<?>) o;
            for (int i = 0; i < icons.size(); i++) {
                if (icons.getItem(i) != null) drawn.add(at(icons.getItem(i).getPoint().getLatitude(), icons.getItem(i).getPoint().getLongitude()));
            }
        }
        // Natural string order makes the result independent of which overlay arrives first.
        drawn.sort(null);
        return drawn;
    }

    private static String at(double lat, double lon) {
        // Locale.US keeps a decimal point; five decimals match the 1e-5 tolerance, e.g. 44.57,
        // 38.07 gives "44.57000,38.07000".
        return String.format(Locale.US, "%.5f,%.5f", lat, lon);
    }

    private static <T> T find(List<Overlay> overlays, Class<T> type) {
        // Returns the first overlay of that type, or null when none is present yet.
        for (Overlay o : overlays) if (type.isInstance(o)) return type.cast(o);
        return null;
    }

    @Test
    public void mapDrawsRouteAndMarkersAndRefreshKeepsOnePointB() {
        MapInfoOrderActivityOSM m = openMap(first);
        List<Overlay> overlays = m.mapView.getOverlays();
        // Waits until the route line and the icon overlays are all present: three overlays, one of
        // them a Polyline.
        TestEnv.waitFor(() -> overlays.size() == 3 && find(overlays, Polyline.class) != null);
        Polyline route = find(overlays, Polyline.class);
        DispatchServer.Point a = server.order(first).points.get(0), b = server.order(first).points.get(1);
        // Five route points from A to B: the first starts at A, the fifth ends at B.
        assertEquals(5, route.getPoints().size());
        assertEquals(a.lat, route.getPoints().get(0).getLatitude(), 1e-5);
        assertEquals(b.lon, route.getPoints().get(4).getLongitude(), 1e-5);
        // A's two points and B's marker, each drawn once
        assertEquals(Arrays.asList(at(a.lat, a.lon), at(b.lat, b.lon), at(b.lat, b.lon)), markers(overlays));

        // the 10 s refresh (RouteRefreshTask -> OrdersRefreshRunnable -> showPointB), twice
        m.refreshOrders();
        m.refreshOrders();
        shadowOf(Looper.getMainLooper()).idle();
        // Two refreshes leave three overlays and three markers, so each refresh replaces point B
        // instead of adding another.
        assertEquals(3, overlays.size());
        assertEquals(3, markers(overlays).size());
    }

    @Test
    public void mapRaisesPriceLocatesMeAndZooms() {
        MapInfoOrderActivityOSM m = openMap(first);
        int price = server.order(first).price;
        // One press raises the stored price by 10 and reports the new price in a "Стоимость"
        // dialog.
        m.findViewById(R.id.buttonUp).performClick();
        TestEnv.waitFor(() -> message().contains(String.valueOf(price + 10)));
        assertEquals("Стоимость", shadowOf(dialog()).getTitle().toString());
        assertEquals(price + 10, server.order(first).price);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(44.57);
        fix.setLongitude(38.07);
        // The permission and a last known GPS location must both be in place before find-me is
        // tapped.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        m.findViewById(R.id.buttonFindMe).performClick();
        // Waits for the zoom reset, lets the animation run 2 s, then computeScroll applies the
        // pending scroll so the centre can be read.
        TestEnv.waitFor(() -> m.mapView.getZoomLevel() == m.defaultZoom);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        m.mapView.computeScroll();
        // The centre equals the location to five decimals.
        assertEquals(at(44.57, 38.07), at(m.mapView.getMapCenter().getLatitude(), m.mapView.getMapCenter().getLongitude()));

        // Each zoom button moves exactly one level from the default.
        m.findViewById(R.id.buttonZoomPlus).performClick();
        assertEquals(m.defaultZoom + 1, m.mapView.getZoomLevel());
        m.findViewById(R.id.buttonZoomMinus).performClick();
        assertEquals(m.defaultZoom, m.mapView.getZoomLevel());
    }

    /** Both orders done: the history tab lists them. */
    private HistoryOrderActivity history(int count) {
        // Cancelling both orders with an empty reason closes them so they appear in history.
        app.apiClient.cancelOrder(first, "");
        app.apiClient.cancelOrder(second, "");
        HistoryOrderActivity h = Robolectric.buildActivity(HistoryOrderActivity.class).setup().get();
        // Waits for the adapter to exist with exactly `count` rows.
        TestEnv.waitFor(() -> h.listView.getAdapter() != null && h.listView.getAdapter().getCount() == count);
        return h;
    }

    @Test
    public void historyShowsPastOrdersAndDeletesOne() {
        HistoryOrderActivity h = history(2);
        // History lists the newer order first: `second` is row 0.
        assertEquals("Островского, 3", text(h.listView, 0, R.id.historyFromText));
        assertEquals("Ленина, 1", text(h.listView, 1, R.id.historyFromText));
        // Tapping a row selects it and shows the panel holding the delete and feedback buttons.
        row(h.listView, 0).findViewById(R.id.RelativeLayoutOrder).performClick();
        assertEquals(View.VISIBLE, h.selectionPanel.getVisibility());
        h.findViewById(R.id.historyDeleteButton).performClick();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // a touch on the list ends right after yes, while the request runs, and clears the selection
        h.handler.post(() -> h.listView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0)));
        // Waits for the server to mark the order deleted and the list to shrink to one row.
        TestEnv.waitFor(() -> server.order(second).deleted && h.listView.getAdapter().getCount() == 1);
        assertEquals("Ленина, 1", text(h.listView, 0, R.id.historyFromText));
        // The selection panel is hidden again after the delete.
        assertEquals(View.GONE, h.selectionPanel.getVisibility());
    }

    @Test
    public void historyDeleteErrorAndNoConnectionShowTheirDialogs() {
        HistoryOrderActivity h = history(2);
        app.apiClient.requestDeleteOrder(String.valueOf(second)); // gone meanwhile (another device)
        row(h.listView, 0).findViewById(R.id.RelativeLayoutOrder).performClick();
        h.findViewById(R.id.historyDeleteButton).performClick();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Deleting an order the server already removed shows the generic error and keeps both
        // rows.
        TestEnv.waitFor(() -> message().equals(h.getString(R.string.error)));
        assertEquals(2, h.listView.getAdapter().getCount());

        server.stop();
        // No row is tapped again here; delete works on the selection still held after the error.
        h.findViewById(R.id.historyDeleteButton).performClick();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // With the server stopped, the same delete shows the no-connection message and the list is
        // unchanged.
        TestEnv.waitFor(() -> message().equals(h.getString(R.string.net_no_connection)));
        assertEquals(2, h.listView.getAdapter().getCount());
    }

    @Test
    public void feedbackIsStoredAndTheStarShows() {
        HistoryOrderActivity h = history(2);
        // Row 1 (`first`) shows no star before any feedback is sent.
        assertEquals(View.GONE, row(h.listView, 1).findViewById(R.id.imageButton1).getVisibility());
        row(h.listView, 1).findViewById(R.id.RelativeLayoutOrder).performClick();
        h.findViewById(R.id.historyFeedbackButton).performClick();
        Intent next = shadowOf(h).getNextStartedActivity();
        // The feedback screen receives the selected order's id as a string extra.
        assertEquals(String.valueOf(first), next.getStringExtra("id_order"));

        FeedbackActivity f = Robolectric.buildActivity(FeedbackActivity.class, next).setup().get();
        // FeedbackActivity opens an input dialog on setup; its view is the EditText typed into
        // next.
        AlertDialog input = dialog();
        ((EditText) shadowOf(input).getView()).setText("Отличный водитель");
        input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits for a dialog other than the input one, carrying the sent message.
        TestEnv.waitFor(() -> dialog() != input && message().equals(f.getString(R.string.feedback_sent)));
        assertEquals("Отличный водитель", server.order(first).otziv);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestEnv.waitFor(f::isFinishing);

        // onResume is called directly so the history reloads and picks up the stored feedback.
        h.onResume();
        TestEnv.waitFor(() -> row(h.listView, 1).findViewById(R.id.imageButton1).getVisibility() == View.VISIBLE);
        // Only the order that got feedback shows the star.
        assertEquals(View.GONE, row(h.listView, 0).findViewById(R.id.imageButton1).getVisibility());
    }

    @Test
    public void friendsAreListedAndShareSendsTheLinkToThePickedApp() {
        // A client whose phoneRef is the logged-in phone is listed as a friend.
        server.addClient("+79180000002", "Борис").phoneRef = TestEnv.PHONE;
        ResolveInfo chat = new ResolveInfo();
        chat.activityInfo = new ActivityInfo();
        chat.activityInfo.packageName = "org.example.chat";
        chat.activityInfo.name = "org.example.chat.SendActivity";
        chat.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        chat.activityInfo.applicationInfo.packageName = "org.example.chat";
        chat.nonLocalizedLabel = "Чат";
        // Registering one ACTION_SEND text/plain handler gives the share picker exactly one app
        // row.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), chat);

        FriendListActivity fl = Robolectric.buildActivity(FriendListActivity.class).setup().get();
        ListView friends = fl.findViewById(R.id.friendsListView);
        TestEnv.waitFor(() -> friends.getAdapter() != null && friends.getAdapter().getCount() == 1);
        assertEquals("Борис", ((TextView) row(friends, 0).findViewById(android.R.id.text1)).getText().toString());

        // One pass with a link setting and one with it empty: the shared text is the link, or the
        // ssilka string when the link is blank.
        for (String link : new String[] {"http://127.0.0.1/briz", ""}) {
            app.lunchScreen.setSetting("link", link);
            fl.findViewById(R.id.friendsShareButton).performClick();
            // The share picker is a list dialog whose rows show each app's label.
            ListView apps = dialog().getListView();
            assertEquals("Чат", text(apps, 0, R.id.shareAppLabel));
            shadowOf(dialog()).clickOnItem(0);
            Intent sent = shadowOf(fl).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            // The send intent names the chosen app's activity directly.
            assertEquals("org.example.chat.SendActivity", sent.getComponent().getClassName());
            assertEquals(link.isEmpty() ? fl.getString(R.string.ssilka) : link,
                    sent.getStringExtra(Intent.EXTRA_TEXT));
        }
    }
}
