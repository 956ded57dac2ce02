/*
 * Sets the sound Uri from the starting Intent's data as one contact's custom ringtone. It lists
 * every contact by display name in a ListView, backed by a cursor kept open for the activity's
 * lifetime. A tap writes CUSTOM_RINGTONE on that contact's row, shows a toast naming the contact,
 * and ends with RESULT_OK.
 */
package com.zalretra.audioeditor.audiocutter;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.Contacts;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class ChooseContactActivity extends AppCompatActivity {

    private Cursor cursor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("Choose Contact");
        // Ascending name order fixes list positions; ChooseContactTest relies on it. The cursor
        // feeds the adapter and is read again on a click, so it stays open until onDestroy.
        cursor = getContentResolver().query(Contacts.CONTENT_URI,
                new String[]{Contacts._ID, Contacts.DISPLAY_NAME}, null, null,
                Contacts.DISPLAY_NAME + " ASC");

        ListView listView = new ListView(this);
        listView.setAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, cursor,
                new String[]{Contacts.DISPLAY_NAME}, new int[]{android.R.id.text1}, 0));
        listView.setOnItemClickListener(this::onContactClick);
        setContentView(listView);
    }

    /**
     * SimpleCursorAdapter reports each row's _id as the item id, so the id here is the contact's
     * own id and can be appended to Contacts.CONTENT_URI.
     */
    private void onContactClick(AdapterView<?> parent, View view, int position, long id) {
        Uri sound = getIntent().getData();
        // Moves to the clicked row only to read the name for the toast.
        cursor.moveToPosition(position);
        String name = cursor.getString(cursor.getColumnIndexOrThrow(Contacts.DISPLAY_NAME));

        ContentValues values = new ContentValues();
        // The ringtone is stored as the Uri's string form, the same value ChooseContactTest
        // compares against.
        values.put(Contacts.CUSTOM_RINGTONE, sound.toString());
        getContentResolver().update(ContentUris.withAppendedId(Contacts.CONTENT_URI, id), values, null, null);

        Toast.makeText(this, "Ringtone assigned to " + name, Toast.LENGTH_SHORT).show();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cursor != null) {
            cursor.close();
        }
    }
}
