/*
 * Lists photo albums in a drawer. Tapping one stores its position in the static
 * SelectImageActivity.selectedAlbum, sets the title text to "name (count)", refreshes whichever
 * grid adapter was passed in and closes the drawer. The grid adapters read selectedAlbum to decide
 * which album's images to show, so that static field is the state this list shares with the grid.
 */
package com.ixritec.vidbits.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.ixritec.vidbits.R;
import com.ixritec.vidbits.activity.SelectImageActivity;
import com.ixritec.vidbits.model.Album;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> {
    ArrayList<Album> albums;
    Context context;
    /**
     * Each constructor sets only one of selectedImageAdapter and galleryAdapter; the other stays
     * null.
     */
    GalleryAdapter2 selectedImageAdapter;
    GalleryAdapter galleryAdapter;
    DrawerLayout drawerLayout;
    TextView titleView;

    public AlbumAdapter(Context context, ArrayList<Album> albums, GalleryAdapter galleryAdapter, DrawerLayout drawerLayout, TextView titleView) {
        this.context = context;
        this.albums = albums;
        this.galleryAdapter = galleryAdapter;
        this.drawerLayout = drawerLayout;
        this.titleView = titleView;
    }

    public AlbumAdapter(Context context, ArrayList<Album> albums, GalleryAdapter2 selectedImageAdapter, DrawerLayout drawerLayout, TextView titleView) {
        this.context = context;
        this.albums = albums;
        this.selectedImageAdapter = selectedImageAdapter;
        this.drawerLayout = drawerLayout;
        this.titleView = titleView;
    }

    private void selectAlbum(AlbumViewHolder holder, View view) {
        SelectImageActivity.selectedAlbum = holder.getAdapterPosition();
        // Example: an album named Camera with 12 paths gives the title "Camera (12)".
        titleView.setText((albums.get(SelectImageActivity.selectedAlbum).getName() + " (" + albums.get(SelectImageActivity.selectedAlbum).getImagePaths().size() + ")"));
        // The null checks cover both constructors. Refreshing the grid makes it read getItemCount
        // again for the new album.
        if (selectedImageAdapter != null) {
            selectedImageAdapter.notifyDataSetChanged();
        }
        if (galleryAdapter != null) {
            galleryAdapter.notifyDataSetChanged();
        }
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    @Override
    public void onBindViewHolder(AlbumViewHolder holder, int position) {
        try {
            // The title shows the selected album, not the row being bound, so every bind writes
            // the same text.
            titleView.setText((albums.get(SelectImageActivity.selectedAlbum).getName() + " (" + albums.get(SelectImageActivity.selectedAlbum).getImagePaths().size() + ")"));
            holder.nameView.setText(albums.get(holder.getAdapterPosition()).getName());
            holder.countView.setText("(" + (albums.get(position).getImagePaths().size()) + ")");
            // An album with an empty path list throws at get(0). The catch prints it, and the row
            // keeps the name and count already set.
            Glide.with(context).load("file://" + albums.get(holder.getAdapterPosition()).getImagePaths().get(0)).into(holder.imageView);
            // The listener reads the holder's adapter position at click time, so it stays correct
            // after rows move.
            holder.itemView.setOnClickListener(v -> selectAlbum(holder, v));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.album_item, parent, false);
        return new AlbumViewHolder(view);
    }

    public class AlbumViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView countView;
        ImageView imageView;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.album_name);
            countView = itemView.findViewById(R.id.album_count);
            imageView = itemView.findViewById(R.id.album_iv);
        }
    }
}
