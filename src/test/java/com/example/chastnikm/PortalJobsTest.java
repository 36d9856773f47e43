/*
 * Tests the jobs driven by the portal server's answers: the update offer and download, the promo
 * message, the notification channel and permission prompt, and push token registration. Tests
 * change the answers by overwriting version.json or messages.json. The first overwrite of each
 * file saves its text, and the @After method writes it back, so later tests see the files as
 * shipped. Registrations are checked by counting lines of tokens.log, which the server appends to,
 * before and after a start.
 */
package com.example.chastnikm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;

import com.google.firebase.iid.FirebaseInstanceId;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

/** The jobs that the portal's server drives, against the portal stand-in in stubs/portal. */
@RunWith(RobolectricTestRunner.class)
public class PortalJobsTest {

    /**
     * The server appends one line per token registration here; the tests only read it.
     */
    private static final Path TOKENS = Path.of("stubs/portal/tokens.log");
    /**
     * The text each overwritten file had before this test changed it, kept once per path.
     */
    private final Map<Path, String> shipped = new HashMap<>();

    private void portalAnswers(String file, String json) throws Exception {
        Path path = Path.of("stubs/portal", file);
        // putIfAbsent keeps the text from before the first overwrite. A test that writes a file
        // twice therefore still restores the shipped version, not its own earlier answer.
        shipped.putIfAbsent(path, Files.readString(path));
        Files.writeString(path, json);
    }

    @After
    public void restorePortalFiles() throws Exception {
        for (Map.Entry<Path, String> file : shipped.entrySet()) {
            Files.writeString(file.getKey(), file.getValue());
        }
    }

    private static int registrations() throws Exception {
        // A missing log counts as zero, as before any registration.
        return Files.exists(TOKENS) ? Files.readAllLines(TOKENS).size() : 0;
    }

    /** Waits for the portal to log a registration after the first {@code before} and returns it. */
    private static String registrationAfter(int before) throws Exception {
        // Polls up to 100 times at 100 ms, about ten seconds, because the registration arrives
        // asynchronously. It stops early once a new line appears.
        for (int i = 0; i < 100 && registrations() <= before; i++) {
            Thread.sleep(100);
        }
        List<String> lines = Files.readAllLines(TOKENS);
        // Exactly one new line is expected, and it sits at index before; with before = 2 it is the
        // third line.
        assertEquals(before + 1, lines.size());
        return lines.get(before);
    }

    private static AlertDialog shownDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A null dialog or one already dismissed both fail here.
        assertTrue(dialog != null && dialog.isShowing());
        return dialog;
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // AlertDialog delivers button clicks through a handler on the main looper, so the listener
        // runs only after idling.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void updateIsOfferedDownloadedAndInstalled() throws Exception {
        // an answer that is no version leaves the start as it is
        portalAnswers("version.json", "");
        AppLauncher.start(null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A version of 11, above the 10 in the shipped file, makes the start offer an update using
        // the file's title and message.
        portalAnswers("version.json", "{\"app\": 11, \"apk\": \"new.apk\", \"title\": \"Обновление\", \"msg\": \"Версия 11\"}");
        MainActivity activity = AppLauncher.start(null);
        AlertDialog dialog = shownDialog();
        assertEquals("Обновление", shadowOf(dialog).getTitle());
        assertEquals("Версия 11", shadowOf(dialog).getMessage());
        assertEquals("В следующий раз", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        assertEquals("Скачать", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        // Accepting enqueues one download. Its address carries the apk name as the file query
        // parameter, and its destination keeps that name in the public Downloads folder.
        click(dialog, AlertDialog.BUTTON_POSITIVE);

        ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        DownloadManager.Request request = downloads.getRequest(0);
        assertEquals("https://portal.example/app/uploads/?file=new.apk", shadowOf(request).getUri().toString());
        assertEquals("new.apk", shadowOf(request).getDestination().getLastPathSegment());
        assertTrue(shadowOf(request).getDestination().getPath().contains(Environment.DIRECTORY_DOWNLOADS));

        // The completion broadcast makes the activity show a toast and open the apk for
        // installing. It uses a content URI under the app's own provider authority, with read
        // permission granted.
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast("Загрузка завершена"));
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        assertEquals("com.app.chastnikm.provider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void promoMessageShowsAndItsButtonLoadsTheUrl() throws Exception {
        // A msg number of 3 instead of the shipped 0 shows the message. With only button1 given,
        // the negative button is hidden and the positive one loads the file's url.
        portalAnswers("messages.json", "{\"msg\": 3, \"url\": \"https://portal.example/promo/\", \"title\": \"Акция\","
                + " \"message\": \"Скидки\", \"button1\": \"Открыть\"}");
        MainActivity activity = AppLauncher.start(null);
        AlertDialog dialog = shownDialog();
        assertEquals("Акция", shadowOf(dialog).getTitle());
        assertEquals("Скидки", shadowOf(dialog).getMessage());
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals("https://portal.example/promo/", shadowOf(activity.webView).getLastLoadedUrl());

        // no url: the first button goes home; a second button where the file names one
        portalAnswers("messages.json", "{\"msg\": 1, \"button1\": \"Да\", \"button2\": \"Нет\"}");
        // Starting on the weather page shows that the home URL comes from the button, not from the
        // launch.
        activity = AppLauncher.start("https://portal.example/weather/weather/");
        dialog = shownDialog();
        assertEquals("Нет", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals("https://portal.example", shadowOf(activity.webView).getLastLoadedUrl());
    }

    @Test
    public void channelIsMadeAndDisabledNotificationsAreAskedFor() throws Exception {
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications are reported as disabled, which the later prompt relies on.
        shadowOf(notifications).setNotificationsEnabled(false);
        int before = registrations();
        MainActivity activity = AppLauncher.start(null);

        NotificationChannel channel = notifications.getNotificationChannel("chastnikApp");
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
        assertEquals(activity.getString(R.string.default_notification_channel_description), channel.getDescription());
        assertEquals(Color.parseColor("#1565C0"), channel.getLightColor());
        assertTrue(channel.shouldShowLights() && channel.shouldVibrate());

        // Six seconds in there is no dialog; one more second shows it, so the prompt comes between
        // 6 and 7 seconds after launch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AlertDialog dialog = shownDialog();
        assertEquals("Будь в курсе!", shadowOf(dialog).getTitle());
        click(dialog, AlertDialog.BUTTON_NEGATIVE);
        // Declining requests no permission.
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // Called with 7000, the prompt shows once the looper advances seven seconds, matching a
        // delay in milliseconds.
        activity.PermissionDialog(7000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        click(shownDialog(), AlertDialog.BUTTON_POSITIVE);
        // Accepting requests POST_NOTIFICATIONS.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The line carries the Firebase token, app 3 and an empty userId, because no uid cookie
        // was set in this test.
        assertEquals("token=" + FirebaseInstanceId.getInstance().getToken() + " app=3 userId=", registrationAfter(before));
    }

    @Test
    public void pushTokenIsRegisteredWithTheUserIdCookie() throws Exception {
        // Two cookies are set, so the registration must pick uid out of the cookie string: the
        // expected userId is 42, not the whole string.
        CookieManager.getInstance().setCookie("https://portal.example", "lang=ru; Expires=Fri, 31 Dec 2027 23:59:59 GMT");
        CookieManager.getInstance().setCookie("https://portal.example", "uid=42; Expires=Fri, 31 Dec 2027 23:59:59 GMT");
        int before = registrations();
        AppLauncher.start(null);
        assertEquals("token=" + FirebaseInstanceId.getInstance().getToken() + " app=3 userId=42", registrationAfter(before));
    }
}
