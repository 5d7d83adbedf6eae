package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Looper;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.function.Supplier;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import telsanix.activity.HistoryOrderActivity;
import telsanix.activity.ListOrderActivity;
import telsanix.grand.R;
import telsanix.grand.myApp;

/**
 * Client of the taxi service's dispatch server: every request is a POST of form fields to
 * {@code http://<app.REM_MAINSERVER>/clientService/<name>.php} with a plain-text reply.
 * Multi-row replies use "\n" between rows and "\t" between columns. Network calls made on the UI
 * thread are run on a worker thread and waited for.
 */
public final class ApiClient {
    public myApp app;
    final Context context;

    /** Rows {name, phone} of the client's friends, filled by {@link #loadFriends()}. */
    public String[][] friends = new String[0][];
    /** The "#"-separated extra parts of the last createOrder6 reply. */
    public String[] lastOrderExtras = new String[0];

    private static final int TIMEOUT_MS = 10000;

    public ApiClient(myApp app, Context context) {
        this.app = app;
        this.context = context;
    }

    // ---------------------------------------------------------------- transport

    /**
     * POSTs the fields (UTF-8 form) and returns the body without surrounding spaces and line
     * breaks, or "connectionerror" when the server cannot be reached.
     */
    public String postRequest(final String url, final ArrayList<NameValuePair> params) {
        if (Looper.myLooper() == Looper.getMainLooper()) return onWorker(() -> postRequest(url, params));
        StringBuilder body = new StringBuilder();
        try {
            for (NameValuePair p : params) {
                if (body.length() > 0) body.append('&');
                body.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            return readBody(conn);
        } catch (IOException e) {
            e.printStackTrace();
            return "connectionerror";
        }
    }

    /** GETs the url with {@code ?phone=&password=} of the client appended; trimmed body or "connectionerror". */
    public String get(final String url) {
        try {
            String full = url + (url.contains("?") ? "&" : "?") + "phone=" + URLEncoder.encode(app.REM_NOMERZAKAZ, "UTF-8")
                    + "&password=" + URLEncoder.encode(app.REM_NAMEZAKAZ, "UTF-8");
            HttpURLConnection conn = (HttpURLConnection) new URL(full).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("GET");
            return readBody(conn);
        } catch (IOException e) {
            e.printStackTrace();
            return "connectionerror";
        }
    }

    /** Runs the request on a worker thread and waits for it; "connectionerror" if it takes too long. */
    private static String onWorker(final Supplier<String> request) {
        final String[] box = {"connectionerror"};
        Thread t = new Thread(() -> box[0] = request.get());
        t.start();
        try {
            t.join(2 * TIMEOUT_MS + 1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return box[0];
    }

    private static String readBody(HttpURLConnection conn) throws IOException {
        InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        if (in != null) {
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) > 0) buf.write(b, 0, n);
            in.close();
        }
        conn.disconnect();
        return trim(new String(buf.toByteArray(), "UTF-8"));
    }

    /** Strips spaces and line breaks at both ends, but not tabs: a table's first or last column may be empty. */
    private static String trim(String s) {
        int a = 0, b = s.length();
        while (a < b && " \r\n".indexOf(s.charAt(a)) >= 0) a++;
        while (b > a && " \r\n".indexOf(s.charAt(b - 1)) >= 0) b--;
        return s.substring(a, b);
    }

    /** POSTs to an endpoint as the client: the fields (name, value pairs) plus phone and password. */
    public String call(String endpoint, String... fields) {
        if (app.REM_MAINSERVER == null || app.REM_MAINSERVER.length() == 0) return "connectionerror";
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        for (int i = 0; i + 1 < fields.length; i += 2) params.add(new BasicNameValuePair(fields[i], fields[i + 1]));
        params.add(new BasicNameValuePair("phone", app.REM_NOMERZAKAZ));
        params.add(new BasicNameValuePair("password", app.REM_NAMEZAKAZ));
        return postRequest("http://" + app.REM_MAINSERVER + "/clientService/" + endpoint + ".php", params);
    }

    /** A reply that carries data (not a failure word). */
    private static boolean isData(String reply) {
        return !reply.equals("connectionerror") && !reply.equals("error") && !reply.equals("AuthError");
    }

    /** Splits a multi-row reply; "" gives no rows. */
    private static String[][] table(String reply) {
        if (reply.length() == 0) return new String[0][];
        String[] lines = reply.split("\n");
        String[][] rows = new String[lines.length][];
        for (int i = 0; i < lines.length; i++) rows[i] = lines[i].split("\t", -1);
        return rows;
    }

    // ---------------------------------------------------------------- loaders

    /** Active orders of the client into app.orderRows (kept as they were on a failed request). */
    public void loadOrders() {
        String reply = call("getOrders");
        if (isData(reply)) app.orderRows = table(reply);
    }

    /** Index of the app.orderRows row whose column 0 is the id, else -1. */
    public int findOrderRow(int orderId) {
        String[][] rows = app.orderRows;
        if (rows == null) return -1;
        for (int i = 0; i < rows.length; i++) {
            try {
                if (Integer.parseInt(rows[i][0].trim()) == orderId) return i;
            } catch (Exception e) {
                // not an order row
            }
        }
        return -1;
    }

    /** Driver points "(lon,lat)[;t]" around the current position into app.driverPoints. */
    public void loadDrivers() {
        String reply = call("getDrivers", "lat", String.valueOf(app.latCurrent), "lon", String.valueOf(app.lonCurrent));
        if (isData(reply)) app.driverPoints = reply.length() == 0 ? new String[0] : reply.split("\n");
    }

    /** Order history into app.historyRows, then HistoryOrderActivity.updateList on its handler. */
    public void loadOrderHistory() {
        String reply = call("getOrderHistory");
        if (!isData(reply)) return;
        app.historyRows = table(reply);
        if (HistoryOrderActivity.context instanceof HistoryOrderActivity) {
            final HistoryOrderActivity activity = (HistoryOrderActivity) HistoryOrderActivity.context;
            if (activity.handler != null) {
                activity.handler.post(new Runnable() {
                    public void run() {
                        activity.updateList();
                    }
                });
            }
        }
    }

    /** Friends of the client (rows {name, phone}) into {@link #friends}. */
    public void loadFriends() {
        String reply = call("getFriends");
        if (isData(reply)) friends = table(reply);
    }

    // ---------------------------------------------------------------- orders

    /** Deletes an order from the history: "ok", "error" or "connectionerror". */
    public String requestDeleteOrder(String id) {
        return call("deleteOrder", "id_order", id);
    }

    /** "ok" when the surcharge is accepted for the order, else the server's message. */
    public String validateSurcharge(String amount, String orderId) {
        return call("validateNakrutka", "amount", amount, "id_order", orderId);
    }

    /** Keeps the extra parts that follow "id;text" in a createOrder6 reply. */
    public void handleOrderExtras(String[] parts) {
        lastOrderExtras = parts;
    }

    /** Cancels the order with the reason; on "ok" reloads the active orders. Returns the reply. */
    public String cancelOrder(int orderId, String reason) {
        String reply = call("cancelOrder", "id_order", String.valueOf(orderId), "reason", reason);
        if (reply.equals("ok")) loadOrders();
        return reply;
    }

    /**
     * Cancels on a worker thread and reports on the UI thread: a toast when done (and the activity
     * finished if asked), the connection or error dialog otherwise (a toast without an activity).
     */
    void cancelInBackground(final int orderId, final String reason, final Activity activity, final boolean finish) {
        new Thread() {
            public void run() {
                final String reply = cancelOrder(orderId, reason);
                Runnable report = new Runnable() {
                    public void run() {
                        if (reply.equals("ok")) {
                            if (ListOrderActivity.instance != null) ListOrderActivity.instance.refreshList();
                            Toast.makeText(app, app.getString(R.string.net_order_cancelled), Toast.LENGTH_SHORT).show();
                            if (finish && activity != null) activity.finish();
                        } else if (activity == null || !activity.isFinishing()) {
                            if (reply.equals("connectionerror")) showConnectionError(activity);
                            else showError(activity);
                        }
                    }
                };
                if (activity != null) activity.runOnUiThread(report);
                else if (app.lunchScreen != null && app.lunchScreen.handler != null) app.lunchScreen.handler.post(report);
            }
        }.start();
    }

    // ---------------------------------------------------------------- location and session

    /**
     * Stores the fix and resolves it (getAddress.php) into the pickup fields, then shows it on the
     * main screen. Callers send a fix only while the pickup should follow the position.
     */
    public void sendLocation(Location location) {
        if (location == null) return;
        app.latCurrent = location.getLatitude();
        app.lonCurrent = location.getLongitude();
        String reply = call("getAddress", "lat", String.valueOf(app.latCurrent), "lon", String.valueOf(app.lonCurrent));
        if (!isData(reply) || reply.length() == 0) return;
        String[] p = reply.split(";", -1);
        if (p.length < 5) return;
        app.name_from = p[0];
        app.dom_from = p[1];
        app.name_city_from = p[2];
        app.region_from = p[3];
        app.aktif_adres = p[4];
        app.korpus_from = "";
        app.stroenie_from = "";
        app.podezd_from = "";
        app.name_orgFrom = "";
        app.aktif_id_adres = "";
        app.customname_from = "";
        app.adresSummary = myApp.formatAddress(app.name_from, app.dom_from, "", "", "");
        if (app.mainActivity != null) {
            app.mainActivity.uiHandler.post(new Runnable() {
                public void run() {
                    if (app.mainActivity != null) app.mainActivity.showOtkudaAddress();
                }
            });
        }
    }

    /**
     * Takes the last known fix: always stores it as the current position; resolves it into the
     * pickup (sendLocation) when {@code overwrite} is true or no pickup street is set yet.
     */
    public void requestLocation(boolean overwrite) {
        final Location location;
        try {
            location = app.getLastLocation();
        } catch (SecurityException e) {
            return;
        }
        if (location == null) return;
        app.latCurrent = location.getLatitude();
        app.lonCurrent = location.getLongitude();
        if (!overwrite && app.name_from != null && app.name_from.length() > 0) return;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new Thread() {
                public void run() {
                    sendLocation(location);
                }
            }.start();
        } else {
            sendLocation(location);
        }
    }

    /** Opens the client session on the server (worker thread). */
    public void startSession() {
        call("session", "action", "start");
    }

    /** Closes the client session on the server (worker thread). */
    public void stopSession() {
        call("session", "action", "stop");
    }

    /**
     * SMS ordering: "allSlugbi" holds the services, one per line as "key=value&..." (values
     * URL-encoded). The SMS and dispatcher numbers of the chosen service (slugbaid, else the first)
     * replace the stored ones.
     */
    public void setServices(String allSlugbi) {
        if (allSlugbi == null || allSlugbi.trim().length() == 0 || app.lunchScreen == null) return;
        String chosen = app.lunchScreen.getSetting("slugbaid");
        String[] rows = allSlugbi.trim().split("\n");
        java.util.HashMap<String, String> service = null;
        for (String row : rows) {
            java.util.HashMap<String, String> map = new java.util.HashMap<String, String>();
            for (String pair : row.trim().split("&")) {
                int eq = pair.indexOf('=');
                if (eq <= 0) continue;
                try {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (Exception e) {
                    map.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
            if (service == null || chosen.equals(map.get("slugbaid"))) service = map;
            if (chosen.equals(map.get("slugbaid"))) break;
        }
        if (service == null) return;
        for (String key : new String[] {"sms_zakaz_nomer", "phone_disp"}) {
            String value = service.get(key);
            if (value != null && value.length() > 0) app.lunchScreen.setSetting(key, value);
        }
    }

    // ---------------------------------------------------------------- dialogs (UI thread)

    /** Shows and returns a spinner dialog; the caller dismisses it. */
    public ProgressDialog showProgress(String title, Activity activity) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(title);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    public void showMessage(String title, String message, Activity activity) {
        alert(activity, title, message);
    }

    public void showConnectionError(Context ctx) {
        alert(ctx, app.getString(R.string.net_no_connection_title), app.getString(R.string.net_no_connection));
    }

    public void showError(Context ctx) {
        alert(ctx, null, app.getString(R.string.error));
    }

    /** AlertDialog with an OK button on an activity; a toast when there is none. */
    private void alert(Context ctx, String title, String message) {
        if (ctx instanceof Activity && !((Activity) ctx).isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            if (title != null) builder.setTitle(title);
            builder.setMessage(message).setPositiveButton(app.getString(R.string.net_ok), null);
            builder.create().show();
        } else {
            Toast.makeText(app, message, Toast.LENGTH_LONG).show();
        }
    }

    /** Yes/no confirmation of cancelling the map's order: yes cancels it and closes the map (CancelConfirmListener). */
    public void showCancelDialog(String caption, String label, Activity activity, int orderId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        String yes = activity.getResources().getString(R.string.yes);
        String not = activity.getResources().getString(R.string.not);
        builder.setTitle(caption).setMessage(label).setCancelable(false)
                .setPositiveButton(yes, new CancelConfirmListener(this, orderId, activity));
        builder.setNegativeButton(not, new CancelDismissListener(this));
        builder.create().show();
    }

    /**
     * One of the reasons is picked, then the order is cancelled with it on a worker thread; with
     * {@code fromMap} the (map) activity is finished once the server agreed.
     */
    public void showCancelReasonDialog(String caption, final Activity activity, final String[] reasons,
                                       final int orderId, final boolean fromMap) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(caption).setSingleChoiceItems(reasons, -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                cancelInBackground(orderId, reasons[which], activity, fromMap);
            }
        });
        builder.setNegativeButton(activity.getResources().getString(R.string.cancel), null);
        builder.create().show();
    }
}
