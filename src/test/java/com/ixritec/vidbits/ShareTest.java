/*
 * Covers the share screen and the creations list against real files written to the app's
 * VideoOutput download folder. Each test starts the native graphics runtime first, and the class
 * starts the API server once. The share helper waits until the ads config is cached, then opens
 * the share screen for a path. It drains every intent the screen started on its own, so later
 * checks read only what their clicks start. Ad and review calls are observed through static
 * counters that the tests compare before and after.
 */
package com.ixritec.vidbits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.ixritec.vidbits.activity.MyCreationActivity;
import com.ixritec.vidbits.activity.ShareVideoActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @BeforeClass
    public static void startServer() {
        TestHost.server();
    }

    @Before
    public void startGraphics() {
        TestHost.startGraphics();
    }

    /** A file of the size in VideoOutput, as an export leaves it. */
    private static String output(String name, int size) throws Exception {
        // Writes size zero bytes and replaces any file of that name; the creations test varies the
        // extension and the size.
        File file = new File(AdUtils.getDownloadFolder(RuntimeEnvironment.getApplication(), "VideoOutput"), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file.getAbsolutePath();
    }

    private static ShareVideoActivity share(String video) {
        // Blocks until loadCachedAdsModel returns non-null, running the main looper meanwhile, or
        // fails after 30 seconds.
        TestHost.waitFor("the ads config", () -> MyApplication.loadCachedAdsModel(RuntimeEnvironment.getApplication(), null) != null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareVideoActivity.class).putExtra("finalVideo", video);
        ShareVideoActivity activity = Robolectric.buildActivity(ShareVideoActivity.class, intent).setup().get();
        while (shadowOf(activity).getNextStartedActivity() != null) ;
        return activity;
    }

    private static Intent shared(Intent chooserOrSend) {
        return Intent.ACTION_CHOOSER.equals(chooserOrSend.getAction()) ? chooserOrSend.getParcelableExtra(Intent.EXTRA_INTENT) : chooserOrSend;
    }

    @Test
    public void videoLoopsAndATapPausesAndPlays() throws Exception {
        int reviews = ReviewManagerFactory.reviewsLaunched;
        ShareVideoActivity activity = share(output("clip.mp4", 4096));
        // Opening the share screen launches exactly one in-app review.
        assertEquals(reviews + 1, ReviewManagerFactory.reviewsLaunched);
        VideoView video = activity.findViewById(R.id.videoView);
        assertTrue(video.isPlaying());
        // output is called again here only for its path; it rewrites the same 4096-byte file.
        assertEquals(output("clip.mp4", 4096), shadowOf(video).getVideoURIString());

        long now = SystemClock.uptimeMillis();
        // Each ACTION_DOWN toggles playback: the first pauses and shows playing_status, and the
        // second resumes.
        video.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertFalse(video.isPlaying());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.playing_status).getVisibility());
        video.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertTrue(video.isPlaying());
        // After the resume, the status view hides on a delay; idling two seconds of looper time
        // runs it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, activity.findViewById(R.id.playing_status).getVisibility());

        // Completion restarts playback, which is how the video loops.
        video.pause();
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertTrue(video.isPlaying());
    }

    @Test
    public void shareTargetsGetTheVideosProviderUri() throws Exception {
        String path = output("trip.mp4", 4096);
        ShareVideoActivity activity = share(path);
        // Files are shared through the app's content provider, with the file path under
        // Movies/VideoOutput mapped into its videos root.
        Uri expected = Uri.parse("content://com.ixritec.vidbits.provider/videos/Movies/VideoOutput/trip.mp4");

        int shown = InterstitialAd.shownCount;
        // The WhatsApp button shows one interstitial before it sends.
        activity.findViewById(R.id.whatsapp).performClick();
        assertEquals(shown + 1, InterstitialAd.shownCount);
        Intent whatsapp = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, whatsapp.getAction());
        assertEquals("com.whatsapp", whatsapp.getPackage());
        assertEquals(expected, whatsapp.getParcelableExtra(Intent.EXTRA_STREAM));

        activity.findViewById(R.id.favorite).performClick();
        // favorite is the Instagram target; its intent may come wrapped in a chooser, so it is
        // unwrapped first.
        Intent instagram = shared(shadowOf(activity).getNextStartedActivity());
        assertEquals("com.instagram.android", instagram.getPackage());
        assertEquals(expected, instagram.getParcelableExtra(Intent.EXTRA_STREAM));

        activity.findViewById(R.id.more).performClick();
        Intent any = shared(shadowOf(activity).getNextStartedActivity());
        assertEquals(null, any.getPackage());
        assertEquals("video/*", any.getType());
        assertEquals(expected, any.getParcelableExtra(Intent.EXTRA_STREAM));

        // no WhatsApp on the device: the toast
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With checks on, the WhatsApp send has no handler, and the screen shows its toast
        // instead.
        activity.findViewById(R.id.whatsapp).performClick();
        assertEquals("WhatsApp is not installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void creationsListTheMp4sOverOneKilobyteAndOpenOrDeleteThem() throws Exception {
        String first = output("first.mp4", 4096);
        String second = output("second.mp4", 4096);
        // Neither the 100-byte mp4 nor the .txt file is listed, which leaves the two 4096-byte mp4
        // files.
        output("tiny.mp4", 100);
        output("notes.txt", 4096);
        MyCreationActivity activity = Robolectric.buildActivity(MyCreationActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.video_list);
        PhotosTest.layout(list);
        assertEquals(2, list.getAdapter().getItemCount());

        list.getChildAt(0).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareVideoActivity.class.getName(), opened.getComponent().getClassName());
        String shown = opened.getStringExtra("finalVideo");
        // The test does not fix the list order, so row 0 may be either file.
        assertTrue(shown.equals(first) || shown.equals(second));

        list.getChildAt(0).findViewById(R.id.delete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the dialog deletes the file; idling the main looper lets the posted work
        // remove the row.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());
        // shown is row 0's path, so this checks that the file behind the deleted row is gone from
        // disk.
        assertFalse(new File(shown).exists());
    }

    @Test
    public void noCreationsToasts() {
        // With no creations in the folder, opening the screen is enough to show the toast.
        Robolectric.buildActivity(MyCreationActivity.class).setup();
        assertEquals("No Any Creation Found", ShadowToast.getTextOfLatestToast());
    }
}
