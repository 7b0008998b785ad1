package com.ixritec.vidbits.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixritec.vidbits.R;
import com.ixritec.vidbits.activity.SelectImageActivity;
import com.ixritec.vidbits.model.Album;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.GalleryViewHolder> {

    Context context;
    ArrayList<Album> images;

    public GalleryAdapter(Context context, ArrayList<Album> images) {
        this.context = context;
        this.images = images;
    }

    private void returnSelectedImage(int position, View view) {
        Intent intent = new Intent().setData(Uri.parse("file://" + images.get(SelectImageActivity.selectedAlbum).getImagePaths().get(position)));
        ((Activity) context).setResult(Activity.RESULT_OK, intent);
        ((Activity) context).finish();
    }

    @Override
    public int getItemCount() {
        // The count follows selectedAlbum, so the adapter must be notified after that field
        // changes, as AlbumAdapter does.
        return images.get(SelectImageActivity.selectedAlbum).getImagePaths().size();
    }

    @Override
    public void onBindViewHolder(GalleryViewHolder holder, int position) {
        Glide.with(context).load("file://" + images.get(SelectImageActivity.selectedAlbum).getImagePaths().get(position)).into(holder.imageView);
        // position is captured at bind time and used as the path index when the tap happens.
        holder.itemView.setOnClickListener(v -> returnSelectedImage(position, v));
    }

    @Override
    public GalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.gallery_item, parent, false);
        return new GalleryViewHolder(view);
    }

    public class GalleryViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public GalleryViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.gallery_item_iv);
        }
    }
}
