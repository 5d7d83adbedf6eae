/*
 * Covers the path from a fresh install to the order screen, with each test run against its own
 * DispatchServer: service choice, login, the referral prompt, the map-type setting and the exit
 * paths. Screens are built with Robolectric from the intents the previous screen started; open()
 * waits for those intents because some screens are started from worker threads. Assertions read
 * the launcher's settings, myApp fields, the notification manager and what the server stored.
 * exitAttempted turns System.exit into a recorded status, so exit paths can be checked without
 * ending the test run.
 */
package telsanix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.security.Permission;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import dispatch.DispatchServer;
import telsanix.grand.R;
import telsanix.grand.TestEnv;
import telsanix.grand.myApp;

/** Launcher, service choice, login, referral, map-type setting and exit, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private DispatchServer server;
    private final myApp app = TestEnv.app();

    @Before
    public void setUp() {
        server = TestEnv.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Builds the screen the activity started last (waiting for a worker thread to start it). */
    private static <T extends Activity> T open(Activity from, Class<T> screen) {
        // Waits for an intent first, because some screens are started from worker threads. The
        // intent is then taken off the queue and must name the expected screen.
        TestEnv.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static lunchActivity lunch() {
        return Robolectric.buildActivity(lunchActivity.class).setup().get();
    }

    private static RoboMenu menu(lunchActivity lunch) {
        // Builds the options menu the launcher creates, so items can be found by id; below, 101
        // opens the settings and 100 exits.
        RoboMenu menu = new RoboMenu(lunch);
        lunch.onCreateOptionsMenu(menu);
        return menu;
    }

    /** Runs the action with System.exit refused; true when it tried to exit with status 0. */
    private static boolean exitAttempted(Runnable action) {
        // Starts at -1, so returning without an exit, or exiting with any other code, yields
        // false.
        final int[] status = {-1};
        System.setSecurityManager(new SecurityManager() {
            // Allows every other permission check, so only exit is affected.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                // Records the code and then throws, so the JVM keeps running and the test goes on.
                status[0] = code;
                throw new SecurityException("exit");
            }
        });
        try {
            action.run();
            // Runs any work the action posted on the main looper, since that is where the exit may
            // happen.
            shadowOf(Looper.getMainLooper()).idle();
        } catch (SecurityException expected) {
            // System.exit refused
        } finally {
            // Always removed here; otherwise later tests would run with exit refused.
            System.setSecurityManager(null);
        }
        return status[0] == 0;
    }

    @Test
    public void freshInstallChoosesServiceLogsInAndOrderScreenShowsIt() {
        ActivityController<lunchActivity> controller = Robolectric.buildActivity(lunchActivity.class).setup();
        lunchActivity lunch = controller.get();
        // The launcher registers itself as app.lunchScreen, through which other code reads
        // settings.
        assertSame(lunch, app.lunchScreen);

        SlugbaActivity slugba = open(lunch, SlugbaActivity.class);
        ListView services = slugba.findViewById(R.id.slugbaList);
        TestEnv.waitFor(() -> services.getAdapter() != null);
        // The server lists three services. Picking the first finishes the screen and stores its
        // settings, with the cancel reasons kept as one ";"-joined string.
        assertEquals(3, services.getAdapter().getCount());
        assertEquals("Такси Бриз", services.getAdapter().getItem(0));
        shadowOf(services).performItemClick(0);
        assertTrue(slugba.isFinishing());
        assertEquals("1", lunch.getSetting("slugbaid"));
        assertEquals("+78614110011", lunch.getSetting("phone_disp"));
        assertEquals("Долго ждать;Изменились планы;Вызвал другое такси", lunch.getSetting("order_cancel_reason"));

        // Back on the launcher after the choice: the login comes up.
        controller.pause().resume();
        AuthenticationActivity auth = open(lunch, AuthenticationActivity.class);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.authPhone)).setText(TestEnv.PHONE);
        ((EditText) dialog.findViewById(R.id.authName)).setText(TestEnv.NAME);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestEnv.waitFor(auth::isFinishing);
        assertEquals(TestEnv.NAME, server.client(TestEnv.PHONE).name);
        assertEquals(TestEnv.NAME, app.name_client);
        assertEquals("1", lunch.getSetting("firmid"));
        // The fields are cleared before loadPhone, so the asserts below prove the phone and name
        // were stored and not just held in memory.
        app.REM_NOMERZAKAZ = "";
        app.REM_NAMEZAKAZ = "";
        app.loadPhone();
        assertEquals(TestEnv.PHONE, app.REM_NOMERZAKAZ);
        assertEquals(TestEnv.NAME, app.REM_NAMEZAKAZ);

        // The order screen reads the chosen service: urgency row (fix_or_regulyator 1), its tariffs.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Service and login are both set, so the order screen redirects nowhere.
        assertNull(shadowOf(main).peekNextStartedActivity());
        // The chosen service's fix_or_regulyator of 1 shows the urgency row, and its tariffs are
        // loaded as well.
        assertEquals(View.VISIBLE, main.findViewById(R.id.nakrutkaLayout).getVisibility());
        assertEquals(main.getString(R.string.srochnost),
                ((TextView) main.findViewById(R.id.TextViewSrochnost)).getText().toString());
        assertEquals("Эконом", app.mas_tarif[0]);
    }

    @Test
    public void startDialogWithoutServerRetriesAndRefusesSmsWithoutNumber() {
        // The port is kept so a server can be started again at the same address once the launcher
        // has failed to reach it.
        int port = server.port();
        server.stop();
        lunchActivity lunch = lunch();
        TestEnv.waitFor(() -> lunchActivity.getDialog(lunch) != null && lunchActivity.getDialog(lunch).isShowing());
        Dialog dialog = lunchActivity.getDialog(lunch);

        // Without a dispatcher number, the SMS option refuses with a message and leaves zakaz_text
        // false.
        dialog.findViewById(R.id.lunchDialogSms).performClick();
        assertFalse(app.zakaz_text);
        assertEquals(lunch.getString(R.string.mes_phone_sms_not_set),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        server = DispatchServer.start(port);
        // Proceed retries the start against the restarted server; this opens the service choice
        // and closes the dialog.
        dialog.findViewById(R.id.lunchDialogProceed).performClick();
        open(lunch, SlugbaActivity.class);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void orderWithUnknownNameBringsLoginBack() {
        TestEnv.loginClient(server);
        // The saved name differs from the one the server knows, so pressing order must bring the
        // login back instead of sending the order.
        app.saveSetting("phone", "", TestEnv.PHONE, "Борис");
        lunchActivity lunch = lunch();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Борис", app.REM_NAMEZAKAZ);
        app.region_from = DispatchServer.REGION;
        app.name_city_from = DispatchServer.CITY;
        app.name_from = "Ленина";
        app.dom_from = "5";

        main.buttonMakeOrderOnClick(null);
        AuthenticationActivity auth = open(lunch, AuthenticationActivity.class);
        assertTrue(server.orders().isEmpty());

        // The login that came back takes the right name; the order then goes through.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText name = dialog.findViewById(R.id.authName);
        // The login that comes back is prefilled with the saved name.
        assertEquals("Борис", name.getText().toString());
        name.setText(TestEnv.NAME);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestEnv.waitFor(auth::isFinishing);
        main.buttonMakeOrderOnClick(null);
        TestEnv.waitFor(() -> server.orders().size() == 1);
        // The server records the name as the order's password. The created order also puts up a
        // status bar notification, as OrderCreatedRunnable does.
        assertEquals(TestEnv.NAME, server.orders().get(0).password);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        TestEnv.waitFor(() -> shadowOf(nm).size() == 1);
    }

    @Test
    public void loginRefusedOrUnreachableKeepsLoginScreenAndSavesNothing() {
        server.addClient(TestEnv.PHONE, TestEnv.NAME);
        lunchActivity lunch = lunch();
        AuthenticationActivity auth = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.authPhone)).setText(TestEnv.PHONE);
        // With no name entered, the form sends no auth.php request.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(server.requests().contains("/clientService/auth.php"));

        ((EditText) dialog.findViewById(R.id.authName)).setText("Борис");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The refusal arrives from a worker thread, so the test waits for a dialog other than the
        // login form.
        TestEnv.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
        assertEquals(lunch.getString(R.string.enter_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(auth.isFinishing());
        assertTrue(dialog.isShowing());
        // A refused login stores neither the name nor the phone.
        assertEquals("", app.name_client);
        app.REM_NOMERZAKAZ = "";
        app.loadPhone();
        assertEquals("", app.REM_NOMERZAKAZ);

        server.stop();
        // This dialog is kept so the next one can be told apart from this refusal.
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestEnv.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != refused);
        assertEquals(lunch.getString(R.string.net_no_connection),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // With the server down, the same press reports no connection and the login stays open.
        assertTrue(dialog.isShowing());
    }

    @Test
    public void referralAskedWhileUnsetIsSavedAndSent() {
        TestEnv.loginClient(server);
        lunchActivity lunch = lunch();
        app.authenticate(lunch);
        TestEnv.waitFor(() -> TestEnv.NAME.equals(app.name_client));
        // approw is set to phone plus name; the order screen built next opens RefActivity.
        lunch.setSetting("approw", TestEnv.PHONE + TestEnv.NAME);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();

        RefActivity ref = open(controller.get(), RefActivity.class);
        ((EditText) ref.findViewById(R.id.phoneRef)).setText("+79185550000");
        ((EditText) ref.findViewById(R.id.pcode)).setText("MORE10");
        ref.findViewById(R.id.refButtonOK).performClick();
        // OK closes the prompt, stores both values in the launcher's settings and sends them to
        // the server.
        assertTrue(ref.isFinishing());
        assertEquals("+79185550000", lunch.getSetting("phoneRef"));
        assertEquals("MORE10", lunch.getSetting("pcode"));
        TestEnv.waitFor(() -> server.client(TestEnv.PHONE).pcode.equals("MORE10"));
        assertEquals("+79185550000", server.client(TestEnv.PHONE).phoneRef);

        controller.pause().resume();
        // Once the values are saved, resuming the order screen no longer opens the prompt.
        assertNull(shadowOf(controller.get()).peekNextStartedActivity());
    }

    @Test
    public void mapTypeFromSettingsPicksMapScreen() {
        TestEnv.loginClient(server);
        lunchActivity lunch = lunch();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Before any choice is made, the map pick opens the osmdroid screen.
        main.onClickPlaceholder(null);
        assertEquals(MapMyLocationChangeActivityOSM.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Entry 1 is tried first, then entry 0, so both switching away and switching back are
        // checked.
        for (int choice : new int[] {1, 0}) {
            lunch.onOptionsItemSelected(menu(lunch).findItem(101));
            PreferenceActivity pref = open(lunch, PreferenceActivity.class);
            shadowOf((ListView) pref.findViewById(R.id.mapTypeList)).performItemClick(choice);
            assertTrue(pref.isFinishing());
            // The setting stores the typeMapArray entry, not its index.
            assertEquals(app.typeMapArray[choice], lunch.getSetting("maptype"));
            main.onClickPlaceholder(null);
            Class<?> expected = choice == 0 ? MapMyLocationChangeActivityOSM.class : MapMyLocationChangeActivity.class;
            assertEquals(expected.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void backAsksToExitAndYesOrMenuExitFinishesScreens() {
        TestEnv.loginClient(server);
        lunchActivity lunch = lunch();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        lunch.onOptionsItemSelected(menu(lunch).findItem(101));
        PreferenceActivity pref = open(lunch, PreferenceActivity.class);
        // A notification is shown first so that the exit can be seen to clear it.
        app.showNotification("Заказ принят");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).size());

        main.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.mes_exit), shadowOf(ask).getMessage().toString());
        // No keeps the app running.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(lunch.isFinishing());

        main.onBackPressed();
        AlertDialog yes = ShadowAlertDialog.getLatestAlertDialog();
        // Yes attempts System.exit(0), finishes the launcher and the settings screen opened from
        // it, and clears the notification.
        assertTrue(exitAttempted(() -> yes.getButton(DialogInterface.BUTTON_POSITIVE).performClick()));
        assertTrue(lunch.isFinishing());
        assertTrue(pref.isFinishing());
        assertEquals(0, shadowOf(nm).size());

        lunchActivity again = lunch();
        // The launcher's exit menu item also attempts exit with status 0 and finishes the
        // launcher.
        assertTrue(exitAttempted(() -> again.onOptionsItemSelected(menu(again).findItem(100))));
        assertTrue(again.isFinishing());
    }
}
