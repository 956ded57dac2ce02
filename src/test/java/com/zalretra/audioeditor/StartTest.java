/*
 * Walks the launcher screen. Its first three buttons must each open an editor with the app's own
 * package name as the "build" extra, which makes each editor show its trial banner. The fourth
 * must open EditorOutput with a two-page pager. Each started intent is taken from the launcher's
 * shadow and used to build the activity it names.
 */
package com.zalretra.audioeditor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.welvevo.music.ui.activities.editor.EditorOutput;
import com.zalretra.audioeditor.audiocutter.AudioListActivity;
import com.zalretra.audioeditor.videotoaudio.VideoToAudio;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends DeviceTest {

    @Test
    public void launcherOpensEachEditorWithTheTrialBannerAndTheOutputScreen() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first child of the content view holds the buttons, in the order of the editors
        // array, then the output screen's button.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        Class<?>[] editors = {VideoToAudio.class, AudioListActivity.class, AudioMerger.class};

        for (int i = 0; i < editors.length; i++) {
            buttons.getChildAt(i).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(editors[i].getName(), intent.getComponent().getClassName());
            // The app's own package name as "build" marks the free build, hence the visible banner
            // checked below.
            assertEquals(main.getPackageName(), intent.getStringExtra("build"));
            Activity editor = Robolectric.buildActivity(editors[i].asSubclass(Activity.class), intent).setup().get();
            assertEquals(View.VISIBLE, editor.findViewById(R.id.trail_view).getVisibility());
        }

        // The fourth button leads to EditorOutput.
        buttons.getChildAt(3).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        Activity output = Robolectric.buildActivity(EditorOutput.class, intent).setup().get();
        assertEquals(2, ((ViewPager) output.findViewById(R.id.view_pager)).getAdapter().getCount());
    }
}
