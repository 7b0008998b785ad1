/*
 * Checks the settings screen, the policy pages, the contact dialog, notification taps and the
 * startup update check under Robolectric. The tests assert on the intents each action starts, not
 * on any screen those intents reach. The API server is started once for the class, before any
 * activity is built. Several tests switch on checkActivities partway through. From then on, a
 * started intent that no activity resolves throws, and the assertions that follow cover the app's
 * fallback for that case: a browser or a toast.
 */
package com.ixritec.vidbits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.ixritec.vidbits.activity.CategoryTemplateActivity;
import com.ixritec.vidbits.activity.MainActivity;
import com.ixritec.vidbits.activity.PrivacyActivity;
import com.ixritec.vidbits.activity.SettingActivity;
import com.ixritec.vidbits.activity.SplashActivity;
import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @BeforeClass
    public static void startServer() {
        TestHost.server();
    }

    /**
     * Some rows may wrap their send intent in a chooser; this returns the inner intent, so
     * assertions see the same fields either way.
     */
    private static Intent chosen(Intent started) {
        return Intent.ACTION_CHOOSER.equals(started.getAction()) ? started.getParcelableExtra(Intent.EXTRA_INTENT) : started;
    }

    @Test
    public void settingsRowsSendTheirIntents() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Expected data URIs, in the same order as the rows array: the developer page, the
        // Instagram link, then the store page for this package.
        String[] expected = {
                "https://play.google.com/store/apps/developer?id=" + AdUtils.developerName,
                "instagram url",
                "market://details?id=com.ixritec.vidbits"};
        int[] rows = {R.id.ll_More_App, R.id.ll_Instagram, R.id.ll_rateApp};
        for (int i = 0; i < rows.length; i++) {
            settings.findViewById(rows[i]).performClick();
            // getNextStartedActivity pops the queue, so each loop pass reads only the intent its
            // own click started.
            Intent started = shadowOf(settings).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals(expected[i], started.getDataString());
        }

        settings.findViewById(R.id.ll_shareApp).performClick();
        Intent share = chosen(shadowOf(settings).getNextStartedActivity());
        // The share text is the share_app string with the package name appended directly, with no
        // separator.
        assertEquals(settings.getString(R.string.share_app) + "com.ixritec.vidbits", share.getStringExtra(Intent.EXTRA_TEXT));

        // without Instagram installed its page opens in whatever handles the link
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Registers a browser that handles the exact link, so under checkActivities the fallback
        // view intent resolves instead of throwing.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("instagram url")), browser);
        settings.findViewById(R.id.ll_Instagram).performClick();
        Intent fallback = shadowOf(settings).getNextStartedActivity();
        // A null package means the intent is not pinned to one app, leaving the system to pick the
        // handler.
        assertNull(fallback.getPackage());
        assertEquals("instagram url", fallback.getDataString());
    }

    @Test
    public void policyPagesOpenWithTheirTitleAndProgress() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        int[] links = {R.id.textview_privacy_policy, R.id.textView_terms_and_condition};
        int[] titles = {R.string.privacy_policy, R.string.termcondition};
        // Pages are matched by a URL-encoded file-name suffix, since spaces appear as %20 in the
        // loaded URL.
        String[] pages = {"Privacy%20Policy.html", "Terms%20&%20Conditions.html"};
        for (int i = 0; i < links.length; i++) {
            settings.findViewById(links[i]).performClick();
            Intent intent = shadowOf(settings).getNextStartedActivity();
            PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class, intent).setup().get();
            assertEquals(settings.getString(titles[i]), ((TextView) privacy.findViewById(R.id.toolarTitle)).getText().toString());
            WebView web = privacy.findViewById(R.id.webview);
            assertTrue(shadowOf(web).getLastLoadedUrl().endsWith(pages[i]));
            View progress = privacy.findViewById(R.id.progressBar);
            // The shadow WebView fires no page callbacks itself, so the test calls the activity's
            // client directly: start shows the progress bar and finish hides it.
            shadowOf(web).getWebViewClient().onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
            assertEquals(View.VISIBLE, progress.getVisibility());
            shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
            assertEquals(View.GONE, progress.getVisibility());
        }
    }

    /**
     * Opens the contact dialog, asserts it is showing, clicks one option and asserts that the
     * option dismissed it; the dialog is returned for callers that want it.
     */
    private static Dialog contact(SettingActivity settings, int option) {
        settings.findViewById(R.id.ll_contactUs).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(option).performClick();
        assertFalse(dialog.isShowing());
        return dialog;
    }

    @Test
    public void contactDialogClosesAndActs() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Each option starts its own intent: a web link for chat, ACTION_DIAL with a tel URI, and
        // ACTION_SENDTO with a bare mailto URI that carries the subject and body.
        contact(settings, R.id.linearlayout_whatsapp);
        assertTrue(shadowOf(settings).getNextStartedActivity().getDataString().startsWith("https://api.whatsapp.com/send?phone="));
        contact(settings, R.id.linearlayout_call);
        Intent dial = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5550100000", dial.getDataString());

        contact(settings, R.id.linearlayout_email);
        Intent mail = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertEquals(settings.getString(R.string.any_suggestion_feedback_issue) + " (VidBits)", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body starts with the device info line, so feedback carries it ahead of the user's
        // text.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Device info : " + AdUtils.getDeviceInfo()));

        // With activity checks on, the mail intent has no handler, and the app shows
        // msg_something_wrong instead of failing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        contact(settings, R.id.linearlayout_email);
        assertEquals(settings.getString(R.string.msg_something_wrong), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notificationTapsGoToTheBrowserTheCategoryOrHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A launch URL opens in a browser; browserOpens then confirms that a registered http/https
        // handler would accept the intent.
        OneSignal.openNotification("https://www.example.com/offer", null);
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.example.com/offer", browser.getDataString());
        assertTrue("a browser opens it", TestHost.browserOpens(browser));

        // With a catName in the data, the tap goes through the splash screen. After its delay,
        // which idling the main looper for two seconds runs here, the category screen opens with
        // the name as tag_search.
        OneSignal.openNotification(null, new JSONObject().put("catName", "Travel"));
        Intent splash = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent category = shadowOf(activity).getNextStartedActivity();
        assertEquals(CategoryTemplateActivity.class.getName(), category.getComponent().getClassName());
        assertEquals("Travel", category.getStringExtra("tag_search"));

        // Data with no launch URL and no catName opens home with notify set.
        OneSignal.openNotification(null, new JSONObject().put("offer", "1"));
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("notify", false));
    }

    @Test
    public void updateCheckFindsNoNewerVersion() {
        // flowsStarted is a static counter, so the test compares before and after rather than
        // expecting zero; an unchanged count and no alert mean no update flow or prompt was
        // started.
        int flows = AppUpdateManagerFactory.flowsStarted;
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(flows, AppUpdateManagerFactory.flowsStarted);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
