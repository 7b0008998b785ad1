/*
 * Turns a template's data.json into photo slots and fills them one crop at a time. onCreate reads
 * the image assets in file order, one ImageElement each, and builds the slot strip, the album grid
 * and the album drawer; the adapters read the static selectedAlbum and currentIndex. Each crop
 * comes back through onActivityResult, which fills the current slot and moves to the next empty
 * one. openEditor then hands VideoEditorActivity three parallel lists in slot order. readTemplate,
 * readImageAssets, loadAlbums and showAlbums are static so the editor and SelectImageOneByOne
 * reuse them.
 */
package com.ixritec.vidbits.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixritec.vidbits.R;
import com.ixritec.vidbits.adapter.AlbumAdapter;
import com.ixritec.vidbits.adapter.GalleryAdapter2;
import com.ixritec.vidbits.adapter.ReplaceImageAdapter;
import com.ixritec.vidbits.model.Album;
import com.ixritec.vidbits.model.ImageElement;
import com.ixritec.vidbits.myclasses.IntentExtras;
import com.yalantis.ucrop.UCrop;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Picks a photo for each image slot of the template in ae/<name>/: the device's albums in a
 * drawer, the album's images in a grid, each tap cropped to the current slot's ratio. Once every
 * slot holds a photo the editor opens.
 */
public class SelectImageActivity extends AppCompatActivity {

    // The album shown in the grid and the slot the next crop fills; the adapters read both.
    public static int selectedAlbum = 0;
    public static int currentIndex = 0;

    /**
     * One entry per image asset, in the file's order; a slot's path stays null until its crop
     * comes back.
     */
    private final ArrayList<ImageElement> elements = new ArrayList<>();
    private ReplaceImageAdapter replaceAdapter;
    private String templateDir;
    private String templateName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_image);
        // The statics outlive the activity, so a previous visit's album and slot are reset here.
        selectedAlbum = 0;
        currentIndex = 0;
        templateDir = getIntent().getStringExtra(IntentExtras.TEMPLATE_DIR);
        templateName = getIntent().getStringExtra(IntentExtras.TEMPLATE_NAME);
        // a slot for each image asset, sized as the asset
        for (JSONObject asset : readImageAssets(readTemplate(new File(new File(templateDir, templateName), "data.json")))) {
            // optInt gives 0 for a missing "w" or "h", so such a slot gets a 0 by 0 size.
            elements.add(new ImageElement(asset.optInt("w"), asset.optInt("h")));
        }
        // A template with no image assets skips the picker: the editor opens with three empty
        // lists and nothing below is set up.
        if (elements.isEmpty()) {
            openEditor();
            return;
        }
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        TextView titleView = findViewById(R.id.album_title);
        ImageView backButton = findViewById(R.id.back);
        backButton.setOnClickListener(v -> onBackPressed());
        titleView.setOnClickListener(v -> drawerLayout.openDrawer(GravityCompat.START));

        RecyclerView slotList = findViewById(R.id.selected_images);
        slotList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        replaceAdapter = new ReplaceImageAdapter(this, elements, elements.size());
        slotList.setAdapter(replaceAdapter);

        ArrayList<Album> albums = loadAlbums(this);
        // With no images on the device the grid and drawer get no adapters; the slot strip still
        // shows.
        if (!albums.isEmpty()) {
            GalleryAdapter2 galleryAdapter = new GalleryAdapter2(this, albums, elements);
            showAlbums(this, galleryAdapter, new AlbumAdapter(this, albums, galleryAdapter, drawerLayout, titleView));
        }
    }

    // The album's images in the grid and the albums in the drawer.
    static void showAlbums(Activity activity, RecyclerView.Adapter<?> galleryAdapter, AlbumAdapter albumAdapter) {
        RecyclerView grid = activity.findViewById(R.id.gallery_grid);
        // Three columns. The adapter type is left open so SelectImageOneByOne can pass its own
        // gallery adapter.
        grid.setLayoutManager(new GridLayoutManager(activity, 3));
        grid.setAdapter(galleryAdapter);
        RecyclerView albumList = activity.findViewById(R.id.album_list);
        albumList.setLayoutManager(new LinearLayoutManager(activity));
        albumList.setAdapter(albumAdapter);
    }

    /** The Lottie file's JSON; empty when it can't be read. */
    public static JSONObject readTemplate(File dataJson) {
        // The buffer is sized from the file length; a missing file gives length 0 and then
        // FileNotFoundException, caught below.
        byte[] bytes = new byte[(int) dataJson.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(dataJson))) {
            in.readFully(bytes);
            return new JSONObject(new String(bytes, StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            // Callers then find no "assets" and no size: readImageAssets returns an empty list and
            // optInt gives 0.
            return new JSONObject();
        }
    }

    /**
     * The image assets of the Lottie file (an asset with a file name "p"), in the file's order:
     * the photo slots, here and in the editor.
     */
    public static ArrayList<JSONObject> readImageAssets(JSONObject template) {
        ArrayList<JSONObject> images = new ArrayList<>();
        JSONArray assets = template.optJSONArray("assets");
        for (int i = 0; assets != null && i < assets.length(); i++) {
            JSONObject asset = assets.optJSONObject(i);
            // Lottie assets holding "layers" are precompositions, so they are skipped even when
            // they carry a "p".
            if (asset != null && asset.has("p") && !asset.has("layers")) {
                images.add(asset);
            }
        }
        return images;
    }

    // The device's images, newest first, grouped by folder in the order first seen.
    public static ArrayList<Album> loadAlbums(Context context) {
        LinkedHashMap<String, Album> albums = new LinkedHashMap<>();
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        // Sorted by DATE_ADDED descending. A null cursor skips the loop, and try-with-resources
        // closes only a non-null one.
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                String bucket = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                // Images without a bucket name all go into one album called "Other".
                String name = bucket == null ? "Other" : bucket;
                // The LinkedHashMap keeps first-seen order, so albums follow their newest image:
                // newest images in Camera, Camera, Screenshots give [Camera, Screenshots].
                if (!albums.containsKey(name)) {
                    albums.put(name, new Album(name));
                }
                albums.get(name).getImagePaths().add(path);
            }
        }
        return new ArrayList<>(albums.values());
    }

    private void openEditor() {
        // Three parallel lists, index i being slot i; sizes go as strings, the form the editor
        // reads. No path is null here: this runs only with no slots or with every slot filled.
        ArrayList<String> paths = new ArrayList<>();
        ArrayList<String> widths = new ArrayList<>();
        ArrayList<String> heights = new ArrayList<>();
        for (ImageElement element : elements) {
            paths.add(element.getImagePath());
            widths.add(String.valueOf(element.getWidth()));
            heights.add(String.valueOf(element.getHeight()));
        }
        Intent intent = new Intent(this, VideoEditorActivity.class);
        intent.putExtra(IntentExtras.TEMPLATE_DIR, templateDir);
        intent.putExtra(IntentExtras.TEMPLATE_NAME, templateName);
        intent.putStringArrayListExtra(VideoEditorActivity.EXTRA_PATHS, paths);
        intent.putStringArrayListExtra(VideoEditorActivity.EXTRA_WIDTHS, widths);
        intent.putStringArrayListExtra(VideoEditorActivity.EXTRA_HEIGHTS, heights);
        startActivity(intent);
        // Finishing means back from the editor skips this picker.
        finish();
    }

    /**
     * The cropped photo fills the current slot; the next empty slot after it becomes current, and
     * with none left the editor opens.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed crop changes nothing: the same slot stays current.
        if (requestCode != UCrop.REQUEST_CROP || resultCode != RESULT_OK || data == null) {
            return;
        }
        elements.get(currentIndex).setImagePath(UCrop.getOutput(data).getPath());
        int next = -1;
        // Scans forward from the slot after the current one and wraps; i equal to the size comes
        // back to the current slot, just filled. With 3 slots, current 1 and only slot 0 empty, it
        // checks 2, then 0, and 0 becomes current.
        for (int i = 1; i <= elements.size() && next < 0; i++) {
            int index = (currentIndex + i) % elements.size();
            if (elements.get(index).getImagePath() == null) {
                next = index;
            }
        }
        if (next < 0) {
            openEditor();
        } else {
            currentIndex = next;
            // Redraws the strip with the new photo and the new current slot.
            replaceAdapter.notifyDataSetChanged();
        }
    }
}
