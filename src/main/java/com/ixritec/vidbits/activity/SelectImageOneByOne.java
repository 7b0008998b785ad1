/*
 * Reuses SelectImageActivity's layout, album loading and showAlbums for a single pick: the slot
 * strip is hidden and GalleryAdapter takes the place of the slot-filling gallery.
 */
package com.ixritec.vidbits.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.ixritec.vidbits.R;
import com.ixritec.vidbits.adapter.AlbumAdapter;
import com.ixritec.vidbits.adapter.GalleryAdapter;
import com.ixritec.vidbits.model.Album;

import java.util.ArrayList;

/**
 * Picks one photo: the albums in a drawer and the album's images in a grid. A tap hands the image
 * back as this screen's result (GalleryAdapter does).
 */
public class SelectImageOneByOne extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_image);
        // Reset because the album adapters read this shared static, which an earlier picker may
        // have moved.
        SelectImageActivity.selectedAlbum = 0;
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        TextView titleView = findViewById(R.id.album_title);
        findViewById(R.id.back).setOnClickListener(v -> onBackPressed());
        // One image needs no slot strip.
        findViewById(R.id.selected_images).setVisibility(View.GONE);
        titleView.setOnClickListener(v -> drawerLayout.openDrawer(GravityCompat.START));

        ArrayList<Album> albums = SelectImageActivity.loadAlbums(this);
        // With no device images the grid and drawer stay without adapters.
        if (!albums.isEmpty()) {
            GalleryAdapter galleryAdapter = new GalleryAdapter(this, albums);
            SelectImageActivity.showAlbums(this, galleryAdapter, new AlbumAdapter(this, albums, galleryAdapter, drawerLayout, titleView));
        }
    }
}
