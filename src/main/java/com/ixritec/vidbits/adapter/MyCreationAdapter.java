/*
 * Lists created videos by file path and shows each thumbnail through Glide. Tapping a row opens
 * ShareVideoActivity with the path in the "finalVideo" extra. The delete button asks for
 * confirmation first; on Yes it deletes the file from disk, removes the path from the list and
 * refreshes the adapter.
 */
package com.ixritec.vidbits.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixritec.vidbits.R;
import com.ixritec.vidbits.activity.ShareVideoActivity;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

public class MyCreationAdapter extends RecyclerView.Adapter<MyCreationAdapter.MyCreationViewHolder> {

    private final Context context;
    private final ArrayList<String> videos;

    public MyCreationAdapter(Activity context, ArrayList<String> arrayList) {
        this.context = context;
        this.videos = arrayList;
    }

    @NonNull
    @Override
    public MyCreationViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_mycreation, viewGroup, false);
        return new MyCreationViewHolder(view);
    }

    private void openShareScreen(final int i, View v) {
        Intent shareScreen = new Intent(context, ShareVideoActivity.class);
        shareScreen.putExtra("finalVideo", videos.get(i));
        // CLEAR_TOP finishes activities above an existing ShareVideoActivity in the task instead
        // of stacking another one.
        shareScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(shareScreen);
    }

    private void onDeleteClicked(MyCreationViewHolder holder, View v) {
        // The position is taken when delete is tapped, and the dialog's Yes button works on that
        // index.
        showDeleteDialog(holder.getAdapterPosition());
    }

    private void showDeleteDialog(final int i) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Are You Sure?");
        builder.setIcon(R.drawable.logo);
        builder.setMessage("Do you want to delete this video?");
        builder.setCancelable(true);
        builder.setPositiveButton("Yes", (dialogInterface, which) -> MyCreationAdapter.this.deleteVideo(i, dialogInterface, which));
        builder.setNegativeButton("No", (dialogInterface, which) -> dialogInterface.dismiss());
        builder.create();
        builder.show();
    }

    private void deleteVideo(final int i, DialogInterface dialogInterface, int which) {

        try {
            // Guards against NO_POSITION (-1) and against the list having shrunk while the dialog
            // was open.
            if (i >= 0 && videos.size() > i) {
                // The file is removed only if it exists. The path leaves the list either way, even
                // if the delete fails.
                if (new File(videos.get(i)).exists()) {
                    new File(videos.get(i)).delete();
                }
                videos.remove(i);
                notifyItemRemoved(i);
                // The full refresh rebinds every row, so each row's click listener gets its new
                // position.
                notifyDataSetChanged();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull MyCreationViewHolder viewHolder, int i) {
        Glide.with(context).load(videos.get(i)).placeholder(R.drawable.bg_card).into(viewHolder.thumbnail);
        viewHolder.itemView.setOnClickListener(v -> openShareScreen(i, v));

        viewHolder.deleteButton.setOnClickListener(v -> onDeleteClicked(viewHolder, v));
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    /**
     * A null path gives type 0. onCreateViewHolder ignores the type, so both kinds use the
     * item_mycreation layout.
     */
    @Override
    public int getItemViewType(int position) {
        String path = videos.get(position);
        if (path != null) {
            return 1;
        } else {
            return 0;
        }
    }

    public static class MyCreationViewHolder extends RecyclerView.ViewHolder {
        private final ImageView thumbnail;
        private final ImageView deleteButton;

        public MyCreationViewHolder(@NonNull View itemView) {
            super(itemView);

            thumbnail = itemView.findViewById(R.id.c_myImage);
            deleteButton = itemView.findViewById(R.id.delete);
        }
    }
}
