/*
 * Builds the launcher screen in code: a vertical column with one button per Edittor constant, in
 * the enum's declaration order, then an Output button that opens EditorOutput. Each editor button
 * starts the activity mapped to its constant and passes the app's package name under the "build"
 * extra.
 */
package com.zalretra.audioeditor;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.welvevo.music.ui.activities.editor.EditorOutput;
import com.zalretra.audioeditor.audiocutter.AudioListActivity;
import com.zalretra.audioeditor.videotoaudio.VideoToAudio;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        for (Edittor edittor : Edittor.values()) {
            // VIDEOTOAUDIO opens VideoToAudio, AUDIOCUTTER opens AudioListActivity, and every
            // other constant falls through to AudioMerger. The label chain below must keep the
            // same mapping.
            Class<?> editor = edittor == Edittor.VIDEOTOAUDIO ? VideoToAudio.class
                    : edittor == Edittor.AUDIOCUTTER ? AudioListActivity.class : AudioMerger.class;
            String label = edittor == Edittor.VIDEOTOAUDIO ? getString(R.string.video_to_audio)
                    : edittor == Edittor.AUDIOCUTTER ? "Audio Cutter" : getString(R.string.merger);
            // the free app's own package: the trial banner stays
            addButton(layout, label, new Intent(this, editor).putExtra("build", getPackageName()));
        }
        addButton(layout, "Output", new Intent(this, EditorOutput.class));
        setContentView(layout);
    }

    /**
     * Each click lambda captures its own Intent, so a button always starts the activity it was
     * built with.
     */
    private void addButton(LinearLayout layout, String label, Intent intent) {
        Button button = new Button(this);
        button.setText(label);
        button.setOnClickListener(v -> startActivity(intent));
        layout.addView(button);
    }
}
