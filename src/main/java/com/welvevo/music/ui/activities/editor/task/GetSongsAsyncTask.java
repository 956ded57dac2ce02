/*
 * Declares an AsyncTask that takes String arguments and progress values and produces a list of
 * songs.
 */
package com.welvevo.music.ui.activities.editor.task;

import android.os.AsyncTask;

import com.welvevo.music.model.Song;

import java.util.List;

public class GetSongsAsyncTask extends AsyncTask<String, String, List<Song>> {
    @Override
    protected List<Song> doInBackground(String... strings) {
        return null;
    }
}
