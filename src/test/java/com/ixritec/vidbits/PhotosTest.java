/*
 * Drives the image-picking screen against a template whose data.json is copied from a fixture
 * animation, and against three generated pictures split over two albums. setUp unpacks the
 * template and fills the media store before each test. open then starts the activity with the
 * template's directory and name, and lays out its three lists so rows exist to click. The crop
 * helper plays the result round trip by hand, and the last test uses it twice to fill both slots
 * and reach the editor.
 */
package com.ixritec.vidbits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixritec.vidbits.activity.SelectImageActivity;
import com.ixritec.vidbits.activity.VideoEditorActivity;
import com.ixritec.vidbits.myclasses.IntentExtras;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PhotosTest {

    /**
     * Holds the directory that unpack returns; open passes it as the template directory, and the
     * editor must receive the same value back.
     */
    private String ae;

    /** An unpacked template with two image slots (200x150 each), and a device with two albums. */
    @Before
    public void setUp() throws Exception {
        ae = unpack("love_story", "two_photos");
        TestMedia.install();
        File pictures = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        // Camera gets two images and Downloads one, which the album test reads back as "Camera
        // (2)" and "Downloads (1)".
        TestMedia.addImage(pictures, "Camera", "beach.png", 400, 200, Color.BLUE);
        TestMedia.addImage(pictures, "Camera", "dog.png", 300, 300, Color.GREEN);
        TestMedia.addImage(pictures, "Downloads", "poster.png", 100, 400, Color.RED);
    }

    /** The animation of the stand-in's data as ae/<name>/data.json, as a download unpacks it. */
    static String unpack(String name, String animation) throws Exception {
        // Gets the app's internal "ae" directory; the template goes in a subfolder named after it,
        // and that name is the one open later passes.
        String ae = AdUtils.getInternalDir(RuntimeEnvironment.getApplication(), "ae");
        File dir = new File(ae, name);
        dir.mkdirs();
        // Files.copy with no options throws if data.json already exists, and the fixture path is
        // resolved against the working directory the tests run from.
        Files.copy(new File("stubs/server/data/animations/" + animation + ".json").toPath(), new File(dir, "data.json").toPath());
        return ae;
    }

    static void layout(RecyclerView list) {
        // Zero is MeasureSpec UNSPECIFIED; laying out at 1000 by 3000 gives the RecyclerView room
        // to bind and attach rows, so getChildAt returns views to click.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
    }

    /** Runs the crop screen that the activity started and hands its result back. */
    static void crop(Activity activity) {
        // Robolectric records a start for result in both queues, so popping the plain queue too
        // keeps the crop request from showing up as a later started activity; the null check after
        // the first crop relies on this.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).getNextStartedActivity();
        // The crop activity is only created, and whatever result it has set by then is delivered
        // back through receiveResult.
        UCropActivity crop = Robolectric.buildActivity(UCropActivity.class, request).create().get();
        shadowOf(activity).receiveResult(request, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    private SelectImageActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectImageActivity.class)
                .putExtra(IntentExtras.TEMPLATE_DIR, ae).putExtra(IntentExtras.TEMPLATE_NAME, "love_story");
        SelectImageActivity activity = Robolectric.buildActivity(SelectImageActivity.class, intent).setup().get();
        layout(activity.findViewById(R.id.selected_images));
        layout(activity.findViewById(R.id.album_list));
        layout(activity.findViewById(R.id.gallery_grid));
        return activity;
    }

    @Test
    public void slotsComeFromTheTemplatesImageAssets() {
        SelectImageActivity activity = open();
        RecyclerView slots = activity.findViewById(R.id.selected_images);
        // Two slots because the fixture animation has two image assets; only the first row shows
        // its corner view.
        assertEquals(2, slots.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, slots.getChildAt(0).findViewById(R.id.selected_iv_corner).getVisibility());
        assertEquals(View.GONE, slots.getChildAt(1).findViewById(R.id.selected_iv_corner).getVisibility());
    }

    @Test
    public void albumsGroupTheDevicesImagesAndTheGridShowsTheSelectedOne() {
        SelectImageActivity activity = open();
        RecyclerView albums = activity.findViewById(R.id.album_list);
        RecyclerView grid = activity.findViewById(R.id.gallery_grid);
        assertEquals(2, albums.getAdapter().getItemCount());
        assertEquals("Camera (2)", ((TextView) activity.findViewById(R.id.album_title)).getText().toString());
        assertEquals(2, grid.getAdapter().getItemCount());

        // Row 1 is Downloads; selecting it retitles the header and swaps the grid to that album's
        // one image.
        albums.getChildAt(1).performClick();
        assertEquals("Downloads (1)", ((TextView) activity.findViewById(R.id.album_title)).getText().toString());
        assertEquals(1, grid.getAdapter().getItemCount());
    }

    @Test
    public void cropFillsTheCurrentSlotAndTheLastOneOpensTheEditor() {
        SelectImageActivity activity = open();
        RecyclerView grid = activity.findViewById(R.id.gallery_grid);

        grid.getChildAt(0).performClick();
        crop(activity);
        RecyclerView slots = activity.findViewById(R.id.selected_images);
        layout(slots);
        // After the first crop the index moves from 0 to 1, and since one slot is still empty no
        // activity starts.
        assertEquals(1, SelectImageActivity.currentIndex);
        assertNull(shadowOf(activity).getNextStartedActivity());

        grid.getChildAt(1).performClick();
        crop(activity);
        // Filling the second and last slot starts the editor with the template's name and
        // directory, plus one path per slot.
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("love_story", editor.getStringExtra(IntentExtras.TEMPLATE_NAME));
        assertEquals(ae, editor.getStringExtra(IntentExtras.TEMPLATE_DIR));
        ArrayList<String> paths = editor.getStringArrayListExtra(VideoEditorActivity.EXTRA_PATHS);
        assertEquals(2, paths.size());
        // both photos cropped to the slot's 4:3
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(paths.get(0), size);
        // The slot is 200 by 150: beach is 400x200, so its height 200 stays and its width is
        // 200*4/3 = 266.7, rounded to 267; dog is 300x300, so its width 300 stays and its height
        // is 300*3/4 = 225.
        assertEquals(267, size.outWidth);
        assertEquals(200, size.outHeight);
        BitmapFactory.decodeFile(paths.get(1), size);
        assertEquals(300, size.outWidth);
        assertEquals(225, size.outHeight);
        // The size lists carry the slot sizes as strings, not the cropped sizes.
        assertEquals("200", editor.getStringArrayListExtra(VideoEditorActivity.EXTRA_WIDTHS).get(1));
        assertEquals("150", editor.getStringArrayListExtra(VideoEditorActivity.EXTRA_HEIGHTS).get(1));
        // Having handed off to the editor, the picker finishes itself.
        assertTrue(activity.isFinishing());
    }
}
