/*
 * Runs AudioMergeWork through the real WorkManager, as the editors enqueue it. The merge helper
 * polls the work until it finishes, stores the final state in a field and returns the text of the
 * notification the work leaves behind. The first test checks a successful run and the tags written
 * into the output, and the second checks a run whose input does not exist.
 */
package com.zalretra.audioeditor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.zalretra.audioeditor.worker.AudioMergeWork;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.Test;

import java.io.File;

public class MergeWorkTest extends DeviceTest {

    /**
     * Final work state from the last merge call, read by the tests afterwards.
     */
    private WorkInfo.State state;

    /** Runs the work as the editors enqueue it; gives the text of the notification it leaves. */
    private String merge(File input, File output) throws Exception {
        // "command" holds ffmpeg's arguments without the program name, here a plain conversion of
        // input to output in the format named by the output's extension; "filename" and
        // "outputpath" go with it.
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(AudioMergeWork.class).setInputData(new Data.Builder()
                .putStringArray("command", new String[]{"-i", input.getPath(), output.getPath()})
                .putString("filename", "My merge").putString("outputpath", output.getPath()).build()).build();
        WorkManager.getInstance(app).enqueue(request);
        idleUntil(() -> {
            try {
                // getWorkInfoById gives a future and get blocks until it resolves; any checked
                // exception is rethrown as an AssertionError because the lambda cannot throw it.
                state = WorkManager.getInstance(app).getWorkInfoById(request.getId()).get().getState();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return state.isFinished();
        });
        // Gives the notification posted after the work finishes 200 ms of device time to arrive.
        idleFor(200);
        // Takes the first notification posted; if there is none, get(0) throws and the test fails.
        Notification done = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        return done.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void aGoodCommandGivesATaggedResultAndNotifiesDone() throws Exception {
        File output = external("Music_XPro/Audio_Merger/My merge.mp3");
        assertEquals("Audio Merging Done", merge(makeAudio("Music/a.wav", 1), output));
        assertEquals(WorkInfo.State.SUCCEEDED, state);
        // jaudiotagger reads back the tags the work wrote into the mp3.
        Tag tag = AudioFileIO.read(output).getTag();
        assertEquals("My merge", tag.getFirst(FieldKey.TITLE));
        assertEquals("Music XPro", tag.getFirst(FieldKey.ARTIST));
    }

    @Test
    public void aFailingCommandNotifiesFailed() throws Exception {
        // missing.wav is never created, so ffmpeg exits with an error and the work must fail.
        assertEquals("Audio Merging Failed", merge(external("missing.wav"), external("Music_XPro/Audio_Merger/x.mp3")));
        assertEquals(WorkInfo.State.FAILED, state);
    }
}
