/*
 * Answers the app's clientService endpoints and the geocoder path from in-memory tables that
 * seed() fills before the listener starts. Each request's query string, plus any POST body, is
 * decoded into one form map. The request is then logged and routed while holding the server's
 * lock, which the public accessors also take. Nothing is stored outside the object, so all
 * clients, orders and bonus balances are lost when the server stops.
 */
package dispatch;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the taxi service's dispatch server (the clientService/*.php endpoints the app
 * talks to) and for the geocoder (GET /1.x/?format=json&geocode=...), for local runs and tests.
 * It listens on 127.0.0.1 only and keeps real state: clients, the services of one city (Геленджик)
 * with their tariffs and options, orders with new ids, bonus balances, drivers and a small table
 * of streets, houses and places. Prices and routes are computed from the points' coordinates.
 * The wire protocol is described in the protocol section of README.md.
 */
public final class DispatchServer {
    public static final String CITY = "Геленджик";
    public static final String REGION = "Краснодарский край";
    public static final int MAX_OPEN_ORDERS = 5;
    public static final double START_BONUS = 500;
    public static final double BONUS_STEP = 50;

    /** A registered client; the name is its password. */
    public static final class Client {
        public final String phone;
        public String name;
        public int id;
        public double bonus = START_BONUS;
        public String slugbaid = "";
        public boolean online;
        public String phoneRef = "", pozRef = "", pcode = "";

        Client(String phone, String name, int id) {
            this.phone = phone;
            this.name = name;
            this.id = id;
        }
    }

    /** One point of an order, as sent (decoded) plus the coordinates the server found for it. */
    public static final class Point {
        public String city = "", street = "", dom = "", idOrg = "", textpoint = "";
        public double lat = Double.NaN, lon = Double.NaN;

        public boolean located() {
            return !Double.isNaN(lat);
        }

        /** "street, dom" as shown in the order lists. */
        public String text() {
            return street.length() == 0 ? "" : dom.length() == 0 ? street : street + ", " + dom;
        }

        String lonLat() {
            return located() ? String.format(Locale.US, "(%.6f,%.6f)", lon, lat) : "";
        }
    }

    /** An order: the decoded createOrder6 JSON fields and what the server did with it. */
    public static final class Order {
        public int id;
        public String phone, password, region, comment, podezd, options, dtPredv, hu, slugba, idSlugbi, adm,
                bonus, operPressOk, nakrutka, locale, phone2, fixPrice, imei, approw;
        public final List<Point> points = new ArrayList<>();
        public String tariff = "";
        public double km;
        public int price;
        public double bonusSpent;
        public String status = "Поиск машины";
        public String driverPhone = "";
        public boolean open = true;
        public boolean deleted;
        public String cancelReason;
        public String otziv = "";
        public String date = "";
    }

    /** A service of the city; list_options: tariffs "name;id;base;perKm", options "name;id[;price]". */
    static final class Service {
        final Map<String, String> keys = new LinkedHashMap<>();

        Service(String... kv) {
            for (int i = 0; i + 1 < kv.length; i += 2) keys.put(kv[i], kv[i + 1]);
        }
    }

    static final class House {
        final String street, idstreet, dom;
        final double lat, lon;

        House(String street, String idstreet, String dom, double lat, double lon) {
            this.street = street;
            this.idstreet = idstreet;
            this.dom = dom;
            this.lat = lat;
            this.lon = lon;
        }
    }

    static final class Place {
        final String idorg, name;
        final House house;

        Place(String idorg, String name, House house) {
            this.idorg = idorg;
            this.name = name;
            this.house = house;
        }

        String street() {
            return name + " (" + house.street + " " + house.dom + ")";
        }
    }

    // ------------------------------------------------------------------------------- state

    private final HttpServer http;
    private final Map<String, Client> clients = new LinkedHashMap<>();
    private final List<Order> orders = new ArrayList<>();
    private final List<Service> services = new ArrayList<>();
    private final List<House> houses = new ArrayList<>();
    private final List<String> streets = new ArrayList<>();
    private final List<Place> places = new ArrayList<>();
    private final List<double[]> drivers = new ArrayList<>(); // {lat, lon, busy 0/1}
    private final List<String[]> deletedAddresses = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();
    private int nextOrderId = 1001;
    private int nextClientId = 1;

    private DispatchServer(int port) throws IOException {
        seed();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on a free port of 127.0.0.1. */
    public static DispatchServer start() {
        return start(0);
    }

    public static DispatchServer start(int port) {
        try {
            return new DispatchServer(port);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "127.0.0.1:port", the value for app.SERVERHOST. */
    public String host() {
        return "127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized List<Order> orders() {
        return new ArrayList<>(orders);
    }

    public synchronized Order order(int id) {
        for (Order o : orders) if (o.id == id) return o;
        return null;
    }

    public synchronized Client client(String phone) {
        return clients.get(phone);
    }

    /** Registers a client (as auth.php does) and returns it; an existing one is returned as it is. */
    public synchronized Client addClient(String phone, String name) {
        Client c = clients.get(phone);
        if (c == null) {
            c = new Client(phone, name, nextClientId++);
            clients.put(phone, c);
        }
        return c;
    }

    /** The settings of a service as getSlugbi.php sends them (decoded); the first service for an unknown id. */
    public synchronized Map<String, String> serviceSettings(String slugbaid) {
        return new LinkedHashMap<>(service(slugbaid).keys);
    }

    /** {id_adress, id_org} of every delAdressHistory.php call. */
    public synchronized List<String[]> deletedAddresses() {
        return new ArrayList<>(deletedAddresses);
    }

    /** Paths of the requests received, in order (e.g. "/clientService/getOrders.php"). */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    private void seed() {
        services.add(new Service("slugbaid", "1", "slugbaname", "Такси Бриз", "tiptaxometra", "1",
                "fix_or_regulyator", "1", "granica", "0", "nakrutka_increment", "10", "max_bonus_android", "100",
                "sms_zakaz_nomer", "+79001112233", "phone_disp", "+78614110011",
                "order_cancel_reason", "Долго ждать;Изменились планы;Вызвал другое такси",
                "najimalok_text", "Не отвлекайте водителя во время движения", "compulsory_registration", "0",
                "regionname", REGION, "link", "http://127.0.0.1/briz",
                "list_options", "Эконом;1;100;12#Комфорт;2;150;18#Детское кресло;11;50#Багаж;12;30#Кондиционер;13"));
        services.add(new Service("slugbaid", "2", "slugbaname", "Такси Прибой", "tiptaxometra", "0",
                "fix_or_regulyator", "0", "granica", "20", "nakrutka_increment", "20", "max_bonus_android", "150",
                "sms_zakaz_nomer", "+79002223344", "phone_disp", "+78614220022",
                "order_cancel_reason", "Долго ждать;Изменились планы", "compulsory_registration", "0",
                "regionname", REGION, "link", "http://127.0.0.1/priboj",
                "list_options", "Стандарт;3;120;14#Минивэн;4;200;22#Животные;14;40#Багаж;15;30"));
        services.add(new Service("slugbaid", "3", "slugbaname", "Морское такси", "tiptaxometra", "1",
                "fix_or_regulyator", "1", "granica", "0", "nakrutka_increment", "10", "max_bonus_android", "50",
                "sms_zakaz_nomer", "", "phone_disp", "+78614330033", "order_cancel_reason", "Долго ждать",
                "compulsory_registration", "1", "regionname", REGION, "link", "http://127.0.0.1/more",
                "list_options", "Эконом;5;90;11#Кондиционер;16;20"));

        // street, idstreet, first house lat/lon, step per house lat/lon, house numbers
        Object[][] table = {
                {"Ленина", "101", 44.5610, 38.0730, 0.0006, 0.0004, "1 2 3 5 7 9 10 12 15"},
                {"Островского", "102", 44.5650, 38.0800, 0.0002, 0.0009, "1 3 4 6 8 11 14"},
                {"Революционная", "103", 44.5580, 38.0850, 0.0007, -0.0002, "2 4 6 8 10 12"},
                {"Кирова", "104", 44.5700, 38.0700, -0.0003, 0.0010, "1 5 7 9 12 17 21"},
                {"Горького", "105", 44.5550, 38.0680, 0.0005, 0.0006, "3 5 7 11 13"},
                {"Советская", "106", 44.5670, 38.0900, -0.0006, -0.0003, "1 2 4 8 16 18"},
                {"Луначарского", "107", 44.5760, 38.0620, -0.0004, 0.0007, "1 10 20 30 40"},
                {"Приморская", "108", 44.5530, 38.0790, 0.0001, 0.0011, "1 2 3 4 5 6"},
        };
        for (Object[] s : table) {
            streets.add((String) s[0]);
            String[] doms = ((String) s[6]).split(" ");
            for (int i = 0; i < doms.length; i++) {
                houses.add(new House((String) s[0], (String) s[1], doms[i],
                        (Double) s[2] + i * (Double) s[4], (Double) s[3] + i * (Double) s[5]));
            }
        }
        places.add(new Place("1", "Автовокзал", house("Островского", "1")));
        places.add(new Place("2", "Городская больница", house("Революционная", "10")));
        places.add(new Place("3", "ТЦ Черноморский", house("Кирова", "12")));

        drivers.add(new double[] {44.5625, 38.0745, 0});
        drivers.add(new double[] {44.5660, 38.0810, 0});
        drivers.add(new double[] {44.5590, 38.0700, 1});
        drivers.add(new double[] {44.5710, 38.0760, 0});
        drivers.add(new double[] {44.5545, 38.0820, 1});
        drivers.add(new double[] {44.5800, 38.0600, 0});
    }

    private House house(String street, String dom) {
        for (House h : houses) if (h.street.equalsIgnoreCase(street.trim()) && h.dom.equalsIgnoreCase(dom.trim())) return h;
        return null;
    }

    // ------------------------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        String reply;
        int code = 200;
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> f = form(ex.getRequestURI().getRawQuery());
            if ("POST".equals(ex.getRequestMethod())) f.putAll(form(readAll(ex.getRequestBody())));
            synchronized (this) {
                requests.add(path);
                reply = route(path, f);
            }
            if (reply == null) {
                code = 404;
                reply = "not found";
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = "error";
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type",
                (reply.startsWith("{") ? "application/json" : "text/plain") + "; charset=utf-8");
        ex.sendResponseHeaders(code, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) > 0) buf.write(b, 0, n);
        return buf.toString("UTF-8");
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(dec(k), dec(v));
        }
        return m;
    }

    private static String dec(String s) {
        try {
            return URLDecoder.decode(s == null ? "" : s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private String route(String path, Map<String, String> f) {
        // Any path beginning with /1.x is treated as a geocoder call, and only the geocode
        // parameter is read. Other parameters, such as format, are ignored and the answer is
        // always JSON, whereas the public geocoder honours format and can answer in XML.
        if (path.startsWith("/1.x")) return geocode(f.getOrDefault("geocode", ""));
        if (!path.startsWith("/clientService/") || !path.endsWith(".php")) return null;
        String name = path.substring("/clientService/".length(), path.length() - 4);
        switch (name) {
            case "getSlugbi": return getSlugbi();
            case "auth": return auth(f);
            case "createOrder6": return createOrder(f);
            default: break;
        }
        // Every other endpoint acts for the client: phone + password (= name).
        Client c = clients.get(f.getOrDefault("phone", ""));
        if (c != null && !c.name.equals(f.getOrDefault("password", ""))) return "AuthError";
        switch (name) {
            case "getBonusDvig": return c == null ? "norecord" : num(c.bonus) + ";" + num(BONUS_STEP);
            case "getOrders": return getOrders(c);
            case "getOrderHistory": return getOrderHistory(c);
            case "deleteOrder": {
                Order o = own(c, f.get("id_order"));
                if (o == null || o.open || o.deleted) return "error";
                o.deleted = true;
                return "ok";
            }
            case "cancelOrder": {
                Order o = own(c, f.get("id_order"));
                if (o == null || !o.open) return "error";
                o.open = false;
                o.status = "Отменён";
                o.cancelReason = f.getOrDefault("reason", "");
                return "ok";
            }
            case "upPrice": {
                Order o = own(c, f.get("id_order"));
                int amount = parseInt(f.get("amount"), -1);
                if (o == null || !o.open || amount <= 0 || amount > 1000) return "error";
                o.price += amount;
                return "ok;" + o.price;
            }
            case "validateNakrutka": {
                int amount = parseInt(f.get("amount"), -1);
                return amount >= 0 && amount <= 1000 ? "ok" : "Надбавка должна быть от 0 до 1000 руб.";
            }
            case "getRoute": return getRoute(f.get("id_order"));
            case "getDrivers":
            case "getAddress": {
                double lat, lon;
                try {
                    lat = Double.parseDouble(f.getOrDefault("lat", ""));
                    lon = Double.parseDouble(f.getOrDefault("lon", ""));
                } catch (NumberFormatException e) {
                    return "error";
                }
                return name.equals("getDrivers") ? getDrivers(lat, lon) : getAddress(lat, lon);
            }
            case "findAdress": return findAdress(f.getOrDefault("text", ""), f.getOrDefault("region", ""));
            case "findDom": return findDom(f.getOrDefault("idstreet", ""), f.getOrDefault("text", ""));
            case "session": {
                String action = f.getOrDefault("action", "");
                if (!action.equals("start") && !action.equals("stop")) return "error";
                if (c != null) c.online = action.equals("start");
                return "ok";
            }
            case "getFriends": {
                StringBuilder sb = new StringBuilder();
                if (c != null) {
                    for (Client other : clients.values()) {
                        if (other.phoneRef.equals(c.phone)) row(sb, clean(other.name), other.phone);
                    }
                }
                return sb.toString();
            }
            case "setRef": {
                if (c == null) return "error";
                c.phoneRef = f.getOrDefault("phoneRef", "");
                c.pozRef = f.getOrDefault("pozRef", "");
                c.pcode = f.getOrDefault("pcode", "");
                return "ok";
            }
            case "feedback": {
                Order o = own(c, f.get("id_order"));
                String text = f.getOrDefault("text", "").trim();
                if (o == null || text.isEmpty()) return "error";
                o.otziv = text;
                return "ok";
            }
            case "delAdressHistory": {
                String id = f.getOrDefault("id_adress", ""), org = f.getOrDefault("id_org", "");
                if (id.isEmpty() && org.isEmpty()) return "error";
                deletedAddresses.add(new String[] {id, org});
                return "ok";
            }
            default: return null;
        }
    }

    private String getSlugbi() {
        StringBuilder sb = new StringBuilder();
        for (Service s : services) {
            if (sb.length() > 0) sb.append('\n');
            StringBuilder row = new StringBuilder();
            for (Map.Entry<String, String> e : s.keys.entrySet()) {
                if (row.length() > 0) row.append('&');
                row.append(e.getKey()).append('=').append(enc(e.getValue()));
            }
            sb.append(row);
        }
        return sb.toString();
    }

    private String auth(Map<String, String> f) {
        String phone = f.getOrDefault("phone", "").trim(), name = f.getOrDefault("name", "").trim();
        if (phone.isEmpty() || name.isEmpty()) return "error";
        Client c = clients.get(phone);
        if (c != null && !c.name.equals(name)) return "AuthError";
        if (c == null) c = addClient(phone, name);
        c.slugbaid = f.getOrDefault("slugbaid", "");
        Service s = service(c.slugbaid);
        List<String[]> tariffs = entries(s, true);
        StringBuilder names = new StringBuilder();
        for (String[] t : tariffs) names.append(names.length() > 0 ? "," : "").append(t[0]);
        String firmid = s.keys.get("slugbaid");
        // id;name;tariffId;tariffs;tariffType;clientcodeId;clientcodeName;firmid;maptype
        return c.id + ";" + c.name.replace(";", ",") + ";" + tariffs.get(0)[1] + ";" + names + ";0;0;;" + firmid + ";";
    }

    private Service service(String id) {
        for (Service s : services) if (s.keys.get("slugbaid").equals(id)) return s;
        return services.get(0);
    }

    /** The tariffs (4 fields) or options (2-3 fields) of list_options. */
    private static List<String[]> entries(Service s, boolean tariffs) {
        List<String[]> list = new ArrayList<>();
        for (String e : s.keys.get("list_options").split("#")) {
            String[] p = e.split(";");
            if ((p.length == 4) == tariffs) list.add(p);
        }
        return list;
    }

    private String createOrder(Map<String, String> f) {
        JSONObject json;
        try {
            json = new JSONObject(f.getOrDefault("jsonString", ""));
        } catch (JSONException e) {
            return "error";
        }
        Order o = new Order();
        o.phone = field(json, "phone");
        o.password = dec(f.getOrDefault("password", ""));
        Client c = clients.get(o.phone);
        if (c == null || !c.name.equals(o.password)) return "AuthError";
        o.region = field(json, "region");
        o.comment = field(json, "comment");
        o.podezd = field(json, "podezd");
        o.options = field(json, "options");
        o.dtPredv = field(json, "dt_predv");
        o.hu = field(json, "hu");
        o.slugba = field(json, "slugba");
        o.idSlugbi = field(json, "id_slugbi");
        o.adm = field(json, "adm");
        o.bonus = field(json, "bonus");
        o.operPressOk = field(json, "operPressOk");
        o.nakrutka = field(json, "nakrutka");
        o.locale = field(json, "locale");
        o.phone2 = field(json, "phone2");
        o.fixPrice = field(json, "fix_price");
        o.imei = field(json, "imei");
        o.approw = dec(f.getOrDefault("approw", ""));
        JSONArray tochki = json.optJSONArray("tochki");
        if (tochki == null || tochki.length() == 0) return "error";
        for (int t = 0; t < tochki.length(); t++) {
            JSONObject tm = tochki.optJSONObject(t);
            if (tm == null) return "error";
            Point p = new Point();
            p.city = field(tm, "city");
            p.street = field(tm, "street");
            p.dom = field(tm, "dom");
            p.idOrg = field(tm, "id_org");
            p.textpoint = field(tm, "textpoint");
            // the placeholder destination (all empty) is not a point
            if (!o.points.isEmpty() && p.street.isEmpty() && p.textpoint.isEmpty()) continue;
            locate(p);
            o.points.add(p);
        }
        if (o.points.get(0).street.trim().isEmpty()) return "error";

        Service s = service(o.idSlugbi);
        List<String> chosen = java.util.Arrays.asList(o.options.split(","));
        String[] tariff = entries(s, true).get(0);
        for (String[] t : entries(s, true)) if (chosen.contains(t[1])) { tariff = t; break; }
        o.tariff = tariff[0];
        double km = 0;
        Point last = null;
        for (Point p : o.points) {
            if (!p.located()) continue;
            if (last != null) km += distanceKm(last.lat, last.lon, p.lat, p.lon) * 1.3;
            last = p;
        }
        o.km = Math.round(km * 10) / 10.0;
        double price = parseInt(tariff[2], 0) + parseInt(tariff[3], 0) * o.km;
        List<String> optionNames = new ArrayList<>();
        for (String[] opt : entries(s, false)) {
            if (chosen.contains(opt[1])) {
                optionNames.add(opt[0]);
                if (opt.length > 2) price += parseInt(opt[2], 0);
            }
        }
        price += parseInt(o.nakrutka, 0);
        if (parseInt(o.fixPrice, 0) > 0) price = parseInt(o.fixPrice, 0);
        double spent = 0;
        try {
            spent = Math.max(0, Math.min(Double.parseDouble(o.bonus), Math.min(c.bonus, price)));
        } catch (NumberFormatException e) {
            // "null" or empty: no bonus
        }
        o.price = (int) Math.round(price - spent);

        Point from = o.points.get(0);
        int free = 0;
        double nearest = Double.MAX_VALUE;
        for (double[] d : drivers) {
            if (d[2] != 0) continue;
            free++;
            if (from.located()) nearest = Math.min(nearest, distanceKm(from.lat, from.lon, d[0], d[1]));
        }
        int minutes = nearest == Double.MAX_VALUE ? 15 : 2 + (int) Math.round(nearest / 0.5);

        if (!"true".equals(o.operPressOk)) {
            StringBuilder sb = new StringBuilder();
            sb.append(o.price).append(" руб.;(1) ").append(o.price).append(" руб.&(2) ")
                    .append(String.format(Locale.US, "%.1f", o.km)).append(" км");
            for (String n : optionNames) sb.append('&').append(n);
            return sb.append(';').append(o.tariff).append(';').append(minutes).append(";Свободных машин: ").append(free).toString();
        }
        int open = 0;
        for (Order other : orders) if (other.open && other.phone.equals(c.phone)) open++;
        if (open >= MAX_OPEN_ORDERS) return "orderExist";
        o.id = nextOrderId++;
        o.bonusSpent = spent;
        c.bonus -= spent;
        o.date = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.US).format(new Date());
        orders.add(o);
        return o.id + ";Заказ № " + o.id + " принят. Стоимость " + o.price + " руб., машина будет через " + minutes + " мин.";
    }

    private static String field(JSONObject m, String key) {
        return dec(m.optString(key, ""));
    }

    /** Coordinates of a point: its "(lon,lat)", its place, or its street and house. */
    private void locate(Point p) {
        String tp = p.textpoint.replace("(", "").replace(")", "").trim();
        String[] ll = tp.split(",");
        if (ll.length == 2) {
            try {
                p.lon = Double.parseDouble(ll[0].trim());
                p.lat = Double.parseDouble(ll[1].trim());
                return;
            } catch (NumberFormatException e) {
                // fall through to the tables
            }
        }
        House h = null;
        for (Place pl : places) if (pl.idorg.equals(p.idOrg) || pl.street().equalsIgnoreCase(p.street.trim())) h = pl.house;
        if (h == null) h = house(p.street, p.dom);
        if (h == null) {
            for (House x : houses) {
                if (x.street.equalsIgnoreCase(p.street.trim())) {
                    h = x;
                    break;
                }
            }
        }
        if (h != null) {
            p.lat = h.lat;
            p.lon = h.lon;
        }
    }

    private String getOrders(Client c) {
        StringBuilder sb = new StringBuilder();
        if (c == null) return "";
        for (Order o : orders) {
            if (!o.open || !o.phone.equals(c.phone)) continue;
            Point a = o.points.get(0);
            Point b = o.points.size() > 1 ? o.points.get(1) : new Point();
            row(sb, String.valueOf(o.id), clean(a.text()), clean(b.text()), String.valueOf(o.price), o.status,
                    o.driverPhone, pointText(o, 2), pointText(o, 3), pointText(o, 4), clean(o.dtPredv),
                    b.lonLat(), a.lonLat());
        }
        return sb.toString();
    }

    private static String pointText(Order o, int i) {
        return i < o.points.size() ? clean(o.points.get(i).text()) : "";
    }

    private String getOrderHistory(Client c) {
        StringBuilder sb = new StringBuilder();
        if (c == null) return "";
        for (int i = orders.size() - 1; i >= 0; i--) {
            Order o = orders.get(i);
            if (o.open || o.deleted || !o.phone.equals(c.phone)) continue;
            row(sb, String.valueOf(o.id), o.date, clean(o.points.get(0).text()), pointText(o, 1),
                    String.valueOf(o.price), clean(o.otziv));
        }
        return sb.toString();
    }

    private Order own(Client c, String id) {
        if (c == null) return null;
        Order o = order(parseInt(id, -1));
        return o != null && o.phone.equals(c.phone) ? o : null;
    }

    private String getRoute(String id) {
        Order o = order(parseInt(id, -1));
        if (o == null) return "error";
        List<Point> pts = new ArrayList<>();
        for (Point p : o.points) if (p.located()) pts.add(p);
        StringBuilder path = new StringBuilder(), point = new StringBuilder();
        for (int i = 0; i < pts.size(); i++) {
            Point p = pts.get(i);
            point.append(point.length() > 0 ? "," : "").append(pair(p.lat, p.lon));
            if (i == 0) {
                path.append(pair(p.lat, p.lon));
                continue;
            }
            Point q = pts.get(i - 1);
            for (int k = 1; k <= 4; k++) {
                double t = k / 4.0;
                path.append(',').append(pair(q.lat + (p.lat - q.lat) * t, q.lon + (p.lon - q.lon) * t));
            }
        }
        return "{\"path\":[" + path + "],\"point\":[" + point + "]}";
    }

    private static String pair(double lat, double lon) {
        return String.format(Locale.US, "[%.6f,%.6f]", lat, lon);
    }

    private String getDrivers(double lat, double lon) {
        StringBuilder sb = new StringBuilder();
        for (double[] d : drivers) {
            if (distanceKm(lat, lon, d[0], d[1]) > 5) continue;
            if (sb.length() > 0) sb.append('\n');
            sb.append(String.format(Locale.US, "(%.6f,%.6f)", d[1], d[0])).append(d[2] != 0 ? ";t" : "");
        }
        return sb.toString();
    }

    private String getAddress(double lat, double lon) {
        House best = null;
        double bestKm = 0.5;
        for (House h : houses) {
            double km = distanceKm(lat, lon, h.lat, h.lon);
            if (km < bestKm) {
                bestKm = km;
                best = h;
            }
        }
        return best == null ? "" : best.street + ";" + best.dom + ";" + CITY + ";" + REGION + ";" + best.idstreet;
    }

    private String findAdress(String text, String region) {
        String t = text.trim().toLowerCase(Locale.ROOT);
        if (!region.isEmpty() && !region.equalsIgnoreCase(REGION) && !region.equalsIgnoreCase(CITY)) return "";
        StringBuilder sb = new StringBuilder();
        for (String s : streets) {
            if (!s.toLowerCase(Locale.ROOT).contains(t)) continue;
            String id = "";
            for (House h : houses) if (h.street.equals(s)) id = h.idstreet;
            row(sb, "", REGION, CITY, s, id, s);
        }
        for (Place p : places) {
            if (!p.street().toLowerCase(Locale.ROOT).contains(t)) continue;
            row(sb, p.idorg, REGION, CITY, p.street(), p.house.idstreet, p.street());
        }
        return sb.toString();
    }

    /** House numbers of the street; a text starting with a digit filters them by prefix. */
    private String findDom(String idstreet, String text) {
        String t = text.trim();
        boolean filter = !t.isEmpty() && Character.isDigit(t.charAt(0));
        StringBuilder sb = new StringBuilder();
        for (House h : houses) {
            if (!h.idstreet.equals(idstreet) || (filter && !h.dom.startsWith(t))) continue;
            if (sb.length() > 0) sb.append('\n');
            sb.append(h.dom);
        }
        return sb.toString();
    }

    /** Geocoder answer for "region+city+street+dom" (or "...+street dom+Place+"), same street table. */
    private String geocode(String query) {
        String q = query.toLowerCase(Locale.ROOT);
        List<String> parts = new ArrayList<>();
        for (String p : query.split("[+,]")) parts.add(p.trim().toLowerCase(Locale.ROOT));
        String text = null;
        House found = null;
        for (Place p : places) {
            if (q.contains(p.name.toLowerCase(Locale.ROOT))) {
                found = p.house;
                text = CITY + ", " + p.house.street + " " + p.house.dom + ", " + p.name;
            }
        }
        if (found == null) {
            for (House h : houses) {
                if (!parts.contains(h.street.toLowerCase(Locale.ROOT))) continue;
                if (found == null || parts.contains(h.dom.toLowerCase(Locale.ROOT))) found = h;
                if (parts.contains(h.dom.toLowerCase(Locale.ROOT))) break;
            }
            if (found != null) text = CITY + ", " + found.street + ", " + found.dom;
        }
        // Each GeoObject carries only a text and a pos, and at most one featureMember is sent,
        // because the place loop and the house loop each keep a single match. The public geocoder
        // returns more metadata for each object and can list several candidates.
        StringBuilder sb = new StringBuilder("{\"response\":{\"GeoObjectCollection\":{\"featureMember\":[");
        if (found != null) {
            sb.append("{\"GeoObject\":{\"metaDataProperty\":{\"GeocoderMetaData\":{\"text\":\"").append(text)
                    .append("\"}},\"Point\":{\"pos\":\"")
                    .append(String.format(Locale.US, "%.6f %.6f", found.lon, found.lat)).append("\"}}}");
        }
        return sb.append("]}}}").toString();
    }

    // ------------------------------------------------------------------------------- helpers

    private static void row(StringBuilder sb, String... cols) {
        if (sb.length() > 0) sb.append('\n');
        sb.append(String.join("\t", cols));
    }

    private static String clean(String s) {
        return s == null ? "" : s.replace('\t', ' ').replace('\n', ' ').replace('\r', ' ');
    }

    private static String num(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
    }

    private static int parseInt(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return dflt;
        }
    }

    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double r = 6371, dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }
}
