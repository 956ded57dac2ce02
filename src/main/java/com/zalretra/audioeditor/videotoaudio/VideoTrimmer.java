/*
 * Lets the user choose a time range of one video and extracts that range's audio into a new file
 * through background work. The steps run in order. onCreate passes the "path" extra to initVideo,
 * which wires this activity into the trimmer view. The view's range callback stores start and
 * duration and opens the output dialog. Closing the dialog builds the command and enqueues
 * AudioMergeWork, and a progress dialog follows the work's state until it opens MiniPlayer on the
 * output file.
 */
package com.zalretra.audioeditor.videotoaudio;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.zalretra.audioeditor.R;
import com.zalretra.audioeditor.UriUtils;
import com.zalretra.audioeditor.dialog.OutputDialogFragment;
import com.zalretra.audioeditor.miniplayer.MiniPlayer;
import com.zalretra.audioeditor.videotoaudio.interfaces.OnK4LVideoListener;
import com.zalretra.audioeditor.videotoaudio.interfaces.OnTrimVideoListener;
import com.zalretra.audioeditor.worker.AudioMergeWork;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class VideoTrimmer extends AppCompatActivity implements OnTrimVideoListener, OnK4LVideoListener,
        OutputDialogFragment.OutputDialogListener {

    /**
     * These must be set before onOutPutDialogClosed reads them. showEditDialog is only called from
     * getVidoInfoDetails, which sets both times first.
     */
    String inputFileName = "", startTime = "", durationTime = "";
    K4LVideoTrimmer mVideoTrimmer;
    ProgressDialog mProgressDialog;

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    private void showVideoPreparedToast() {

        Toast.makeText(this, "onVideoPrepared", Toast.LENGTH_SHORT).show();
    }

    /**
     * Packs the argument array, name and output path into WorkManager input under the keys
     * "command", "filename" and "outputpath", which the worker must read by the same keys.
     */
    private Data createInputData(String[] command, String outputPath, String filename) {

        Data.Builder builder = new Data.Builder();
        builder.putStringArray("command", command);
        builder.putString("filename", filename);
        builder.putString("outputpath", outputPath);


        return builder.build();
    }

    /**
     * Runs on each WorkInfo update. SUCCEEDED opens MiniPlayer on the output path and dismisses
     * the dialog. CANCELLED or FAILED keeps the dialog open with changed text, and other states
     * change nothing.
     */
    private void onWorkInfoChanged(String outputPath, AlertDialog.Builder builder, AlertDialog alertDialog, WorkInfo workInfo) {
        if (workInfo != null) {
            if (workInfo.getState() == WorkInfo.State.SUCCEEDED) {
                @SuppressLint("SdCardPath") Intent intent = new Intent(this, MiniPlayer.class)
                        .putExtra("path", outputPath);
                startActivity(intent);

                if (builder != null)
                    alertDialog.dismiss();
            } else if (workInfo.getState() == WorkInfo.State.CANCELLED || workInfo.getState() == WorkInfo.State.FAILED) {
                if (builder != null) {
                    alertDialog.setTitle("Video to Audio Failed");
                    alertDialog.setMessage("retry");
                }
            }
        }
    }

    private String getOutPutFilePath(String filename, String extension) {

        // The extension gets a leading dot here, so format "mp3" is passed as ".mp3".
        return UriUtils.makeFilename("Video_to_audio", filename, "." + extension);

    }


    private void initVideo(String path) {
        inputFileName = path;
        // cancelAction and onError use this dialog, so they expect initVideo to have run. The URI
        // is set only after the listeners are attached.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(getString(R.string.trimming_progress));
        mVideoTrimmer = findViewById(R.id.timeLine);

        if (mVideoTrimmer != null) {

            mVideoTrimmer.setOnTrimVideoListener(this);
            mVideoTrimmer.setOnK4LVideoListener(this);
            mVideoTrimmer.setUpOnPreparedListener();
            mVideoTrimmer.setVideoInformationVisibility(true);
            mVideoTrimmer.setVideoURI(Uri.parse(path));

        }
    }

    private void showEditDialog() {

        FragmentManager fm = getSupportFragmentManager();
        // Pre-fills the dialog with the input file's name without its directory. This activity is
        // registered to receive the chosen name, format and audio settings.
        OutputDialogFragment outputDialogFragment = OutputDialogFragment.newInstance("", "Extract Audio", new File(inputFileName).getName());
        outputDialogFragment.show(fm, "fragment_edit_name");
        outputDialogFragment.initOutPutDialogListener(this);
    }


    @SuppressLint("SetTextI18n")
    private void showWorkInfoProgress(String name, String outputPath, UUID id) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Extracting Audio...");
        builder.setMessage(name);
        builder.setView(R.layout.progress_dialog);
        builder.setCancelable(false);
        // Only closes the dialog; the enqueued work keeps running under WorkManager.
        builder.setPositiveButton("Do In Background", (dialog, which) -> {
            dialog.dismiss();

        });

        AlertDialog alertDialog = builder.show();
        // The observer is bound to this activity's lifecycle, so updates stop after it is
        // destroyed, but the work is not cancelled.
        WorkManager.getInstance(getApplicationContext())
                .getWorkInfoByIdLiveData(id)
                .observe(this, workInfo -> onWorkInfoChanged(outputPath, builder, alertDialog, workInfo));


    }

    @Override
    public void cancelAction() {
        mProgressDialog.cancel();
        mVideoTrimmer.destroy();
        finish();
    }

    @Override
    public void getResult(Uri uri) {

    }

    @Override
    public void getVidoInfoDetails(int startMs, int endMs) {
        // Milliseconds become whole seconds before formatting. For example, startMs 2500 and endMs
        // 10000 give a start of 2 seconds and a duration of 7500 / 1000 = 7 seconds.
        this.startTime = Utils.convertSecondsToTime(startMs / 1000);
        this.durationTime = Utils.convertSecondsToTime((endMs - startMs) / 1000);
        showEditDialog();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_trimmer);
        initVideo(getIntent().getStringExtra("path"));

    }

    @Override
    public void onError(String message) {

        mProgressDialog.cancel();

        // The toast is routed to the UI thread whichever thread reports the error.
        runOnUiThread(() -> showToast(message));

    }

    @Override
    public void onOutPutDialogCanceled() {

    }

    @Override
    public void onOutPutDialogClosed(String inputText, String format, boolean customAudio, String bitRate, String sampleRate) {

        processSelectedFile(startTime, durationTime, inputFileName,
                inputText, format, customAudio, bitRate, sampleRate);
    }

    @Override
    public void onTrimStarted() {
    }


    @Override
    public void onVideoPrepared(final int maxDuration) {

        runOnUiThread(this::showVideoPreparedToast);

    }

    public void processSelectedFile(String start, String duration, String source, String name,
                                    String format, boolean customAudio, String audioSamplingRate, String audioBitRate) {

        List<String> commandList = new ArrayList<>();
        String outPutFilePath = getOutPutFilePath(name, format);

        // If a file with the chosen name already exists, the method shows a toast and stops, so
        // nothing is enqueued or overwritten.
        if (new File(outPutFilePath).exists()) {
            showToast("Given File name Already Exist, Try new File Name");
            return;
        }

        // The arguments follow FFmpeg's command-line form. -ss and -t cut the range, -vn drops
        // video, and -ar and -b:a are added only for custom audio. The output format and path come
        // last.
        commandList.add("-i");
        commandList.add(source);
        commandList.add("-ss");
        commandList.add(start);
        commandList.add("-t");
        commandList.add(duration);
        commandList.add("-vn");
        if (customAudio) {

            commandList.add("-ar");
            commandList.add(audioSamplingRate);
            commandList.add("-b:a");
            commandList.add(audioBitRate);

        }

        commandList.add("-f");
        commandList.add(format);
        commandList.add(outPutFilePath);

        // Copied in the same order because Data stores string arrays, not lists.
        String[] command = new String[commandList.size()];
        for (int i = 0; i < commandList.size(); i++) {
            command[i] = commandList.get(i);
        }


        final OneTimeWorkRequest audioMergeWork = new OneTimeWorkRequest.Builder(AudioMergeWork.class)
                .setInputData(createInputData(command, outPutFilePath, name))
                .build();


        WorkManager.getInstance(getApplicationContext()).enqueue(audioMergeWork);
        showWorkInfoProgress(name, outPutFilePath, audioMergeWork.getId());

    }


}
