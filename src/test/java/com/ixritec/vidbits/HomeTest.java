/*
 * Robolectric tests for the launch path and the home screen, all against the test server started
 * once for the class. openHome builds MainActivity, waits for the asynchronously loaded categories
 * and banners, and drains the activity starts of onCreate. The tests then check the category rows
 * and icons, banner taps of each kind, the exit dialog, and the ads config stored at startup. One
 * test points the API at a closed port to check the failure state, then restores the server's URL.
 */
package com.ixritec.vidbits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixritec.vidbits.activity.CategoryTemplateActivity;
import com.ixritec.vidbits.activity.FavouriteActivity;
import com.ixritec.vidbits.activity.MainActivity;
import com.ixritec.vidbits.activity.MyCreationActivity;
import com.ixritec.vidbits.activity.SettingActivity;
import com.ixritec.vidbits.activity.SplashActivity;
import com.ixritec.vidbits.model.AdConfig;
import com.ixritec.vidbits.view.AppPrefs;
import com.smarteist.autoimageslider.SliderView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @BeforeClass
    public static void startServer() {
        TestHost.server();
    }

    private static MainActivity openHome() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.recyclerview);
        // Categories and banners arrive from the server asynchronously, so the test polls for four
        // rows and a visible slider card.
        TestHost.waitFor("the categories", () -> list.getAdapter().getItemCount() == 4);
        TestHost.waitFor("the banners", () -> main.findViewById(R.id.cardview_slider).getVisibility() == View.VISIBLE);
        // the permission request of onCreate
        while (shadowOf(main).getNextStartedActivity() != null) ;
        return main;
    }

    @Test
    public void launcherOpensHomeWithListAndSlider() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.ixritec.vidbits");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // The splash screen starts MainActivity after a delay, and 2 s of main-looper time lets
        // that start run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // MainActivity is built from the splash's own intent, so it runs exactly as the launcher
        // path starts it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertNotNull(((RecyclerView) main.findViewById(R.id.recyclerview)).getAdapter());
        assertNotNull(main.findViewById(R.id.imageSlider));
    }

    @Test
    public void homeIsFilledFromTheApiAndIconsOpenTheirScreens() {
        MainActivity main = openHome();
        RecyclerView list = main.findViewById(R.id.recyclerview);
        list.measure(0, 0);
        // The 1000x4000 layout binds the rows, so getChildAt(0) is the first category.
        list.layout(0, 0, 1000, 4000);
        View firstRow = list.getChildAt(0);
        assertEquals("Birthday", ((TextView) firstRow.findViewById(R.id.category_name)).getText().toString());
        assertEquals(3, ((RecyclerView) firstRow.findViewById(R.id.category_templates)).getAdapter().getItemCount());

        firstRow.findViewById(R.id.see_all).performClick();
        Intent category = shadowOf(main).getNextStartedActivity();
        assertEquals(CategoryTemplateActivity.class.getName(), category.getComponent().getClassName());
        assertEquals("Birthday", category.getStringExtra("tag_search"));

        // The two arrays are parallel: tapping icons[i] must start screens[i].
        int[] icons = {R.id.favorite, R.id.myCreation, R.id.bt_settings};
        Class<?>[] screens = {FavouriteActivity.class, MyCreationActivity.class, SettingActivity.class};
        for (int i = 0; i < icons.length; i++) {
            main.findViewById(icons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void bannerTapsActByType() {
        MainActivity main = openHome();
        SliderView slider = main.findViewById(R.id.imageSlider);
        Set<String> seen = new HashSet<>();
        // Five taps on five successive banners. Each must act differently, because seen has to
        // hold five distinct kinds at the end.
        for (int i = 0; i < 5; i++) {
            View page = ((ViewGroup) slider).getChildAt(0);
            page.performClick();
            Intent started = shadowOf(main).getNextStartedActivity();
            // A tap is classed by what it started. Nothing means "none", which only toasts. An
            // explicit component means a category screen. A "market:" URI means url_app, and an
            // intent with the Custom Tabs session extra means url_in. Any other intent is url_out,
            // opened in a browser.
            String type = started == null ? "none" : started.getComponent() != null ? "category"
                    : started.getDataString().startsWith("market:") ? "url_app"
                    : started.hasExtra("android.support.customtabs.extra.SESSION") ? "url_in" : "url_out";
            seen.add(type);
            switch (type) {
                case "url_out":
                    assertEquals(Intent.ACTION_VIEW, started.getAction());
                    assertTrue("a browser opens it", TestHost.browserOpens(started));
                    assertEquals("https://www.example.com/vidbits", started.getDataString());
                    break;
                case "url_in":
                    assertEquals("https://www.example.com/vidbits/tips", started.getDataString());
                    break;
                case "url_app":
                    assertEquals("market://details?id=com.example.photoframes", started.getDataString());
                    break;
                case "category":
                    assertEquals(CategoryTemplateActivity.class.getName(), started.getComponent().getClassName());
                    assertEquals("Birthday", started.getStringExtra("tag_search"));
                    break;
                default:
                    assertEquals("Something went wrong!", ShadowToast.getTextOfLatestToast());
            }
            // The slider moves on to the next banner by itself. The card previews' frames move the
            // looper's clock too, so one idle may pass more than a page: run the main looper a task at
            // a time until the slider shows its next page.
            long end = System.currentTimeMillis() + 30000;
            // Compares view identity, so the loop ends once the slider's first child is a
            // different page.
            while (((ViewGroup) slider).getChildAt(0) == page) {
                // Wall-clock deadline of 30 s, so a slider that never advances fails instead of
                // hanging.
                assertTrue("timed out waiting for the next banner", System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        assertEquals(5, seen.size());
    }

    @Test
    public void failedRequestsStopTheShimmerAndShowTheList() throws Exception {
        int closedPort;
        // Binding port 0 gets a free loopback port, and closing the socket right away leaves
        // nothing listening on it.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        // The API base URL is taken from this property here, so every request of the new activity
        // goes to the closed port and fails.
        System.setProperty("vidbits.api.url", "http://localhost:" + closedPort + "/");
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // On failure the shimmer is hidden and the refresh layout is shown rather than left
            // loading.
            TestHost.waitFor("the failed request", () -> main.findViewById(R.id.shimmer_view_container).getVisibility() == View.GONE);
            assertEquals(View.VISIBLE, main.findViewById(R.id.refreshLayout).getVisibility());
        } finally {
            // Restored in finally, so later tests in the same JVM reach the test server even if an
            // assertion failed.
            System.setProperty("vidbits.api.url", TestHost.server().getBaseUrl());
        }
    }

    @Test
    public void backShowsTheExitDialogWhoseNoStaysAndYesLeaves() {
        MainActivity main = openHome();
        main.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // "No" dismisses the dialog and leaves the activity running.
        dialog.findViewById(R.id.tv_no).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        // The second back press shows the same dialog object again.
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tv_yes).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void adsConfigIsStoredOnceTheApplicationStartsAndSetsTheAdSpacing() {
        // The application fetches the ads config at startup and stores it in prefs under
        // "ADMOB_ADS_MODEL".
        TestHost.waitFor("the ads config", () -> AppPrefs.getString("ADMOB_ADS_MODEL") != null);
        // The stored JSON is read back; its interstitial id shows the server's config was the one
        // saved.
        AdConfig config = MyApplication.loadCachedAdsModel(RuntimeEnvironment.getApplication(), null);
        assertEquals("vidbits-interstitial", config.getInterstitialAdId());

        // A value of 9 differs from the configured spacing, so the 4 afterwards proves
        // MainActivity applied the stored config.
        AdUtils.adInterval = 9;
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(4, AdUtils.adInterval);
    }
}
