/*
 * Robolectric tests drive MainActivity, the order screen, and OrderSendThread against a
 * DispatchServer started per test. Tests call open() to set up lunchActivity and then
 * MainActivity, and usually route() to fill the pickup and first destination in myApp. Helpers act
 * on the screen's own dialog (main.dialog) or on the latest AlertDialog; pick() runs the option or
 * tariff chooser as its own activity, then pauses and resumes MainActivity as on return. Results
 * are checked in screen texts, app fields and the orders the server stored; SMS tests point the
 * app at an unreachable server so it offers SMS ordering.
 */
package telsanix.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import dispatch.DispatchServer;
import telsanix.grand.R;
import telsanix.grand.TestEnv;
import telsanix.grand.myApp;
import unnamed.OrderSendThread;

/** The order screen (MainActivity) and OrderSendThread against the dispatch stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OrderScreenTest {
    DispatchServer server;
    myApp app;
    /**
     * Read and changed through getSetting/setSetting to switch screen behaviour.
     */
    lunchActivity lunch;
    /**
     * Kept so tests can pause and resume MainActivity, making it reread settings and choices.
     */
    ActivityController<MainActivity> ctl;
    MainActivity main;

    @Before
    public void setUp() {
        server = TestEnv.startServer();
        TestEnv.loginClient(server);
        app = TestEnv.app();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** lunchActivity first (app.lunchScreen), then the order tab. */
    void open() {
        lunch = Robolectric.buildActivity(lunchActivity.class).setup().get();
        ctl = Robolectric.buildActivity(MainActivity.class).setup();
        main = ctl.get();
    }

    /** Pickup and first destination as the address list leaves them (after open(), as on a device). */
    void route() {
        app.name_from = "Ленина";
        app.dom_from = "5";
        app.name_city_from = app.str_to_city[0] = DispatchServer.CITY;
        app.region_from = app.str_to_region[0] = DispatchServer.REGION;
        // These ids appear in the SMS body: "101" for the pickup, "104" for the destination.
        app.aktif_adres = "101";
        app.str_to_name[0] = "Кирова";
        app.dom_to[0] = "12";
        app.id_street_to[0] = "104";
        app.idOrg_to[0] = app.id_file_to[0] = "";
    }

    String text(int id) {
        return text(main.findViewById(id));
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** A view of the screen's open dialog (main.dialog). */
    View dv(int id) {
        // Null-safe only while main.dialog has been built by one of the row clicks.
        return main.dialog.findViewById(id);
    }

    void click(int id, int times) {
        for (int i = 0; i < times; i++) dv(id).performClick();
    }

    String s(int id) {
        return app.getString(id);
    }

    static AlertDialog alert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String message(AlertDialog d) {
        return shadowOf(d).getMessage().toString();
    }

    /** Waits for an alert dialog other than the given one and other than a progress dialog. */
    static AlertDialog nextAlert(AlertDialog old) {
        // ProgressDialog extends AlertDialog, so it must be skipped or the progress window would
        // count as the next alert.
        TestEnv.waitFor(() -> alert() != null && alert() != old && !(alert() instanceof ProgressDialog));
        return alert();
    }

    static void press(AlertDialog d, int button) {
        d.getButton(button).performClick();
        // Idling runs what the click posted to the main looper before the caller checks the
        // result.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Types into the EditText of a dialog built by commentOnClick / enterNumberClientOnClick and saves. */
    static void type(AlertDialog d, String s) {
        // The EditText is the last child of the dialog's custom view.
        ViewGroup g = (ViewGroup) shadowOf(d).getView();
        ((EditText) g.getChildAt(g.getChildCount() - 1)).setText(s);
        press(d, DialogInterface.BUTTON_POSITIVE);
    }

    /** Picks rows of the option or tariff screen the row click opened, then comes back. */
    void pick(Class<? extends Activity> screen, int... rows) {
        // Asserts the row click started the expected chooser, then builds it from that same
        // intent.
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        ActivityController<? extends Activity> c = Robolectric.buildActivity(screen, i).setup();
        ListView list = (ListView) c.get().findViewById(R.id.choiceListView);
        // Position and id are both r, and the view is the row's child at r.
        for (int r : rows) list.performItemClick(list.getChildAt(r), r, r);
        c.pause().stop().destroy();
        // Pause and resume make MainActivity reread the choice, as when returning from the
        // chooser.
        ctl.pause().resume();
    }

    /** The time row's slider set to now + minutes and confirmed. */
    Calendar slide(int minutes) {
        // Opens the time slider; the chosen Calendar is returned so callers can compare it.
        main.kogdaLayoutOnClick(null);
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, minutes);
        main.dateTimeSlider.setTime(at);
        main.dateTimeSlider.okButton.performClick();
        return at;
    }

    @Test
    public void orderWithOptionsTimeSurchargeBonusAndCommentIsStoredAsChosen() {
        open();
        route();
        main.optionLayoutOnClick(null);
        // Rows 0 and 1 show as "Багаж, Детское кресло" and reach the server as "11,12".
        pick(ChoiceOptionActivity.class, 0, 1);
        assertEquals("Багаж, Детское кресло", text(R.id.optionTextView));

        Calendar at = slide(120);
        // Minutes round down to a multiple of 5, so minute 37 gives "…:35"; %te prints the day
        // without a leading zero.
        String dt = String.format("%tY-%tm-%te %tH:%02d", at, at, at, at, at.get(Calendar.MINUTE) / 5 * 5);
        assertEquals(dt, app.orderDateTime);

        main.nakrutkaOnClick(null);
        // Two presses give 20, a step of 10.
        click(R.id.imagePlus, 2);
        click(R.id.dialogButtonOK, 1);
        assertEquals("20", text(R.id.nakrutkaTextView));
        TestEnv.waitForReplies(); // the next price is asked for only once this one is shown

        main.onClickHistory(null);
        String bonus = "Доступно бонусов: %d использовать: %d";
        // Before any choice, 500 bonuses are available and 0 used.
        TestEnv.waitFor(() -> text(R.id.bonusTextView).equals(String.format(bonus, 500, 0)));
        main.bonusLayoutOnClick(null);
        click(R.id.imageBonusPlus, 3); // step 50, the third would pass max_bonus_android 100
        assertEquals("100", text(dv(R.id.bonusIsp)));
        click(R.id.dialogButtonOK, 1);
        // Spending 100 leaves 500 − 100 = 400 shown as available.
        assertEquals(String.format(bonus, 400, 100), text(R.id.bonusTextView));

        main.commentOnClick(null);
        type(alert(), "У шлагбаума");
        assertEquals("У шлагбаума", text(R.id.commentTextView));

        TestEnv.waitForReplies();
        String price = text(R.id.summaTextView2);
        assertTrue(price.endsWith(" руб."));
        main.summaLayoutOnClick(null);
        // The summary dialog shows price, distance in km and the options, listed here in reverse
        // order.
        assertEquals(price, text(dv(R.id.item1)));
        assertTrue(text(dv(R.id.item2)).endsWith(" км"));
        assertEquals("Детское кресло, Багаж", text(dv(R.id.item3)));
        click(R.id.dialogButtonOK, 1);

        // the warning comes first until it is accepted
        lunch.setSetting("najimalok", "");
        main.buttonMakeOrderOnClick(null);
        AlertDialog warn = nextAlert(alert());
        assertEquals(s(R.string.ne_otvlekaite), message(warn));
        // Declining sends nothing, and the next press shows the warning again.
        press(warn, DialogInterface.BUTTON_NEGATIVE);
        main.buttonMakeOrderOnClick(null);
        warn = nextAlert(warn);
        assertTrue(server.orders().isEmpty());
        press(warn, DialogInterface.BUTTON_POSITIVE);
        AlertDialog done = nextAlert(warn);
        // A progress dialog was shown while sending and is closed once the result appears.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && !d.isShowing()));
        DispatchServer.Order o = server.orders().get(0);
        assertTrue(message(done).startsWith("Заказ № " + o.id + " принят"));
        assertEquals(String.valueOf(o.id), app.getOrderId());
        assertEquals("11,12", o.options);
        assertEquals(dt, o.dtPredv);
        assertEquals("20", o.nakrutka);
        // The bonus reaches the server as a decimal string.
        assertEquals("100.0", o.bonus);
        assertEquals("У шлагбаума", o.comment);
        // The price sent equals the price shown on the screen.
        assertEquals(price, o.price + " руб.");

        // with that order active, the next press asks first
        TestEnv.waitFor(() -> app.orderRows != null && app.orderRows.length == 1);
        main.buttonMakeOrderOnClick(null);
        AlertDialog ask = alert();
        assertEquals(s(R.string.u_vas_est_zakaz), message(ask));
        press(ask, DialogInterface.BUTTON_POSITIVE);
        TestEnv.waitFor(() -> server.orders().size() == 2);
    }

    @Test
    public void chosenTariffIsTheOneThePriceIsFor() {
        open();
        route();
        main.tarifLayoutOnClick(null);
        pick(ChoiceTarifsActivity.class, 1);
        // priceReplyParts[2] holds the tariff name from the price reply; row 1 is "Комфорт".
        TestEnv.waitFor(() -> app.priceReplyParts != null && app.priceReplyParts[2].equals("Комфорт"));
        assertEquals(s(R.string.not_set), text(R.id.optionTextView)); // tariffs are not listed as options
    }

    @Test
    public void adminKeepsLongClientPhonesAsPlusSevenAndRefusesShortOnes() {
        open();
        // Pause and resume make the screen reread "adm" and show the client phone row.
        lunch.setSetting("adm", "t");
        ctl.pause().resume();
        assertEquals(View.VISIBLE, main.findViewById(R.id.LinearLayoutPhoneClient).getVisibility());
        main.enterNumberClientOnClick(null);
        // An 11-digit number starting with 8 is saved as +7 plus the last ten digits and shown
        // without the plus.
        type(alert(), "89181234567");
        assertEquals("+79181234567", lunch.getSetting("phoneclient2"));
        assertEquals("79181234567", text(R.id.curClientPhoneTextView));
        main.enterNumberClientOnClick(null);
        // Seven digits are refused with number_should11, and the saved number stays as it was.
        type(alert(), "9181234");
        assertEquals(s(R.string.number_should11), message(alert()));
        assertEquals("+79181234567", lunch.getSetting("phoneclient2"));
    }

    /** No server at start: the start dialog's SMS button switches to SMS ordering. */
    void smsMode() {
        app.REM_MAINSERVER = "";
        // Port 1 on localhost has no listener, so startup finds no server and shows its dialog.
        app.SERVERHOST = "127.0.0.1:1";
        open();
        TestEnv.waitFor(() -> lunchActivity.getDialog(lunch) != null);
        lunchActivity.getDialog(lunch).findViewById(R.id.lunchDialogSms).performClick();
        // The order button's label switches to the SMS wording.
        assertEquals(s(R.string.order_a_taxi_sms), main.orderButton.getText().toString());
        route();
    }

    String sms() {
        main.buttonMakeOrderOnClick(null);
        Intent i = shadowOf(main).getNextStartedActivity();
        // The smsto: URI carries the number with "+" encoded as %2B.
        assertEquals("smsto:%2B79001112233", i.getDataString());
        return i.getStringExtra("sms_body");
    }

    @Test
    public void smsModeHandsTheSmsAppTheOrderText() {
        smsMode();
        main.optionLayoutOnClick(null);
        pick(ChoiceOptionActivity.class, 0);
        main.commentOnClick(null);
        type(alert(), "Синий забор");
        // Body layout: pickup id and house, " до ", destination id and house, option codes in
        // brackets, comment in parentheses, then "{1}".
        assertEquals("101, 5 до 104, 12 [11] (Синий забор) {1}", sms());
    }

    @Test
    public void smsBodyUsesSavedAddressIdsAndTimeAndNeedsTheNumber() {
        smsMode();
        // With saved address ids set, the body uses "h" plus the id instead of street and house.
        app.aktif_id_adres = "7";
        app.id_file_to[0] = "9";
        slide(60);
        assertEquals(app.orderDateTime + " h7 до h9 {1}", sms()); // the not_set comment is left out
        app.str_to_name[0] = ""; // no destination: no " до " part
        assertEquals(app.orderDateTime + " h7 {1}", sms());
        // With the SMS number blanked, the press shows a message and starts no activity.
        lunch.setSetting("sms_zakaz_nomer", "");
        main.buttonMakeOrderOnClick(null);
        assertEquals(s(R.string.mes_phone_sms_not_set), message(alert()));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void surchargeMovesByTheStepNotBelowGranicaAndFixedPriceIsSentAsTyped() {
        open();
        // granica 10 is the lowest non-zero surcharge the buttons reach.
        lunch.setSetting("granica", "10");
        main.nakrutkaOnClick(null);
        View value = dv(R.id.nakrutka);
        click(R.id.imagePlus, 1);
        click(R.id.imageMinus, 1);
        // From 0, plus gives 10 and minus stays at 10 rather than dropping below granica.
        assertEquals("10", text(value));
        click(R.id.imagePlus, 2);
        click(R.id.imageMinus, 1);
        // Two more presses reach 30, then minus returns 20.
        assertEquals("20", text(value));
        click(R.id.dialogButtonCancel, 1);
        main.nakrutkaOnClick(null);
        // Cancel discards the value: reopening starts at 0 again.
        assertEquals("0", text(dv(R.id.nakrutka)));
        click(R.id.imagePlus, 1);
        // The back key closes the dialog without saving, so app.surcharge stays 0.
        main.dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(main.dialog.isShowing());
        assertEquals(0, app.surcharge);

        // "fix_or_regulyator" 0: the row shows once a price is known, and the typed price is sent
        lunch.setSetting("fix_or_regulyator", "0");
        // route() lets a price be asked for; the row appears only once one is known.
        route();
        ctl.pause().resume();
        TestEnv.waitFor(() -> main.findViewById(R.id.nakrutkaLayout).getVisibility() == View.VISIBLE);
        main.nakrutkaOnClick(null);
        EditText typed = (EditText) dv(R.id.nakrutka);
        // The field opens holding the current price text.
        assertEquals(app.priceText, typed.getText().toString());
        typed.setText("350");
        click(R.id.dialogButtonOK, 1);
        assertEquals("350 руб.", text(R.id.nakrutkaTextView));
        main.buttonMakeOrderOnClick(null);
        // Waits for the order result before reading what the server stored.
        nextAlert(alert());
        assertEquals("350", server.orders().get(0).fixPrice);
        assertEquals(350, server.orders().get(0).price);
    }

    @Test
    public void bonusStaysWithinTheBalanceAndAboveZeroAndCancelSpendsNone() {
        open();
        lunch.setSetting("max_bonus_android", ""); // no maximum: the balance bounds it
        main.onClickHistory(null);
        TestEnv.waitFor(() -> app.bonusTotal == 500);
        main.bonusLayoutOnClick(null);
        View spent = dv(R.id.bonusIsp), left = dv(R.id.bonusText);
        // Minus at zero stays at zero.
        click(R.id.imageBonusMinus, 1);
        assertEquals(0, main.bonusSpent, 0);
        // Eleven steps of 50 would make 550; spending stops at the 500 balance, leaving 0.
        click(R.id.imageBonusPlus, 11);
        assertEquals("500", text(spent));
        assertEquals("0", text(left));
        // One step back gives 450 spent and 50 left.
        click(R.id.imageBonusMinus, 1);
        assertEquals("450", text(spent));
        assertEquals("50", text(left));
        // Cancel leaves app.bonusAmount at 0 and the row text unchanged.
        click(R.id.dialogButtonCancel, 1);
        assertEquals(0, app.bonusAmount, 0);
        assertEquals(s(R.string.bonus_available) + "500 " + s(R.string.bonus_select) + "0", text(R.id.bonusTextView));
    }

    @Test
    public void timeIsKeptFrom15MinutesTo24HoursAheadAndOtherTimesAreRefusedAsWritten() {
        open();
        slide(5); // 1 to 14 minutes ahead: refused with its message
        // A refused time leaves both the stored time and the row text empty.
        assertEquals("", app.orderDateTime);
        assertEquals("", text(R.id.kogdaTextView));
        assertEquals(s(R.string.mes_not_not_create3), message(alert()));
        // A time in the past has its own message.
        slide(-30);
        assertEquals(s(R.string.mes_not_not_create2), message(alert()));
        // More than 24 hours ahead is refused with a third message.
        slide(25 * 60);
        assertEquals(s(R.string.mes_not_not_create), message(alert()));
        assertEquals("", app.orderDateTime);
        // The current moment itself passes isTimeValid.
        assertTrue(main.isTimeValid(Calendar.getInstance()));
        // 20 minutes ahead is inside the allowed range and is stored.
        slide(20);
        assertFalse(app.orderDateTime.isEmpty());
        // With this APPCODE the 24-hour limit is not applied, so the 25-hour time is kept in
        // mCurrentEventCal.
        app.APPCODE = "komanda_gelendj";
        Calendar far = slide(25 * 60);
        assertEquals(far.getTimeInMillis(), app.mCurrentEventCal.getTimeInMillis());
    }

    String send(boolean user) {
        AlertDialog before = alert();
        // Constructing the thread is enough to send; nothing here calls start or join.
        new OrderSendThread(app, user);
        // Returns the text of the first non-progress alert that appears after the call.
        return message(nextAlert(before));
    }

    @Test
    public void orderRepliesEachShowTheirMessage() throws Exception {
        open();
        route();
        app.name_from = new String(""); // an empty street read at runtime (a DB row, a reply): no order
        main.buttonMakeOrderOnClick(null);
        // The empty street stops the order before any request is sent.
        assertEquals(s(R.string.mes_not_set_adress), message(alert()));
        app.name_from = "Ленина";
        // Five orders are accepted; the sixth send returns the over-five message.
        for (int i = 0; i < 5; i++) send(true);
        assertEquals(s(R.string.mes_not_bolee5_orders), send(true)); // orderExist

        app.REM_NAMEZAKAZ = "Борис"; // AuthError: the login screen opens
        new OrderSendThread(app, true);
        // The failed login opens AuthenticationActivity from lunchActivity, which is polled until
        // an activity has started.
        TestEnv.waitFor(() -> shadowOf(lunch).peekNextStartedActivity() != null);
        assertEquals(AuthenticationActivity.class.getName(),
                shadowOf(lunch).getNextStartedActivity().getComponent().getClassName());
        app.REM_NAMEZAKAZ = TestEnv.NAME;

        app.name_from = ""; // the stand-in answers "error"
        assertEquals(s(R.string.not_order_create), send(true));
        // A non-user send reports its error in the status line instead of a dialog.
        new OrderSendThread(app, false);
        TestEnv.waitFor(() -> text(R.id.statusTextView).equals(s(R.string.error)));
        app.name_from = "Ленина";
        new OrderSendThread(app, false); // a price clears the status line
        TestEnv.waitFor(() -> text(R.id.statusTextView).isEmpty());

        app.REM_MAINSERVER = "127.0.0.1:1"; // no connection
        assertEquals(s(R.string.not_order_create), send(true));

        String[] reply = {";Нет свободных машин"}; // an empty order id
        // Port 0 takes any free port; the one-element array lets the handler's reply change
        // between sends.
        HttpServer canned = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        canned.createContext("/", ex -> {
            byte[] b = reply[0].getBytes("UTF-8");
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        canned.start();
        try {
            app.REM_MAINSERVER = "127.0.0.1:" + canned.getAddress().getPort();
            assertEquals(s(R.string.order_not_create), send(true));
            reply[0] = "Нет свободных машин"; // no "id;text" at all: the progress closes with the same message
            assertEquals(s(R.string.order_not_create), send(true));
            // The same reply on a non-user send puts bolee5_orders in the status line.
            reply[0] = "orderExist";
            new OrderSendThread(app, false);
            TestEnv.waitFor(() -> text(R.id.statusTextView).equals(s(R.string.bolee5_orders)));
        } finally {
            // Stopped with no delay in finally, so a failed assertion does not leave the port
            // open.
            canned.stop(0);
        }
        // Only the five accepted orders reached the server; every later send was refused or went
        // elsewhere.
        assertEquals(5, server.orders().size());
    }
}
