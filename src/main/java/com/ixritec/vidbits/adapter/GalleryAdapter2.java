/*
 * Shows a grid of images from the album chosen by SelectImageActivity.selectedAlbum. Tapping one
 * opens a UCrop screen locked to the reduced aspect ratio of the selection slot at
 * SelectImageActivity.currentIndex. Both indices are static and are read at bind and click time,
 * so changing the album needs a notify before the count and the images match it. UCrop reports the
 * result to the hosting activity.
 */
package com.ixritec.vidbits.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixritec.vidbits.AdUtils;
import com.ixritec.vidbits.R;
import com.ixritec.vidbits.activity.SelectImageActivity;
import com.ixritec.vidbits.model.Album;
import com.ixritec.vidbits.model.ImageElement;
import com.bumptech.glide.Glide;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;

public class GalleryAdapter2 extends RecyclerView.Adapter<GalleryAdapter2.GalleryViewHolder> {

    Activity activity;
    ArrayList<Album> folders;
    ArrayList<ImageElement> selections;
    /**
     * The reduced ratio from the last tap. Both are 0 until the first tap.
     */
    int aspectRatioX = 0;
    int aspectRatioY = 0;

    public GalleryAdapter2(Activity activity, ArrayList<Album> folders, ArrayList<ImageElement> selections) {
        this.activity = activity;
        this.folders = folders;
        this.selections = selections;
    }

    /**
     * Writes the crop into the cache directory under the source's file name, so cropping two files
     * with the same name overwrites the earlier output. A null uri does nothing.
     */
    private void startCrop(Uri uri, int w, int h) {
        if (uri != null) {
            Uri destinationUri = Uri.fromFile(new File(activity.getCacheDir(), new File(uri.getPath()).getName()));


            UCrop.Options options = new UCrop.Options();
            // Quality 100 gives the JPEG output the least compression.
            options.setCompressionQuality(100);

            // Output is PNG only when the path's extension is png, ignoring case. Everything else
            // is written as JPEG.
            if (AdUtils.getExtensionUpperCase(uri.getPath()).equalsIgnoreCase("png"))
                options.setCompressionFormat(Bitmap.CompressFormat.PNG);
            else
                options.setCompressionFormat(Bitmap.CompressFormat.JPEG);


            UCrop.of(uri, destinationUri)
                    .withAspectRatio(w, h)
                    .withOptions(options)
                    .start(activity);


        }
    }


    @NonNull
    @Override
    public GalleryViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(activity).inflate(R.layout.gallery_item, viewGroup, false);
        return new GalleryViewHolder(view);
    }

    /**
     * Reduces the size by its greatest common divisor. For 1920x1080 the gcd is 120, so the ratio
     * stored is 16:9.
     */
    void updateAspectRatio(int w, int h) {
        int div = gcd(w, h);
        setAspectRatio(w / div, h / div);
    }

    void setAspectRatio(int w, int h) {
        aspectRatioX = w;
        aspectRatioY = h;
    }

    @Override
    public int getItemCount() {
        // The count follows the static selectedAlbum, so it changes as soon as that index changes.
        return folders.get(SelectImageActivity.selectedAlbum).getImagePaths().size();
    }

    @Override
    public void onBindViewHolder(@NonNull GalleryAdapter2.GalleryViewHolder holder, int i) {
        Glide.with(activity).load("file://" + folders.get(SelectImageActivity.selectedAlbum).getImagePaths().get(holder.getAdapterPosition())).into(holder.thumbnail);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A bad currentIndex or position throws. It is only printed, and no crop starts.
                try {
                    updateAspectRatio(
                            selections.get(SelectImageActivity.currentIndex).getWidth(),
                            selections.get(SelectImageActivity.currentIndex).getHeight());

                    startCrop(Uri.parse("file://" + folders.get(SelectImageActivity.selectedAlbum).getImagePaths().get(holder.getAdapterPosition())), aspectRatioX, aspectRatioY);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Euclid's algorithm. gcd(1920,1080) recurses through (1080,840), (840,240), (240,120) and
     * (120,0), and returns 120.
     */
    int gcd(int b, int c) {
        return c == 0 ? b : gcd(c, b % c);
    }

    public class GalleryViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;

        public GalleryViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.gallery_item_iv);
        }

    }

}
