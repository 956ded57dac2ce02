/*
 * Drives MiniPlayer the way the editors open it, with a "path" extra naming a result file that
 * also has a MediaStore row. The tests cover play, pause, seek and share; the more-menu actions
 * that set system sounds, which first require write-settings access; and the player closing when
 * the file cannot be played. Reported lengths come from DeviceTest's mediaDuration, not from the 1
 * s file itself.
 */
package com.zalretra.audioeditor;

import static android.app.AppOpsManager.*;
import static android.media.RingtoneManager.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zalretra.audioeditor.miniplayer.MiniPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAppOpsManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

public class MiniPlayerTest extends DeviceTest {

    /**
     * Set by open: the file, its MediaStore content URI, and the player activity.
     */
    private File song;
    private Uri songUri;
    private Activity player;

    /** Opens a result in the player as the editors do. */
    private void open() throws Exception {
        song = makeAudio("Music_XPro/Audio_Merger/song.mp3", 1);
        // The MediaStore URI of the song's row, which sharing and the ringtone settings are
        // expected to use instead of a file URI.
        songUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, addAudio(song, "song", "X"));
        player = Robolectric.buildActivity(MiniPlayer.class,
                new Intent(app, MiniPlayer.class).putExtra("path", song.getPath())).setup().get();
    }

    private String progress() {
        return ((TextView) player.findViewById(R.id.durationProgress)).getText().toString();
    }

    @Test
    public void playsPausesSeeksAndShares() throws Exception {
        // 125 000 ms is 2 min 5 s; it must be set before open so the player reports it.
        mediaDuration = 125_000;
        open();
        assertEquals("2 min, 5 sec", ((TextView) player.findViewById(R.id.totalDuration)).getText().toString());

        player.findViewById(R.id.playButton).performClick();
        // 3.5 s of device time shows as "0 min, 3 sec", whole seconds only.
        idleFor(3500);
        assertEquals("0 min, 3 sec", progress());
        // The second click pauses, so another 3.5 s leaves the progress unchanged.
        player.findViewById(R.id.playButton).performClick();
        idleFor(3500);
        assertEquals("0 min, 3 sec", progress());

        View seekBar = player.findViewById(R.id.seekBar);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // A tap at the bar's middle seeks to about half of 125 s, roughly 62 s, shown as "1
            // min, 2 sec".
            seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, action, seekBar.getWidth() / 2f, seekBar.getHeight() / 2f, 0));
        }
        idleFor(500);
        assertEquals("1 min, 2 sec", progress());

        player.findViewById(R.id.shareBtn).performClick();
        Intent share = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(songUri, share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void moreMenuSetsTheSystemSoundsOnceSettingsMayBeWritten() throws Exception {
        open();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        ShadowAppOpsManager appOps = shadowOf(app.getSystemService(AppOpsManager.class));
        // With the write-settings app op errored, the more button sends the user to the system's
        // write-settings screen instead of showing its menu.
        appOps.setMode(OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), MODE_ERRORED);
        player.findViewById(R.id.tag_editor).performClick();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(player).getNextStartedActivity().getAction());

        appOps.setMode(OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), MODE_ALLOWED);
        // Each row holds a menu item id, the RingtoneManager type it must set, and the id of the
        // toast message it must show.
        int[][] items = {{R.id.set_ringtone, TYPE_RINGTONE, R.string.default_ringtone_success_message},
                {R.id.set_notification, TYPE_NOTIFICATION, R.string.default_notification_success_message},
                {R.id.set_alarm, TYPE_ALARM, R.string.default_alarm_success}};
        for (int[] item : items) {
            player.findViewById(R.id.tag_editor).performClick();
            ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item[0], 0);
            // getActualDefaultRingtoneUri reads the system setting for that type, which must now
            // hold the song's MediaStore URI.
            assertEquals(songUri, getActualDefaultRingtoneUri(app, item[1]));
            assertEquals(app.getString(item[2]), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void closesWithAMessageWhenTheResultCannotBePlayed() {
        File gone = external("Music_XPro/Audio_Merger/gone.mp3");
        // Registers an IOException for the data source built from this file's URI, so the player's
        // attempt to load it fails.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, Uri.fromFile(gone)), new IOException("gone"));
        player = Robolectric.buildActivity(MiniPlayer.class,
                new Intent(app, MiniPlayer.class).putExtra("path", gone.getPath())).setup().get();
        // setup returns normally, but the activity has already called finish.
        assertTrue(player.isFinishing());
        assertEquals("Can't play this audio", ShadowToast.getTextOfLatestToast());
    }
}
