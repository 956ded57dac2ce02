/*
 * Follows a song from the launcher's audio cutter list to a contact and checks that it becomes
 * that contact's ringtone. It seeds one song and two contacts, opens the song's more menu, and
 * picks the assign action. The next Intent must be ACTION_EDIT for ChooseContactActivity, carrying
 * the song's media Uri. Tapping the second contact must show the toast for Bob, finish with
 * RESULT_OK, and set only Bob's custom_ringtone.
 */
package com.zalretra.audioeditor;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Process;
import android.provider.ContactsContract.Contacts;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalretra.audioeditor.audiocutter.AudioListActivity;
import com.zalretra.audioeditor.audiocutter.ChooseContactActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

public class ChooseContactTest extends DeviceTest {

    @Test
    public void assignsTheSongToTheChosenContact() throws Exception {
        shadowOf(app).grantPermissions(READ_CONTACTS, WRITE_CONTACTS);
        shadowOf(app.getSystemService(AppOpsManager.class))
                .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // addAudio returns the song's media id, which builds the Uri the edit Intent must carry.
        long song = addAudio(makeAudio("Music/a.mp3", 1), "A", "X");
        for (String name : new String[]{"Ann", "Bob"}) {
            ContentValues row = new ContentValues();
            row.put("display_name", name);
            contacts.insert(Contacts.CONTENT_URI, row);
        }
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        Activity list = Robolectric.buildActivity(AudioListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView songs = list.findViewById(R.id.audio_list_recycler);
        idleUntil(() -> songs.getChildCount() > 0);
        // The first song row's more button opens a popup menu; the assign item is run on it
        // directly.
        songs.getChildAt(0).findViewById(R.id.moreBtn).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.assign_to_contact, 0);

        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals(ChooseContactActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        Uri uri = Uri.parse("content://media/external/audio/media/" + song);
        assertEquals(uri, edit.getData());
        ChooseContactActivity choose = Robolectric.buildActivity(ChooseContactActivity.class, edit).setup().get();
        ListView contactList = (ListView) ((ViewGroup) choose.findViewById(android.R.id.content)).getChildAt(0);
        // Waits until both contacts are shown as rows.
        idleUntil(() -> contactList.getChildCount() == 2);
        // The list is sorted by name ascending, so position 1 is Bob and position 0 is Ann.
        shadowOf(contactList).performItemClick(1);

        assertEquals("Ringtone assigned to Bob", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        assertTrue(choose.isFinishing());
        // Sorted by name so Ann's row comes first: her ringtone must stay null and Bob's must
        // equal the song Uri.
        Cursor rows = contacts.query(Contacts.CONTENT_URI, new String[]{"custom_ringtone"}, null, null, "display_name");
        rows.moveToFirst();
        assertNull(rows.getString(0));
        rows.moveToNext();
        assertEquals(uri.toString(), rows.getString(0));
    }
}
