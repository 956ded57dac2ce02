/*
 * Checks that EditorOutput shows only audio whose file sits directly in Music_XPro/Audio_Cutter.
 * It seeds four entries: one in that folder, one in a subfolder of it, one in the merger folder,
 * and one in a sibling folder whose name starts with "Audio_Cutter". Each of the two tabs must
 * then list just "Cut one".
 */
package com.welvevo.music;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.welvevo.music.ui.activities.editor.EditorOutput;
import com.zalretra.audioeditor.DeviceTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class EditorOutputTest extends DeviceTest {

    @Test
    public void eachTabListsTheFilesDirectlyInTheCutterFolder() throws Exception {
        addAudio(external("Music_XPro/Audio_Cutter/one.mp3"), "Cut one", "A");
        addAudio(external("Music_XPro/Audio_Cutter/old/two.mp3"), "In a subfolder", "A");
        addAudio(external("Music_XPro/Audio_Merger/three.mp3"), "Merged", "A");
        // The sibling folder shares the "Audio_Cutter" prefix, so a prefix match on the path would
        // wrongly include it.
        addAudio(external("Music_XPro/Audio_Cutter_old/four.mp3"), "Beside", "A");
        EditorOutput output = Robolectric.buildActivity(EditorOutput.class, new Intent(app, EditorOutput.class)).setup().get();

        List<Fragment> tabs = output.getSupportFragmentManager().getFragments();
        // The activity must host exactly two tab fragments, and both are checked the same way.
        assertEquals(2, tabs.size());
        for (Fragment tab : tabs) {
            RecyclerView list = tab.getView().findViewById(R.id.audioCutterRecyclerView);
            // Waits for rows to appear before reading titles, since the list fills after setup
            // returns.
            idleUntil(() -> list.getChildCount() > 0);
            assertEquals(List.of("Cut one"), shown(list, R.id.title));
        }
    }
}
