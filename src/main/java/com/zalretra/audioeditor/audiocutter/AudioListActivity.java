/*
 * Lists every audio file MediaStore reports, loaded by a background AsyncTask and shown through a
 * MergeAdapter in non-play mode, with the search box feeding the adapter's filter. Tapping a row
 * or picking a file from the system picker opens EditActivity for that path under request code
 * 200, and returning from it reloads the list. Popup menu codes from the adapter set the system
 * default ringtone, notification or alarm, open the contact chooser, or share the file. One
 * MediaPlayer is held at a time and released on destroy.
 */
package com.zalretra.audioeditor.audiocutter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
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
import androidx.recyclerview.widget.RecyclerView;

import com.zalretra.audioeditor.AudioModel;
import com.zalretra.audioeditor.R;
import com.zalretra.audioeditor.UriUtils;
import com.zalretra.audioeditor.adapter.MergeAdapter;
import com.zalretra.audioeditor.videotoaudio.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class AudioListActivity extends AppCompatActivity implements MergeAdapter.OnSongClickListener{
    /**
     * Request code for the system file picker; onActivityResult reads picked files only under this
     * code.
     */
    private final int PICKFILE_RESULT_CODE=100;
    Menu menu;
    RecyclerView audioListRecycler;
    MergeAdapter mergeAdapter;
    List<AudioModel> audioModelList=new ArrayList<>();
    MediaPlayer mediaPlayer;
    SearchView searchView;
    private static final int REQUEST_CODE_CHOOSE_CONTACT = 2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_list);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_baseline_arrow_back_ios_24);
        getSupportActionBar().setTitle("Audio Cutter");

        CardView trailView=findViewById(R.id.trail_view);
        // The launching intent must carry a "build" extra, since equals is called on it directly;
        // when it names the paid package the trail_view card is hidden.
        String buildType=getIntent().getStringExtra("build");

        if (buildType.equals("com.zalretra.musicxpro.paid")) {
            trailView.setVisibility(View.GONE);
        }
        trailView.setOnClickListener(this::onTrailClick);
        audioListRecycler=findViewById(R.id.audio_list_recycler);
        // This adapter is not attached to the recycler; rows appear only once AsyncTaskAllAudio
        // finishes and sets a fresh adapter, but search can filter this one before that.
        mergeAdapter=new MergeAdapter(audioModelList,this,false);

        new AsyncTaskAllAudio().execute();
    }


    private void onTrailClick(View view) {
        goToMusicXProPrime();
    }

    private void goToMusicXProPrime() {
        try {
            Uri uri = Uri.parse("http://play.google.com/store/apps/details?id=com.zalretra.musicxpro.paid");
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            // resolveActivity returns null when no installed app can open the link, in which case
            // nothing happens.
            if (goToMarket.resolveActivity(getPackageManager()) != null) {
                startActivity(goToMarket);
            }
        } catch (ActivityNotFoundException e) {
        }
    }

    private void initMediaPlayer(String pathSrc){
        try {

            // The previous player is stopped and released first so only one plays and its
            // resources are freed. MediaPlayer.create returns null when the file cannot be
            // prepared, so start then throws and the catch shows the toast.
            if(mediaPlayer!=null){
                mediaPlayer.stop();
                mediaPlayer.release();
            }
            mediaPlayer = MediaPlayer.create(getApplicationContext(), Uri.fromFile(new File(pathSrc)));
            mediaPlayer.start();

        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Can't play this audio", Toast.LENGTH_SHORT).show();
        }
    }

    public static List<AudioModel> getAllAudioFromDevice(final Context context) {

        final List<AudioModel> tempAudioList = new ArrayList<>();

        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // The column order here fixes the cursor indices 0 to 5 read below.
        String[] projection = {
                MediaStore.Audio.AudioColumns.DATA,
                MediaStore.Audio.AudioColumns.TITLE,
                MediaStore.Audio.AudioColumns.ALBUM,
                MediaStore.Audio.ArtistColumns.ARTIST,
                MediaStore.Audio.AudioColumns.DURATION,
                MediaStore.Audio.AudioColumns._ID
        };

        // Rows are filtered on DATA != 0 and sorted by DATE_ADDED descending, so the newest files
        // come first; a null cursor yields an empty list.
        Cursor c = context.getContentResolver().query(uri, projection, MediaStore.Audio.AudioColumns.DATA + "!=0", null, MediaStore.Audio.AudioColumns.DATE_ADDED + " DESC");

        if (c != null) {
            while (c.moveToNext()) {

                AudioModel audioModel = new AudioModel();

                String path = c.getString(0);
                String name = c.getString(1);
                String album = c.getString(2);
                String artist = c.getString(3);
                String duration = c.getString(4);
                int ID = c.getInt(5);

                audioModel.setaName(name);
                audioModel.setaAlbum(album);
                audioModel.setaArtist(artist);
                audioModel.setaPath(path);
                audioModel.setDuration(duration);
                audioModel.setID(ID);

                Timber.e(" Album :%s", album);
                Timber.e(" Artist :%s", artist);

                tempAudioList.add(audioModel);
            }
            c.close();
        }
        return tempAudioList;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The picker returns either a single Uri in getData or several in ClipData; each
        // resolvable path opens its own EditActivity, while an unresolvable one shows a toast and
        // ends the single case or is skipped in the loop.
        if(PICKFILE_RESULT_CODE==requestCode && resultCode== Activity.RESULT_OK){

            if (data.getData()!=null){
                String pathHolder=UriUtils.getPathFromUri(getApplicationContext(),data.getData());
                if (pathHolder==null) {
                    Toast.makeText(this, "Can't open this audio", Toast.LENGTH_SHORT).show();
                    return;
                }

                File file=new File(pathHolder);
                AudioModel audioModel=new AudioModel();
                audioModel.setaPath(file.getAbsolutePath());
                audioModel.setaName(file.getName());

                startActivity(file.getPath());
            }
            else if (data.getClipData()!=null){
                if(data.getClipData()!=null){
                    for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                        String pathHolder=UriUtils.getPathFromUri(getApplicationContext(),data.getClipData().getItemAt(i).getUri());
                        if (pathHolder==null) {
                            Toast.makeText(this, "Can't open this audio", Toast.LENGTH_SHORT).show();
                            continue;
                        }

                        File file=new File(pathHolder);
                        AudioModel audioModel=new AudioModel();
                        audioModel.setaPath(file.getAbsolutePath());
                        audioModel.setaName(file.getName());

                        startActivity(file.getPath());
                    }
                }
            }
        }
        else if(requestCode==200){
            new AsyncTaskAllAudio().execute();
        }
    }

    @SuppressLint("StaticFieldLeak")
    class AsyncTaskAllAudio extends AsyncTask<Void, Void, List<AudioModel>> {
        @Override
        protected List<AudioModel> doInBackground(Void... voids) {
            return getAllAudioFromDevice(getApplicationContext());
        }

        @Override
        protected void onPostExecute(List<AudioModel> list) {
            super.onPostExecute(list);
            audioModelList = list;
            mergeAdapter = new MergeAdapter(audioModelList,AudioListActivity.this,false);
            audioListRecycler.setAdapter(mergeAdapter);
            mergeAdapter.notifyDataSetChanged();

        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        this.menu=menu;
        getMenuInflater().inflate(R.menu.search_menu,menu);
        SearchManager searchManager=(SearchManager)getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchItem=menu.findItem(R.id.menu_search);
        searchView=(SearchView) searchItem.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setMaxWidth(Integer.MAX_VALUE);

        // Both submitting and each keystroke refilter; returning false lets SearchView carry on
        // with its default handling.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                mergeAdapter.getFilter().filter(s);

                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                mergeAdapter.getFilter().filter(s);

                return false;
            }
        });
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the native player when the screen goes away and clears the field.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

    }




    @Override
    public void onMoreMenuSelected(AudioModel audioModel, int type) {
        // type follows MergeAdapter's codes: 0 ringtone, 1 contact, 2 notification, 3 alarm, 4
        // share; the Uri is derived from the MediaStore ID, not the file path. Setting system
        // defaults needs write-settings access, which the adapter checks before showing the menu.
        Uri fileUri=Utils.getSongFileUri(audioModel.getID());

        if (type==0)  {
            RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_RINGTONE,fileUri);
            Toast.makeText(this, R.string.default_ringtone_success_message, Toast.LENGTH_SHORT).show();
        }
        else if(type==1){
            try {
                // An explicit component with ACTION_EDIT hands the audio Uri to
                // ChooseContactActivity; any exception while starting it is swallowed.
                Intent intent=new Intent(Intent.ACTION_EDIT, fileUri);
                intent.setClassName(getPackageName(), ChooseContactActivity.class.getName());
                startActivityForResult(intent,REQUEST_CODE_CHOOSE_CONTACT);
            } catch (Exception e) {

            }
        }

        else if(type==2){
            RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_NOTIFICATION,fileUri);
            Toast.makeText(this, R.string.default_notification_success_message, Toast.LENGTH_SHORT).show();
        }

        else if(type==3){
            RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_ALARM,fileUri);
            Toast.makeText(this, R.string.default_alarm_success, Toast.LENGTH_SHORT).show();
        }

        else if(type==4){

                shareAudioFile(fileUri);

        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {




        // Home goes back and the search item returns true at once; home and folder also fall
        // through to the superclass call.
        if(item.getItemId()==android.R.id.home){
            // Respond to the action bar's Up/Home button
            onBackPressed();
        }else if(item.getItemId()==R.id.menu_search){
            return true;
        }
        else if (item.getItemId() == R.id.folder) {
            Intent chooseFile;
            Intent intent;
            chooseFile = new Intent(Intent.ACTION_GET_CONTENT);
            chooseFile.setType("audio/*");
            // Multiple selection is turned off where the extra exists, so the result normally
            // arrives through getData.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR2)
                chooseFile.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
            intent = Intent.createChooser(chooseFile, "Choose a file");
            startActivityForResult(intent,PICKFILE_RESULT_CODE);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSongItemClick(AudioModel audioModel) {
        startActivity(audioModel.getaPath());

    }

    @Override
    public void onSongPlay(AudioModel audioModel) {

        initMediaPlayer(audioModel.getaPath());
    }


    /**
     * ACTION_SEND with EXTRA_STREAM and a read grant lets the receiving app open the Uri; only
     * IllegalArgumentException is caught.
     */
    public void shareAudioFile(Uri uri) {
        try {
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND)
                    .putExtra(Intent.EXTRA_STREAM, uri)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    .setType("audio/*");

            startActivity(share);

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            Toast.makeText(this.getApplicationContext(), "Could not share this file, I'm aware of the issue.", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * This overload takes a path rather than an Intent; it launches EditActivity for result under
     * code 200 so onActivityResult reloads the list afterwards.
     */
    public void startActivity(String filePath) {

        Intent intent = new Intent(getApplicationContext(), EditActivity.class);

        intent.putExtra("path", filePath);
        startActivityForResult(intent,200);
    }

}
