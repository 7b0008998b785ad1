/*
 * Binds song rows and reports taps through an optional listener; updateList swaps the backing list
 * and redraws every row, and taps from then on hand over the new list.
 */
package com.ixritec.vidbits.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixritec.vidbits.R;
import com.ixritec.vidbits.model.Song;

import java.util.ArrayList;

/**
 * Song rows: title, artist and duration. A tap hands the listener the row's position and the list
 * shown.
 */
public class SongListAdapter extends RecyclerView.Adapter<SongListAdapter.SongViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position, ArrayList<Song> songs);
    }

    private final Activity activity;
    private ArrayList<Song> songs;
    /**
     * Null until set; taps do nothing meanwhile.
     */
    private OnItemClickListener listener;

    public SongListAdapter(Activity activity, ArrayList<Song> songs) {
        this.activity = activity;
        this.songs = songs;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void updateList(ArrayList<Song> songs) {
        // Kept by reference, not copied.
        this.songs = songs;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public SongViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SongViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_song, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SongViewHolder holder, int position) {
        Song song = songs.get(position);
        holder.titleView.setText(song.getTitle());
        holder.artistView.setText(song.getArtist());
        // Duration is a millisecond count held as text: "185000" gives 185 s, shown as 03:05. Text
        // that isn't a number throws NumberFormatException here.
        long seconds = Long.parseLong(song.getDuration()) / 1000;
        // String.format without a locale uses the device's default one.
        holder.durationView.setText(String.format("%02d:%02d", seconds / 60, seconds % 60));
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                // Position read at tap time, not bind time, so a row moved since binding reports
                // where it is now; it can be RecyclerView.NO_POSITION while a layout is pending.
                listener.onItemClick(holder.getAdapterPosition(), songs);
            }
        });
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    public class SongViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView artistView;
        TextView durationView;

        public SongViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.song_title);
            artistView = itemView.findViewById(R.id.song_artist);
            durationView = itemView.findViewById(R.id.song_duration);
        }
    }
}
