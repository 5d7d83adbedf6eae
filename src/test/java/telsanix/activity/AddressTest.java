/*
 * Drives the order screen's address flow under Robolectric against a DispatchServer that each test
 * starts after a client login. Each test presses rows or menu items, then follows the intents the
 * screens start and builds the next screen with next(), so picks happen in the order a user would
 * make them. Results are checked in three places: the text the order screen shows, myApp's address
 * fields and history table, and what the server recorded (requests, orders, deleted addresses).
 * Replies arrive from worker threads, so checks that depend on them wait through TestEnv.waitFor.
 */
package telsanix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

import dispatch.DispatchServer;
import telsanix.grand.R;
import telsanix.grand.TestEnv;
import telsanix.grand.myApp;

/** Address search, house and entrance, extra stops, map pick, history, favourites, location. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {
    DispatchServer server;
    myApp app;
    ActivityController<MainActivity> mainC;
    MainActivity main;

    @Before
    public void setUp() {
        server = TestEnv.startServer();
        TestEnv.loginClient(server);
        app = TestEnv.app();
        // The launcher is built first because LaunchTest shows it sets itself as app.lunchScreen,
        // and other code reads settings through that (for example getSetting in
        // PriceIncreaseThread).
        Robolectric.buildActivity(lunchActivity.class).setup();
        mainC = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainC.get();
    }

    @After
    public void tearDown() {
        // Each test starts its own server, so this one is stopped before the next test starts
        // another.
        server.stop();
    }

    /** Builds the screen of the last started activity of that class (earlier intents are skipped). */
    private <T extends Activity> T next(Class<T> cls) {
        Intent i;
        // Each call takes the intent off the queue, so any intent skipped here is gone for later
        // calls. chooseByStreet relies on this queue also holding the intents the search screens
        // start. When the queue runs dry, i is null and the assertion below fails, naming the
        // class.
        do {
            i = shadowOf(main).getNextStartedActivity();
        } while (i != null && !i.getComponent().getClassName().equals(cls.getName()));
        assertTrue("no " + cls.getSimpleName() + " started", i != null);
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    private static int count(ListView list) {
        // Returns -1 while no adapter is set, so a wait for 0 rows passes only once the search has
        // set an adapter that is empty.
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    /** Taps the row whose text (hystorytext3) is the given one. */
    private static void pick(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row's view is built from the adapter so its text can be read; the click passes
            // the position as the id as well.
            View v = list.getAdapter().getView(i, null, list);
            if (((TextView) v.findViewById(R.id.hystorytext3)).getText().toString().equals(text)) {
                list.performItemClick(v, i, i);
                return;
            }
        }
        // A missing row fails the test instead of silently clicking nothing.
        throw new AssertionError("no row " + text);
    }

    /** Search screen (already started): types the text, picks the street, then its house. */
    private void chooseByStreet(String text, String dom) {
        AdressActivity a = next(AdressActivity.class);
        a.editText.setText(text);
        TestEnv.waitFor(() -> count(a.listView) > 0);
        pick(a.listView, text);
        DomActivity d = next(DomActivity.class);
        TestEnv.waitFor(() -> count(d.listView) > 0);
        pick(d.listView, dom);
    }

    private void backToMain() {
        next(lunchActivity.class);
        mainC.pause().resume();
        TestEnv.waitFor(() -> true);
    }

    private View row(int slot) {
        // Destination rows use their slot number as the view id inside itemlist; row(n) is null
        // once that stop has been removed.
        return main.findViewById(R.id.itemlist).findViewById(slot);
    }

    private String rowText(int slot) {
        return ((TextView) row(slot).findViewById(R.id.itemkudaTextView2)).getText().toString();
    }

    private List<String> historySummaries() {
        List<String> list = new ArrayList<>();
        // Ordered by _id, so the summaries come back in the order they were inserted.
        Cursor c = app.getDbManager().database.query("history", new String[] {"summary"}, null, null, null, null, "_id");
        while (c.moveToNext()) list.add(c.getString(0));
        c.close();
        return list;
    }

    private static MenuItem contextItem(int id, int position) {
        // A plain menu item has no menu info; this one carries the list position, as a long-press
        // would. The id picks the action: 1 adds to favourites and 2 deletes, as the tests below
        // use them.
        return new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, position, position);
            }
        };
    }

    @Test
    public void pickupWithEntranceAndTwoDestinationsBySearchShowOnTheOrderScreen() {
        main.findViewById(R.id.otkudaLayoutTable).performClick();
        chooseByStreet("Ленина", "5");
        AlertDialog entrance = ShadowAlertDialog.getLatestAlertDialog();
        // Item 6 of the entrance dialog is the one the order screen then shows as "3-й подъезд".
        shadowOf(entrance).clickOnItem(6);
        backToMain();
        assertEquals("Ленина д. 5, 3-й подъезд", main.otkudaText.getText().toString());

        row(0).performClick();
        chooseByStreet("Кирова", "12");
        backToMain();
        row(1).performClick();
        chooseByStreet("Советская", "8");
        backToMain();
        assertEquals("Кирова д. 12", rowText(0));
        assertEquals("Советская д. 8", rowText(1));
        // History keeps each pick once and in order, in the "street, house, entrance" summary
        // form, while the screen shows "street д. house".
        assertEquals(List.of("Ленина, 5, 3-й подъезд", "Кирова, 12", "Советская, 8"), historySummaries());
    }

    @Test
    public void searchWithoutMatchShowsAnEmptyListAndAPlaceNeedsNoHouse() {
        app.adress_direct = "otkuda";
        // The street extra fills the search text. With no match the list gets an empty adapter,
        // and the screen neither closes nor shows a dialog.
        Intent none = new Intent(app, AdressActivity.class).putExtra("street", "Несуществующая");
        AdressActivity a = Robolectric.buildActivity(AdressActivity.class, none).setup().get();
        TestEnv.waitFor(() -> count(a.listView) == 0);
        assertFalse(a.isFinishing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // AdressActivityGoogle, from the search screen's menu, has the same contract; a place (idorg set) goes
        // straight to the order screen.
        main.findViewById(R.id.otkudaLayoutTable).performClick();
        // Menu item 3 of the search screen opens AdressActivityGoogle.
        next(AdressActivity.class).onOptionsItemSelected(new RoboMenuItem(3));
        AdressActivityGoogle g = next(AdressActivityGoogle.class);
        g.editText.setText("вокзал");
        TestEnv.waitFor(() -> count(g.listView) == 1);
        g.listView.performItemClick(null, 0, 0);
        backToMain();
        assertEquals("Автовокзал (Островского 1)", app.name_from);
        // name_orgFrom keeps the place's idorg, and a set idorg is what lets the pick skip the
        // house list.
        assertEquals("1", app.name_orgFrom);
        assertTrue(main.otkudaText.getText().toString().startsWith("Автовокзал"));
    }

    @Test
    public void historyAndFavouritesFillTheRowAgain() {
        app.insertHistory("Кирова", "12", DispatchServer.REGION, DispatchServer.CITY, "", "", "Кирова, 12", "104", "");
        // Pickup from history without an entrance: the entrance dialog (OptionClickListener) follows.
        main.findViewById(R.id.otkudaLayoutTable).performClick();
        // Menu item 1 of the search screen opens the history.
        next(AdressActivity.class).onOptionsItemSelected(new RoboMenuItem(1));
        HistoryActivity h = next(HistoryActivity.class);
        pick(h.listView, "Кирова, 12");
        // Entry 0 of the entrance dialog is the one shown as "Частный дом".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        backToMain();
        assertEquals("Кирова д. 12, Частный дом", main.otkudaText.getText().toString());

        // The destination from favourites (added from the history's context menu).
        row(0).performClick();
        next(AdressActivity.class).onOptionsItemSelected(new RoboMenuItem(1));
        h = next(HistoryActivity.class);
        // There are two entries: the seeded one and the one OptionClickListener saved along with
        // the entrance.
        assertEquals(2, count(h.listView));
        h.onContextItemSelected(contextItem(1, 1));
        row(0).performClick();
        // Menu item 2 of the search screen opens the favourites.
        next(AdressActivity.class).onOptionsItemSelected(new RoboMenuItem(2));
        FavoriteActivity f = next(FavoriteActivity.class);
        pick(f.listView, "Кирова, 12");
        backToMain();
        assertEquals("Кирова д. 12", rowText(0));
        // The street id seeded with the history entry carries through the favourite into the slot.
        assertEquals("104", app.id_street_to[0]);

        // The details screen, from the search screen's menu, filters its suggestions as the text changes.
        row(0).performClick();
        // Menu item 4 opens the details screen. Typing "Частный" narrows its two suggestions to
        // one.
        next(AdressActivity.class).onOptionsItemSelected(new RoboMenuItem(4));
        DetailAdressActivity detail = next(DetailAdressActivity.class);
        assertEquals(2, detail.adapter.getCount());
        detail.editText.setText("Частный");
        TestEnv.waitFor(() -> detail.adapter.getCount() == 1);
    }

    @Test
    public void historyAndFavouritePicksAfterASearchSendThePickedPoints() {
        app.insertHistory("Советская", "16", DispatchServer.REGION, DispatchServer.CITY, "1-й подъезд", "", "Советская, 16", "106", "");
        app.getDbManager().addFavorite("Ленина", "5", DispatchServer.REGION, DispatchServer.CITY, "", "", "", "Ленина, 5", "101", "");
        main.findViewById(R.id.otkudaLayoutTable).performClick();
        // Both ends first get Горького 7 by search. The wait below holds until each end has its
        // resolved "(...)" point, so the later history and favourite picks start from ends that
        // already hold points.
        chooseByStreet("Горького", "7");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        backToMain();
        row(0).performClick();
        chooseByStreet("Горького", "7");
        backToMain();
        TestEnv.waitFor(() -> app.customname_from.startsWith("(") && app.str_to_customname[0].startsWith("("));

        main.findViewById(R.id.otkudaLayoutTable).performClick();
        next(AdressActivity.class).onOptionsItemSelected(new RoboMenuItem(1));
        pick(next(HistoryActivity.class).listView, "Советская, 16");
        backToMain();
        row(0).performClick();
        next(AdressActivity.class).onOptionsItemSelected(new RoboMenuItem(2));
        pick(next(FavoriteActivity.class).listView, "Ленина, 5");
        backToMain();
        main.findViewById(R.id.buttonMakeOrderMain).performClick();
        TestEnv.waitFor(() -> server.orders().size() == 1);
        List<DispatchServer.Point> points = server.orders().get(0).points;
        // Formatted with Locale.US to four decimals, so the separator is "." whatever the default
        // locale. Point 0 is the pickup picked from history; point 1 is the destination picked
        // from favourites.
        assertEquals("44.5646,38.0888", String.format(java.util.Locale.US, "%.4f,%.4f", points.get(0).lat, points.get(0).lon));
        assertEquals("44.5628,38.0742", String.format(java.util.Locale.US, "%.4f,%.4f", points.get(1).lat, points.get(1).lon));
        // The distance sent with the order must agree with the picked points to within 0.05.
        assertEquals(1.5, server.orders().get(0).km, 0.05);
    }

    @Test
    public void deletedHistoryEntryLeavesTheTableAndTheList() {
        app.insertHistory("Кирова", "12", DispatchServer.REGION, DispatchServer.CITY, "", "", "Кирова, 12", "104", "");
        app.insertHistory("Ленина", "5", DispatchServer.REGION, DispatchServer.CITY, "", "", "Ленина, 5", "101", "");
        HistoryActivity h = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        h.onContextItemSelected(contextItem(2, 0));
        // Waits until the server has recorded the deletion and the list is down to one row.
        TestEnv.waitFor(() -> server.deletedAddresses().size() == 1 && count(h.listView) == 1);
        // Only "Кирова, 12" is left, so list position 0 held the later-inserted "Ленина, 5".
        assertEquals(List.of("Кирова, 12"), historySummaries());
        assertEquals("Кирова, 12", ((java.util.HashMap<?, ?>) h.listView.getAdapter().getItem(0)).get("summary"));
    }

    /** Fills a slot as the search screens do (a place has an idorg and no house), then the order screen shows it. */
    private void destination(int slot, String street, String dom, String idOrg) {
        // Any value but "otkuda" selects the destination branch, as in
        // MyLocationOverlay.applyAddress. Setting countAdd makes this slot the current one, which
        // the removal test relies on.
        app.adress_direct = "kuda";
        app.countAdd = slot;
        app.str_to_name[slot] = street;
        app.dom_to[slot] = dom;
        app.str_to_city[slot] = DispatchServer.CITY;
        app.str_to_region[slot] = DispatchServer.REGION;
        app.str_to_customname[slot] = "get";
        app.idOrg_to[slot] = idOrg;
        // Pausing and resuming makes the order screen show the fields written above.
        mainC.pause().resume();
    }

    private int quotes() {
        // Every price request is a call to createOrder6.php, so this counts how many times the
        // route has been priced.
        return java.util.Collections.frequency(server.requests(), "/clientService/createOrder6.php");
    }

    @Test
    public void orderScreenWithADestinationOutlivesARotation() {
        destination(0, "Кирова", "12", "");
        Configuration land = new Configuration(main.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The configuration change recreates the screen, and the row must still show the
        // destination afterwards.
        mainC.configurationChange(land);
        assertEquals("Кирова д. 12", rowText(0));
    }

    @Test
    public void removedStopLeavesTheScreenAndTheOrder() {
        app.setFrom("Ленина", "5", "1-й подъезд");
        app.name_city_from = DispatchServer.CITY;
        app.region_from = DispatchServer.REGION;
        destination(0, "Кирова", "12", "");
        destination(1, "Автовокзал (Островского 1)", "", "1");
        // one price request per change of the route
        TestEnv.waitFor(() -> quotes() == 2);
        // as a user would, let the price arrive first: a reply landing mid-removal takes the new route as priced
        TestEnv.waitForReplies();

        // the stop removed is the current slot and has no house: the price is still checked again
        row(1).findViewById(R.id.ImageViewLeft).performClick();
        // The row is gone and the slot's street is cleared; the price request count must then grow
        // by one.
        assertNull(row(1));
        assertEquals("", app.str_to_name[1]);
        TestEnv.waitFor(() -> quotes() == 3);

        main.findViewById(R.id.buttonMakeOrderMain).performClick();
        TestEnv.waitFor(() -> server.orders().size() == 1);
        List<DispatchServer.Point> points = server.orders().get(0).points;
        // The order holds only the pickup and Кирова; the removed place sends no point.
        assertEquals(2, points.size());
        assertEquals("Кирова", points.get(1).street);
    }

    @Test
    public void mapPickFillsTheRowWithTheStandInsAddress() {
        app.latCurrent = 44.5700;
        app.lonCurrent = 38.0700;
        row(0).findViewById(R.id.itemimage_placeholder2).performClick();
        Intent i;
        do {
            i = shadowOf(main).getNextStartedActivity();
        } while (!i.getComponent().getClassName().equals(MapMyLocationChangeActivityOSM.class.getName()));
        ActivityController<MapMyLocationChangeActivityOSM> c = Robolectric.buildActivity(MapMyLocationChangeActivityOSM.class, i).create();
        MapMyLocationChangeActivityOSM osm = c.get();
        // The activity is built with create() alone so that tile downloads are switched off before
        // the map starts and resumes.
        osm.mapView.setUseDataConnection(false);
        c.start().resume().visible();
        // The tap is at the current position. The address is resolved on a worker thread, and the
        // button is enabled only once a non-empty address arrives.
        osm.singleTapConfirmedHelper(new org.osmdroid.util.GeoPoint(44.5700, 38.0700));
        TestEnv.waitFor(() -> osm.searchText.getText().toString().equals("Кирова, 1") && osm.makeOrderButton.isEnabled());
        osm.makeOrderButton.performClick();
        backToMain();
        assertEquals("Кирова д. 1", rowText(0));

        // Another map type: the yandexmapkit screen; a tap at the centre (the current position).
        app.lunchScreen.setSetting("maptype", app.typeMapArray[1]);
        app.latCurrent = 44.5628;
        app.lonCurrent = 38.0742;
        row(1).findViewById(R.id.itemimage_placeholder2).performClick();
        MapMyLocationChangeActivity y = next(MapMyLocationChangeActivity.class);
        // A tap at the view's centre falls on the current position set just above.
        y.mapView.onSingleTap(y.mapView.getWidth() / 2f, y.mapView.getHeight() / 2f);
        TestEnv.waitFor(() -> y.searchText.getText().toString().equals("Ленина, 5")
                && y.overlay.getOverlayItems().size() > 1);
        y.makeOrderButton.performClick();
        backToMain();
        assertEquals("Ленина д. 5", rowText(1));
        // applyAddress writes the textpoint as "(lon,lat)", longitude first.
        assertEquals("(38.0742,44.5628)", app.str_to_customname[1]);
    }

    @Test
    public void locationFixWithoutPickupFillsThePickup() {
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(44.5628);
        fix.setLongitude(38.0742);
        fix.setTime(System.currentTimeMillis());
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // Pausing must drop every location listener. Resume registers again, so the fix below is
        // delivered.
        mainC.pause(); // a paused screen listens to no provider; resume registers again
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
        mainC.resume();
        locations.simulateLocation(fix);
        // With no pickup set, the fix is resolved to an address that fills the pickup, together
        // with its street id "101".
        TestEnv.waitFor(() -> main.otkudaText.getText().toString().equals("Ленина, 5"));
        assertEquals("101", app.aktif_adres);
    }
}
