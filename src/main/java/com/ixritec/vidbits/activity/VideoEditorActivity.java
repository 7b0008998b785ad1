/*
 * Rebuilds the template from data.json with Lottie and feeds it the user's photos through an image
 * asset delegate. Photo i belongs to the i-th image asset in file order, the order
 * SelectImageActivity used, so paths and imageAssetIds line up by index, and decoded bitmaps are
 * cached per asset id until a replacement drops one. A replacement runs pick, crop, then cache
 * update; music goes through SelectMusicActivity and shared statics. Export draws frames on a
 * worker thread, encodes with FFmpeg, and ends in onExportFinished.
 */
package com.ixritec.vidbits.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieImageAsset;
import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.ixritec.vidbits.AdUtils;
import com.ixritec.vidbits.R;
import com.ixritec.vidbits.adapter.ImageListAdapter;
import com.ixritec.vidbits.myclasses.IntentExtras;
import com.yalantis.ucrop.UCrop;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Plays the template's data.json with the user's photos in place of its image assets. A photo in
 * the strip can be replaced, music added or removed, and the export encodes every frame (and the
 * music) into an mp4 that the share screen opens.
 */
public class VideoEditorActivity extends AppCompatActivity {

    /**
     * Three parallel string lists, index i being slot i.
     */
    public static final String EXTRA_PATHS = "image_paths";
    public static final String EXTRA_WIDTHS = "image_widths";
    public static final String EXTRA_HEIGHTS = "image_heights";
    /**
     * Keeps the music result apart from the photo pick (IntentExtras.requestCode) and the crop
     * (UCrop.REQUEST_CROP) in onActivityResult.
     */
    private static final int MUSIC_REQUEST = 1002;

    // Shared with ImageListAdapter (the photo being replaced and its slot's ratio) and with
    // SelectMusicActivity (the chosen track and the music views it restyles).
    public static int selectedImagePosition;
    public static int aspectRatioX;
    public static int aspectRatioY;
    public static String selectedAudioPath;
    public static String selectedAudioTitle;
    public static CardView musicButton;
    public static TextView musicButtonText;
    public static TextView musicSelectedView;
    public static ImageView musicOptionsView;

    private LottieAnimationView lottieView;
    private LottieComposition composition;
    // The template's own size (data.json "w" and "h"), made even for the encoder.
    private int videoWidth;
    private int videoHeight;
    private ProgressBar exportProgress;
    private ImageListAdapter imageListAdapter;
    /**
     * The very list from the intent, also handed to ImageListAdapter; a replacement changes it in
     * place, so both see the new path.
     */
    private ArrayList<String> paths;
    private final ArrayList<String> imageAssetIds = new ArrayList<>();
    /**
     * Decoded, scaled photos by asset id, read by the preview and the export drawable alike.
     */
    private final Map<String, Bitmap> bitmaps = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_editor);
        // Cleared so a track from an earlier editor doesn't carry into this one.
        selectedAudioPath = null;
        selectedAudioTitle = null;
        Intent intent = getIntent();
        paths = intent.getStringArrayListExtra(EXTRA_PATHS);
        lottieView = findViewById(R.id.editor_lottie);
        exportProgress = findViewById(R.id.export_progress);
        musicButton = findViewById(R.id.music_button);
        musicButtonText = findViewById(R.id.music_button_text);
        musicSelectedView = findViewById(R.id.music_selected);
        musicOptionsView = findViewById(R.id.music_options);
        findViewById(R.id.back).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.export).setOnClickListener(v -> exportVideo());
        musicButton.setOnClickListener(v -> startActivityForResult(new Intent(this, SelectMusicActivity.class), MUSIC_REQUEST));
        musicOptionsView.setOnClickListener(v -> removeMusic());

        RecyclerView imageList = findViewById(R.id.image_list);
        imageList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        imageListAdapter = new ImageListAdapter(this, paths, intent.getStringArrayListExtra(EXTRA_WIDTHS), intent.getStringArrayListExtra(EXTRA_HEIGHTS), lottieView);
        imageList.setAdapter(imageListAdapter);

        File dataJson = new File(new File(intent.getStringExtra(IntentExtras.TEMPLATE_DIR), intent.getStringExtra(IntentExtras.TEMPLATE_NAME)), "data.json");
        try (FileInputStream in = new FileInputStream(dataJson)) {
            // A null cache key keeps the composition out of Lottie's cache; getValue is null when
            // parsing fails.
            composition = LottieCompositionFactory.fromJsonInputStreamSync(in, null).getValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Without a composition there is nothing to preview or export, so the screen closes before
        // the delegate is set.
        if (composition == null) {
            Toast.makeText(this, getString(R.string.msg_something_wrong), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        JSONObject template = SelectImageActivity.readTemplate(dataJson);
        // Halved and doubled to drop an odd pixel: 1081 gives 1080. A missing size gives 0, and
        // drawFrames then fails on the 0-wide bitmap.
        videoWidth = template.optInt("w") / 2 * 2;
        videoHeight = template.optInt("h") / 2 * 2;
        for (JSONObject asset : SelectImageActivity.readImageAssets(template)) {
            imageAssetIds.add(asset.optString("id"));
        }
        lottieView.setImageAssetDelegate(this::bitmapFor);
        lottieView.setComposition(composition);
        lottieView.setRepeatCount(LottieDrawable.INFINITE);
        lottieView.playAnimation();
    }

    /**
     * The photo of the asset's slot, scaled to the asset's size. The slots follow the image assets
     * in the file's order.
     */
    private Bitmap bitmapFor(LottieImageAsset asset) {
        Bitmap bitmap = bitmaps.get(asset.getId());
        if (bitmap == null) {
            int index = imageAssetIds.indexOf(asset.getId());
            // No photo when the asset isn't one of the slots, its index is past the paths, or
            // decoding fails; nothing is cached then, so the next call tries again.
            Bitmap photo = index < 0 || index >= paths.size() || paths.get(index) == null ? null : BitmapFactory.decodeFile(paths.get(index));
            if (photo != null) {
                // Scaled to the asset's declared width and height, the size the animation draws it
                // at.
                bitmap = Bitmap.createScaledBitmap(photo, asset.getWidth(), asset.getHeight(), true);
                bitmaps.put(asset.getId(), bitmap);
            }
        }
        return bitmap;
    }

    private void removeMusic() {
        selectedAudioPath = null;
        selectedAudioTitle = null;
        // A null tint list takes the selected colour off, back to the button's default.
        musicButton.setBackgroundTintList(null);
        musicButtonText.setTextColor(Color.BLACK);
        musicButtonText.setText(R.string.add_music);
        musicSelectedView.setVisibility(View.GONE);
        musicOptionsView.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == MUSIC_REQUEST) {
            // The title comes from the static SelectMusicActivity fills, not from the result
            // Intent.
            musicSelectedView.setText(selectedAudioTitle);
        } else if (requestCode == IntentExtras.requestCode && data != null && data.getData() != null) {
            // The picked photo is cropped to the slot's ratio before it replaces the old one.
            Uri source = data.getData();
            // A new file name per replacement, so the crop never overwrites a file that paths may
            // still point to.
            Uri destination = Uri.fromFile(new File(getCacheDir(), "replace_" + System.currentTimeMillis() + ".jpg"));
            UCrop.Options options = new UCrop.Options();
            options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
            UCrop.of(source, destination).withAspectRatio(aspectRatioX, aspectRatioY).withOptions(options).start(this);
        } else if (requestCode == UCrop.REQUEST_CROP && data != null) {
            paths.set(selectedImagePosition, UCrop.getOutput(data).getPath());
            imageListAdapter.notifyItemChanged(selectedImagePosition);
            // A position past the asset ids changes only the strip.
            if (selectedImagePosition < imageAssetIds.size()) {
                String assetId = imageAssetIds.get(selectedImagePosition);
                // Dropping the cached bitmap makes bitmapFor decode the new file, and updateBitmap
                // swaps it into the running preview.
                bitmaps.remove(assetId);
                lottieView.updateBitmap(assetId, bitmapFor(composition.getImages().get(assetId)));
            }
        }
    }

    /**
     * Draws every frame with the user's photos into PNG images, then has FFmpeg encode them, with
     * the chosen music cut to the video's length, into VideoOutput.
     */
    private void exportVideo() {
        // The preview stays paused through the export and resumes only on failure.
        lottieView.pauseAnimation();
        exportProgress.setVisibility(View.VISIBLE);
        // A drawable of its own, so drawing frames never moves the preview; it shares bitmapFor
        // and so the cached photos.
        LottieDrawable drawable = new LottieDrawable();
        drawable.setImageAssetDelegate(this::bitmapFor);
        drawable.setComposition(composition);
        File frameDir = new File(getCacheDir(), "frames");
        String output = AdUtils.getDownloadFolder(this, "VideoOutput") + "/VidBits_" + System.currentTimeMillis() + ".mp4";
        // Read now, so changing the music during the export doesn't change this file.
        String audio = selectedAudioPath;
        Handler main = new Handler(Looper.getMainLooper());
        // Drawing runs off the main thread; its result is posted back so encode and
        // onExportFinished start on the main thread.
        new Thread(() -> {
            boolean drawn = drawFrames(drawable, frameDir);
            main.post(() -> {
                if (drawn) {
                    encode(frameDir, audio, output);
                } else {
                    onExportFinished(null);
                }
            });
        }).start();
    }

    private int frameCount() {
        // getDurationFrames is end minus start frame; 59.6 rounds to 60, and an empty animation
        // still gives 1 frame.
        return Math.max(1, Math.round(composition.getDurationFrames()));
    }

    // Draws the frames at the template's own size, the animation filling them.
    private boolean drawFrames(LottieDrawable drawable, File frameDir) {
        int frames = frameCount();
        frameDir.mkdirs();
        // Old frames are deleted first: FFmpeg reads the numbered files in a row, so leftovers
        // from a longer template would be appended to this video.
        File[] old = frameDir.listFiles();
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
        drawable.setBounds(0, 0, videoWidth, videoHeight);
        try {
            for (int i = 0; i < frames; i++) {
                // Frames count from the composition's start frame; the cast drops any fraction of
                // it.
                drawable.setFrame((int) composition.getStartFrame() + i);
                Bitmap frame = Bitmap.createBitmap(videoWidth, videoHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(frame);
                // White under the animation, so its transparent parts come out white in the video.
                canvas.drawColor(Color.WHITE);
                drawable.draw(canvas);
                try (OutputStream out = new FileOutputStream(new File(frameDir, String.format("frame_%04d.png", i)))) {
                    frame.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                // Recycled at once so only one full-size frame is held at a time.
                frame.recycle();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, a file write or a bitmap, returns false and the export ends with the
            // failure toast.
            return false;
        }
    }

    private void encode(File frameDir, String audio, String output) {
        ArrayList<String> cmd = new ArrayList<>();
        // -y overwrites an existing output; the input frame rate is the composition's, so the
        // video plays at the animation's speed.
        cmd.add("-y");
        cmd.add("-framerate");
        cmd.add(String.valueOf(composition.getFrameRate()));
        cmd.add("-i");
        cmd.add(frameDir + "/frame_%04d.png");
        if (audio != null) {
            cmd.add("-i");
            cmd.add(audio);
        }
        // MPEG-4 video at quality 3 in yuv420p, the pixel format that needs the even size set in
        // onCreate.
        for (String arg : new String[]{"-c:v", "mpeg4", "-q:v", "3", "-pix_fmt", "yuv420p"}) {
            cmd.add(arg);
        }
        if (audio != null) {
            // the music ends with the video, or before it
            for (String arg : new String[]{"-c:a", "aac", "-t", String.valueOf(frameCount() / composition.getFrameRate())}) {
                cmd.add(arg);
            }
        }
        cmd.add(output);
        // A success code hands the output path on; any other code hands null, the failure case.
        FFmpeg.executeAsync(cmd.toArray(new String[0]), (executionId, returnCode) ->
                onExportFinished(returnCode == Config.RETURN_CODE_SUCCESS ? output : null));
    }

    private void onExportFinished(String output) {
        exportProgress.setVisibility(View.GONE);
        // Null means drawing or encoding failed; the preview resumes so the user can try again.
        if (output == null) {
            Toast.makeText(this, "Export failed. Please try again", Toast.LENGTH_SHORT).show();
            lottieView.resumeAnimation();
            return;
        }
        Intent intent = new Intent(this, ShareVideoActivity.class);
        // Success opens the share screen with the file path; the editor stays beneath it with its
        // preview paused.
        intent.putExtra("finalVideo", output);
        startActivity(intent);
    }
}
