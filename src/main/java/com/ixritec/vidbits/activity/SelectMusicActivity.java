/*
 * Lists the device's audio from MediaStore, newest first, and narrows the list by title as the
 * user types or runs a search. Tapping a song opens a dialog where a MediaPlayer previews it and a
 * range seek bar picks a start and end in milliseconds, held in startTime and endTime. A 500 ms
 * runnable on the main handler follows playback and stops it at endTime. Select has FFmpeg copy
 * that range into the cache, and the result is handed back to VideoEditorActivity before this
 * screen closes.
 */
package com.ixritec.vidbits.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.ixritec.vidbits.R;
import com.ixritec.vidbits.adapter.SongListAdapter;
import com.ixritec.vidbits.model.Song;
import com.jaygoo.widget.RangeSeekBar;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class SelectMusicActivity extends AppCompatActivity {

    /**
     * The full list is loaded once in onCreate and filtering never changes it, so positions in it
     * stay valid across searches.
     */
    ArrayList<Song> songs;

    private RecyclerView songList;
    SongListAdapter adapter;
    private ImageView backButton;
    private EditText searchInput;
    /**
     * Replaced on each pick; null before the first pick and after a song fails to prepare.
     */
    MediaPlayer mediaPlayer;
    RangeSeekBar rangeSeekBar;
    TextView titleText, durationText;
    CardView selectButton;
    AppCompatImageView cancelButton;
    ImageView playPauseButton;
    Dialog dialog;
    /**
     * Selection bounds in milliseconds of song time; each pick resets them to the whole song and
     * the seek bar narrows them.
     */
    int startTime = 0;
    int endTime = 0;
    private Activity activity;
   Runnable progressRunnable;
   Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_select);
        bindViews();
        // Must be set before setupDialog and loadSongs, which both build on activity.
        activity = this;
        setupDialog();
        songs = loadSongs();
        // Runs progressRunnable on the UI thread, so it can touch the views and the player
        // directly.
        handler = new Handler(getMainLooper());
        songList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        adapter = new SongListAdapter(activity, songs);
        songList.setAdapter(adapter);
        backButton.setOnClickListener(this::onBackClicked);
        // The listener gets the tapped row and the list on screen, which onSongSelected maps back
        // into songs.
        adapter.setOnItemClickListener(this::onSongSelected);
        searchInput.setOnEditorActionListener((v, actionId, event) -> {
            return onSearchAction(v, actionId, event);
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString() != null) {
                    filterSongs(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
    private void bindViews() {
        songList = findViewById(R.id.rv_songList);
        backButton = findViewById(R.id.back);
        searchInput = findViewById(R.id.et_search);
    }
    private void onBackClicked(View view) {
        onBackPressed();
    }
    /**
     * Bar values are milliseconds, since its range is set to 0 through the song's duration. Only
     * user drags count, and the player jumps to the new left edge so play resumes at the start of
     * the cut: dragging to 12000 and 40000 seeks to 12 s and labels the ends "00:12" and "00:40".
     */
    private void onRangeChanged(RangeSeekBar view, float left, float right, boolean isFromUser) {
        if (isFromUser) {
            mediaPlayer.seekTo((int) left);
            startTime = (int) left;
            endTime = (int) right;
            rangeSeekBar.setLeftProgressDescription(formatDuration(startTime));
            rangeSeekBar.setRightProgressDescription(formatDuration(endTime));
        }
    }
    private void onCancelClicked(View view) {
        dialog.dismiss();
        // Dismissing alone would leave the preview playing.
        pausePlayback();
    }
    /**
     * The output name carries the current time in ms, so each trim writes a new file, in the
     * song's own format, since the range is copied without re-encoding. The length passed is end
     * minus start: start 15000, end 45000 gives "00:00:30". The editor buttons are restyled once
     * the trim reports success.
     */
    private void onSelectClicked(int position, View view) {
        dialog.dismiss();
        String cachePath = activity.getCacheDir() + "/.tempSound";
        File tempSoundDir = new File(cachePath);
        // Creates the hidden cache folder on first use.
        if (!tempSoundDir.exists())
            tempSoundDir.mkdirs();
        int trimDuration = endTime - startTime;
        mediaPlayer.pause();
        // The Uri was parsed from a plain file path in loadSongs, so getPath gives that path back
        // for FFmpeg.
        String source = songs.get(position).getUri().getPath();
        // Takes the extension only when the last dot follows the last slash: "/Music/song.m4a"
        // gives ".m4a", while "/Music/v1.2/song" has its dot in a folder name and falls back to
        // ".mp3".
        String extension = source.lastIndexOf('.') > source.lastIndexOf('/') ? source.substring(source.lastIndexOf('.')) : ".mp3";
        trimAudio(source, formatDurationFull(startTime), formatDurationFull(trimDuration), cachePath + "/trimmedAudio" + System.currentTimeMillis() + extension, songs.get(position).getTitle());
    }
    private void onSongSelected(int row, ArrayList shownSongs) {
        // The row is in the list shown, which a search filters; position is in the full list.
        int position = songs.indexOf(shownSongs.get(row));
        if (mediaPlayer != null) {
            // The earlier song's player is done with: a new one is made below.
            handler.removeCallbacks(progressRunnable);
            mediaPlayer.release();
            playPauseButton.setImageResource(R.drawable.play);
        }
        titleText.setText(songs.get(position).getTitle());
        // The MediaStore duration is a string of milliseconds; it sets the label, the bar's range
        // and endTime alike.
        durationText.setText(formatDuration(Long.parseLong(songs.get(position).getDuration())));
        rangeSeekBar.setProgressDescription("0");
        rangeSeekBar.setRange(0, Float.parseFloat(songs.get(position).getDuration()));
        rangeSeekBar.setValue(0, Float.parseFloat(songs.get(position).getDuration()));
        startTime = 0;
        // With no drag, the whole song is the selection.
        endTime = Integer.parseInt(songs.get(position).getDuration());
        // Set again on each pick, replacing the previous song's listener.
        rangeSeekBar.setOnRangeChangedListener((view, left, right, isFromUser) -> {
            onRangeChanged(view, left, right, isFromUser);
        });
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(activity, songs.get(position).getUri());
            // prepare blocks until the source is ready. A song that cannot be opened shows no
            // dialog.
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            mediaPlayer.release();
            mediaPlayer = null;
            Toast.makeText(activity, getString(R.string.msg_something_wrong), Toast.LENGTH_SHORT).show();
            return;
        }
        dialog.show();
        cancelButton.setOnClickListener(this::onCancelClicked);
        // Replaced on each pick, so Select always trims the song last opened.
        selectButton.setOnClickListener(v -> onSelectClicked(position, v));
    }
    /**
     * Runs the same filter as typing, but on the keyboard's search action, with a toast for empty
     * input. Returning false leaves the action unconsumed so the system still handles it.
     */
    private boolean onSearchAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            if (searchInput.getText() == null || searchInput.getText().toString().isEmpty()) {
                Toast.makeText(activity, "Please enter text", Toast.LENGTH_SHORT).show();
            } else {
                filterSongs(searchInput.getText().toString());
            }
        }
        return false;
    }

    /**
     * Only a success code publishes the path and title, restyles the editor's music button and
     * finishes with RESULT_OK. Otherwise the screen stays open and a toast tells of the failure.
     */
    private void onTrimFinished(String outfile, String songTitle, long executionId, int returnCode) {
        if (returnCode == Config.RETURN_CODE_SUCCESS) {
            VideoEditorActivity.selectedAudioPath = outfile;
            VideoEditorActivity.selectedAudioTitle = songTitle;
            VideoEditorActivity.musicButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this,
                    R.color.color3)));
            VideoEditorActivity.musicButtonText.setTextColor(Color.WHITE);
            VideoEditorActivity.musicButtonText.setText("Change Music");
            VideoEditorActivity.musicSelectedView.setVisibility(View.VISIBLE);
            VideoEditorActivity.musicOptionsView.setVisibility(View.VISIBLE);
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        } else {
            Toast.makeText(activity, getString(R.string.msg_something_wrong), Toast.LENGTH_SHORT).show();
        }
    }

    private void pausePlayback() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
    }

    /**
     * Built once in onCreate and reused for every song; its views are kept in fields that
     * onSongSelected fills.
     */
    private void setupDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        ViewGroup parent = findViewById(android.R.id.content);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_audio_cutter, parent, false);
        builder.setView(view);
        dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Not cancelable, so only Cancel or Select closes it, and both stop the preview as they
        // do.
        dialog.setCancelable(false);
        rangeSeekBar = view.findViewById(R.id.rangeSeekBar);
        titleText = view.findViewById(R.id.music_title);
        durationText = view.findViewById(R.id.music_duration);
        durationText.setText("00:00");
        playPauseButton = view.findViewById(R.id.dl_playpause);
        cancelButton = view.findViewById(R.id.cancel);
        selectButton = view.findViewById(R.id.dl_select);

        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mediaPlayer != null) {
                    // Play starts from the current position, which onRangeChanged has moved to the
                    // left edge; once the runnable passes endTime it seeks back to startTime, so
                    // the next press replays the cut.
                    if (!mediaPlayer.isPlaying()) {
                        mediaPlayer.start();
                        playPauseButton.setImageResource(R.drawable.pause);

                        // Updates the position and stops playback at the end of the selected range
                        progressRunnable = new Runnable() {
                            @Override
                            public void run() {

                                durationText.setText(formatDuration(mediaPlayer.getCurrentPosition()));
                                // Checked every 500 ms, so playback can run past endTime by up to
                                // about half a second.
                                if (mediaPlayer.getCurrentPosition() > endTime) {
                                    mediaPlayer.pause();
                                    playPauseButton.setImageResource(R.drawable.play);
                                    handler.removeCallbacks(progressRunnable);

                                    mediaPlayer.seekTo(startTime);
                                } else {
                                    handler.postDelayed(this, 500);
                                }
                            }
                        };
                        handler.postDelayed(progressRunnable, 500);
                    } else {
                        // Stops the polling before pausing so the runnable cannot repost itself.
                        handler.removeCallbacks(progressRunnable);

                        mediaPlayer.pause();
                        playPauseButton.setImageResource(R.drawable.play);
                    }
                }
            }
        });
    }

    /**
     * startTime and duration arrive as HH:MM:SS strings from formatDurationFull; FFmpeg runs in
     * the background and its return code goes to onTrimFinished.
     */
    public void trimAudio(String inputPath, String startTime, String duration, String outputPath, String title) {
        // Cuts the range without re-encoding
        String cmd[] = {"-ss", startTime, "-i", inputPath, "-t", duration, "-c", "copy", outputPath};
        Log.d("ParsingErrorCheck", "" + Arrays.asList(cmd));
        FFmpeg.executeAsync(cmd, (executionId, returnCode) -> {
            onTrimFinished(outputPath, title, executionId, returnCode);
        });
        // Registers a global FFmpeg statistics callback that only logs each progress update.
        Config.enableStatisticsCallback(newStatistics -> Log.d("FFMPEG", "apply: " + newStatistics));
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Keeps a pending tick from touching the player released next.
        handler.removeCallbacks(progressRunnable);
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    /**
     * Integer division drops fractions: 3725000 ms gives "01:02:05" and 125400 gives "02:05". The
     * hours field appears only from one hour up.
     */
    public String formatDuration(long millis) {
        // The int cast holds values up to Integer.MAX_VALUE ms, about 24.8 days.
        int totalMillis = (int) millis;
        int hours = (totalMillis / (1000 * 60 * 60));
        int minutes = (totalMillis / (1000 * 60)) % 60;
        int seconds = (totalMillis % (1000 * 60)) / 1000;
        String duration = null;
        if (hours > 0) {
            duration = String.format("%02d:%02d:%02d", hours, minutes, seconds);
        } else {
            duration = String.format("%02d:%02d", minutes, seconds);
        }
        return duration;
    }
    /**
     * Always writes three fields, as FFmpeg's -ss and -t take them, with the same truncation to
     * whole seconds: 30000 gives "00:00:30" and 3725000 gives "01:02:05".
     */
    public String formatDurationFull(long durationMillis) {
        int totalMillis = (int) durationMillis;
        int hours = totalMillis / (1000 * 60 * 60);
        int minutes = (totalMillis / (1000 * 60)) % 60;
        int seconds = (totalMillis % (1000 * 60)) / 1000;

        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    void filterSongs(String query) {
        ArrayList<Song> filteredSongList = new ArrayList<>();
        for (Song song : songs) {
            // Case-sensitive substring match, kept in library order; an empty query matches every
            // title, so clearing the box restores the full list.
            if (song.getTitle().contains(query))
                filteredSongList.add(song);
        }
        adapter.updateList(filteredSongList);
    }



    public ArrayList<Song> loadSongs() {

        ArrayList<Song> songsList = new ArrayList<>();
        // A null projection fetches every column; DATE_ADDED DESC puts the newest audio first.
        Cursor cursor = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Audio.Media.DATE_ADDED + " DESC");
        Song song;
        // A null cursor or an empty result gives an empty list.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                String duration = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                // DATA holds the file path, stored as a Uri without a scheme.
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                song = new Song();
                song.setTitle(title);
                song.setArtist(artist);
                song.setUri(Uri.parse(path));
                song.setDuration(duration);
                songsList.add(song);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return songsList;
    }
}
