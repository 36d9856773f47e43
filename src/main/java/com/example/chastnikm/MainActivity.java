/*
 * Hosts the portal site in a WebView and adds native features around it. onCreate sets up the
 * bottom navigation and the WebView, and picks the start address from the launch intent. It
 * creates the notification channel on Android O and later and schedules the notification prompt.
 * When online, it waits up to two seconds each for the version and promo JSON requests, then
 * starts analytics. The shared field method holds the Runnable for the latest dialog's positive
 * button. mFilePathCallback and mCameraPhotoPath carry a file-chooser request from MyChromeClient
 * to onActivityResult. noUpdate lets onResume skip one reload after the share chooser.
 */
package com.example.chastnikm;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.example.chastnikm.json.MyJSONRequest;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import io.appmetrica.analytics.AppMetrica;
import io.appmetrica.analytics.AppMetricaConfig;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    /**
     * Request code passed along with the POST_NOTIFICATIONS request in permissionPushCheck.
     */
    private static final int REQUEST_CODE_PERMISSION_NOTIFICATION = 1234 ;
    // Сколько ждать ответа портала при запуске, в секундах
    private static final int REQUEST_TIMEOUT_SECONDS = 2;

    /**
     * Section addresses for the bottom navigation; appUrl is also the base for the version,
     * messages and uploads endpoints and the host that isAppUrl compares against.
     */
    public final String appUrl = "https://portal.example",
            appBus = "https://portal.example/transport/bus/",
            appObitems = "https://portal.example/obitem/obitem_list/",
            appWeather = "https://portal.example/weather/weather/";
    /**
     * appNews is the news tab target; noInternet is the toast text used whenever a load is refused
     * or the offline asset is shown.
     */
    private final String appNews = "https://portal.example/groups/feed/",

            noInternet = "Нет интернета, проверьте соединение с интернетом и попробуйте снова!";
    /**
     * Used as the notification channel id and name and also as the User-Agent suffix, so changing
     * it changes both.
     */
    public String channelId = "chastnikApp";

    // Тэг для логов
    private static final String TAG = MainActivity.class.getSimpleName();
    BottomNavigationView bottomNavigationView;

    // Начальная страница
    public String startUrl = appUrl;
    // Прогрессбар
    public ProgressDialog progressDialog;
    // Webview
    protected WebView webView;
    // Файлы
    protected ValueCallback<Uri> mUploadMessage;
    /**
     * Pending WebView file-chooser callback, set by MyChromeClient.onShowFileChooser and answered
     * and cleared in onActivityResult.
     */
    protected ValueCallback<Uri[]> mFilePathCallback;
    /**
     * Shared with MyChromeClient's startActivityForResult; onActivityResult passes any other code
     * to super.
     */
    protected final static int INPUT_FILE_REQUEST_CODE = 1;
    // Фото с камеры
    public String mCameraPhotoPath;
    public JSONObject appRequest;
    /**
     * Positive-button action of the most recently built dialog; each dialog keeps the Runnable it
     * was given, so overwriting this field does not change a dialog already shown.
     */
    public Runnable method;
    /**
     * Set in downloadUpdate and used by downloadAndInstall, so an update download depends on
     * downloadUpdate having run first.
     */
    private DownloadManager downloadManager;
    /**
     * Registered in downloadAndInstall and unregistered in onDestroy; null while no update was
     * accepted.
     */
    private BroadcastReceiver receiver;
    private String previousPage;
    Bundle extras;
    /**
     * Static so MyFirebaseInstanceIdService can read it; empty until setWebView reads the "uid"
     * cookie.
     */
    public static String uId = "";
    /**
     * Nonzero means the next onResume skips its reload; the share bridge sets it to 1.
     */
    protected int noUpdate = 0;

    // Обработка загрузки файлов
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a chooser result started by MyChromeClient with a live callback is handled here.
        if(requestCode != INPUT_FILE_REQUEST_CODE || mFilePathCallback == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        // Stays null on cancel or when nothing usable comes back, and null is what tells the
        // WebView the selection was cancelled.
        Uri[] results = null;

        // Ответ на вызов камеры для фотографии
        if(resultCode == Activity.RESULT_OK) {
            // A null data intent is taken as a camera result, so the file path that MyChromeClient
            // prepared is used.
            if(data == null) {
                // Если делаем новое фото с камеры, используется mCameraPhotoPath
                if(mCameraPhotoPath != null) {
                    results = new Uri[]{Uri.parse(mCameraPhotoPath)};
                }
            } else {
                // Если загружаем файл
                String dataString = data.getDataString();
                // Only the single URI from getDataString is forwarded to the page.
                if(dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
        }
        mFilePathCallback.onReceiveValue(results);
        // Clearing the field keeps a later onShowFileChooser from answering this callback a second
        // time.
        mFilePathCallback = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        navBottomBar();
        // Подключаем WebView
        setWebView();
        // Notification channels exist only from API 26; creating one with an existing id on a
        // later launch does not add a duplicate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(channelId, channelId,
                    NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(getString(R.string.default_notification_channel_description));
            channel.enableLights(true);
            channel.setLightColor(ContextCompat.getColor(this, R.color.firm));
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationManager.createNotificationChannel(channel);
        }
        // Оповещение на разрешение на уведомления
        PermissionDialog(7000);
        // Если есть интернет проверяем обновления, промо-рекламу
        if(DetectConnection.checkInternetConnection(this)) {
            // downloadUpdate and DialogPromo catch their own request and JSON errors, so anything
            // reaching this catch is rethrown as an unchecked exception from onCreate.
            try {
                // Проверка обновлений
                downloadUpdate();
                // Промо-сообщения
                DialogPromo();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        // Веб-аналитика
        metrikaInit();
    }

    private void metrikaInit() {
        AppMetrica.activate(this, AppMetricaConfig.newConfigBuilder("YOUR_APPMETRICA_API_KEY").build());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts from the page already shown; if the intent has no data, getData() is null and the
        // NullPointerException is swallowed, so the WebView address is kept.
        String tmpUrl = webView.getUrl();
        try {
            tmpUrl = getIntent().getData().toString();
        }catch (Exception e){}
        // No address from either source means nothing is loaded yet, so the home page is loaded
        // instead of reloading.
        if (tmpUrl != null && !tmpUrl.isEmpty()) {
            // Pages whose address contains "cabinet" or "registration", or a pending noUpdate, are
            // not reloaded. The flag is cleared, so after returning from the share chooser
            // (noUpdate = 1) one resume is skipped and the next one reloads.
            if (tmpUrl.contains("cabinet") || tmpUrl.contains("registration") || noUpdate != 0) {
                noUpdate = 0;
            } else {
                // Reloads only when online, so the current page is left as it is offline.
                if (DetectConnection.checkInternetConnection(this)) {
                    webView.reload();
                }else{
                    noUpdate = 0;
                }
            }
        } else {
            webView.loadUrl(appUrl);
        }
    }

    /* App updates */
    private void downloadUpdate() throws Exception {
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        MyJSONRequest myJSONRequest = new MyJSONRequest(MainActivity.this);
        String url = appUrl + "/app/version";
        try {
            // Blocks the UI thread for at most REQUEST_TIMEOUT_SECONDS; a timeout or request
            // failure is only logged below, and no dialog appears.
            String result = myJSONRequest.execute(url).get(REQUEST_TIMEOUT_SECONDS, TimeUnit.SECONDS);
            // The response must hold integer "app", string "apk", "title" and "msg"; a missing key
            // throws JSONException, which is logged. Example: "app" 42 against VERSION_CODE 41
            // shows the dialog.
            JSONObject res = new JSONObject(result);
            int version = res.getInt("app");
            String apk = res.getString("apk");
            // Если версия приложения больше текущей
            if (version > BuildConfig.VERSION_CODE) {
                // Runs only when the user taps Скачать; it fetches the uploads endpoint with the
                // apk name as the file parameter.
                method = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            downloadAndInstall(appUrl + "/app/uploads/?file=" + apk, res);
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                    }
                };
                MyDialogAlerts alert = new MyDialogAlerts(this);
                alert.createDialog(res.getString("title"),res.getString("msg"), "Скачать", "В следующий раз", method);
            }
        } catch (ExecutionException | InterruptedException | TimeoutException | JSONException e) {
            Log.e(TAG, "Request " + url + " failed", e);
        }
    }

    /**
     * Shows a promo dialog only when the messages endpoint returns a positive integer "msg". A
     * missing "msg" counts as 0, so no dialog appears. Every other field is optional: "url"
     * defaults to appUrl and the texts default to empty. Example:
     * {"msg":1,"title":"X","button1":"Open"} gives a dialog titled X whose Open button loads
     * appUrl, with no negative button.
     */
    private void DialogPromo() {
        MyJSONRequest myJSONRequest = new MyJSONRequest(MainActivity.this);
        String url = appUrl + "/app/messages";
        try {
            String result = myJSONRequest.execute(url).get(REQUEST_TIMEOUT_SECONDS, TimeUnit.SECONDS);
            JSONObject res = new JSONObject(result);
            int msg = res.has("msg") ? res.getInt("msg") : 0;
            if (res.length() > 0 && msg > 0) {
                MyDialogAlerts alert = new MyDialogAlerts(this);
                String url_msg = res.has("url") ? res.getString("url") : appUrl;
                String title = res.has("title") ? res.getString("title") : "";
                String message = res.has("message") ? res.getString("message") : "";
                String button1 = res.has("button1") ? res.getString("button1") : "";
                String button2 = res.has("button2") ? res.getString("button2") : "";
                method = new Runnable() {
                    @Override
                    public void run() {
                        // Loads directly rather than through loadPage, so no connectivity check
                        // happens here.
                        webView.loadUrl(url_msg);
                    }
                };
                alert.createDialog(title, message, button1, button2, method);
            }
        } catch (ExecutionException | InterruptedException | TimeoutException | JSONException e) {
            Log.e(TAG, "Request " + url + " failed", e);
        }
    }

    /* Окно запроса подписки на уведомления */
    public void PermissionDialog(long timeout){
        // When notifications are off, the prompt is posted to this thread's looper after timeout
        // ms (7000 from onCreate); otherwise the token is sent right away.
        if (!NotificationManagerCompat.from(this).areNotificationsEnabled()){
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    MyDialogAlerts alert = new MyDialogAlerts(MainActivity.this);
                    method = new Runnable() {
                        @Override
                        public void run() {
                            permissionPushCheck();
                        }
                    };
                    alert.createDialog(
                            "Будь в курсе!",
                            "Получать уведомления от приложения",
                            "Да",
                            "Пока нет",
                            method
                    );
                }
            }, timeout);
        }else{
            // Built directly just to run the token upload. When online, setWebView has already
            // filled uId by the time onCreate gets here.
            new MyFirebaseInstanceIdService().onTokenRefresh();
        }
    }

    /* Запрос разрешения на уведомления */
    protected void permissionPushCheck() {
        // The system request is made only when no rationale is due, and the token is sent right
        // after the request without waiting for the user's answer. When a rationale is due,
        // nothing happens.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.POST_NOTIFICATIONS)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQUEST_CODE_PERMISSION_NOTIFICATION);
                new MyFirebaseInstanceIdService().onTokenRefresh();
            }
        }else{
            new MyFirebaseInstanceIdService().onTokenRefresh();
        }
    }

    /* Панель навигации */
    void navBottomBar() {
        bottomNavigationView = findViewById(R.id.nav_view);
        // Each tap shows the loading dialog and then loads that section; returning true marks the
        // item selected, and an unknown id returns false so the selection stays.
        BottomNavigationView.OnNavigationItemSelectedListener listener = new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                loadProgress();
                int id = item.getItemId();
                if (id == R.id.navigation_weather) {
                    loadPage(appWeather);
                    return true;
                } else if (id == R.id.navigation_bus) {
                    loadPage(appBus);
                    return true;
                } else if (id == R.id.navigation_home) {
                    loadPage(appUrl);
                    return true;
                } else if (id == R.id.navigation_obitems) {
                    loadPage(appObitems);
                    return true;
                } else if (id == R.id.navigation_news) {
                    loadPage(appNews);
                    return true;
                }
                return false;
            }
        };
        bottomNavigationView.setOnNavigationItemSelectedListener(listener);
    }

    /* загрузка процесс */
    public void loadProgress() {
        // At most one dialog exists at a time. Each call schedules its own 2000 ms dismissal: with
        // taps at 0 and 1500 ms, the dialog closes at 2000 ms, and the second timer finds the
        // field null and does nothing.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setIcon(R.mipmap.ic_launcher_new);
            progressDialog.setMessage("Загрузка...");
            progressDialog.show();
        }
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        }, 2000);
    }

    /* WebView */
    protected void setWebView() {
        try {
            // String.valueOf turns a missing data URI into the text "null" rather than throwing,
            // and isAppUrl later rejects it, so the start page falls back to appUrl.
            startUrl = String.valueOf(this.getIntent().getData());
            // Every "http:" in the string becomes "https:".
            startUrl = startUrl.replace("http:", "https:");
        }catch (Exception e){
            startUrl = appUrl;
            startUrl = startUrl.replace("http:", "https:");
        }
        // An "URL" extra overrides the data URI; it still passes through the isAppUrl check below.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("URL")) {
                startUrl = extras.getString("URL");
            }
        }
        if (startUrl == null || !isAppUrl(startUrl)) {
            startUrl = appUrl;
        }
        Log.e(TAG, "getExtras = " + startUrl);
        webView = findViewById(R.id.webview);
        // нет интернета
        if (!DetectConnection.checkInternetConnection(this)) {
            // Загружаем локальный файл
            webView.loadUrl("file:///android_asset/no_internet.html");
            Toast.makeText(getApplicationContext(), noInternet, Toast.LENGTH_SHORT).show();
        } else {
            // включаем поддержку JavaScript
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setAllowFileAccess(true);
            // Cached copies are used when present, even if expired, and the network is used only
            // otherwise.
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            webSettings.setDomStorageEnabled(true);
            webSettings.setAllowContentAccess(true);
            // Включаем ZOOM на сайте
            webSettings.setBuiltInZoomControls(true);
            // Скрываем кнопки ZOOM
            webSettings.setDisplayZoomControls(false);
            webSettings.setMediaPlaybackRequiresUserGesture(false);
            //Добавляем интерфейс Javascript
            webView.addJavascriptInterface(new JsInterface(this), "Android");
            webView.addJavascriptInterface(new JavaScriptShareInterface(), "AndroidShareHandler");
            // добавляем название к User-Agent
            webSettings.setUserAgentString(webSettings.getUserAgentString() + " " + channelId);
            CookieSyncManager.createInstance(this);
            CookieManager cookieManager = CookieManager.getInstance();
            // Session cookies are dropped on each setup, then webView=1 is set for the portal and
            // synced.
            cookieManager.removeSessionCookie();
            cookieManager.setCookie(appUrl, "webView=1");
            CookieSyncManager.getInstance().sync();
            HashMap<String, String> extraHeaders = new HashMap<>();
            extraHeaders.put("Cookie", "webView=1");
            // Reads the uid cookie for the portal, giving an empty string when none is set.
            uId = getCookie(appUrl, "uid");
            // Устанавливаем Web Client
            webView.setWebViewClient(new Client(this));
            // Web Chrome Client
            webView.setWebChromeClient(new MyChromeClient(this));
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            // загружаем страницу
            webView.loadUrl(startUrl);
        }
    }

    // Адрес относится к сайту приложения
    private boolean isAppUrl(String url) {
        // Accepts only http or https addresses whose host equals the appUrl host or ends with "."
        // plus it, ignoring case. The dot stops "xportal.example" from matching "portal.example".
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        String appHost = Uri.parse(appUrl).getHost();
        // Addresses with no host, such as file: URLs or the text "null", are rejected here.
        if (host == null || appHost == null
                || !("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme))) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        appHost = appHost.toLowerCase(Locale.ROOT);
        return host.equals(appHost) || host.endsWith("." + appHost);
    }

    // Чтение cookies
    public String getCookie(String siteName, String cookieName) {
        String cookieValue = "";
        // For the cookie string "a=1; uid=5", splitting on ";" gives "a=1" and " uid=5". The
        // trimmed second entry starts with "uid=", so the value returned is "5". The first match
        // wins, and "" is returned when none matches.
        String[] cookies = CookieManager.getInstance().getCookie(siteName).split(";");
        for (String cookie : cookies) {
            Log.e(TAG, " ====== " + cookie.split("=")[0]);
            if (cookie.trim().startsWith(cookieName + "=")) {
                String[] nameAndValue = cookie.split("=");
                cookieValue = nameAndValue[1];
                break;
            }
        }
        return cookieValue;
    }

    /* Загрузка страницы, если есть интернет */
    public void loadPage(String url) {
        // Offline, the current page stays and only a toast is shown; the offline asset is loaded
        // only at start-up.
        if (!DetectConnection.checkInternetConnection(this)) {
            Toast.makeText(getApplicationContext(), noInternet, Toast.LENGTH_SHORT).show();
        } else {
            webView.loadUrl(url);
        }
    }

    void updateNavigationBarState() {
        Menu menu = bottomNavigationView.getMenu();
        // Substrings are tested in the order weather, obitem, transport, groups, and the first hit
        // wins. ".../obitem/obitem_list/" selects menu position 2, and an address with none of
        // them selects 0.
        String currentUrl = webView.getUrl();
        // Позиция пункта меню по адресу текущей страницы
        int selectedItemIndex = currentUrl.contains("weather") ?        4 :
                            currentUrl.contains("obitem") ?             2 :
                            currentUrl.contains("transport") ?          3 :
                            currentUrl.contains("groups") ?             1 :
                                                                        0;
        menu.getItem(selectedItemIndex).setChecked(true);
    }

    // Кнопка назад
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView history; only when there is no earlier page does the
        // activity handle it.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void downloadAndInstall(String url, JSONObject appRequest) throws JSONException {

        // Saves into the public Downloads folder under the "apk" name from the version response.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, appRequest.getString("apk"));
        downloadManager.enqueue(request);

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                    Toast.makeText(getApplicationContext(), "Загрузка завершена", Toast.LENGTH_LONG).show();
                    try {
                        // DIRECTORY_DOWNLOADS is "Download", so this path rebuilds the destination
                        // of the enqueued file.
                        installApk(Environment.getExternalStorageDirectory() + "/Download/" + appRequest.getString("apk"));
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Обновление не было загружено", Toast.LENGTH_LONG).show();
                }
            }
        };

        // Registered after the download is enqueued and unregistered in onDestroy.
        registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), Context.RECEIVER_EXPORTED);
    }

    @Override
    protected void onDestroy() {
        // receiver is null when no update was accepted in this activity's lifetime.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    private void installApk(String apkFilePath) {
        Toast.makeText(getApplicationContext(), "Устанавливается приложение", Toast.LENGTH_LONG).show();
        File apkFile = new File(apkFilePath);
        Uri apkUri;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The read grant lets the package installer open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The authority is the package name plus ".provider" and must match a FileProvider
        // declared for the app; this call sits outside the try, so only failures in starting the
        // installer show the error toast.
        apkUri = FileProvider.getUriForFile(
                MainActivity.this, getApplicationContext()
                        .getPackageName() + ".provider", apkFile);

        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");

        try {
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Ошибка установки приложения", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    public class JavaScriptShareInterface {
        /* Выбор приложения для шаринга */
        // эта функция вызывается из JavaScript
        @JavascriptInterface
        public void share(String text, String subject, String uri) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            sendIntent.putExtra(Intent.EXTRA_TEXT, text + "\n" + uri);

            // Set before the chooser opens, so the onResume on return skips its reload and keeps
            // the page.
            noUpdate = 1;
            startActivity(Intent.createChooser(sendIntent, "Поделиться"));
        }
    }

    /**
     * Returns the activity itself and serves as the context for loadProgress's dialog.
     */
    public Activity getActivity() {
        return this;
    }
}
