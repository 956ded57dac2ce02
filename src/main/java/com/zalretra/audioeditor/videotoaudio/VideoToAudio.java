/*
 * Lists the videos in the device's external media store and lets the user search them. A video can
 * be picked from the list or from a system file chooser, and either way it opens in VideoTrimmer
 * with its file path in a "path" extra. onCreate builds the adapter over videoList first and then
 * loads videos only if storage permission is already held. Otherwise it requests the permission,
 * and loading waits for onRequestPermissionsResult. getVideoList fills videoList, which the
 * adapter shares by reference, and then notifies the adapter.
 */
package com.zalretra.audioeditor.videotoaudio;

import android.Manifest;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zalretra.audioeditor.R;
import com.zalretra.audioeditor.UriUtils;
import com.zalretra.audioeditor.videotoaudio.model.Video;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class VideoToAudio extends AppCompatActivity implements VideoAdapter.OnVideoSelectedListener {

    /**
     * Request code for the chooser started in selectVideo and matched in onActivityResult.
     */
    private final int PICKFILE_RESULT_CODE = 100;
    List<Video> videoList = new ArrayList<>();
    RecyclerView recyclerView;
    VideoAdapter videoAdapter;
    Menu menu;
    SearchView searchView;

    /**
     * Opens a store listing through an ACTION_VIEW intent, but only when some installed app
     * resolves it.
     */
    private void goToMusicXProPrime() {


        try {
            Uri uri = Uri.parse("http://play.google.com/store/apps/details?id=com.zalretra.musicxpro.paid");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);

            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            }

        } catch (ActivityNotFoundException e) {

        }


    }


    public void getVideoList() {

        // The Audio column constants name the same shared media columns as the Video ones, so all
        // five are found in this video query. With no selection or sort order, every video row is
        // returned.
        String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DATA};

        Cursor cursor = getApplicationContext().getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection,
                null,
                null,
                null
        );

        int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
        int nameColumn =
                cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME);
        int durationColumn =
                cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
        int sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);
        int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
        // Each row becomes a Video whose content URI is built from its id; for example, id 42
        // gives the external video URI with /42 appended. Rows are appended, not replaced, so each
        // call adds to whatever videoList already holds. The adapter is notified once, after the
        // cursor is closed.
        if (cursor.moveToFirst()) {
            do {
                long id = cursor.getLong(idColumn);
                String name = cursor.getString(nameColumn);
                int duration = cursor.getInt(durationColumn);
                long fileSize = cursor.getLong(sizeColumn);
                String path = cursor.getString(dataColumn);

                Uri contentUri = ContentUris.withAppendedId(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
                videoList.add(new Video(id, contentUri, name, duration, fileSize, path));

            } while (cursor.moveToNext());
        }
        cursor.close();
        videoAdapter.notifyDataSetChanged();

    }

    public boolean isStoragePermissionGranted() {
        // Below API 23 permissions are granted at install time, so the method returns true
        // directly. Otherwise, if the permission is missing, it sends a request with code 1 and
        // returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PICKFILE_RESULT_CODE:
                // A cancelled chooser needs no action. When UriUtils cannot turn the picked URI
                // into a file path, a toast is shown and VideoTrimmer is not started.
                if (resultCode == RESULT_OK && data != null) {
                    Uri selectedfile = data.getData(); //The uri with the location of the file
                    String path = UriUtils.getPathFromUri(getApplicationContext(), selectedfile);
                    if (path == null) {
                        Toast.makeText(this, "Can't open this video", Toast.LENGTH_SHORT).show();
                        break;
                    }

                    File file = new File(path);
                    final Intent intent = new Intent(getApplicationContext(), VideoTrimmer.class)
                            .putExtra("path", file.getPath());
                    startActivity(intent);

                }
                break;

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_to_audio);

        boolean storageGranted = isStoragePermissionGranted();

        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.video_to_audio);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_baseline_arrow_back_ios_24);


        CardView trailView = findViewById(R.id.trail_view);
        // The launching intent must carry a "build" extra, because equals is called on it
        // directly. A match with the fixed id string hides the trail card, but its click handler
        // is still set.
        String build = getIntent().getStringExtra("build");
        assert build != null;
        if (build.equals("com.zalretra.musicxpro.paid"))
            trailView.setVisibility(View.GONE);
        trailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToMusicXProPrime();
            }
        });
        recyclerView = findViewById(R.id.recycler_video);
        // The adapter must exist before getVideoList runs, because that method notifies it at the
        // end.
        videoAdapter = new VideoAdapter(videoList, this);
        recyclerView.setAdapter(videoAdapter);
        if (storageGranted)
            getVideoList();

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked and the request code is not, so any granted
        // request loads the list.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            getVideoList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        getMenuInflater().inflate(R.menu.search_menu, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // Maximum width lets the expanded search field take the full toolbar width.
        searchView.setMaxWidth(Integer.MAX_VALUE);

        // Both submit and every text change re-run the adapter's filter, so results update as the
        // user types.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                videoAdapter.getFilter().filter(s);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                videoAdapter.getFilter().filter(s);

                return false;
            }
        });


        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Home acts as back, the search item is consumed because its action view handles it, and
        // the folder item opens the chooser. Home and folder then still return the superclass
        // result.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.menu_search) {
            return true;
        } else if (item.getItemId() == R.id.folder) {
            selectVideo();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onVideoSelected(Video video) {
        // A list tap passes on the media store DATA path directly, with no URI-to-path conversion
        // as in the chooser path.
        final Intent intent = new Intent(getApplicationContext(), VideoTrimmer.class)
                .putExtra("path", video.getPath());
        startActivity(intent);
    }


    /**
     * Asks for any video MIME type through ACTION_GET_CONTENT, with multiple selection turned off
     * on API 18 and up, and wraps it in a chooser. The picked URI comes back in onActivityResult.
     */
    void selectVideo() {
        Intent chooseFile;
        Intent intent;
        chooseFile = new Intent(Intent.ACTION_GET_CONTENT);
        chooseFile.setType("video/*");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            chooseFile.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
        }
        intent = Intent.createChooser(chooseFile, "Choose a file");
        startActivityForResult(intent, PICKFILE_RESULT_CODE);
    }

}
