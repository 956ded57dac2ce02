/*
 * Lists every audio file that AudioListActivity.getAllAudioFromDevice finds, in a RecyclerView
 * built in code, with this activity as the MergeAdapter's click listener. The play button previews
 * a track through one shared MediaPlayer, which is replaced on each play and released in
 * onDestroy. Tapping a row ends the activity with RESULT_OK and a one-item list under "audioFile".
 */
package com.zalretra.audioeditor;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalretra.audioeditor.adapter.MergeAdapter;
import com.zalretra.audioeditor.audiocutter.AudioListActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AudioFileChooser extends AppCompatActivity implements MergeAdapter.OnSongClickListener {

    /**
     * Package-private; AudioMergerTest reads this field to check that a preview is playing.
     */
    MediaPlayer mediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("Choose Audio");

        List<AudioModel> audioList = AudioListActivity.getAllAudioFromDevice(getApplicationContext());
        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new MergeAdapter(audioList, this, true));
        setContentView(recyclerView);
    }

    /**
     * The null check makes repeat calls do nothing, so both onSongPlay and onDestroy can call this
     * without tracking whether a preview exists.
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onSongPlay(AudioModel audioModel) {
        try {
            releasePlayer();
            // MediaPlayer.create returns null when the file can't be prepared; start then throws,
            // the empty catch swallows it, and the field stays null.
            mediaPlayer = MediaPlayer.create(getApplicationContext(), Uri.fromFile(new File(audioModel.getaPath())));
            mediaPlayer.start();
        } catch (Exception e) {
        }
    }

    @Override
    public void onSongItemClick(AudioModel audioModel) {
        ArrayList<AudioModel> chosen = new ArrayList<>();
        chosen.add(audioModel);
        Intent intent = new Intent();
        // The result is a list even for one song, under the key "audioFile".
        intent.putParcelableArrayListExtra("audioFile", chosen);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onMoreMenuSelected(AudioModel audioModel, int type) {
        // play mode hides the more button
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releasePlayer();
    }
}
