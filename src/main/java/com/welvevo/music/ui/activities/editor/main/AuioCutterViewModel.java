/*
 * Queries the platform media store for audio files in one folder and publishes them as LiveData.
 * getMutableLiveData builds the projection and the LIKE filter, then posts loadSongs to a handler.
 * loadSongs turns each row into a Song and sets the filled list on mutableLiveData, which the
 * fragment observes. onCleared removes the pending post.
 */
package com.welvevo.music.ui.activities.editor.main;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.welvevo.music.model.Song;

import java.util.ArrayList;
import java.util.List;

public class AuioCutterViewModel extends ViewModel {

    MutableLiveData<List<Song>> mutableLiveData = new MutableLiveData<>();
    /**
     * The handler is bound to the looper of the thread that builds the view model. The fragment
     * builds it in onActivityCreated on the main thread, so the query runs there and setValue is
     * called on the main thread, as LiveData requires.
     */
    Handler handler = new Handler(Looper.myLooper());
    Runnable runnable;

    private void loadSongs(Context context, String[] columns, String selection, String[] selectionArgs, List list) {
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns, selection, selectionArgs, null);
        if (cursor.moveToFirst()) {

            do {
                // Each getColumnIndex name must appear in the projection passed as columns, and
                // the values must follow the Song constructor's argument order.
                list.add(new Song(cursor.getInt(cursor.getColumnIndex("_id")),
                        cursor.getString(cursor.getColumnIndex("title")),
                        cursor.getInt(cursor.getColumnIndex("track")),
                        cursor.getInt(cursor.getColumnIndex("year")),
                        cursor.getLong(cursor.getColumnIndex("duration")),
                        cursor.getString(cursor.getColumnIndex("_data")),
                        cursor.getLong(cursor.getColumnIndex("date_modified")),
                        cursor.getInt(cursor.getColumnIndex("album_id")),
                        cursor.getString(cursor.getColumnIndex("album")),
                        cursor.getInt(cursor.getColumnIndex("artist_id")),
                        cursor.getString(cursor.getColumnIndex("artist"))));
            } while (cursor.moveToNext());
        }

        if (cursor != null) {
            cursor.close();
        }
        mutableLiveData.setValue(list);
    }

    public void getMutableLiveData(Context context, String path) {

        List arrayList = new ArrayList();
        String[] columns = new String[]{"_id", "title", "track", "year", "duration", "_data", "date_modified", "album_id", "album", "artist_id", "artist"};
        // Files directly inside the folder, not in its subfolders
        String selection = "_data LIKE ? AND _data NOT LIKE ? ";
        // With path "/Music_XPro/Audio_Cutter", ".../Audio_Cutter/a.mp3" matches only the first
        // pattern and is kept, while ".../Audio_Cutter/x/b.mp3" matches both and is dropped.
        String[] selectionArgs = new String[]{"%" + path + "/%", "%" + path + "/%/%"};
        runnable = () -> loadSongs(context, columns, selection, selectionArgs, arrayList);
        handler.post(runnable);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        if (runnable != null){
            // Only the latest posted runnable is tracked; removing it stops a query still queued
            // when the view model is cleared.
            handler.removeCallbacks(runnable);
        }
    }
}
