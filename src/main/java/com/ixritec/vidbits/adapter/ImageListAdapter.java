/*
 * Lists the images chosen for a video, with widths and heights as decimal strings in lists that
 * run parallel to paths. Tapping a row stores that image's reduced aspect ratio and its position
 * in static fields of VideoEditorActivity. It then opens SelectImageOneByOne for a result with
 * IntentExtras.requestCode, so a replacement image can be picked for that slot.
 */
package com.ixritec.vidbits.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.ixritec.vidbits.R;
import com.ixritec.vidbits.activity.SelectImageOneByOne;
import com.ixritec.vidbits.activity.VideoEditorActivity;
import com.ixritec.vidbits.myclasses.IntentExtras;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class ImageListAdapter extends RecyclerView.Adapter<ImageListAdapter.ImageListViewHolder> {

    ArrayList<String> paths;
    ArrayList<String> widths, heights;
    Activity activity;

    public ImageListAdapter(Activity activity, ArrayList<String> paths, ArrayList<String> widths, ArrayList<String> heights, LottieAnimationView anim) {
        this.activity = activity;
        this.paths = paths;
        this.widths = widths;
        this.heights = heights;
    }

    /**
     * Integer.parseInt throws NumberFormatException if a width or height string is not a plain
     * integer, and nothing here catches it.
     */
    private void onItemClick(ImageListViewHolder holder, View v) {
        updateAspectRatio(
                Integer.parseInt(widths.get(holder.getAdapterPosition())),
                Integer.parseInt(heights.get(holder.getAdapterPosition())));

        // Set before the picker starts, so the result can be matched to this slot.
        VideoEditorActivity.selectedImagePosition = holder.getAdapterPosition();
        Intent intent = new Intent(activity, SelectImageOneByOne.class);
        activity.startActivityForResult(intent, IntentExtras.requestCode);
    }

    @NonNull
    @Override
    public ImageListViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(activity).inflate(R.layout.img_list_adpter, viewGroup, false);
        return new ImageListViewHolder(view);
    }

    /**
     * For 1080x1350, gcd(1080,1350) goes through (1350,1080) and (1080,270) and returns 270, so
     * the stored ratio is 4:5.
     */
    void updateAspectRatio(int w, int h) {
        int div = gcd(w, h);
        setAspectRatio(w / div, h / div);
    }

    /**
     * Writes to static fields shared with VideoEditorActivity instead of this adapter.
     */
    void setAspectRatio(int w, int h) {
        VideoEditorActivity.aspectRatioX = w;
        VideoEditorActivity.aspectRatioY = h;
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ImageListViewHolder holder, int i) {
        Glide.with(activity).load(paths.get(i)).into(holder.thumbnail);

        holder.itemView.setOnClickListener(v -> onItemClick(holder, v));
    }

    /**
     * Euclid's algorithm. The first step swaps the arguments when b is smaller than c.
     */
    int gcd(int b, int c) {
        return c == 0 ? b : gcd(c, b % c);
    }

    public class ImageListViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail, swapIcon;

        public ImageListViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.gallery);
            swapIcon = itemView.findViewById(R.id.swap);
        }
    }
}
