/*
 * Starts MainActivity under Robolectric, optionally from a link and without network, and prints
 * what the first screen shows. That means the URL the WebView loaded, the bottom navigation items
 * with the checked one marked, a dialog still showing and the latest toast. It then saves a PNG of
 * the window. The other tests reuse start and goOffline, so every launch in them goes through the
 * same steps.
 */
package com.example.chastnikm;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The start: mvn -q test -Dtest=AppLauncher [-Durl=LINK] [-Doffline=true]. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    /** Takes the network away, as the tests do before or after a start. */
    static void goOffline() {
        // Clearing the active network info makes the shadow ConnectivityManager report no
        // connection. Called before start, the activity launches offline; called after, only later
        // network checks see it.
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
    }

    /** Starts MainActivity as the launcher or a link does, runs it to resumed and idles the main looper. */
    static MainActivity start(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Without a URL the intent is a bare ACTION_VIEW with no data, which the tests use as a
        // normal launch.
        if (url != null) {
            intent.setData(Uri.parse(url));
        }
        // setup drives create, start, post-create, resume and visible in turn. Idling the looper
        // afterwards runs the work the activity posted during those steps.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void launch() throws Exception {
        // Boolean.getBoolean is true only when the system property offline holds the text true,
        // ignoring case.
        if (Boolean.getBoolean("offline")) {
            goOffline();
        }
        MainActivity activity = start(System.getProperty("url"));

        System.out.println("WebView URL: " + shadowOf(activity.webView).getLastLoadedUrl());
        Menu menu = activity.bottomNavigationView.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("Navigation: " + menu.getItem(i).getTitle() + (menu.getItem(i).isChecked() ? " (checked)" : ""));
        }
        // The latest dialog may already be dismissed, so isShowing keeps a closed one out of the
        // output.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
        }
        // Prints null when no toast was shown.
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());

        View window = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; a zero width or height would make
        // createBitmap throw. Native graphics mode lets draw produce real pixels.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // The path is relative to the working directory, so the target folder must already exist,
        // as it does after a Maven build.
        try (FileOutputStream out = new FileOutputStream("target/app.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/app.png");
    }
}
