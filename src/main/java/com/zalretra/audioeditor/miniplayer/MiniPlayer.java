/*
 * Plays a single audio file whose filesystem path arrives as the "path" intent extra, with a
 * play/pause button, a seek bar and elapsed/total time labels. onCreate binds views and calls
 * initMediaPlayer, which starts a Handler loop that refreshes the progress label and seek bar
 * every 100 ms until onDestroy removes it and releases the player. The same file is looked up in
 * MediaStore by its path to get a content Uri for sharing or for setting it as ringtone,
 * notification or alarm sound, or for assigning it to a contact; these actions sit behind a popup
 * menu gated by contacts and write-settings permissions.
 */
package com.zalretra.audioeditor.miniplayer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zalretra.audioeditor.AudioModel;
import com.zalretra.audioeditor.R;
import com.zalretra.audioeditor.audiocutter.ChooseContactActivity;
import com.zalretra.audioeditor.videotoaudio.Utils;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class MiniPlayer extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        MediaPlayer.OnCompletionListener {
    AppCompatImageButton shareBtn, closeBtn;
    AppCompatTextView title, totalDuration, progressDuration;
    AppCompatButton editTag;
    FloatingActionButton playFlotingActionBtn;
    AppCompatSeekBar seekBar;


    /**
     * Current playback position and total duration, both in milliseconds, kept as doubles and cast
     * when shown.
     */
    private double startTime = 0;
    private double finalTime = 0;
    private Handler myHandler = new Handler(Looper.getMainLooper());
    /**
     * Guards seekBar.setMax so the seek bar's range is set only on the first initMediaPlayer call
     * for this instance.
     */
    public int oneTimeOnly = 0;
    MediaPlayer mediaPlayer;


    /**
     * Only user drags move playback; without this filter the 100 ms updates that call setProgress
     * would seek the player to its own position over and over.
     */
    private void seekIfUserChanged(boolean fromUser, int progress) {
        if (fromUser)
            mediaPlayer.seekTo(progress);
    }


    /**
     * Maps each popup item to the numeric code onMoreMenuSelected expects: ringtone 0, contact 1,
     * notification 2, alarm 3, share 4; it returns false for every item.
     */
    private boolean onMoreMenuItemClicked(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.set_ringtone) {
            onMoreMenuSelected(0);
        } else if (menuItem.getItemId() == R.id.assign_to_contact) {
            onMoreMenuSelected(1);
        } else if (menuItem.getItemId() == R.id.set_notification) {
            onMoreMenuSelected(2);
        } else if (menuItem.getItemId() == R.id.set_alarm) {
            onMoreMenuSelected(3);
        } else if (menuItem.getItemId() == R.id.shareAudio) {
            onMoreMenuSelected(4);
        }
        return false;
    }


    @SuppressLint({"SetTextI18n", "DefaultLocale"})
    private void initMediaPlayer() {

        // MediaPlayer.create returns null when the file can't be prepared, so the activity shows a
        // toast and finishes instead of continuing with no player.
        mediaPlayer = MediaPlayer.create(
                getApplicationContext(),
                Uri.fromFile(new File(getIntent().getStringExtra("path"))));
        if (mediaPlayer == null) {
            Toast.makeText(getApplicationContext(), "Can't play this audio", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        finalTime = mediaPlayer.getDuration();
        startTime = mediaPlayer.getCurrentPosition();
        if (oneTimeOnly == 0) {
            seekBar.setMax((int) finalTime);
            oneTimeOnly = 1;
        }

        // Minutes are whole minutes, and seconds are total seconds minus those minutes, e.g.
        // 125000 ms gives toMinutes 2 and 125 minus 120 is 5, shown as "2 min, 5 sec".
        totalDuration.setText(String.format("%d min, %d sec",
                TimeUnit.MILLISECONDS.toMinutes((long) finalTime),
                TimeUnit.MILLISECONDS.toSeconds((long) finalTime) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) finalTime))
        ));
        progressDuration.setText(String.format("%d min, %d sec",
                TimeUnit.MILLISECONDS.toMinutes((long) startTime),
                TimeUnit.MILLISECONDS.toSeconds((long) startTime) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) startTime))
        ));


        seekBar.setProgress((int) startTime);
        // Starts the refresh loop only after the null check above, so UpdateSongTime never runs
        // without a player.
        myHandler.postDelayed(UpdateSongTime, 100);
        // Listeners are attached last so seek callbacks can't reach mediaPlayer before it exists.
        seekBar.setOnSeekBarChangeListener(this);
        mediaPlayer.setOnCompletionListener(this);


    }

    /**
     * Reposts itself every 100 ms on the main looper, reading the player position into startTime
     * and mirroring it on the label and seek bar; only onDestroy stops it.
     */
    Runnable UpdateSongTime = new Runnable() {
        @SuppressLint("DefaultLocale")
        public void run() {
            startTime = mediaPlayer.getCurrentPosition();
            progressDuration.setText(String.format("%d min, %d sec",
                    TimeUnit.MILLISECONDS.toMinutes((long) startTime),
                    TimeUnit.MILLISECONDS.toSeconds((long) startTime) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) startTime))));

            seekBar.setProgress((int) startTime);
            myHandler.postDelayed(this, 100);
        }
    };

    /**
     * Finds the MediaStore row whose DATA column equals the intent path and copies its fields into
     * a new AudioModel; with no match or a null cursor the model is returned without any setters
     * applied.
     */
    private AudioModel getAudioFromParh() {
        AudioModel audioModel = new AudioModel();

        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] projection =
        {

                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media._ID

        };

        // The path is passed as a selection argument rather than concatenated, so characters in it
        // can't alter the query.
        Cursor songCursor = getApplicationContext().getContentResolver().query(uri, projection, MediaStore.Audio.Media.DATA + "=?", new String[]{getIntent().getStringExtra("path")}, null);
        String name, path, album, artist, duration;
        int songId;
        if (songCursor != null) {
            if (songCursor.moveToFirst()) {
                // Column indices follow the projection order above: 0 path, 1 title, 2 album, 3
                // artist, 4 duration, 5 id.
                path = songCursor.getString(0);
                name = songCursor.getString(1);
                album = songCursor.getString(2);
                artist = songCursor.getString(3);
                duration = songCursor.getString(4);
                songId = songCursor.getInt(5);


                audioModel.setaName(name);
                audioModel.setaAlbum(album);
                audioModel.setaArtist(artist);
                audioModel.setaPath(path);
                audioModel.setDuration(duration);
                audioModel.setID(songId);

            }
            songCursor.close();
        }
        return audioModel;
    }

    /**
     * Opens the system screen where the user can grant this package permission to modify system
     * settings, which setting default sounds needs from Android M on.
     */
    private void openAndroidPermissionsMenu() {

        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        intent.setData(Uri.parse("package:" + this.getPackageName()));
        startActivity(intent);
    }


    private void popupMenu(View view) {
        PopupMenu popup = new PopupMenu(view.getContext(), view);

        popup.inflate(R.menu.audiocutter_menu);

        popup.setOnMenuItemClickListener(this::onMoreMenuItemClicked);


        popup.show();
    }

    /**
     * When READ_CONTACTS is missing, it requests both read and write contacts with request code
     * 105 and returns false, so that click stops there and the menu opens on a later click once
     * read access is granted.
     */
    public boolean checkAndRequestContactsPermissions(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS) !=
                PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_CONTACTS,
                    Manifest.permission.WRITE_CONTACTS}, 105);
            return false;
        }
        return true;
    }


    @Override
    public void onClick(View view) {
        if (R.id.shareBtn == view.getId()) {
            // Shares through the MediaStore content Uri built from the looked-up id rather than a
            // file Uri of the path.
            shareAudioFile(Utils.getSongFileUri(getAudioFromParh().getID()));
        } else if (R.id.tag_editor == view.getId()) {
            if (checkAndRequestContactsPermissions(this)) {
                // Below M the write-settings permission is granted at install, so only newer
                // versions need the canWrite check before opening the menu.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(this)) {
                    popupMenu(view);
                } else {
                    openAndroidPermissionsMenu();

                }
            }
        } else if (R.id.playButton == view.getId()) {
            // Toggles playback and swaps the icon to show the action the next tap will perform.
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    playFlotingActionBtn.setImageResource(R.drawable.ic_baseline_play_arrow_24);
                } else {
                    mediaPlayer.start();
                    playFlotingActionBtn.setImageResource(R.drawable.ic_baseline_pause_24);
                }
            }
        } else if (R.id.closeBtn == view.getId()) {
            onBackPressed();
        }
    }


    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mini_player);
        title = findViewById(R.id.title);
        closeBtn = findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(this);
        title.setText(new File(getIntent().getStringExtra("path")).getName());
        editTag = findViewById(R.id.tag_editor);
        shareBtn = findViewById(R.id.shareBtn);
        seekBar = findViewById(R.id.seekBar);
        totalDuration = findViewById(R.id.totalDuration);
        progressDuration = findViewById(R.id.durationProgress);
        playFlotingActionBtn = findViewById(R.id.playButton);
        playFlotingActionBtn.setOnClickListener(this);
        shareBtn.setOnClickListener(this);
        editTag.setOnClickListener(this);
        initMediaPlayer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending callback stops the refresh loop so it can't touch the player after
        // it is released just below.
        if (myHandler != null)
            myHandler.removeCallbacks(UpdateSongTime);
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
    }

    public void onMoreMenuSelected(int type) {

        // The Uri is looked up once up front and used by every action type.
        Uri uri = Utils.getSongFileUri(getAudioFromParh().getID());
        if (type == 0) {
            RingtoneManager.setActualDefaultRingtoneUri(
                    getApplicationContext(), RingtoneManager.TYPE_RINGTONE, uri);
            Toast.makeText(this, R.string.default_ringtone_success_message, Toast.LENGTH_SHORT).show();

        } else if (type == 1) {
            try {
                Intent intent = new Intent(Intent.ACTION_EDIT, uri);
                String className = ChooseContactActivity.class.getName();
                // Targets ChooseContactActivity explicitly inside this package, passing the song
                // Uri as the intent data with request code 100; any exception while starting it
                // ends the method silently.
                intent.setClassName(getPackageName(), className);
                startActivityForResult(intent, 100);
                return;
            } catch (Exception e) {
                return;
            }
        } else if (type == 2) {
            RingtoneManager.setActualDefaultRingtoneUri(
                    getApplicationContext(), RingtoneManager.TYPE_NOTIFICATION, uri);
            Toast.makeText(this, R.string.default_notification_success_message, Toast.LENGTH_SHORT).show();
        } else if (type == 3) {
            RingtoneManager.setActualDefaultRingtoneUri(
                    getApplicationContext(), RingtoneManager.TYPE_ALARM, uri);
            Toast.makeText(this, R.string.default_alarm_success, Toast.LENGTH_SHORT).show();
        } else if (type == 4) {
            shareAudioFile(uri);

        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses playback when the activity leaves the foreground; the player itself stays alive
        // until onDestroy.
        if (mediaPlayer != null) {
            mediaPlayer.pause();

        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs the seek on the UI thread; the fromUser flag is captured now and applied there.
        runOnUiThread(() -> seekIfUserChanged(fromUser, progress));

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Resets the icon to play on completion, so the next tap calls start() again and playback
        // restarts from the beginning.
        playFlotingActionBtn.setImageResource(R.drawable.ic_baseline_play_arrow_24);
    }


    public void shareAudioFile(Uri uri) {
        try {

            Intent shareIntent = new Intent();
            // ACTION_SEND with the Uri in EXTRA_STREAM and a temporary read grant lets the
            // receiving app open the content Uri without storage permission of its own.
            shareIntent.setAction(Intent.ACTION_SEND)
                    .putExtra(Intent.EXTRA_STREAM, uri)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    .setType("audio/*");
            startActivity(shareIntent);
        } catch (IllegalArgumentException exception) {
            exception.printStackTrace();

            Toast.makeText(getApplicationContext(), "Could not share this file, I'm aware of the issue."
                    , Toast.LENGTH_SHORT).show();
        }
    }
}
