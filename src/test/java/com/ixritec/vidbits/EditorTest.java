/*
 * Robolectric tests drive VideoEditorActivity from opening to export. openEditor unpacks the
 * one_photo template of bday_cake, adds a red 200x300 image and starts the editor with that
 * photo's path and size as extras. middleColour renders one fixed frame of the editor's Lottie
 * drawable, so a test can tell from its centre pixel which photo the animation draws. export taps
 * the export button and waits for the share screen. probe and tone run ffprobe and ffmpeg as
 * processes, so both must be on the PATH. Tests set or read static fields of VideoEditorActivity,
 * which outlive a single activity.
 */
package com.ixritec.vidbits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.ixritec.vidbits.activity.SelectImageOneByOne;
import com.ixritec.vidbits.activity.ShareVideoActivity;
import com.ixritec.vidbits.activity.VideoEditorActivity;
import com.ixritec.vidbits.myclasses.IntentExtras;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    /** The editor for one_photo with a red photo in its one slot (200x300). */
    static VideoEditorActivity openEditor() throws Exception {
        // The directory returned here becomes the editor's TEMPLATE_DIR extra, and the template
        // name is passed beside it.
        String ae = PhotosTest.unpack("bday_cake", "one_photo");
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        String photo = TestMedia.addImage(dir, "Camera", "red.png", 200, 300, Color.RED);
        // The paths, widths and heights lists are parallel, so index 0 of each describes the same
        // photo. The sizes travel as strings, "200" and "300", matching the image made above.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoEditorActivity.class)
                .putExtra(IntentExtras.TEMPLATE_DIR, ae).putExtra(IntentExtras.TEMPLATE_NAME, "bday_cake")
                .putStringArrayListExtra(VideoEditorActivity.EXTRA_PATHS, new ArrayList<>(Arrays.asList(photo)))
                .putStringArrayListExtra(VideoEditorActivity.EXTRA_WIDTHS, new ArrayList<>(Arrays.asList("200")))
                .putStringArrayListExtra(VideoEditorActivity.EXTRA_HEIGHTS, new ArrayList<>(Arrays.asList("300")));
        // setup() takes the activity through create, start and resume, so its views exist before
        // the strip is laid out.
        VideoEditorActivity editor = Robolectric.buildActivity(VideoEditorActivity.class, intent).setup().get();
        // Laying out the strip creates its child views, which tests then reach with getChildAt(0).
        PhotosTest.layout(editor.findViewById(R.id.image_list));
        return editor;
    }

    /** The colour at the middle of the animation's last frame. */
    private static int middleColour(VideoEditorActivity editor) {
        LottieAnimationView view = editor.findViewById(R.id.editor_lottie);
        LottieDrawable drawable = (LottieDrawable) view.getDrawable();
        // A fixed frame and bounds equal to the bitmap make the result independent of playback
        // timing. With 200x300 bounds, (100, 150) is the exact centre.
        drawable.setFrame(19);
        drawable.setBounds(0, 0, 200, 300);
        Bitmap frame = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        drawable.draw(new Canvas(frame));
        // The pixel comes back as an ARGB int, so it can be compared with Color.RED directly.
        return frame.getPixel(100, 150);
    }

    /** The entries of a media file as ffprobe reads them: "stream=codec_type" gives "video" and "audio". */
    static String probe(String path, String entries) throws IOException, InterruptedException {
        // "-v error" keeps the banner out of the output. "csv=p=0" prints bare values, so two
        // entries of one stream come comma separated, e.g. "200,300" for stream=width,height.
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", entries, "-of", "csv=p=0", path).start();
        // All of stdout is read before waitFor, so the process can't stall on a full pipe.
        String out = new String(probe.getInputStream().readAllBytes()).trim();
        // Any non-zero exit fails the calling test.
        assertEquals(0, probe.waitFor());
        return out;
    }

    /** A tone of the length, in the format that the name's ending gives, made with Debian's ffmpeg. */
    static String tone(File dir, String name, int seconds) throws IOException, InterruptedException {
        File file = new File(dir, name);
        // The lavfi sine source makes a 440 Hz tone of the given number of seconds. ffmpeg picks
        // the container and codec from the file's extension, "-y" overwrites an earlier file, and
        // "-nostdin" keeps ffmpeg from reading the test's input.
        Process make = new ProcessBuilder("ffmpeg", "-nostdin", "-y", "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds,
                file.getAbsolutePath()).redirectErrorStream(true).start();
        // stderr is merged into stdout and drained here, so ffmpeg's log can't fill the pipe and
        // block it before waitFor.
        make.getInputStream().readAllBytes();
        assertEquals(0, make.waitFor());
        return file.getAbsolutePath();
    }

    private static String export(VideoEditorActivity editor) {
        editor.findViewById(R.id.export).performClick();
        // peekNextStartedActivity leaves the intent in the queue, so getNextStartedActivity on the
        // next line returns that same share intent.
        TestHost.waitFor("the export", () -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShareVideoActivity.class.getName(), share.getComponent().getClassName());
        // The share screen gets the output file's path in the "finalVideo" extra, and that path
        // must lie in the VideoOutput download folder.
        String video = share.getStringExtra("finalVideo");
        assertTrue(video.startsWith(AdUtils.getDownloadFolder(editor, "VideoOutput")));
        return video;
    }

    @Test
    public void animationPlaysTheUsersPhotos() throws Exception {
        VideoEditorActivity editor = openEditor();
        // A non-null composition shows the template's animation has loaded.
        assertNotNull(((LottieAnimationView) editor.findViewById(R.id.editor_lottie)).getComposition());
        // Red at the centre means the photo slot draws the user's picture rather than the
        // template's own image.
        assertEquals(Color.RED, middleColour(editor));
    }

    @Test
    public void photoIsReplacedThroughSelectImageOneByOne() throws Exception {
        VideoEditorActivity editor = openEditor();
        TestMedia.install();
        // This blue 400x400 image is the one the picker's grid is expected to show first.
        TestMedia.addImage(editor.getCacheDir(), "Camera", "blue.png", 400, 400, Color.BLUE);
        RecyclerView strip = editor.findViewById(R.id.image_list);
        strip.getChildAt(0).performClick();
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        // The start above was already taken from the for-result queue; this drains the plain queue
        // too, so later checks only see new starts.
        shadowOf(editor).getNextStartedActivity();
        assertEquals(SelectImageOneByOne.class.getName(), pick.getComponent().getClassName());
        // A 200x300 photo reduces to 2:3, which the editor keeps in static fields for the crop
        // step.
        assertEquals(2, VideoEditorActivity.aspectRatioX);
        assertEquals(3, VideoEditorActivity.aspectRatioY);

        SelectImageOneByOne picker = Robolectric.buildActivity(SelectImageOneByOne.class, pick).setup().get();
        RecyclerView grid = picker.findViewById(R.id.gallery_grid);
        PhotosTest.layout(grid);
        grid.getChildAt(0).performClick();
        // One tap in the grid both picks the image and finishes the picker.
        assertTrue(picker.isFinishing());
        // The picker's result code and intent are handed back to the editor as if the system had
        // delivered them.
        shadowOf(editor).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        PhotosTest.crop(editor);
        // the replacement is a JPEG: blue within its rounding
        int colour = middleColour(editor);
        assertTrue(Color.blue(colour) > 240 && Color.red(colour) < 16 && Color.green(colour) < 16);
    }

    /** On a screen of density 2, the video has the template's own size. */
    @Test
    @Config(qualifiers = "xhdpi")
    public void exportWritesAPlayableMp4OfTheTemplatesSizeAndOpensTheShareScreen() throws Exception {
        VideoEditorActivity editor = openEditor();
        // Under xhdpi the screen density is 2, yet the exported size must still equal the
        // template's.
        String video = export(editor);
        // Without music the file holds exactly one stream, so the output is the single word
        // "video".
        assertEquals("video", probe(video, "stream=codec_type"));
        assertEquals("200,300", probe(video, "stream=width,height"));
    }

    /** Music shorter than the animation (2 s) ends on its own; the video keeps all its frames. */
    @Test
    public void exportWithShorterMusicHasAnAudioStreamAndTheAnimationsLength() throws Exception {
        VideoEditorActivity editor = openEditor();
        // The export reads this static path; a 1 s tone is shorter than the 2 s animation.
        VideoEditorActivity.selectedAudioPath = tone(editor.getCacheDir(), "tone.mp3", 1);
        String video = export(editor);
        String streams = probe(video, "stream=codec_type");
        assertTrue(streams, streams.contains("video") && streams.contains("audio"));
        // The container's duration must come within 0.05 s of 2.0, so the video is not cut to the
        // music's length.
        assertEquals(2.0, Double.parseDouble(probe(video, "format=duration")), 0.05);
    }

    @Test
    public void failedEncodeToastsAndStaysInTheEditor() throws Exception {
        VideoEditorActivity editor = openEditor();
        // This file is never created, so the encode fails while reading the music.
        VideoEditorActivity.selectedAudioPath = new File(editor.getCacheDir(), "missing.mp3").getPath();
        editor.findViewById(R.id.export).performClick();
        // The toast comes from the background export, so its text is polled instead of read once.
        TestHost.waitFor("the failure", () -> "Export failed. Please try again".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(editor.isFinishing());
    }
}
