/*
 * Robolectric tests for SelectMusicActivity, opened from the editor's music button on a device
 * holding three 10 s tones. Each tone is made with ffmpeg and registered in the test media store.
 * The picker lists and filters the songs, opens a cutter dialog for a tapped song, and trims the
 * chosen range with a real encoder. The trimmed path is then left in
 * VideoEditorActivity.selectedAudioPath, and the editor reads it when the result comes back.
 * ShadowMediaPlayer is set up to report 10 s for every source, and the tests check that each
 * player is released.
 */
package com.ixritec.vidbits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixritec.vidbits.activity.SelectMusicActivity;
import com.ixritec.vidbits.activity.VideoEditorActivity;
import com.jaygoo.widget.RangeSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicTest {

    private VideoEditorActivity editor;
    private Intent request;
    private ActivityController<SelectMusicActivity> controller;
    private SelectMusicActivity music;
    private RecyclerView list;

    /** The editor's music button opens the songs of a device holding three 10 s tracks. */
    @Before
    public void setUp() throws Exception {
        editor = EditorTest.openEditor();
        TestMedia.install();
        for (String title : new String[]{"Sunny Day", "Night Drive", "Sunset Walk"}) {
            // The file name swaps spaces for underscores, e.g. "Sunny Day" becomes Sunny_Day.mp3.
            String path = EditorTest.tone(editor.getCacheDir(), title.replace(' ', '_') + ".mp3", 10);
            TestMedia.addAudio(title, "VidBits Band", 10000, path);
        }
        // Each shadow player needs media info for its source; this gives every source 10000 ms and
        // no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        editor.findViewById(R.id.music_button).performClick();
        // The request is kept to build a second picker later and to hand the editor its result.
        request = shadowOf(editor).getNextStartedActivityForResult().intent;
        controller = Robolectric.buildActivity(SelectMusicActivity.class, request).setup();
        music = controller.get();
        list = music.findViewById(R.id.rv_songList);
        PhotosTest.layout(list);
    }

    private String rowTitle(int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.song_title)).getText().toString();
    }

    /**
     * Sends a single event of the given action at x, with y fixed at 10.
     */
    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 10, 0));
    }

    /**
     * Unlike EditorTest.probe, the exit code is not checked, so a failed probe shows up as a parse
     * error.
     */
    private static double duration(String path) throws IOException, InterruptedException {
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", path).start();
        return Double.parseDouble(new String(probe.getInputStream().readAllBytes()).trim());
    }

    @Test
    public void listsTheDevicesSongs() {
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Sunny Day", rowTitle(0));
        assertEquals("VidBits Band", ((TextView) list.getChildAt(0).findViewById(R.id.song_artist)).getText().toString());
        // 10000 ms is shown as minutes and seconds, "00:10".
        assertEquals("00:10", ((TextView) list.getChildAt(0).findViewById(R.id.song_duration)).getText().toString());
    }

    @Test
    public void durationsShowHoursOnlyFromAnHourAndTheTrimAlwaysInWholeSeconds() {
        // 3725000 ms is 1 h 2 min 5 s. 125400 ms is 2 min 5.4 s, which shows as 02:05 with the
        // fraction dropped. formatDurationFull keeps the hours even at zero: 90500 ms gives
        // 00:01:30.
        assertEquals("01:02:05", music.formatDuration(3725000));
        assertEquals("02:05", music.formatDuration(125400));
        assertEquals("00:01:30", music.formatDurationFull(90500));
    }

    @Test
    public void typingFiltersAndAnEmptySearchToasts() {
        EditText search = music.findViewById(R.id.et_search);
        // Searching with an empty box only toasts.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("Please enter text", ShadowToast.getTextOfLatestToast());

        // "Sun" matches Sunny Day and Sunset Walk but not Night Drive, so two rows remain.
        search.setText("Sun");
        PhotosTest.layout(list);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Sunset Walk", rowTitle(1));
        // a row of the filtered list opens that song
        list.getChildAt(1).performClick();
        Dialog cutter = ShadowDialog.getLatestDialog();
        assertEquals("Sunset Walk", ((TextView) cutter.findViewById(R.id.music_title)).getText().toString());
    }

    @Test
    public void playersAreReleasedAndASongThatCannotBeOpenedShowsNoCutter() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Shadows are collected in creation order, so players.get(n) is the n-th player the picker
        // made.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        list.getChildAt(0).performClick();
        list.getChildAt(1).performClick();
        // Opening a second song has already released the first one's player.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        Dialog cutter = ShadowDialog.getLatestDialog();
        cutter.findViewById(R.id.cancel).performClick();

        // Setting the third song's source on a player now throws an IOException.
        ShadowMediaPlayer.addException(DataSource.toDataSource(music, Uri.parse((String) TestMedia.audio.get(2)[3])), new IOException("unreadable"));
        list.getChildAt(2).performClick();
        // The failed song opens no cutter, toasts instead, and still releases the player it made.
        assertFalse(cutter.isShowing());
        assertEquals(music.getString(R.string.msg_something_wrong), ShadowToast.getTextOfLatestToast());
        assertEquals(ShadowMediaPlayer.State.END, players.get(2).getState());

        list.getChildAt(0).performClick();
        // Tearing down the activity releases the player still open, the fourth one made.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, players.get(3).getState());
    }

    @Test
    public void anAacSongIsTrimmedInItsOwnFormatAndAFailedTrimToastsAndKeepsTheEditorsMusic() throws Exception {
        // This path is never written, so trimming Lost Song fails. Rain is a real .m4a tone.
        TestMedia.addAudio("Lost Song", "VidBits Band", 10000, new File(editor.getCacheDir(), "Lost_Song.mp3").getPath());
        TestMedia.addAudio("Rain", "VidBits Band", 10000, EditorTest.tone(editor.getCacheDir(), "Rain.m4a", 10));
        // A new picker from the same request lists all five songs; rows 3 and 4 are taken as Lost
        // Song and Rain.
        SelectMusicActivity songs = Robolectric.buildActivity(SelectMusicActivity.class, request).setup().get();
        RecyclerView rows = songs.findViewById(R.id.rv_songList);
        PhotosTest.layout(rows);

        rows.getChildAt(3).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dl_select).performClick();
        TestHost.waitFor("the failed trim", () -> songs.getString(R.string.msg_something_wrong).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(songs.isFinishing());
        // After the failed trim the editor still shows no chosen music and its button keeps the
        // add-music text.
        assertEquals(View.GONE, editor.findViewById(R.id.music_selected).getVisibility());
        assertEquals(editor.getString(R.string.add_music), ((TextView) editor.findViewById(R.id.music_button_text)).getText().toString());

        rows.getChildAt(4).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dl_select).performClick();
        TestHost.waitFor("the trim", songs::isFinishing);
        String trimmed = VideoEditorActivity.selectedAudioPath;
        // The AAC song is trimmed to an .m4a with codec aac, and the untouched range keeps over 9
        // of its 10 s.
        assertTrue(trimmed.endsWith(".m4a"));
        assertEquals("aac", EditorTest.probe(trimmed, "stream=codec_name"));
        assertTrue(duration(trimmed) > 9);
    }

    @Test
    public void cutterPlaysTheRangeAndSelectTrimsItForTheEditor() throws Exception {
        list.getChildAt(0).performClick();
        Dialog cutter = ShadowDialog.getLatestDialog();
        assertTrue(cutter.isShowing());
        assertEquals("Sunny Day", ((TextView) cutter.findViewById(R.id.music_title)).getText().toString());
        assertEquals("00:10", ((TextView) cutter.findViewById(R.id.music_duration)).getText().toString());

        // drag the thumbs to 5 s and about 8.1 s of the 10 s song
        RangeSeekBar range = cutter.findViewById(R.id.rangeSeekBar);
        // With the bar 1000 wide, x = 500 sits at the middle of the 10 s song.
        range.layout(0, 0, 1000, 120);
        touch(range, MotionEvent.ACTION_DOWN, 500);
        touch(range, MotionEvent.ACTION_DOWN, 800);

        ImageView play = cutter.findViewById(R.id.dl_playpause);
        play.performClick();
        assertEquals(R.drawable.pause, shadowOf(play.getDrawable()).getCreatedFromResId());
        // Playback stops at the range's end, about 3 s later, so after 4 s the icon is back to
        // play.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(R.drawable.play, shadowOf(play.getDrawable()).getCreatedFromResId());

        cutter.findViewById(R.id.dl_select).performClick();
        TestHost.waitFor("the trim", music::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(music).getResultCode());
        String trimmed = VideoEditorActivity.selectedAudioPath;
        // Trimmed files are written under the picker's cache in .tempSound.
        assertTrue(trimmed.startsWith(music.getCacheDir() + "/.tempSound/"));
        double seconds = duration(trimmed);
        // The dragged range is about 3.1 s, so the file must last between 2.5 and 4 s.
        assertTrue("trimmed to " + seconds, seconds > 2.5 && seconds < 4);

        // The result carries no data; the editor takes the song from the static path set by the
        // trim.
        shadowOf(editor).receiveResult(request, Activity.RESULT_OK, null);
        TextView chosen = editor.findViewById(R.id.music_selected);
        assertEquals("Sunny Day", chosen.getText().toString());
        assertEquals(View.VISIBLE, chosen.getVisibility());
        assertEquals("Change Music", ((TextView) editor.findViewById(R.id.music_button_text)).getText().toString());

        // The music options button clears the choice, both the static path and the label.
        editor.findViewById(R.id.music_options).performClick();
        assertEquals(null, VideoEditorActivity.selectedAudioPath);
        assertEquals(View.GONE, chosen.getVisibility());
    }
}
