/*
 * Checks three small pieces in one test. BillingActivity opens and shows its window.
 * AfterSaveActionDialog reports the clicked button through a Message and closes, and
 * DirectoryManager.getRandomFile names a new file in a folder it creates. BillingActivity is also
 * used as the host activity for the dialogs.
 */
package com.zalretra.audioeditor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.zalretra.audioeditor.audiocutter.AfterSaveActionDialog;
import com.zalretra.audioeditor.billing.BillingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

public class SmallPartsTest extends DeviceTest {

    /**
     * arg1 of the last message the handler received.
     */
    private int chosen;

    @Test
    public void billingOpensSaveDialogReportsTheButtonAndRandomFilesAreNew() {
        Activity billing = Robolectric.buildActivity(BillingActivity.class).setup().get();
        assertTrue(billing.getWindow().getDecorView().isShown());

        // The handler runs on the main looper and records the message's arg1, which must equal the
        // id of the clicked button.
        Handler handler = new Handler(Looper.getMainLooper(), message -> {
            chosen = message.arg1;
            return true;
        });
        for (int button : new int[]{R.id.button_make_default, R.id.button_choose_contact, R.id.button_do_nothing}) {
            // A new dialog and a new Message for each button, since a Message can be sent only
            // once.
            AfterSaveActionDialog dialog = new AfterSaveActionDialog(billing, handler.obtainMessage());
            dialog.setView(null);
            dialog.show();
            dialog.findViewById(button).performClick();
            // Delivers the message the click sent to the handler.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(button, chosen);
            assertFalse(dialog.isShowing());
        }

        // The folder must exist once the call returns, but the file itself must not.
        File file = DirectoryManager.getRandomFile("mp3");
        File folder = new File(Environment.getExternalStorageDirectory(), "ffmpeg-test");
        assertEquals(folder, file.getParentFile());
        assertTrue(folder.isDirectory());
        assertTrue(file.getName().endsWith(".mp3"));
        assertFalse(file.exists());
    }
}
