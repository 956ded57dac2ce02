package com.zalretra.audioeditor.videotoaudio;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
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

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

public class VideoToAudioTest extends DeviceTest {

    /** A 4 s video listed from the MediaStore, clicked, and prepared in the trimmer. */
    private K4LVideoTrimmer open(File video) throws Exception {
        mediaDuration = 4000;
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ContentValues row = new ContentValues();
        row.put("_display_name", video.getName());
        row.put("duration", 4000);
        row.put("_size", video.length());
        row.put("_data", video.getPath());
        media.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
        Intent start = new Intent(app, VideoToAudio.class).putExtra("build", app.getPackageName());
        Activity list = Robolectric.buildActivity(VideoToAudio.class, start).setup().get();
        RecyclerView videos = list.findViewById(R.id.recycler_video);
        idleUntil(() -> videos.findViewHolderForAdapterPosition(0) != null);
        View item = videos.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("00:00:04", ((TextView) item.findViewById(R.id.duration)).getText().toString());
        item.performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(video.getPath(), intent.getStringExtra("path"));
        Activity trimmer = Robolectric.buildActivity(VideoTrimmer.class, intent).setup().get();
        K4LVideoTrimmer timeLine = trimmer.findViewById(R.id.timeLine);
        shadowOf((VideoView) timeLine.getChildAt(0)).getOnPreparedListener()
                .onPrepared(MediaPlayer.create(app, Uri.fromFile(video)));
        return timeLine;
    }

    /** Save, then wav in the output dialog, and Extract Audio. */
    private static void save(K4LVideoTrimmer timeLine) throws Exception {
        ((ViewGroup) timeLine.getChildAt(3)).getChildAt(1).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.formatSpinner)).setSelection(1);
        Button ok = dialog.getButton(BUTTON_POSITIVE);
        assertEquals("Extract Audio", ok.getText().toString());
        ok.performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != dialog);
    }

    @Test
    public void extractsTheAudioOfTheChosenRangeOfAListedVideo() throws Exception {
        File video = external("Movies/clip.mp4");
        run("ffmpeg", "-loglevel", "error", "-f", "lavfi", "-i", "testsrc=duration=4:size=64x48:rate=10", "-f", "lavfi",
                "-i", "sine=duration=4", "-c:v", "mpeg4", "-c:a", "aac", "-shortest", video.getPath());
        K4LVideoTrimmer timeLine = open(video);
        TextView info = (TextView) timeLine.getChildAt(2);
        assertEquals("Start: 00:00:00   End: 00:00:04   Length: 00:00:04", info.getText().toString());
        AudioCutterTest.drag(timeLine.getChildAt(1), 0, 0.3);
        assertEquals("Start: 00:00:01   End: 00:00:04   Length: 00:00:02", info.getText().toString());

        save(timeLine);
        Activity trimmer = (Activity) timeLine.getContext();
        File out = resultOpenedBy(trimmer);
        assertEquals(external("Music_XPro/Video_to_audio/x").getParentFile(), out.getParentFile());
        assertTrue(out.getName().endsWith(".wav"));
        assertEquals("wav", run("ffprobe", "-v", "error", "-show_entries", "format=format_name", "-of", "csv=p=0", out.getPath()));
        assertEquals(Collections.singletonList("audio"), streamsOf(out));
        assertEquals(2, lengthOf(out), 0.1);

        ((ViewGroup) timeLine.getChildAt(3)).getChildAt(0).performClick();
        assertTrue(trimmer.isFinishing());
    }

    @Test
    public void showsTheFailureOnTheProgressDialogWhenTheVideoCannotBeRead() throws Exception {
        File bad = external("Movies/bad.mp4");
        Files.write(bad.toPath(), "not a video".getBytes());
        K4LVideoTrimmer timeLine = open(bad);
        save(timeLine);
        TextView title = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle);
        idleUntil(() -> title.getText().toString().equals("Video to Audio Failed"));
        assertNull(shadowOf((Activity) timeLine.getContext()).getNextStartedActivity());
    }
}
