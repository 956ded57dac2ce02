/*
 * Takes a 6 s song from the audio cutter's list into EditActivity and trims it through the UI.
 * drag moves a RangeSeekBar thumb by fractions of its line. The first test plays, narrows the
 * range to 1.5 to 4.8 s, confirms the dialog and checks with ffprobe the file that gets opened in
 * MiniPlayer. The second checks that a 100 ms range is refused with a toast and no dialog.
 */
package com.zalretra.audioeditor.audiocutter;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.zalretra.audioeditor.DeviceTest;
import com.zalretra.audioeditor.R;
import com.zalretra.audioeditor.RangeSeekBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class AudioCutterTest extends DeviceTest {

    /** Drags a RangeSeekBar's thumb nearest to from (a fraction of its line, between the 12 dp thumbs) to to. */
    public static void drag(View bar, double from, double to) {
        // r is the 12 dp thumb radius in pixels and w the line between the thumb centres; for
        // example a 1000 px bar at density 1 gives r = 12 and w = 976, so fraction 0.25 is x =
        // 256.
        float r = 12 * bar.getResources().getDisplayMetrics().density, w = bar.getWidth() - 2 * r;
        for (int action : new int[]{ACTION_DOWN, ACTION_MOVE, ACTION_UP}) {
            // The down event at from picks the nearest thumb, and the move and up events at to
            // carry it there.
            double f = action == ACTION_DOWN ? from : to;
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, (float) (r + f * w), bar.getHeight() / 2f, 0));
        }
    }

    /** A 6 s song listed from the MediaStore, clicked in the audio cutter's list. */
    private EditActivity openSong() throws Exception {
        // Set before the row is added, so the listed duration and the player both give 6 s,
        // matching the real file.
        mediaDuration = 6000;
        addAudio(makeAudio("Music/song.mp3", 6), "Song", "Artist");
        Intent start = new Intent(app, AudioListActivity.class).putExtra("build", app.getPackageName());
        Activity list = Robolectric.buildActivity(AudioListActivity.class, start).setup().get();
        RecyclerView songs = list.findViewById(R.id.audio_list_recycler);
        // Waits until the first row has been bound before clicking it.
        idleUntil(() -> songs.findViewHolderForAdapterPosition(0) != null);
        songs.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        return Robolectric.buildActivity(EditActivity.class, edit).setup().get();
    }

    @Test
    public void trimsTheChosenRangeOfASongIntoAudioCutter() throws Exception {
        EditActivity edit = openSong();
        edit.findViewById(R.id.playButton).performClick();
        assertTrue(edit.mediaPlayer.isPlaying());
        RangeSeekBar<Long> bar = edit.findViewById(R.id.rangeSeekBar);
        drag(bar, 0, 0.25);
        drag(bar, 1, 0.8);
        // 0.25 × 6000 = 1500 ms and 0.8 × 6000 = 4800 ms, each within 1 ms.
        assertEquals(1500, bar.getSelectedMinValue(), 1);
        assertEquals(4800, bar.getSelectedMaxValue(), 1);

        edit.findViewById(R.id.trimAudio).performClick();
        // Starting a trim stops playback.
        assertFalse(edit.mediaPlayer.isPlaying());
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Button ok = ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Audio Trimmer", ok.getText().toString());
        ok.performClick();

        File out = resultOpenedBy(edit);
        // Compares folders only, using the parent of a child path under Music_XPro/Audio_Cutter.
        assertEquals(external("Music_XPro/Audio_Cutter/x").getParentFile(), out.getParentFile());
        assertTrue(out.getName().endsWith(".mp3"));
        // 00:00:01 to 00:00:04: the range in whole seconds
        assertEquals(3, lengthOf(out), 0.1);
    }

    @Test
    public void refusesARangeOf100MsOrLess() throws Exception {
        EditActivity edit = openSong();
        RangeSeekBar<Long> bar = edit.findViewById(R.id.rangeSeekBar);
        // 0.1 / 6 of 6000 ms puts the max thumb at 100 ms, with the min still at 0.
        drag(bar, 1, 0.1 / 6);
        assertEquals(100, (long) bar.getSelectedMaxValue());

        edit.findViewById(R.id.trimAudio).performClick();
        // Runs the posted tasks so that the toast is shown.
        ShadowLooper.idleMainLooper();
        assertEquals("This is too small to Trim", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
