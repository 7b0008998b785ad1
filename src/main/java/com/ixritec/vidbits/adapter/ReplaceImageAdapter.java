/*
 * Shows a strip of image elements and marks the one at the static SelectImageActivity.currentIndex
 * with a corner view. Tapping a row stores its position in currentIndex and rebinds every row,
 * which moves the marker from the old row to the new one.
 */
package com.ixritec.vidbits.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixritec.vidbits.R;
import com.ixritec.vidbits.activity.SelectImageActivity;
import com.ixritec.vidbits.model.ImageElement;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class ReplaceImageAdapter extends RecyclerView.Adapter<ReplaceImageAdapter.ReplaceImageViewHolder> {

    Context context;
    ArrayList<ImageElement> images;

    public ReplaceImageAdapter(Context context, ArrayList<ImageElement> images, int selectedImagesPathSize) {
        this.context = context;
        this.images = images;
    }

    private void selectImage(ReplaceImageViewHolder holder, View view) {
        SelectImageActivity.currentIndex = holder.getAdapterPosition();
        // A full refresh is needed because both the previously marked row and the tapped row
        // change. Rebinding only one of them would leave two markers or none.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    @Override
    public void onBindViewHolder(ReplaceImageViewHolder holder, int position) {
        // Each bind sets the corner to VISIBLE or GONE explicitly, because a recycled holder keeps
        // the visibility from the last row it showed.
        if (SelectImageActivity.currentIndex == holder.getAdapterPosition()) {
            holder.cornerView.setVisibility(View.VISIBLE);
        } else {
            holder.cornerView.setVisibility(View.GONE);
        }
        Glide.with(context).load(images.get(holder.getAdapterPosition()).getImagePath()).into(holder.imageView);
        holder.itemView.setOnClickListener(v -> selectImage(holder, v));
    }

    @Override
    public ReplaceImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.replace_image_item, parent, false);
        return new ReplaceImageViewHolder(view);
    }

    public class ReplaceImageViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ImageView cornerView;

        public ReplaceImageViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.selected_images_iv);
            cornerView = itemView.findViewById(R.id.selected_iv_corner);
        }
    }
}
