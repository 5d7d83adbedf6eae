/*
 * Holds the client's app-wide state as public fields of one Application object, published through
 * the static instance at startup, with shared helpers that the screens call: login data, tariffs
 * and options, and departure and destination addresses. onCreate builds the API client,
 * notification template, sound pool and app code, then init fills the empty destination slots.
 * authenticate sends the phone and name to the server on a worker thread, and applyLoginData
 * copies the reply into the fields. applyServerOptions parses the tariff and option list, stores
 * it in the settings table and reads a per-city "t"/"f" flag for each id, from which select_option
 * is built. The address helpers fill either the departure fields or the destination slot at
 * countAdd, picking the side by adress_direct. The formatters shorten addresses by character count
 * or by measured pixel width.
 */
package telsanix.grand;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

import unnamed.ApiClient;
import unnamed.AppDatabaseHelper;
import unnamed.ErrorToastRunnable;
import unnamed.FavoriteStore;
import unnamed.OptionClickListener;
import unnamed.OptionsRefresher;
import unnamed.OrderState;

import telsanix.activity.AdressActivity;
import telsanix.activity.AuthenticationActivity;
import telsanix.activity.ChoiceOptionActivity;
import telsanix.activity.ChoiceTarifsActivity;
import telsanix.activity.DetailAdressActivity;
import telsanix.activity.DomActivity;
import telsanix.activity.FavoriteActivity;
import telsanix.activity.HistoryActivity;
import telsanix.activity.MainActivity;
import telsanix.activity.MapMyLocationChangeActivity;
import telsanix.activity.PreferenceActivity;
import telsanix.activity.lunchActivity;

/**
 * Главный класс приложения.
 * Хранит глобальное состояние и общие методы, которые используются
 * в Activity приложения.
 */
public class myApp extends Application implements LocationListener {

    // =========================================================================
    // Синглтон
    // =========================================================================

    /** Единственный экземпляр приложения */
    public static myApp instance;

    /** Локальная база данных */
    public FavoriteStore dbManager;
    public String[] driverPoints;
    /** Массив названий тарифов */
    public String[] mas_tarif;
    /** Массив ID тарифов */
    public int[] mas_id_tarif;
    /** Массив названий опций */
    public String[] mas_option;
    /** Массив ID опций */
    public int[] mas_id_option;
    /** Массив стоимостей тарифов */
    public String[] mas_tarif_cena;
    /** Состояния выбора тарифов ("t"/"f") */
    public String[] mas_tarif_ExpandList;
    public String[][] arraySetting_k_v;
    public boolean hasSD;
    public String[] mas_tarif_option_Select;
    /** Звуковой пул для воспроизведения сигналов */
    public SoundPool sndPool;
    /** ID загруженного звука tone2 */
    public int snd2;
    /** ID загруженного звука tone1 */
    public int snd1;
    /** Лейбл валюты */
    public String valuta;
    public OrderState orderState;
    public String REM_CODZAKAZ;
    /**
     * Fetched in onCreate and used by showNotification, showNotificationWithId, onTerminate and
     * exitApp, so none of these may run before onCreate.
     */
    private NotificationManager mNotificationManager;
    /**
     * The one reusable notification built in onCreate. showNotification updates its time and text
     * and posts it again under notificationId, so each call replaces the previous text instead of
     * adding an entry.
     */
    private Notification notification;
    /** Состояния выбора опций ("t"/"f") */
    public String[] mas_option_ExpandList;
    /** Массив стоимостей опций */
    public String[] mas_option_cena;
    /** Менеджер ввода текста */
    public InputMethodManager imm;
    /** Признак загрузки списка тарифов и опций */
    public boolean firstlistT;
    public Calendar mCurrentEventCal;
    /**
     * Created in onCreate with this object passed for both arguments. authenticate uses it for the
     * auth POST and for showing the connection error dialog.
     */
    public ApiClient apiClient;
    /**
     * Set by applyLoginData from the sixth field (index 5) of the auth reply.
     */
    public String clientcode_id_from;
    public String[][] arraySetting_t_k_v;
    public String[][] settings_value;
    /**
     * Set by applyLoginData from the seventh field (index 6) of the auth reply.
     */
    public String clientcode_name_from;
    public String[] mas_checked_tarif_ExpandList;
    /** Главный экран, если он открыт */
    public MainActivity mainActivity;
    /** Массив типов карт */
    public String[] typeMapArray;
    /** Экземпляр экрана вызова */
    public lunchActivity lunchScreen;

    // =========================================================================
    // Константы сервера и версии
    // =========================================================================

    /** Хост сервера */
    public String SERVERHOST = "kvs.dispatch.example";
    public String PROTOCOLVERSION = "1";
    /** Кодовый суффикс приложения, извлекается из имени пакета */
    public String APPCODE = "*";
    /** Имя apk-файла приложения */
    public String apkName = "";
    public double pref_lastPrice = 0.0;
    /** Номер уведомления в строке состояния */
    public int notificationId = 11102;
    /** Направление адреса: "otkuda" / "kuda" */
    public String adress_direct = "";
    public String selectMarker = "";
    /** Улица (отправление) */
    public String name_from = "";
    /** Номер дома (отправление) */
    public String dom_from = "";
    /** Корпус (отправление) */
    public String korpus_from = "";
    /** Строение (отправление) */
    public String stroenie_from = "";
    /** Подъезд (отправление) */
    public String podezd_from = "";
    /** Комментарий к адресу отправления */
    public String pod_comment_from = "";
    /** Города адресов назначения */
    public String[] str_to_city = new String[40];
    /** Области адресов назначения */
    public String[] str_to_region = new String[40];
    /** Улицы адресов назначения */
    public String[] str_to_name = new String[40];
    /** Номера домов */
    public String[] dom_to = new String[40];
    /** Корпуса */
    public String[] korpus_to = new String[40];
    /** Строения */
    public String[] stroenie_to = new String[40];
    /** Подъезды */
    public String[] podezd_to = new String[40];
    /** ID организаций */
    public String[] idOrg_to = new String[40];
    /**
     * Like idOrg_to, id_file_to and str_to_customname, init leaves these slots null. Only
     * restoreFromHistory and applyMapResult fill them, and only for the slot at countAdd.
     */
    public String[] id_street_to = new String[40];
    public String[] id_file_to = new String[40];
    public String[] str_to_customname = new String[40];
    public JSONArray selectAll_to = new JSONArray();
    /** ID организации адреса отправления */
    public String name_orgFrom = "";
    public int countPoints = 0;
    /**
     * Set by applyLoginData from the second field (index 1) of the auth reply.
     */
    public String name_client = "";
    public String email_client = "";
    /** Область адреса отправления */
    public String region_from = "";
    /** Город адреса отправления */
    public String name_city_from = "";
    /** Строка последнего выбранного адреса (откуда или куда), summary в истории */
    public String adresSummary = "";
    public String orderDateTime = "";
    /** Выбранные пользователем опции (через запятую) */
    public String select_option = "";
    public String REM_BACKUPHOST = "kvs.dispatch.example";
    /**
     * authenticate builds the auth.php URL from this host. It starts empty, so it must be set
     * before authenticate runs.
     */
    public String REM_MAINSERVER = "";
    /** ID текущего пользователя */
    public String REM_IDUSER = "";
    /** Название текущего города */
    public String REM_REGION_NAME = "";
    /**
     * Fourth field (index 3) of the auth reply, stored by applyLoginData.
     */
    public String REM_TARIFS = "";
    /**
     * Third field (index 2) of the auth reply, stored by applyLoginData.
     */
    public String REM_ID_TARIFS_ZAKAZ = "";
    /**
     * Fifth field (index 4) of the auth reply, stored by applyLoginData.
     */
    public String REM_ID_TARIFS_TARIF_TYPE = "";
    public boolean REM_GPS = true;
    public String lastOrderSignature = "";
    /** Номер телефона клиента */
    public String REM_NOMERZAKAZ = "";
    /**
     * Client name that authenticate sends as "name". loadPhone fills it from column 4 of the phone
     * settings row.
     */
    public String REM_NAMEZAKAZ = "";
    /** Номер текущего заказа */
    public String nomer_zakaz = "";
    public boolean zakaz_text = false;
    public boolean later = false;
    public boolean proget = false;
    public String sms_text = "";
    public String notificaziaText = "";
    public double bonusTotal = 0.0;
    public double bonusAmount = 0.0;
    public double bonusStep = 0.0;
    public String bonusMode = "";
    public String priceText = "";
    public int pointmap = 0;
    public double latCurrent = 0.0;
    public double lonCurrent = 0.0;
    public HashMap map = new HashMap<>();
    public String Last_DD_DATA = "";
    public String Last_DD_TIME = "";
    public String Last_DD_STATUS = "";
    public boolean vibor_aktif = false;
    public String aktif_adres = "";
    public String aktif_id_adres = "";
    public String aktif_id_org = "0";
    public String flagreg = "";
    /** Индекс текущей точки назначения */
    public int countAdd = 0;
    /** Точка отправления: "get" (геокодировать) или "(lon,lat)" */
    public String customname_from = "";
    /** Активные заказы клиента (строки getOrders) */
    public String[][] orderRows;
    /** История заказов (строки getOrderHistory) */
    public String[][] historyRows;
    /** Части последнего ответа тихого пересчёта */
    public String[] priceReplyParts;
    /** Действие пользователя (заказ или отмена) запущено */
    public boolean actionPending;
    /** Надбавка регулятора, отправляется как nakrutka */
    public int surcharge;
    /** Телефон клиента для администратора (настройка phoneclient2) */
    public String clientPhone = "";

    // =========================================================================
    // Сервисные методы
    // =========================================================================

    /**
     * Создаёт и возвращает DisplayMetrics для текущей Activity.
     */
    public static DisplayMetrics getDisplayMetrics(Activity activity) {
        // Fills a fresh metrics object from the activity's default display, so the values describe
        // the screen at the moment of the call.
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    /**
     * Возвращает Bitmap фона в зависимости от высоты экрана.
     */
    public final Bitmap backgroundBitmap(DisplayMetrics metrics) {
        Bitmap bitmap;
        // The screen height picks the image: above 1280 px gives bg_image140, 481 to 1280 px gives
        // bg_image80, and 480 px or less gives bg_image60. For example, an 800 px tall screen
        // takes the middle branch.
        if (metrics.heightPixels > 1280) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_image140);
        } else if (metrics.heightPixels > 480) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_image80);
        } else {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_image60);
        }
        return bitmap;
    }

    // =========================================================================
    // Жизненный цикл приложения
    // =========================================================================

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("myApp", "onCreate");
        // The instance is published before anything else, so other code can reach this object
        // through myApp.instance. ApiClient is built next and receives this object.
        instance = this;
        apiClient = new ApiClient(this, this);
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // One notification is built here and reused. FLAG_NO_CLEAR keeps it when the user clears
        // notifications, so only the cancel calls in onTerminate or exitApp remove it.
        notification = new Notification();
        notification.flags |= Notification.FLAG_NO_CLEAR;
        notification.icon = R.drawable.taxi;
        notification.tickerText = getText(R.string.app_name2);
        // The pool plays at most one stream at a time on the music stream. snd2 and snd1 keep the
        // load IDs that later playback calls need.
        sndPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        snd2 = sndPool.load(this, R.raw.tone2, 1);
        snd1 = sndPool.load(this, R.raw.tone1, 1);
        valuta = "руб.";
        apkName = getPackageName() + ".apk";
        // For package "telsanix.grand", APPCODE becomes "grand". The "telsanix.all" build keeps "*".
        if (!getPackageName().equals("telsanix.all")) {
            APPCODE = getPackageName().replace("telsanix.", "");
        }
        // The departure comment starts as the not_set text. init, called at the end of onCreate,
        // compares it with that text and blanks it on a match.
        pod_comment_from = getResources().getString(R.string.not_set);

        typeMapArray = new String[]{getResources().getString(R.string.OSM), getResources().getString(R.string.scheme),
                getResources().getString(R.string.sputnik), getResources().getString(R.string.people)};

        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // init must run after pod_comment_from is set above, because it reads that field.
        init();
    }

    @Override
    public void onTerminate() {
        // Removes the fixed-ID notification, then any others, including those posted by
        // showNotificationWithId under other IDs.
        mNotificationManager.cancel(notificationId);
        mNotificationManager.cancelAll();
    }

    // =========================================================================
    // Работа с GPS / Position
    // =========================================================================

    @Override
    public void onLocationChanged(Location location) {
    }

    /**
     * Opens the store lazily on the first call: the helper is built from the store's context and a
     * writable database is attached. Every later call returns the same object. saveSetting,
     * getOrderId and the label lookups go through here so that the database exists before any
     * query.
     */
    public final FavoriteStore getDbManager() {
        if (dbManager == null) {
            dbManager = new FavoriteStore(myApp.this);
            dbManager.helper = new AppDatabaseHelper(dbManager.context);
            dbManager.database = dbManager.helper.getWritableDatabase();
            Log.d("myApp", "Create dbHelper");
        }
        return dbManager;
    }

    /**
     * The provider callbacks do nothing. getLastLocation reads cached fixes instead of relying on
     * these callbacks.
     */
    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    // =========================================================================
    // Работа с авторизацией
    // =========================================================================

    /**
     * Авторизация клиента (auth.php) в фоновом потоке; ответ применяется через applyLoginData.
     */
    public final void authenticate(final lunchActivity screen) {
        // Parameters are collected on the calling thread. slugbaid is read from the launch
        // screen's settings, so screen must not be null.
        final ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("phone", REM_NOMERZAKAZ));
        params.add(new BasicNameValuePair("name", REM_NAMEZAKAZ));
        params.add(new BasicNameValuePair("slugbaid", screen.getSetting("slugbaid")));
        // The network call runs on a new thread, and every UI reaction is posted back through
        // screen.handler.
        new Thread(new Runnable() {
            public void run() {
                String reply = apiClient.postRequest("http://" + REM_MAINSERVER + "/clientService/auth.php", params);
                // The reply has three cases: "AuthError" shows an error toast, "error" or
                // "connectionerror" shows the connection error dialog, and anything else is
                // treated as a ';'-separated login record.
                if (reply.equals("AuthError")) {
                    screen.handler.post(new ErrorToastRunnable(screen, getString(R.string.enter_error)));
                } else if (!reply.equals("error") && !reply.equals("connectionerror")) {
                    // The record is applied before the phone setting is saved.
                    // saveSetting("phone") deletes any older phone row first, so loadPhone finds
                    // exactly one.
                    applyLoginData(reply.split(";"));
                    saveSetting("phone", "", REM_NOMERZAKAZ, REM_NAMEZAKAZ);
                    screen.handler.post(new Runnable() {
                        public void run() {
                            if (AuthenticationActivity.instance != null) {
                                AuthenticationActivity.instance.finish();
                            }
                        }
                    });
                } else {
                    screen.handler.post(new Runnable() {
                        public void run() {
                            // The dialog appears on the authentication screen if it is open,
                            // otherwise on the launch screen passed in.
                            apiClient.showConnectionError(AuthenticationActivity.instance != null
                                    ? AuthenticationActivity.instance : screen);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Применяет результат авторизации к полям приложения.
     */
    public final void applyLoginData(String[] authReply) {
        // Fields 0 to 6 are read unconditionally, so a reply with fewer than seven parts throws
        // ArrayIndexOutOfBoundsException. Index 7 is read only when lunchScreen is set, so that
        // path needs eight parts.
        REM_IDUSER = authReply[0];
        // The region name comes from the launch screen's settings, not from the reply. Without a
        // launch screen the previous value stays.
        REM_REGION_NAME = (lunchScreen != null) ? lunchScreen.getSetting("regionname") : REM_REGION_NAME;
        name_client = authReply[1];
        REM_ID_TARIFS_ZAKAZ = authReply[2];
        REM_TARIFS = authReply[3];
        REM_ID_TARIFS_TARIF_TYPE = authReply[4];
        clientcode_id_from = authReply[5];
        clientcode_name_from = authReply[6];
        if (lunchScreen != null) {
            lunchScreen.setSetting("firmid", authReply[7]);
            // The ninth field is optional and only seeds maptype when no map type is saved, so a
            // saved choice is never overwritten. For example, saved "" and reply "x" stores "x",
            // while saved "y" keeps "y".
            if (authReply.length > 8) {
                String typeOfMap = lunchScreen.getSetting("maptype");
                if (typeOfMap.equals("") && !authReply[8].equals("")) {
                    lunchScreen.setSetting("maptype", authReply[8]);
                }
            }
        }
    }

    // =========================================================================
    // Геолокация
    // =========================================================================

    public final Location getLastLocation() {
        // Tries the GPS fix first, then network, then passive, and returns null when none has a
        // cached fix. No location updates are requested here.
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location l = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (l == null) {
            l = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (l == null) {
                l = lm.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            }
        }
        return l;
    }

    /**
     * Fills null destination slots so that getCountAdd, getToAddress and formatAddress can call
     * equals and length on them. Slots that already hold text keep it.
     */
    public final void init() {
        // Only seven destination arrays get "" in their null slots. id_street_to, idOrg_to,
        // id_file_to and str_to_customname keep null until assigned.
        for (int i = 0; i < str_to_name.length; i++) {
            if (str_to_name[i] == null) {
                str_to_name[i] = "";
                dom_to[i] = "";
                korpus_to[i] = "";
                stroenie_to[i] = "";
                podezd_to[i] = "";
                str_to_city[i] = "";
                str_to_region[i] = "";
            }
            // Blanks the departure comment when it still holds the not_set placeholder text that
            // onCreate put there.
            String noAddes = getResources().getString(R.string.not_set);
            if (pod_comment_from.toLowerCase().equals(noAddes)) {
                pod_comment_from = "";
            }
        }
    }

    // =========================================================================
    // Уведомления в системе
    // =========================================================================

    public final void showNotification(String msg) {
        Context context = getApplicationContext();
        String expandedText = getResources().getString(R.string.app_name2);
        // Tapping the notification opens the launch screen with CLEAR_TOP, which closes the
        // screens above an existing launch screen in the task.
        Intent notificationIntent = new Intent(context, lunchActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT keeps one PendingIntent and refreshes its extras
        // on each call.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        notification.when = System.currentTimeMillis();
        // The shared notification object gets the app name as title and msg as text. It is then
        // posted under notificationId, replacing the earlier text.
        notification.setLatestEventInfo(context, expandedText, msg, contentIntent);
        mNotificationManager.notify(notificationId, notification);
    }

    // =========================================================================
    // Тарифы и опции
    // =========================================================================

    /**
     * Разбирает список тарифов и опций от сервера ("имя;id;цена;..." через "#")
     * и сохраняет его в базу.
     */
    public final void applyServerOptions(String result_str) {
        // The raw list is saved to the launch screen's settings before parsing, so lunchScreen
        // must be non-null whenever this runs.
        lunchScreen.setSetting("list_options", result_str);
        String[] allOptions = result_str.split("#");
        dbManager = getDbManager();
        // Deletes every settings row except city, phone, smsphone and point. This drops the old
        // tarif and option rows before the new ones are added below.
        dbManager.deleteSetting("name <> 'city' and name <> 'phone' and name <>'smsphone' and name <>'point'");
        // All eight arrays are sized to the full entry count and indexed by entry position. Tariff
        // arrays therefore hold nulls where options sit and the reverse, and buildSelectedOptions
        // skips those nulls.
        mas_tarif = new String[allOptions.length];
        mas_id_tarif = new int[allOptions.length];
        mas_tarif_cena = new String[allOptions.length];
        mas_option = new String[allOptions.length];
        mas_id_option = new int[allOptions.length];
        mas_option_cena = new String[allOptions.length];
        mas_tarif_ExpandList = new String[allOptions.length];
        mas_option_ExpandList = new String[allOptions.length];

        // The field count decides the kind. "name;id;price;x" (4 fields) is a tariff, with the
        // fourth field unread. "name;id" is an option priced "0 " plus valuta, and "name;id;price"
        // is a priced option. Any other count leaves the slot empty. For example, "Seat;12" gives
        // option "Seat", id 12, price "0 руб.". A non-numeric id throws NumberFormatException.
        for (int count = 0; count < allOptions.length; count++) {
            String[] option1 = allOptions[count].split(";");
            if (option1.length == 4) {
                mas_tarif[count] = option1[0];
                mas_id_tarif[count] = Integer.parseInt(option1[1]);
                mas_tarif_cena[count] = option1[2];
                saveSetting("tarif", option1[0], option1[1], option1[2]);
                // Reads the per-city selection flag for this id, creating it as "f" when it is
                // missing.
                mas_tarif_ExpandList[count] = getTarifLabel(mas_id_tarif[count]);
            } else if (option1.length == 2) {
                mas_option[count] = option1[0];
                mas_id_option[count] = Integer.parseInt(option1[1]);
                mas_option_cena[count] = "0 " + valuta;
                saveSetting("option", option1[0], option1[1], "");
                mas_option_ExpandList[count] = getOptionLabel(mas_id_option[count]);
            } else if (option1.length == 3) {
                mas_option[count] = option1[0];
                mas_id_option[count] = Integer.parseInt(option1[1]);
                mas_option_cena[count] = option1[2];
                saveSetting("option", option1[0], option1[1], option1[2]);
                mas_option_ExpandList[count] = getOptionLabel(mas_id_option[count]);
            }
        }
        // select_option is rebuilt first from the database flags. For lists with more than one
        // entry it is rebuilt again from the in-memory flags by buildSelectedOptions.
        loadSelectedOptions();
        firstlistT = true;
        if (allOptions.length > 1) {
            buildSelectedOptions();
            if (mainActivity != null) {
                // The refresh is posted only while the main screen is open. It goes through the
                // launch screen's handler so that it runs on that handler's thread.
                lunchScreen.handler.post(new OptionsRefresher(this));
            }
        }
    }

    /**
     * Возвращает состояние выбора тарифа для текущего города ("t"/"f"),
     * при отсутствии записи создаёт её со значением "f".
     */
    public final String getTarifLabel(int id) {
        String label_ex = "";
        dbManager = getDbManager();
        // Finds the flag row for this id in the current city. The city is escaped with
        // sqlEscapeString and the numeric id is quoted directly. Column 3 of the row holds "t" or
        // "f".
        Cursor cursor = dbManager.querySettingValues("id_option='" + String.valueOf(id) + "' and city="
                + DatabaseUtils.sqlEscapeString(String.valueOf(REM_REGION_NAME)));
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            label_ex = cursor.getString(3);
            cursor.close();
        } else {
            cursor.close();
            // Inserts an "f" row keyed by the same REM_REGION_NAME and id used in the query, so
            // the next lookup finds it instead of inserting again.
            dbManager.addSettingValue(REM_REGION_NAME, String.valueOf(id), "f", "");
            label_ex = "f";
        }
        return label_ex;
    }

    /**
     * Возвращает состояние выбора опции для текущего города ("t"/"f"),
     * при отсутствии записи создаёт её со значением "f".
     */
    public final String getOptionLabel(int id) {
        String label_ex = "";
        dbManager = getDbManager();
        // Same query and insert as getTarifLabel, so a tariff and an option with equal ids in one
        // city read and share one flag row.
        Cursor cursor = dbManager.querySettingValues("id_option='" + String.valueOf(id) + "' and city="
                + DatabaseUtils.sqlEscapeString(String.valueOf(REM_REGION_NAME)));
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            label_ex = cursor.getString(3);
            cursor.close();
        } else {
            cursor.close();
            dbManager.addSettingValue(REM_REGION_NAME, String.valueOf(id), "f", "");
            label_ex = "f";
        }
        return label_ex;
    }

    /**
     * Rebuilds select_option from the in-memory flags: each "t" entry appends its option name,
     * joined by ", ". For example, flags [null, "t", "f", "t"] with names [null, "A", "B", "C"]
     * give "A, C".
     */
    public final void buildSelectedOptions() {
        select_option = "";
        if (mas_option_ExpandList != null) {
            for (int i = 0; i < mas_option_ExpandList.length; i++) {
                if (mas_option_ExpandList[i] != null) {
                    if (mas_option_ExpandList[i].equals("t")) {
                        String spl = "";
                        if (!select_option.equals("")) {
                            spl = ", ";
                        }
                        select_option = select_option + spl + mas_option[i];
                    }
                }
            }
        }
    }

    /**
     * Получить строку с активными опциями
     */
    public final void loadSelectedOptions() {
        dbManager = getDbManager();
        Cursor cursor;
        Cursor cursor1;
        // Selects every "t" flag row in the current city. For each one it looks up the option
        // settings row whose value2 equals the flag row's column 2 (the id stored by
        // getTarifLabel) and appends that row's name. Tariff ids set to "t" match no option row
        // and add nothing.
        cursor = dbManager.querySettingValues("value1='t' and city="
                .concat(DatabaseUtils.sqlEscapeString(String.valueOf(REM_REGION_NAME))));
        select_option = "";
        if (cursor.getCount() > 0) {
            // moveToNext from the cursor's initial position visits every row, starting with the
            // first.
            while (cursor.moveToNext()) {
                cursor1 = dbManager.querySettings("name='option' and value2="
                        + DatabaseUtils.sqlEscapeString(String.valueOf(cursor.getString(2))));
                if (cursor1.getCount() > 0) {
                    cursor1.moveToFirst();
                    String spl = "";
                    if (!select_option.equals("")) {
                        spl = ", ";
                    }

                    select_option = select_option + spl + cursor1.getString(2);
                }
                cursor1.close();
            }
        }
        cursor.close();
    }

    /**
     * Загрузить телефон и имя клиента из базы.
     */
    public final void loadPhone() {
        // Only a single phone row is used. With none or several, both fields keep their values.
        // saveSetting keeps this to one row.
        Cursor cursor = getDbManager().querySettings("name='phone'");
        if (cursor.getCount() == 1) {
            cursor.moveToFirst();
            // Every "+8" in the stored number becomes "+7". For example, "+8123" becomes "+7123".
            // Column 4 holds the name that saveSetting stored as value3.
            REM_NOMERZAKAZ = cursor.getString(3).replace("+8", "+7");
            REM_NAMEZAKAZ = cursor.getString(4);
        }
        cursor.close();
    }

    /**
     * Загрузить сохранённые тарифы и опции из базы.
     */
    public final void loadTarifsAndOptions() {
        int optionIndex = 0;
        FavoriteStore store = getDbManager();
        // Rebuilds the tariff and option arrays from saved settings rows, each sized exactly to
        // its row count. Unlike applyServerOptions, an array set is left untouched when no rows of
        // that kind exist. Column 2 is the name, column 3 the numeric id and column 4 the price,
        // matching the order saveSetting writes them.
        Cursor cursor = store.querySettings("name=\"tarif\"");
        if (cursor.getCount() > 0) {
            mas_tarif = new String[cursor.getCount()];
            mas_id_tarif = new int[cursor.getCount()];
            mas_tarif_cena = new String[cursor.getCount()];
            mas_tarif_ExpandList = new String[cursor.getCount()];
            int tarifIndex = 0;
            while (cursor.moveToNext()) {
                mas_tarif[tarifIndex] = cursor.getString(2);
                mas_id_tarif[tarifIndex] = Integer.parseInt(cursor.getString(3));
                mas_tarif_cena[tarifIndex] = cursor.getString(4);
                mas_tarif_ExpandList[tarifIndex] = getTarifLabel(mas_id_tarif[tarifIndex]);
                tarifIndex++;
            }
        }
        Cursor cursor1 = store.querySettings("name=\"option\"");
        if (cursor1.getCount() > 0) {
            mas_option = new String[cursor1.getCount()];
            mas_id_option = new int[cursor1.getCount()];
            mas_option_cena = new String[cursor1.getCount()];
            mas_option_ExpandList = new String[cursor1.getCount()];
            while (cursor1.moveToNext()) {
                mas_option[optionIndex] = cursor1.getString(2);
                mas_id_option[optionIndex] = Integer.parseInt(cursor1.getString(3));
                mas_option_cena[optionIndex] = cursor1.getString(4);
                // Option flags come from getTarifLabel, which runs the same query and insert as
                // getOptionLabel.
                mas_option_ExpandList[optionIndex] = getTarifLabel(mas_id_option[optionIndex]);
                optionIndex++;
            }
        }
        cursor.close();
        cursor1.close();
    }

    /**
     * Собрать через запятую ID выбранных опций и тарифов текущего города.
     */
    public final String getActiveOptionNames() {
        String result = "";
        if (mas_id_option != null) {
            for (int i = 0; i < mas_id_option.length; i++) {
                Cursor cursor;
                String name;

                // Uses dbManager directly, so an earlier getDbManager call must have set it, and
                // mas_id_tarif must be non-null whenever mas_id_option is. Every id is checked
                // against its flag rows in the current city, and column 2 (the id) of each "t" row
                // is appended. Options come first, then tariffs, joined by "," with no spaces:
                // option 5 and tariff 2 both on give "5,2".
                cursor = dbManager.querySettingValues("city="
                        .concat(DatabaseUtils.sqlEscapeString(String.valueOf(REM_REGION_NAME)))
                        .concat(" and id_option='")
                        .concat(String.valueOf(mas_id_option[i])).concat("'"));

                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        name = cursor.getString(2);
                        if (cursor.getString(3).equals("t")) {
                            if (!result.equals("")) {
                                result = result + "," + name;
                            } else {
                                result = name;
                            }
                        }
                    }
                }
                cursor.close();
            }
            for (int i = 0; i < mas_id_tarif.length; i++) {
                Cursor cursor;
                String name;

                cursor = dbManager.querySettingValues("city="
                        .concat(DatabaseUtils.sqlEscapeString(String.valueOf(REM_REGION_NAME)))
                        .concat(" and id_option='")
                        .concat(String.valueOf(mas_id_tarif[i])).concat("'"));

                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        name = cursor.getString(2);
                        if (cursor.getString(3).equals("t")) {
                            if (!result.equals("")) {
                                result = result + "," + name;
                            } else {
                                result = name;
                            }
                        }
                    }
                }
                cursor.close();

            }
        }
        return result;
    }

    /**
     * Returns the value1 of the single idorder row. It returns null when there is no row and ""
     * when there are several.
     */
    public final String getOrderId() {
        String id = "";
        dbManager = getDbManager();
        Cursor c = dbManager.querySettings("name='idorder'");
        int countCur = c.getCount();
        if (countCur == 1) {
            c.moveToFirst();
            id = c.getString(2);
        } else if (countCur == 0) {
            id = null;
        }
        c.close();
        return id;
    }

    /**
     * Keeps exactly one idorder row: it updates the row when one exists, inserts when there is
     * none, and deletes and re-inserts when duplicates exist. nomer_zakaz then mirrors the stored
     * id.
     */
    public final void setOrderId(String id) {

        dbManager = getDbManager();
        Cursor cursor = dbManager.querySettings("name='idorder'");
        int countCur = cursor.getCount();
        if (countCur == 1) {
            ContentValues cv = FavoriteStore.settingValues("idorder", id, "", "");

            dbManager.database.update("settings", cv,
                    "name='" + "idorder" + "'", null);

        } else if (countCur == 0) {
            dbManager.addSetting("idorder", id, "", "");

        } else {
            dbManager.deleteSetting("name='idorder'");
            dbManager.addSetting("idorder", id, "", "");
        }
        cursor.close();
        nomer_zakaz = id;
    }

    /**
     * Показать диалог выбора подъезда.
     *
     * @param ctx активность, поверх которой показывается диалог
     */
    public final void showEntranceDialog(final Activity ctx) {
        // The 24 fixed slots hold five special entries, then numbered entries starting at 2,
        // because slot i shows i - 3. For example, slot 5 shows "2" followed by th_podezd, and
        // slot 23 shows "20".
        final String[] podezdArray = new String[24];
        String priv_dom = getResources().getString(R.string.private_dom);
        String office = getResources().getString(R.string.office);
        String spec_buiding = getResources().getString(R.string.one_podezd_dom);
        String Podezd = getResources().getString(R.string.th_podezd);
        String set_podezd = getResources().getString(R.string.set_number_podezd);
        String last_podezd = getResources().getString(R.string.last_podezd);
        String centr_vhod = getResources().getString(R.string.centr_vhod);
        podezdArray[0] = priv_dom;
        podezdArray[1] = office;
        podezdArray[2] = spec_buiding;
        podezdArray[3] = last_podezd;
        podezdArray[4] = centr_vhod;
        for (int i = 5; i < podezdArray.length; i++) {
            podezdArray[i] = (i - 3) + Podezd;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle(set_podezd);
        builder.setIcon(R.drawable.city);
        // Nothing is preselected (-1). OptionClickListener receives this object, the labels and
        // the activity, and handles the choice.
        builder.setSingleChoiceItems(podezdArray, -1, new OptionClickListener(this,
                podezdArray, ctx));
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Only street, house and entrance change. korpus_from, stroenie_from, the comment and the ids
     * keep their earlier values.
     */
    public final void setFrom(String street, String dom, String podez) {
        name_from = street;
        dom_from = dom;
        podezd_from = podez;
    }

    /**
     * Записать улицу, дом и подъезд текущей точки назначения.
     *
     * @param street улица
     * @param dom    дом
     * @param podez  подъезд
     */
    public final void setTo(String street, String dom, String podez) {
        // Writes into the destination slot at countAdd, which must lie between 0 and 39 for these
        // 40-slot arrays.
        str_to_name[countAdd] = street;
        dom_to[countAdd] = dom;
        podezd_to[countAdd] = podez;
    }

    /**
     * phone and najimalok rows are deleted before the insert, which keeps each to one row. Any
     * other name just appends, so repeated tarif or option saves pile up rows until
     * applyServerOptions clears them.
     */
    public final void saveSetting(String name, String value1, String value2, String value3) {
        if (dbManager == null) {
            dbManager = getDbManager();
        }

        if (name.equals("phone")) {
            Cursor c = dbManager.querySettings("name='phone'");
            if (c.getCount() > 0) {
                dbManager.deleteSetting("name = 'phone'");
            }
            c.close();

        } else if (name.equals("najimalok")) {
            Cursor c = dbManager.querySettings("name='najimalok'");
            if (c.getCount() > 0) {
                dbManager.deleteSetting("name = 'najimalok'");
            }
            c.close();
        }

        dbManager.addSetting(name, value1, value2, value3);
    }

    public final void insertHistory(String street, String dom, String korpus,
                              String stroenie, String podezd, String comment, String summary,
                              String id_street, String id_org) {
        // Stamps the row with the current local time as dd-MM-yyyy HH:mm:ss and inserts it
        // straight into the history table.
        Calendar c_favorite = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String date_ex = sdf.format(c_favorite.getTime());

        if (dbManager == null) {
            dbManager = getDbManager();
        }
        ContentValues cv = FavoriteStore.favoriteValues(street, dom, korpus, stroenie, podezd, comment,
                date_ex, summary, id_street, id_org);
        dbManager.database.insert("history", null, cv);
    }

    public final void saveHistory(String street, String dom, String korpus,
                            String stroenie, String podezd, String comment, String summary,
                            String id_street, String id_org) {
        // Uses the same timestamp format as insertHistory, but passes the row to
        // FavoriteStore.addFavorite instead of inserting into history.
        Calendar c_favorite = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String date_ex = sdf.format(c_favorite.getTime());
        if (dbManager == null) {
            dbManager = getDbManager();
        }
        dbManager.addFavorite(street, dom, korpus, stroenie, podezd, comment, date_ex, summary,
                id_street, id_org);
    }

    /**
     * Finishes each screen whose static instance is set, plus the launch screen, cancels all
     * notifications, then ends the process with System.exit(0).
     */
    public final void exitApp(Activity activity) {
        if (MapMyLocationChangeActivity.instance != null) {
            MapMyLocationChangeActivity.instance.finish();
        }
        if (DetailAdressActivity.instance != null) {
            DetailAdressActivity.instance.finish();
        }
        if (HistoryActivity.instance != null) {
            HistoryActivity.instance.finish();
        }
        if (FavoriteActivity.instance != null) {
            FavoriteActivity.instance.finish();
        }
        if (PreferenceActivity.instance != null) {
            PreferenceActivity.instance.finish();
        }
        if (ChoiceTarifsActivity.instance != null) {
            ChoiceTarifsActivity.instance.finish();
        }
        if (ChoiceOptionActivity.instance != null) {
            ChoiceOptionActivity.instance.finish();
        }
        if (DomActivity.instance != null) {
            DomActivity.instance.finish();
        }
        if (AdressActivity.instance != null) {
            AdressActivity.instance.finish();
        }
        if (AuthenticationActivity.instance != null) {
            AuthenticationActivity.instance.finish();
        }
        if (lunchScreen != null) {
            lunchScreen.finish();
        }
        mNotificationManager.cancel(notificationId);
        mNotificationManager.cancelAll();
        System.exit(0);
        activity.finish();
    }

    /**
     * Подставить адрес из истории или избранного по его строке summary.
     */
    public final void restoreFromHistory(String id_adres, final Activity activity) {
        Cursor mCursor;
        dbManager = getDbManager();
        // The caller's class name picks the table: history when the name contains
        // "HistoryActivity", favorite otherwise. Rows must match summary exactly.
        if (activity.getClass().getName().contains("HistoryActivity")) {
            mCursor = dbManager.database.query(true, "history", new String[]{
                    "_id", "street", "dom", "korpus", "stroenie", "podezd", "comment", "date",
                    "summary", "id_street", "id_org"}, "summary" + "=?",
                    new String[]{String.valueOf(id_adres)},
                    null, null, null, null);
            if (mCursor != null) {
                mCursor.moveToFirst();
            }
        } else {
            mCursor = dbManager.database.query(true, "favorite", new String[]{
                    "_id", "street", "dom", "korpus", "stroenie", "podezd", "comment", "date",
                    "summary", "id_street", "id_org"}, "summary" + "=?", new String[]{String.valueOf(id_adres)},
                    null, null, null, null);

            if (mCursor != null) {
                mCursor.moveToFirst();
            }
        }

        // Only the first matching row is used. With no match nothing changes and no screen opens.
        if (mCursor.getCount() > 0) {
            mCursor.moveToFirst();
            if (adress_direct.equals("otkuda")) {
                name_from = mCursor.getString(1);
                dom_from = mCursor.getString(2);
                // Indexes follow the column list in the query, so index 3 (korpus) fills
                // region_from and index 4 (stroenie) fills name_city_from. Index 9 (id_street)
                // goes to aktif_adres and index 10 (id_org) to name_orgFrom.
                region_from = mCursor.getString(3);
                name_city_from = mCursor.getString(4);
                podezd_from = mCursor.getString(5);
                pod_comment_from = mCursor.getString(6);
                aktif_adres = mCursor.getString(9);
                name_orgFrom = mCursor.getString(10);
                aktif_id_adres = "";
                customname_from = "get";
                // An empty entrance leaves navigation to the entrance dialog instead of returning
                // to the launch screen.
                if (podezd_from.equals("")) {
                    showEntranceDialog(activity);
                } else {
                    activity.startActivity(new Intent(activity, lunchActivity.class));
                    activity.finish();
                }
            } else if (adress_direct.equals("kuda")) {
                // The destination data goes into slot countAdd. "get" in str_to_customname marks
                // the point for geocoding, the same marker used for the departure.
                str_to_name[countAdd] = mCursor.getString(1);
                dom_to[countAdd] = mCursor.getString(2);
                str_to_region[countAdd] = mCursor.getString(3);
                str_to_city[countAdd] = mCursor.getString(4);
                id_street_to[countAdd] = mCursor.getString(9);
                idOrg_to[countAdd] = mCursor.getString(10);
                id_file_to[countAdd] = "";
                str_to_customname[countAdd] = "get";
                activity.startActivity(new Intent(activity, lunchActivity.class));
                activity.finish();
            }
        }
        mCursor.close();
    }

    /**
     * Подставить адрес, выбранный из списка, в точку отправления или назначения.
     */
    public final void applyMapResult(HashMap mp, Activity activity) {
        // Values are read by key and cast to String. street, dom and podezd must be present,
        // because the equals check and formatAddress call methods on them.
        if (adress_direct.equals("otkuda")) {
            name_from = (String) mp.get("street");
            dom_from = (String) mp.get("dom");
            region_from = (String) mp.get("region");
            name_city_from = (String) mp.get("city");
            podezd_from = (String) mp.get("podezd");
            pod_comment_from = "";
            aktif_adres = "";
            name_orgFrom = (String) mp.get("id_org");
            aktif_id_adres = (String) mp.get("id_adres");
            customname_from = "get";
            adresSummary = formatAddress(name_from, dom_from, "", "", podezd_from);
            if (podezd_from.equals("")) {
                showEntranceDialog(activity);
            } else {
                activity.startActivity(new Intent(activity, lunchActivity.class));
                activity.finish();
            }
        } else if (adress_direct.equals("kuda")) {
            str_to_name[countAdd] = (String) mp.get("street");
            dom_to[countAdd] = (String) mp.get("dom");
            str_to_region[countAdd] = (String) mp.get("region");
            str_to_city[countAdd] = (String) mp.get("city");
            id_street_to[countAdd] = "";
            idOrg_to[countAdd] = (String) mp.get("id_org");
            id_file_to[countAdd] = (String) mp.get("id_adres");
            str_to_customname[countAdd] = "get";
            // The summary uses the slot's existing podezd_to, which this method does not set.
            adresSummary = formatAddress(str_to_name[countAdd], dom_to[countAdd], "", "",
                    podezd_to[countAdd]);
            activity.startActivity(new Intent(activity, lunchActivity.class));
            activity.finish();
        }
    }

    /**
     * Возвращает строку адреса отправления.
     *
     * @return адрес откуда
     */
    public final String getFromAddress() {
        // Includes korpus and stroenie, unlike the summaries built in applyMapResult, which pass
        // "" for both.
        return formatAddress(name_from, dom_from, korpus_from, stroenie_from,
                podezd_from);
    }

    /**
     * Возвращает строку адреса текущей точки назначения.
     *
     * @return адрес куда
     */
    public final String getToAddress() {
        // Reads all five parts of slot countAdd. init keeps them non-null, so the length calls in
        // formatAddress succeed.
        return formatAddress(str_to_name[countAdd], dom_to[countAdd],
                korpus_to[countAdd], stroenie_to[countAdd],
                podezd_to[countAdd]);
    }

    /**
     * Соединяет улицу и две необязательные части через запятую.
     */
    public static String joinAddress(String street, String dom, String comment) {
        // Empty parts add nothing. For example, ("Main", "5", "") gives "Main, 5", and ("Main",
        // "", "x") gives "Main, x".
        String comment2 = comment.length() > 0 ? ", " + comment : "";
        String dom2 = dom.length() > 0 ? ", " + dom : "";
        return street + dom2 + comment2;
    }

    /**
     * Форматирует адрес; если часть без подъезда длиннее 27 символов,
     * улица обрезается с многоточием, а подъезд отбрасывается.
     */
    public static String formatAddress(String street, String dom, String korpus,
                                String stroenie, String podezd) {
        String korpus2 = "";
        String stroenie2 = "";
        String podezd2 = "";
        String dom2 = "";
        // The limit counts characters. fitAddress is the counterpart that measures pixel width.
        int maxLen = 27;

        if (korpus.length() > 0) {
            korpus2 = "/" + korpus;
        }
        if (stroenie.length() > 0) {
            stroenie2 = " " + "ст" + stroenie;
        }
        if (podezd.length() > 0) {
            podezd2 = ", " + podezd;
        }
        if (dom.length() > 0) {
            dom2 = ", " + dom;
        }
        String result = street + dom2 + korpus2 + stroenie2 + podezd2;
        String result_notpodezd = street + dom2 + korpus2 + stroenie2;

        // When the text without entrance exceeds 27 characters, the street is cut to 27 - s1 - 4
        // characters plus "... ", and the entrance is dropped. For example, a 30-character street
        // with dom "10" gives dom2 ", 10" and s1 = 4, so the street keeps 19 characters, for a
        // total of 19 + 4 + 4 = 27. When the condition fails, the full text with entrance is
        // returned.
        if (result_notpodezd.length() > maxLen) {
            int s = street.length();
            int s1 = (dom2 + korpus2 + stroenie2).length();
            if (s > s1 + 4 && s > maxLen - s1 - 4) {
                result = street.substring(0, maxLen - s1 - 4).concat("... ") + dom2
                        + korpus2 + stroenie2;
            }
        }

        return result;
    }

    /**
     * Адрес отправления, умещённый в заданную ширину TextView.
     *
     * @param maxLen   максимальная ширина в пикселях
     * @param textView поле, по шрифту которого измеряется текст
     * @return строка адреса
     */
    public final String formatFromAddress(int maxLen, TextView textView) {
        return fitAddress(name_from, dom_from, korpus_from, stroenie_from, podezd_from,
                maxLen, textView);
    }

    /**
     * Измерить текст
     *
     * @param text     текст для измерения
     * @param textView поле, по шрифту которого измеряется текст
     * @return ширина текста в пикселях
     */
    private static int measureTextWidth(String text, TextView textView) {
        // The width is taken from the text's bounding box under the view's paint.
        textView.getPaint().measureText(text);
        Rect bounds = new Rect();
        Paint textPaint = textView.getPaint();
        textPaint.getTextBounds(text, 0, text.length(), bounds);

        return bounds.width();
    }

    /**
     * Умещает адрес в заданную ширину: сначала отбрасывает подъезд,
     * затем укорачивает улицу с многоточием.
     */
    private static String fitAddress(String street, String dom, String korpus,
                                     String stroenie, String podezd, int maxLen, TextView textView) {
        String korpus2 = "";
        String stroenie2 = "";
        String podezd2 = "";
        String dom2 = "";

        if (korpus.length() > 0) {
            korpus2 = "/" + korpus;
        }
        if (stroenie.length() > 0) {
            stroenie2 = " " + "ст" + stroenie;
        }
        if (podezd.length() > 0) {
            podezd2 = ", " + podezd;
        }
        if (dom.length() > 0) {
            // The house number gets the prefix " д. " here instead of ", " as in formatAddress, so
            // the two helpers produce different text for the same address.
            dom2 = " " + "д." + " " + dom;
        }

        String result = street + dom2 + korpus2 + stroenie2 + podezd2;
        String result_notpodezd = street + dom2 + korpus2 + stroenie2;

        // Three steps: keep the full text if it fits, drop the entrance if that fits, otherwise
        // cut the street from the end. The loop removes 4 characters first, then one more each
        // pass, and returns the first version narrower than maxLen. For "ABCDEFGHIJ" it tries
        // "ABCDEF..." first.
        if (measureTextWidth(result, textView) > maxLen) {
            if (measureTextWidth(result_notpodezd, textView) > maxLen) {
                for (int i = 4; i < street.length(); i++) {
                    String adres = street.substring(0, street.length() - i).concat("...")
                            + dom2 + korpus2 + stroenie2;

                    if (measureTextWidth(adres, textView) < maxLen) {
                        return adres;
                    }
                }
                // Reached when no shortened street fits, including streets of four characters or
                // fewer. The full text with entrance is then returned.
                return result;
            } else {
                result = result_notpodezd;
            }
        }

        return result;
    }

    /**
     * Адрес текущей точки назначения, умещённый в заданную ширину TextView.
     *
     * @param maxLen   максимальная ширина в пикселях
     * @param textView поле, по шрифту которого измеряется текст
     * @return строка адреса
     */
    public final String formatToAddress(int maxLen, TextView textView) {
        // Uses the slot at countAdd, the same slot that getToAddress formats by character count.
        return fitAddress(str_to_name[countAdd], dom_to[countAdd], korpus_to[countAdd],
                stroenie_to[countAdd], podezd_to[countAdd], maxLen, textView);
    }

    /**
     * Версия приложения из манифеста.
     *
     * @return versionName
     */
    public final String getAppVersion() {
        // Reads the versionName of this package from the package manager.
        PackageInfo info = null;

        try {
            info = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return info.versionName;
    }

    /**
     * Показать уведомление с текстом под заданным ID.
     */
    public final void showNotificationWithId(String href, int id) {
        // Each call builds a new notification posted under the given id, so different ids show as
        // separate entries. Any exception is printed and swallowed.
        try {
            getApplicationContext();
            String expandedText = getResources().getString(R.string.app_name2);
            Notification note = new Notification(R.drawable.taxi, href, System.currentTimeMillis());
            Intent notificationIntent = new Intent(this, lunchActivity.class);
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            note.setLatestEventInfo(this, expandedText, href, contentIntent);
            mNotificationManager.notify(id, note);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // =========================================================================
    // IMEI
    // =========================================================================

    public final String getImeiid() {
        String ImeiID = "";
        try {
            TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // Returns the telephony device id. If the call throws, for example without the
            // phone-state permission, the exception is printed and "" is returned.
            ImeiID = TelephonyMgr.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ImeiID;
    }

    /**
     * Количество заполненных точек назначения.
     */
    public final int getCountAdd() {
        // Counts non-empty slots across all 40, regardless of countAdd. Every slot must be
        // non-null, which init ensures. For example, with slots 0 and 2 filled the result is 2.
        // The local pointmap hides the field of the same name, which this method leaves unchanged.
        int pointmap = 0;
        for (int i = 0; i < str_to_name.length; i++) {
            if (!str_to_name[i].equals("")) {
                pointmap++;
            }
        }
        return pointmap;
    }

}
