/*
 * Drives the video-to-audio screens under Robolectric: a video row goes into the MediaStore, the
 * list activity shows it, a click starts the trimmer with its path, and the trimmer's save dialog
 * runs an extraction whose output is then probed. The open helper uses addVideo and start and
 * returns the trimmer view that save clicks through, so open must come before save. Other tests
 * cover the storage permission request, a picked URI with no file behind it, and an unreadable
 * video.
 */
package com.zalretra.audioeditor.videotoaudio;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.zalretra.audioeditor.DeviceTest;
import com.zalretra.audioeditor.R;
import com.zalretra.audioeditor.audiocutter.AudioCutterTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

public class VideoToAudioTest extends DeviceTest {

    /** A 4 s video listed from the MediaStore, clicked, and prepared in the trimmer. */
    private K4LVideoTrimmer open(File video) throws Exception {
        // Set to the same 4000 ms that addVideo writes as the row's duration.
        mediaDuration = 4000;
        // Granted before start so the list can load at once instead of asking, unlike
        // listsTheVideosOnceStorageAccessIsGranted.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        addVideo(video);
        Activity list = start();
        RecyclerView videos = list.findViewById(R.id.recycler_video);
        // findViewHolderForAdapterPosition returns null until the first row is bound, so wait for
        // it before reading.
        idleUntil(() -> videos.findViewHolderForAdapterPosition(0) != null);
        View item = videos.findViewHolderForAdapterPosition(0).itemView;
        // 4000 ms shows as hours, minutes and seconds: 00:00:04.
        assertEquals("00:00:04", ((TextView) item.findViewById(R.id.duration)).getText().toString());
        item.performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(video.getPath(), intent.getStringExtra("path"));
        // The trimmer is built from the captured intent, because the list's click only records the
        // started activity.
        Activity trimmer = Robolectric.buildActivity(VideoTrimmer.class, intent).setup().get();
        K4LVideoTrimmer timeLine = trimmer.findViewById(R.id.timeLine);
        // Firing the prepared listener by hand with a MediaPlayer for the file lets the trimmer
        // take the video's duration for its timeline.
        shadowOf((VideoView) timeLine.getChildAt(0)).getOnPreparedListener()
                .onPrepared(MediaPlayer.create(app, Uri.fromFile(video)));
        return timeLine;
    }

    /**
     * The _data column holds the file path that a click later passes on as the path extra.
     */
    private void addVideo(File video) {
        ContentValues row = new ContentValues();
        row.put("_display_name", video.getName());
        row.put("duration", 4000);
        row.put("_size", video.length());
        row.put("_data", video.getPath());
        media.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
    }

    private VideoToAudio start() {
        Intent start = new Intent(app, VideoToAudio.class).putExtra("build", app.getPackageName());
        return Robolectric.buildActivity(VideoToAudio.class, start).setup().get();
    }

    /** Save, then wav in the output dialog, and Extract Audio. */
    private static void save(K4LVideoTrimmer timeLine) throws Exception {
        ((ViewGroup) timeLine.getChildAt(3)).getChildAt(1).performClick();
        // Waits for the output dialog opened by the save click.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.formatSpinner)).setSelection(1);
        Button ok = dialog.getButton(BUTTON_POSITIVE);
        assertEquals("Extract Audio", ok.getText().toString());
        ok.performClick();
        // Returns once another dialog replaces this one, such as the progress dialog the failure
        // test reads.
        idleUntil(() -> ShadowDialog.getLatestDialog() != dialog);
    }

    @Test
    public void extractsTheAudioOfTheChosenRangeOfAListedVideo() throws Exception {
        File video = external("Movies/clip.mp4");
        // Builds a 4 s clip with a test pattern and a sine tone, so the file has both video and
        // audio streams.
        run("ffmpeg", "-loglevel", "error", "-f", "lavfi", "-i", "testsrc=duration=4:size=64x48:rate=10", "-f", "lavfi",
                "-i", "sine=duration=4", "-c:v", "mpeg4", "-c:a", "aac", "-shortest", video.getPath());
        K4LVideoTrimmer timeLine = open(video);
        TextView info = (TextView) timeLine.getChildAt(2);
        assertEquals("Start: 00:00:00   End: 00:00:04   Length: 00:00:04", info.getText().toString());
        AudioCutterTest.drag(timeLine.getChildAt(1), 0, 0.3);
        // Length reads 00:00:02 rather than 4 − 1 = 3, so the fields are whole seconds cut from a
        // start between 1 and 2 s.
        assertEquals("Start: 00:00:01   End: 00:00:04   Length: 00:00:02", info.getText().toString());

        save(timeLine);
        Activity trimmer = (Activity) timeLine.getContext();
        File out = resultOpenedBy(trimmer);
        assertEquals(external("Music_XPro/Video_to_audio/x").getParentFile(), out.getParentFile());
        assertTrue(out.getName().endsWith(".wav"));
        assertEquals("wav", run("ffprobe", "-v", "error", "-show_entries", "format=format_name", "-of", "csv=p=0", out.getPath()));
        // Only an audio stream may remain after extraction.
        assertEquals(Collections.singletonList("audio"), streamsOf(out));
        // About 2 s of audio, within 0.1 s, matching the length the info text showed.
        assertEquals(2, lengthOf(out), 0.1);

        ((ViewGroup) timeLine.getChildAt(3)).getChildAt(0).performClick();
        // Child 0 of the button row closes the trimmer.
        assertTrue(trimmer.isFinishing());
    }

    @Test
    public void listsTheVideosOnceStorageAccessIsGranted() {
        VideoToAudio list = start();
        // Without a grant, start requests storage access; the request is read back to answer it.
        String[] asked = shadowOf(list).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
        // Added only now, so the video can appear only if the list queries after the grant.
        addVideo(external("Movies/late.mp4"));
        shadowOf(app).grantPermissions(asked);
        list.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        // After the grant the list holds exactly the one video.
        assertEquals(1, ((RecyclerView) list.findViewById(R.id.recycler_video)).getAdapter().getItemCount());
    }

    @Test
    public void refusesAPickedVideoThatHasNoFileWithAMessage() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        VideoToAudio list = start();
        shadowOf(list).clickMenuItem(R.id.folder);
        Intent chooser = shadowOf(list).getNextStartedActivity();
        // This URI points at no file the test created, so the activity must show a toast and start
        // nothing.
        shadowOf(list).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://elsewhere/video/7")));
        assertEquals("Can't open this video", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void showsTheFailureOnTheProgressDialogWhenTheVideoCannotBeRead() throws Exception {
        File bad = external("Movies/bad.mp4");
        // Plain text under an .mp4 name makes the extraction fail.
        Files.write(bad.toPath(), "not a video".getBytes());
        K4LVideoTrimmer timeLine = open(bad);
        save(timeLine);
        TextView title = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle);
        // Extraction runs on another thread, so wait until the progress dialog's title reports the
        // failure.
        idleUntil(() -> title.getText().toString().equals("Video to Audio Failed"));
        // A failed extraction opens no result.
        assertNull(shadowOf((Activity) timeLine.getContext()).getNextStartedActivity());
    }
}
