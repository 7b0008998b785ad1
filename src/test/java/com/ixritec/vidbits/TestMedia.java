/*
 * Gives Robolectric tests a fake device media store. install registers this provider under
 * MediaStore.AUTHORITY, so media store reads in code under test land here. The add methods append
 * rows to two static lists, and query returns one list as a MatrixCursor, with rows in the order
 * they were added.
 */
package com.ixritec.vidbits;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's media store as a test gives it: the images and audio rows it holds, newest first.
 */
public class TestMedia extends ContentProvider {
    /**
     * Static, so it is shared by every test in the JVM. An image row is path then album, in the
     * same order as the image columns declared in query.
     */
    static final List<Object[]> images = new ArrayList<>();
    /**
     * An audio row is title, artist, duration and path, in the same order as the audio columns
     * declared in query.
     */
    static final List<Object[]> audio = new ArrayList<>();

    static void install() {
        // Clearing first keeps rows from an earlier test out of this one, so call install before
        // adding any rows.
        images.clear();
        audio.clear();
        Robolectric.buildContentProvider(TestMedia.class).create(MediaStore.AUTHORITY);
    }

    /** A real PNG of the size, added to the album. */
    static String addImage(File dir, String album, String name, int width, int height, int color) throws IOException {
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The row is added only after the PNG is written, so a failed write throws and adds no
        // row.
        images.add(new Object[]{file.getAbsolutePath(), album});
        return file.getAbsolutePath();
    }

    static void addAudio(String title, String artist, long durationMs, String path) {
        // Duration is stored as text, so 90000 becomes the string "90000".
        audio.add(new Object[]{title, artist, String.valueOf(durationMs), path});
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // Any other URI gets the image columns. Projection, selection, arguments and sort order
        // are ignored, so every row of the chosen list comes back.
        boolean isAudio = uri.equals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        MatrixCursor cursor = new MatrixCursor(isAudio
                ? new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA}
                : new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME});
        for (Object[] row : isAudio ? audio : images) {
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
