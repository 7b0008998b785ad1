/*
 * Robolectric tests for opening a template, against the test server started once for the class.
 * CategoryTemplateActivity.openTemplate first asks for media permissions. With them granted, it
 * sends a template whose folder is missing to PreviewVideoTemplate, and one already unpacked
 * straight to SelectImageActivity. PreviewVideoTemplate downloads the zip, unpacks it into the
 * internal "ae" folder, deletes the archive, and counts a view on the server. Failures toast and
 * finish. The last two tests call unzipTemplate directly with archives they build themselves.
 */
package com.ixritec.vidbits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;

import com.airbnb.lottie.LottieAnimationView;
import com.google.gson.Gson;
import com.ixritec.vidbits.activity.CategoryTemplateActivity;
import com.ixritec.vidbits.activity.PreviewVideoTemplate;
import com.ixritec.vidbits.activity.SelectImageActivity;
import com.ixritec.vidbits.model.Template;
import com.ixritec.vidbits.myclasses.IntentExtras;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class OpenTemplateTest {

    @BeforeClass
    public static void startServer() {
        TestHost.server();
    }

    private static void grantMedia() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO);
    }

    static Template template(String code, int id) {
        // Gson builds a Template from JSON whose zip_link points at the test server, e.g.
        // bday_balloons gives base + "templates/bday_balloons.zip".
        return new Gson().fromJson("{\"id\":\"" + id + "\",\"code\":\"" + code + "\",\"type\":\"1\",\"category\":\"Birthday\",\"zip_link\":\""
                + TestHost.server().getBaseUrl() + "templates/" + code + ".zip\"}", Template.class);
    }

    private static int views(String title, String id) {
        // Searches the server by title and reads the views count of the entry with this id;
        // findFirst().get() throws if no entry matches.
        return TestHost.server().search(title, 1).asList().stream()
                .filter(t -> t.getAsJsonObject().get("id").getAsString().equals(id))
                .findFirst().get().getAsJsonObject().get("views").getAsInt();
    }

    private static PreviewVideoTemplate preview(String url, String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewVideoTemplate.class)
                .putExtra(IntentExtras.TEMPLATE_ID, id)
                .putExtra(IntentExtras.TEMPLATE_TYPE, "1")
                .putExtra(IntentExtras.PREVIEW_URL, url);
        return Robolectric.buildActivity(PreviewVideoTemplate.class, intent).setup().get();
    }

    @Test
    public void withoutMediaPermissionsOpeningAsksForThemAndGoesNoFurther() {
        CategoryTemplateActivity host = Robolectric.buildActivity(CategoryTemplateActivity.class).setup().get();
        host.openTemplate(template("bday_balloons", 101), null);
        Intent started = shadowOf(host).getNextStartedActivity();
        // Without the permissions, only the system's request-permissions intent is started; the
        // second check shows nothing else follows.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", started.getAction());
        assertNull(shadowOf(host).getNextStartedActivity());

        host.showPermissionDeniedDialog();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's positive button opens this app's details page in the system settings once
        // the main looper has run.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(host).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.ixritec.vidbits", settings.getDataString());
    }

    @Test
    public void aNewTemplateOpensItsPreviewAndAnUnpackedOneGoesToThePhotos() {
        grantMedia();
        CategoryTemplateActivity host = Robolectric.buildActivity(CategoryTemplateActivity.class).setup().get();
        // The bday_balloons folder doesn't exist yet, so the template goes to its preview first.
        host.openTemplate(template("bday_balloons", 101), null);
        Intent preview = shadowOf(host).getNextStartedActivity();
        assertEquals(PreviewVideoTemplate.class.getName(), preview.getComponent().getClassName());
        assertEquals("101", preview.getStringExtra(IntentExtras.TEMPLATE_ID));
        assertEquals("bday_balloons", preview.getStringExtra(IntentExtras.TEMPLATE_NAME));

        // Creating the folder by hand is enough for the template to count as unpacked.
        new File(AdUtils.getInternalDir(host, "ae"), "bday_balloons").mkdirs();
        LottieAnimationView card = new LottieAnimationView(host);
        ((ViewGroup) host.findViewById(android.R.id.content)).addView(card);
        host.openTemplate(template("bday_balloons", 101), card);
        // Opening from a card starts the photo screen after a short delay; 100 ms of idle lets
        // that start run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent photos = shadowOf(host).getNextStartedActivity();
        assertEquals(SelectImageActivity.class.getName(), photos.getComponent().getClassName());
        assertEquals(AdUtils.getInternalDir(host, "ae"), photos.getStringExtra(IntentExtras.TEMPLATE_DIR));
        assertEquals("bday_balloons", photos.getStringExtra(IntentExtras.TEMPLATE_NAME));
        assertEquals("1", photos.getStringExtra(IntentExtras.TEMPLATE_TYPE));
    }

    @Test
    public void downloadIsUnpackedCountedAndOpensThePhotos() {
        // The views count is read first, so the test can show the download adds exactly one.
        int before = views("Party Night", "102");
        PreviewVideoTemplate activity = preview(TestHost.server().getBaseUrl() + "templates/bday_party.zip", "102");
        TestHost.waitFor("the photo screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent photos = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectImageActivity.class.getName(), photos.getComponent().getClassName());
        assertEquals("bday_party", photos.getStringExtra(IntentExtras.TEMPLATE_NAME));
        File unpacked = new File(photos.getStringExtra(IntentExtras.TEMPLATE_DIR), "bday_party");
        assertTrue(new File(unpacked, "data.json").exists());
        assertTrue(new File(unpacked, "images/img_1.png").exists());
        // The downloaded zip is deleted once it has been unpacked.
        assertFalse(new File(AdUtils.getInternalDir(activity, "ae"), "bday_party.zip").exists());
        assertTrue(activity.isFinishing());
        assertEquals(before + 1, views("Party Night", "102"));
    }

    @Test
    public void failedDownloadToastsAndFinishes() {
        PreviewVideoTemplate activity = preview(TestHost.server().getBaseUrl() + "templates/missing.zip", "999");
        // The server has no missing.zip, so the download fails and the activity finishes.
        TestHost.waitFor("the failure", activity::isFinishing);
        assertEquals("Download Failed. Please try again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noExtrasToastsAndFinishes() {
        // Without the template extras the activity finishes at once and toasts.
        PreviewVideoTemplate activity = Robolectric.buildActivity(PreviewVideoTemplate.class).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.msg_something_wrong), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void archiveEntryOutsideTheFolderIsSkipped() throws Exception {
        PreviewVideoTemplate activity = preview(TestHost.server().getBaseUrl() + "templates/evil.zip", "1");
        File zip = new File(activity.getCacheDir(), "evil.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("evil/data.json"));
            out.write("{}".getBytes());
            // The "../" entry would land beside the ae folder if its path were followed.
            out.putNextEntry(new ZipEntry("../outside.txt"));
            out.write("x".getBytes());
        }
        File ae = new File(AdUtils.getInternalDir(activity, "ae"));
        activity.unzipTemplate(zip, ae);
        assertTrue(new File(ae, "evil/data.json").exists());
        // The normal entry is unpacked, while the climbing entry is not written outside the
        // target.
        assertFalse(new File(ae.getParentFile(), "outside.txt").exists());
    }

    @Test
    public void archiveCutShortIsRemovedAndOpensNoPhotos() throws Exception {
        PreviewVideoTemplate activity = preview(TestHost.server().getBaseUrl() + "templates/cut.zip", "1");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry("cut/data.json"));
            out.write("{}".getBytes());
            out.putNextEntry(new ZipEntry("cut/images/img_0.png"));
            // Random bytes from a fixed seed barely compress, so the second entry stays near 20000
            // bytes.
            byte[] noise = new byte[20000];
            new Random(1).nextBytes(noise);
            out.write(noise);
        }
        File zip = new File(activity.getCacheDir(), "cut.zip");
        // Only the first half of the archive is written, which cuts it off inside the image entry.
        Files.write(zip.toPath(), Arrays.copyOf(bytes.toByteArray(), bytes.size() / 2));
        File ae = new File(AdUtils.getInternalDir(activity, "ae"));
        activity.unzipTemplate(zip, ae);
        // The partly unpacked "cut" folder is removed, no photo screen starts, and the activity
        // toasts and finishes.
        assertFalse(new File(ae, "cut").exists());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
        assertEquals("Download Failed. Please try again", ShadowToast.getTextOfLatestToast());
    }
}
