/*
 * Checks what MainActivity shows right after launch in three cases: online with no link, offline,
 * and opened from a link. Each case reads the last URL the WebView loaded. The online case also
 * checks the five navigation items, with home first and checked, and that no dialog appears.
 */
package com.example.chastnikm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsOnlineOnTheHomePage() {
        MainActivity activity = AppLauncher.start(null);
        assertEquals("https://portal.example", shadowOf(activity.webView).getLastLoadedUrl());
        Menu menu = activity.bottomNavigationView.getMenu();
        assertEquals(5, menu.size());
        assertEquals(R.id.navigation_home, menu.getItem(0).getItemId());
        assertTrue(menu.getItem(0).isChecked());
        // version 10 and msg 0 as the portal's files ship: no update, no promo
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void startsOfflineOnTheLocalPage() {
        AppLauncher.goOffline();
        MainActivity activity = AppLauncher.start(null);
        // Offline, the page comes from the app's assets and a toast gives the reason.
        assertEquals("file:///android_asset/no_internet.html", shadowOf(activity.webView).getLastLoadedUrl());
        assertEquals("Нет интернета, проверьте соединение с интернетом и попробуйте снова!",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startsFromADeepLink() {
        // A link on the portal's own host is loaded with https in place of http. A link to another
        // host falls back to the home page.
        assertEquals("https://portal.example/groups/feed/",
                shadowOf(AppLauncher.start("http://portal.example/groups/feed/").webView).getLastLoadedUrl());
        assertEquals("https://portal.example",
                shadowOf(AppLauncher.start("https://elsewhere.example/page").webView).getLastLoadedUrl());
    }
}
