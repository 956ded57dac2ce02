/*
 * Drives the merger end to end: launcher button, then twice the chooser flow, then the "File Name"
 * dialog. It checks the output path and that the merged length equals the sum of the inputs. A
 * second test checks that a blank name and an already existing name are refused before a new name
 * is accepted. Songs are added B first, then A, so each check expects b's length before a's and
 * B's row above A's.
 */
package com.zalretra.audioeditor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

public class AudioMergerTest extends DeviceTest {
    /**
     * Set by chooseSongs and read by both tests afterwards.
     */
    AudioMerger merger;
    File a, b;

    @Test
    public void mergesTheChosenSongsInOrder() throws Exception {
        chooseSongs();
        merger.findViewById(R.id.merge_audio).performClick();
        ((Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.formatSpinner)).setSelection(1);
        nameIt("Mix");
        File out = resultOpenedBy(merger);
        assertEquals(external("Music_XPro/Audio_Merger/Mix.wav"), out);
        // The merged output must be as long as b plus a, within 0.1.
        assertEquals(lengthOf(b) + lengthOf(a), lengthOf(out), 0.1);
    }

    @Test
    public void refusesAnEmptyOrTakenName() throws Exception {
        chooseSongs();
        merger.findViewById(R.id.merge_audio).performClick();
        // A name of only a space counts as empty: the field shows the error and the newest dialog
        // repeats it as its message.
        AlertDialog dialog = nameIt(" ");
        assertEquals("File Name Empty", ((EditText) dialog.findViewById(R.id.fileNameText)).getError().toString());
        TextView again = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("File Name Empty", again.getText().toString());

        // Creating Taken.mp3 first in the merger folder makes "Taken" a clash. The retry with
        // "New" must then produce the full merge.
        makeAudio("Music_XPro/Audio_Merger/Taken.mp3", 1);
        merger.findViewById(R.id.merge_audio).performClick();
        nameIt("Taken");
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains("Already Exist"));
        nameIt("New");
        assertEquals(lengthOf(b) + lengthOf(a), lengthOf(resultOpenedBy(merger)), 0.1);
    }

    /** From the launcher to the merger, then song b and song a through the chooser. */
    private void chooseSongs() throws Exception {
        a = makeAudio("Music/a.mp3", 1);
        b = makeAudio("Music/b.mp3", 2);
        addAudio(a, "A", "X");
        addAudio(b, "B", "X");
        // Storage write permission is granted before the launcher starts.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(2).performClick();
        merger = Robolectric.buildActivity(AudioMerger.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Order matters: B is added before A, so the selected list must show B above A.
        for (String name : new String[]{"B", "A"}) {
            merger.findViewById(R.id.add_audio).performClick();
            IntentForResult request = shadowOf(merger).getNextStartedActivityForResult();
            // The merger asks for a song with request code 101, and the chooser is the activity it
            // started.
            assertEquals(101, request.requestCode);
            assertEquals(AudioFileChooser.class.getName(), shadowOf(merger).getNextStartedActivity().getComponent().getClassName());
            AudioFileChooser chooser = Robolectric.buildActivity(AudioFileChooser.class, request.intent).setup().get();
            View item = item((RecyclerView) ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0), name);
            // Pressing play first must leave the chooser's MediaPlayer playing before the row is
            // picked.
            item.findViewById(R.id.playBtn).performClick();
            assertTrue(chooser.mediaPlayer.isPlaying());
            item.performClick();
            assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
            // Passes the chooser's result back into the merger as the answer to the same request.
            shadowOf(merger).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        }
        RecyclerView selected = merger.findViewById(R.id.recyclerView_selected);
        assertTrue(item(selected, "B").getTop() < item(selected, "A").getTop());
    }

    /**
     * Only searches rows currently attached to the list, after waiting for at least one. A missing
     * name fails the test with an AssertionError.
     */
    private static View item(RecyclerView list, String name) throws Exception {
        idleUntil(() -> list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            if (((TextView) item.findViewById(R.id.song_name)).getText().toString().equals(name)) {
                return item;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /** Types the name into the "File Name" dialog and presses Merge. */
    private static AlertDialog nameIt(String name) throws Exception {
        // Always acts on the newest dialog, which must be titled "File Name".
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("File Name", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        ((EditText) dialog.findViewById(R.id.fileNameText)).setText(name);
        // Runs pending work after typing and again after the click so the dialog's checks and any
        // follow-up dialog have happened.
        idleUntil(() -> true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> true);
        return dialog;
    }

}
