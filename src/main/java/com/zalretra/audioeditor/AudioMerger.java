/*
 * Lets the user build an ordered list of audio files and join them into one file in the
 * background. Files come from an in-app chooser activity or the system content picker and are
 * appended to selectedAudioList. The RecyclerView adapter shows that list, and the ItemTouchHelper
 * lets the user reorder it by dragging. Pressing merge asks for a name and format.
 * processSelectedFile then turns the list into an ffmpeg-style argument array and enqueues
 * AudioMergeWork with it through WorkManager. The work's state is then watched to open the result
 * in MiniPlayer or mark the dialog as failed. FILE_NAME and FORMAT are shared state: the dialog
 * sets them and the output path is built from them.
 */
package com.zalretra.audioeditor;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import com.zalretra.audioeditor.adapter.SelectedAudioAdapter;
import com.zalretra.audioeditor.miniplayer.MiniPlayer;
import com.zalretra.audioeditor.recylerhelper.OnStartDragListener;
import com.zalretra.audioeditor.recylerhelper.SimpleItemTouchHelperCallback;
import com.zalretra.audioeditor.worker.AudioMergeWork;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * The activity is the click listener for both buttons and the drag-start listener handed to the
 * adapter, so the adapter's drag requests reach mItemTouchHelper through onStartDrag.
 */
public class AudioMerger extends AppCompatActivity implements View.OnClickListener,OnStartDragListener {

    RecyclerView recyclerView_selected;
    /**
     * The order of this list is the order of the inputs in the merge; every change to it in this
     * class is followed by notifyDataSetChanged.
     */
    List<AudioModel> selectedAudioList;
    SelectedAudioAdapter mergeSelectionAdapter;
    AppCompatButton add_audio,merge_audio;

    Menu menu;

    /**
     * Request code for the system content picker; the in-app chooser uses the literal 101, and
     * onActivityResult tells the two results apart by these values.
     */
    private final int PICKFILE_RESULT_CODE = 100;
    private ItemTouchHelper mItemTouchHelper;

    /**
     * Base name of the output file, replaced by the trimmed dialog text before each merge and also
     * sent to the worker and shown in the progress dialog.
     */
    String FILE_NAME ="musix_xpro_merger";
    /**
     * Extension without the dot; each spinner selection overwrites it, so it keeps the last picked
     * format between dialogs.
     */
    String FORMAT = "mp3";
    

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_merger);
        // Asks for write access at start; the returned boolean is not used here.
        isStoragePermissionGranted();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.merger);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_baseline_arrow_back_ios_24);


        CardView trailView = findViewById(R.id.trail_view);
        // The trial card stays visible unless the launching intent carries exactly this "build"
        // value.
        if(getIntent().getStringExtra("build").equals("com.zalretra.musicxpro.paid")){
            trailView.setVisibility(View.GONE);
        }

        trailView.setOnClickListener(this::onTrailClick);

        selectedAudioList = new ArrayList<>();
        recyclerView_selected = findViewById(R.id.recyclerView_selected);
        mergeSelectionAdapter = new SelectedAudioAdapter(selectedAudioList,this);
        recyclerView_selected.setAdapter(mergeSelectionAdapter);


        SimpleItemTouchHelperCallback callback = new SimpleItemTouchHelperCallback(mergeSelectionAdapter);
        // Attaching the helper built around the adapter's callback is what lets onStartDrag start
        // drags on this list.
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(recyclerView_selected);

        add_audio = findViewById(R.id.add_audio);
        merge_audio = findViewById(R.id.merge_audio);
        add_audio.setOnClickListener(this);
        merge_audio.setOnClickListener(this);

    }

    private void onTrailClick(View view) {
        goToMusicXProPrime();
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Successful picks break out to the single refresh at the end; every return path leaves
        // the list unchanged and skips the refresh.
        switch(requestCode) {
            case PICKFILE_RESULT_CODE:
                if(resultCode==RESULT_OK) {
                    ClipData clip = null;
                    // A single pick arrives in getData and a multi-pick in getClipData. A URI that
                    // UriUtils cannot map to a file path is dropped with a toast: for a single
                    // pick this ends the method, and for a multi-pick only that item is skipped.
                    if(data.getData() != null){
                        String path = UriUtils.getPathFromUri(getApplicationContext(),data.getData());
                        if (path == null) {
                            Toast.makeText(this, "Can't open this audio", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        File selectedFile = new File(path);
                        // Only the path and file name are filled in; ID, album, artist and
                        // duration stay unset for files picked this way.
                        AudioModel audioModel = new AudioModel();
                        audioModel.setaPath(selectedFile.getAbsolutePath());
                        audioModel.setaName(selectedFile.getName());
                        selectedAudioList.add(audioModel);
                    }else if(data.getClipData() != null){
                        if(data.getClipData() != null){
                            clip = data.getClipData();
                            for(int i = 0; i < clip.getItemCount(); i++) {
                                String path = UriUtils.getPathFromUri(getApplicationContext(),clip.getItemAt(i).getUri());
                                if (path == null) {
                                    Toast.makeText(this, "Can't open this audio", Toast.LENGTH_SHORT).show();
                                    continue;
                                }
                                File selectedFile = new File(path);
                                AudioModel audioModel = new AudioModel();
                                audioModel.setaPath(selectedFile.getAbsolutePath());
                                audioModel.setaName(selectedFile.getName());
                                selectedAudioList.add(audioModel);
                            }
                        }
                    }else {
                        return;
                    }
                    break;
                }
                return;
            case 101:
                if(resultCode==RESULT_OK) {
                    // The in-app chooser returns its picks as a parcelled AudioModel list under
                    // "audioFile"; they are appended after the files already chosen.
                    ArrayList<AudioModel> listAudio = data.getParcelableArrayListExtra("audioFile");
                    selectedAudioList.addAll(listAudio);
                    break;
                }
                return;
            default:
                return;
        }
        mergeSelectionAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.merge_audio){
            // Merge does nothing on an empty list; otherwise the name dialog starts the flow that
            // ends in processSelectedFile.
            if(selectedAudioList.size() > 0){

                createFileNameDialog("Enter File Name");

            }
        }else if(v.getId() == R.id.add_audio){
            Intent intent = new Intent(getApplicationContext(),AudioFileChooser.class);
            startActivityForResult(intent, 101);
        }
    }

    /**
     * Called from confirmFileName after FILE_NAME has been set, so the output path below reflects
     * the name just entered.
     */
    public void processSelectedFile() {
        List<String> commands = new ArrayList<>();
        if(selectedAudioList.size()> 0){
            String outputFile = getOutPutFilePath();

           // An existing file at the computed path reopens the name dialog instead of being
           // overwritten, and nothing is enqueued.
           if(new File(outputFile).exists()){
               createFileNameDialog("Given File name Already Exist, Try new File Name");
               return;
           }

            // Each input adds "-i path" and a "[i:0]" label for its first stream. For three files
            // the filter becomes "[0:0][1:0][2:0]concat=n=3:v=0:a=1[out]", which joins audio only,
            // and "-map [out]" sends the joined stream to the output file.
            StringBuilder filterStr = new StringBuilder();
            for (int i = 0; i < selectedAudioList.size(); i++) {
                commands.add("-i");
                commands.add(selectedAudioList.get(i).getaPath());
                // ffmpeg expects ASCII digits regardless of device locale
                filterStr.append(String.format(Locale.US, "[%d:0]", i));
            }
            filterStr.append("concat=n=").append(selectedAudioList.size()).append(":v=0:a=1[out]");
            commands.add("-filter_complex");
            commands.add(filterStr.toString());
            commands.add("-map");
            commands.add("[out]");
            commands.add(outputFile);

            // Data stores String arrays rather than lists, so the arguments are copied into a
            // plain array.
            String[] command = new String[commands.size()];
            for (int i = 0; i < commands.size(); i++) {
                command[i] = commands.get(i);
            }

            WorkRequest workRequest = new OneTimeWorkRequest.Builder(AudioMergeWork.class)
                    .setInputData(createInputData(command, outputFile))
                    .build();

            WorkManager
                    .getInstance(getApplicationContext())
                    .enqueue(workRequest);
            // The list is cleared right after enqueueing because the input paths already travel in
            // the work's data, which leaves the screen ready for a new selection while the merge
            // runs.
            showWorkInfoProgress(FILE_NAME,outputFile,workRequest.getId());
            selectedAudioList.clear();
            mergeSelectionAdapter.notifyDataSetChanged();

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept so hideAndShow can reach the search item; hideAndShow depends on this being set
        // first.
        this.menu = menu;
        getMenuInflater().inflate(R.menu.search_menu, menu);
        hideAndShow(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }else if(item.getItemId() == R.id.menu_search){
            return true;
        }else  if(item.getItemId() == R.id.folder) {
            // The system picker is limited to audio MIME types, and multiple selection is
            // requested only on API 18 and later, where a multi-pick comes back as ClipData.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("audio/*");

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }
            startActivityForResult(Intent.createChooser(intent, "Choose a file"), PICKFILE_RESULT_CODE);
        }
        // Home and folder still fall through to the superclass, so its result is returned for
        // every item except search.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Below API 23 the permission is granted at install, so true is returned without a check.
     * Otherwise a missing permission triggers a request with code 1, and false is returned at
     * once, before the user answers.
     */
    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {

                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else {
            return true;
        }
    }

    private void goToMusicXProPrime() {
        // When no app can open the store link, the resolve check and the caught exception both
        // leave the screen unchanged.
        try {
            Uri uri = Uri.parse("http://play.google.com/store/apps/details?id=" + "com.zalretra.musicxpro.paid");
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            if (goToMarket.resolveActivity(getPackageManager()) != null) {
                startActivity(goToMarket);
            }
        } catch (ActivityNotFoundException ignored) {

        }
    }

    private void hideAndShow(boolean visible) {
        menu.findItem(R.id.menu_search).setVisible(visible);
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onItemRemovedByDrag() {
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        mItemTouchHelper.startDrag(viewHolder);
    }

    /**
     * Folder name, FILE_NAME and "." plus FORMAT go to UriUtils.makeFilename; with FORMAT "mp3"
     * the extension passed is ".mp3".
     */
    private String getOutPutFilePath() {
        return UriUtils.makeFilename("Audio_Merger", FILE_NAME, "."+FORMAT);
    }

    @SuppressLint("SetTextI18n")
    private void showWorkInfoProgress(String outputFileName, String outputFile, UUID id) {
        // Back and outside taps cannot close the dialog; only its button can, and that just hides
        // the dialog without touching the work. The observer is tied to this activity's lifecycle,
        // so it keeps receiving state changes after the dialog is hidden.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Merging Audio...");
        builder.setMessage(outputFileName);
        builder.setView(R.layout.progress_dialog);
        builder.setCancelable(false);
        builder.setPositiveButton("Do In Background",(d,w)->{
            d.dismiss();
        });
        AlertDialog dialog = builder.show();
        WorkManager.getInstance(getApplicationContext()).getWorkInfoByIdLiveData(id)
                .observe(this, workInfo -> onMergeWorkInfo(outputFile, builder, dialog, workInfo));
    }

    /**
     * States such as ENQUEUED and RUNNING are ignored. On success the merged file's path goes to
     * MiniPlayer under "path" and the dialog is closed. On failure or cancellation the same dialog
     * stays up with its title and message changed.
     */
    private void onMergeWorkInfo(String outputFile, AlertDialog.Builder builder, AlertDialog dialog, WorkInfo workInfo) {
        if (workInfo!=null){
            if(workInfo.getState() == WorkInfo.State.SUCCEEDED){
                Intent intent = new Intent(this, MiniPlayer.class);
                intent.putExtra("path", outputFile);
                startActivity(intent);
                if(builder != null){
                    dialog.dismiss();
                }
            }else if(workInfo.getState() == WorkInfo.State.CANCELLED || workInfo.getState() == WorkInfo.State.FAILED){
                if(builder != null){
                    dialog.setTitle("Merger Failed");
                    dialog.setMessage("retry");
                }
            }
        }
    }

    /**
     * These three keys are what AudioMergeWork receives as input, so a key renamed here must match
     * the name under which the worker reads it.
     */
    private Data createInputData(String[] commands, String outputFile) {
        Data.Builder data = new Data.Builder();
        data.putStringArray("command", commands);
        data.putString("filename",  FILE_NAME);
        data.putString("outputpath",  outputFile);
        return data.build();
    }

    @SuppressLint({"SetTextI18n", "ResourceType"})
    private void createFileNameDialog(String msg) {
        // Each dialog installs a spinner listener that writes straight into the FORMAT field, so
        // the extension used later is whichever entry was last reported.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("File Name");
        builder.setMessage(msg);
        View layout = LayoutInflater.from(getApplicationContext()).inflate(R.layout.file_name_dialog,null,false);
        builder.setView(layout);
        builder.setCancelable(false);
        EditText editText = layout.findViewById(R.id.fileNameText);

        Spinner spinner = layout.findViewById(R.id.formatSpinner);

        String[] FORMAT_ARRAY = getResources().getStringArray(R.array.audio_format);
        spinner.setAdapter(new ArrayAdapter(this,R.layout.spinner_text,FORMAT_ARRAY));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                FORMAT = FORMAT_ARRAY[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The default name is "Merger " plus month, day, year, 12-hour clock hour, minutes,
        // seconds and milliseconds, which gives each open of the dialog a distinct suggestion.
        editText.setText("Merger " + new SimpleDateFormat("MM_dd_yyyy_hh_mm_ss_SS").format(new Date()));
        builder.setPositiveButton("Merge",(d, i) -> confirmFileName(editText, d, i));
        builder.setNegativeButton("Cancel", (d, w)-> {d.dismiss();});
        builder.show();
    }

    private void confirmFileName(EditText editText, DialogInterface d, int i) {
        // The button has already closed this dialog, so a blank or spaces-only name opens a fresh
        // one. Otherwise FILE_NAME must be set before processSelectedFile runs, because that
        // method reads it to build the output path.
        if(editText.getText().toString().trim().equals("")){
            editText.setError("File Name Empty");
            createFileNameDialog("File Name Empty");
        }else{
            FILE_NAME = editText.getText().toString().trim();
            processSelectedFile();
            d.dismiss();
        }
    }

}
