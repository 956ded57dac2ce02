/*
 * Plays the audio file named by the "path" intent extra, lets the user pick a start and end range,
 * and trims that range with an argument list run by a WorkManager job. onCreate binds the views
 * and then calls initMediaPlayer, which sizes the seek bar and range bar to the track length in
 * milliseconds and starts a 100 ms polling loop on the main thread. A trim press pauses playback
 * and opens an output dialog, whose callback turns the range into whole seconds, builds the
 * command, enqueues the work and watches its state. onDestroy stops the polling loop and releases
 * the player.
 */
package com.zalretra.audioeditor.audiocutter;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.MINUTES;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentManager;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zalretra.audioeditor.R;
import com.zalretra.audioeditor.RangeSeekBar;
import com.zalretra.audioeditor.UriUtils;
import com.zalretra.audioeditor.dialog.OutputDialogFragment;
import com.zalretra.audioeditor.miniplayer.MiniPlayer;
import com.zalretra.audioeditor.videotoaudio.Utils;
import com.zalretra.audioeditor.worker.AudioMergeWork;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * The activity is its own listener for the buttons, seek bar, playback completion and output
 * dialog, so every callback below shares the same fields.
 */
public class EditActivity extends AppCompatActivity implements View.OnClickListener, RangeSeekBar.OnRangeSeekBarChangeListener<Long>, SeekBar.OnSeekBarChangeListener,MediaPlayer.OnCompletionListener,
        OutputDialogFragment.OutputDialogListener{
    /**
     * Stays null when MediaPlayer.create fails, in which case initMediaPlayer finishes the
     * activity.
     */
    MediaPlayer mediaPlayer;
    RangeSeekBar<Long> rangeSeekBar;
    FloatingActionButton playFlotingActionBtn;
    AppCompatSeekBar seekBar;
    AppCompatTextView totalDuration;
    AppCompatTextView progressDuration;
    AppCompatButton audio_trimmer_btn;
    /**
     * Last playback position read, in milliseconds; rewritten on every tick of UpdateSongTime.
     */
    private long startTime = 0;
    /**
     * Bound to the main looper so UpdateSongTime runs on the UI thread and may touch views
     * directly.
     */
    private final Handler myHandler = new Handler(Looper.getMainLooper());
    // Refreshes the elapsed time and the seek bar every 100 ms
    Runnable UpdateSongTime = new Runnable() {
        @SuppressLint("DefaultLocale")
        public void run() {
            // Example: at 125000 ms toMinutes gives 2 and toSeconds gives 125, so 125 - 120 = 5
            // and the text reads "2 min, 5 sec".
            startTime = mediaPlayer.getCurrentPosition();
            progressDuration.setText( String.format("%d min, %d sec",
                    MILLISECONDS.toMinutes(startTime),
                    MILLISECONDS.toSeconds(startTime) -
                            TimeUnit.MINUTES.toSeconds(MILLISECONDS.toMinutes(startTime))
            ));
            // The int cast cannot lose range because the seek bar maximum is itself the int
            // duration.
            seekBar.setProgress((int)startTime);
            // Reposts itself forever, paused or not; only onDestroy removes it.
            myHandler.postDelayed(this, 100);
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        // requireNonNull throws if the theme supplies no action bar, so later getSupportActionBar
        // calls can skip the check.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_baseline_arrow_back_ios_24);
        rangeSeekBar=findViewById(R.id.rangeSeekBar);
        // The title is the last path segment; a missing "path" extra makes new File(null) throw a
        // NullPointerException here.
        getSupportActionBar().setTitle(new File(getIntent().getStringExtra("path")).getName());
        seekBar=findViewById(R.id.seekBar);
        totalDuration=findViewById(R.id.totalDuration);
        progressDuration=findViewById(R.id.durationProgress);
        playFlotingActionBtn=findViewById(R.id.playButton);
        audio_trimmer_btn=findViewById(R.id.trimAudio);
        audio_trimmer_btn.setOnClickListener(this);
        playFlotingActionBtn.setOnClickListener(this);
        // Called last because it writes to the views bound above.
        initMediaPlayer();
    }
    @SuppressLint({"SetTextI18n", "DefaultLocale"})
    private void initMediaPlayer() {
        // MediaPlayer.create returns null when the source cannot be prepared, which the next check
        // handles.
        mediaPlayer = MediaPlayer.create(getApplicationContext(), Uri.parse(new File(getIntent().getStringExtra("path")).getAbsolutePath()));
        if(mediaPlayer==null)
        {
            Toast.makeText(getApplicationContext(), "Can't trim this audio", Toast.LENGTH_LONG).show();
            // Returning skips the listener and polling setup, so no tick ever reads a null player.
            finish();
            return;
        }
        mediaPlayer.setOnCompletionListener(this);
        startTime = mediaPlayer.getCurrentPosition();
        // Seek bar and range bar both use milliseconds, so seek bar progress can go straight to
        // seekTo.
        seekBar.setMax(mediaPlayer.getDuration());
        totalDuration.setText(String.format("%d min, %d sec",
                MILLISECONDS.toMinutes(mediaPlayer.getDuration()),
                MILLISECONDS.toSeconds(mediaPlayer.getDuration()) -
                        MINUTES.toSeconds(MILLISECONDS.toMinutes(mediaPlayer.getDuration()))
        ));
        progressDuration.setText(String.format("%d min, %d sec",
                MILLISECONDS.toMinutes(startTime),
                MILLISECONDS.toSeconds(startTime) -
                        TimeUnit.MINUTES.toSeconds(MILLISECONDS.toMinutes(startTime))
        ));
        seekBar.setProgress((int)startTime);
        // The selectable range spans the current position up to the full duration; trim later
        // reads the selected min and max from it.
        rangeSeekBar.setRangeValues((long) mediaPlayer.getCurrentPosition(),(long) mediaPlayer.getDuration());
        myHandler.postDelayed(UpdateSongTime,100);
        seekBar.setOnSeekBarChangeListener(this);


    }
    /**
     * Toggles playback and keeps the button icon matching the new state.
     */
    private void playSong(){
        if(mediaPlayer.isPlaying()) {
            stopButton();
        } else {
            mediaPlayer.start();
            playFlotingActionBtn.setImageResource(R.drawable.ic_baseline_pause_24);
        }

    }
    @Override
    public void onClick(View view) {
        // Only the play branch checks for a null player.
        if (R.id.playButton == view.getId()&&mediaPlayer!=null) {
          playSong();
        }
        if (R.id.trimAudio == view.getId() ) {
          // Example: a selection from 5000 to 5080 ms spans 80 ms, at most 100, so only the toast
          // appears.
          if((rangeSeekBar.getSelectedMaxValue()-rangeSeekBar.getSelectedMinValue())<=100){
              Toast.makeText(this, "This is too small to Trim", Toast.LENGTH_SHORT).show();
          }else {
              // Pauses playback before the output dialog opens.
              stopButton();
              showEditDialog();
          }
        }
    }
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Still passes the item to super after finishing.
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the callback first keeps the loop from reading the position of the player
        // released just below.
        if(myHandler!=null)
            myHandler.removeCallbacks(UpdateSongTime);
        if(mediaPlayer!=null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
    }
    @Override
    public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Long minValue, Long maxValue) {

    }
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // SeekBar callbacks arrive on the UI thread, where runOnUiThread runs the action at once.
        runOnUiThread(()->
        seekMediaPlayer(fromUser, progress));

    }

    private void seekMediaPlayer(boolean fromUser, int progress) {
        // Only drags by the user seek; the polling loop's own setProgress calls arrive with
        // fromUser false, so they never seek the player back.
        if (fromUser)
        {
            mediaPlayer.seekTo(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Resets the icon; a later press of play calls start again.
        playFlotingActionBtn.setImageResource(R.drawable.ic_baseline_play_arrow_24);
    }
    private void stopButton() {
        // pause keeps the position, so play resumes from the same point.
        mediaPlayer.pause();
        playFlotingActionBtn.setImageResource(R.drawable.ic_baseline_play_arrow_24);
    }
    private void showEditDialog() {
        FragmentManager fm = getSupportFragmentManager();
        OutputDialogFragment editNameDialogFragment = OutputDialogFragment.newInstance("cut","Audio Trimmer",new File(getIntent().getStringExtra("path")).getName());
        editNameDialogFragment.show(fm, "fragment_edit_name");
        // The listener is attached after show; the closed callback then drives
        // processSelectedFile.
        editNameDialogFragment.initOutPutDialogListener(this);
    }
    @SuppressLint("SetTextI18n")
    private void showWorkInfoProgress(String outputName, String outputpath, UUID id) {
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle("Audio Trimmer...");
        builder.setMessage(outputName);
        builder.setView(R.layout.progress_dialog);
        builder.setCancelable(false);

        // Only closes the dialog; the work and the observer below keep running.
        builder.setPositiveButton("Do In Background", (dialogInterface, i) -> {
            dialogInterface.dismiss();
        });
        AlertDialog alertDialog=builder.show();

        WorkManager.getInstance(getApplicationContext())
                .getWorkInfoByIdLiveData(id).observe(this, workInfo -> {
            // On success opens MiniPlayer on the output file and closes the progress dialog.
            if(workInfo!=null && workInfo.getState() == WorkInfo.State.SUCCEEDED ){
                Intent intent =new Intent(EditActivity.this, MiniPlayer.class);
                intent.putExtra("path",outputpath);
                startActivity(intent);
                if(builder!=null)
                    alertDialog.dismiss();
            }else if(workInfo!=null && (workInfo.getState() == WorkInfo.State.CANCELLED || workInfo.getState() == WorkInfo.State.FAILED)){
                if(builder!=null){
                    // On failure or cancellation the dialog title and message change to report it.
                    alertDialog.setTitle("Audio Cutter Failed");
                    alertDialog.setMessage("retry");
                }
            }
        });

    }
    /**
     * Packs the command and output details under the keys "command", "filename" and "outputpath"
     * as the work request's input.
     */
    private Data createInputData(String[] command, String outputpath, String fileName) {
        Data.Builder data = new Data.Builder();
        data.putStringArray("command",command);
        data.putString("filename",fileName);
        data.putString("outputpath",outputpath);
        return data.build();
    }
    @Override
    public void onOutPutDialogClosed(String fileName,String audioFormat,boolean useDefaultBitRate,String defaultBitRate,String defaultSampleRate) {
         // Range values are milliseconds and integer division truncates, so 65800 ms becomes 65
         // seconds before Utils.convertSecondsToTime formats it.
         processSelectedFile(Utils.convertSecondsToTime(rangeSeekBar.getSelectedMinValue().intValue()/1000),Utils.convertSecondsToTime(rangeSeekBar.getSelectedMaxValue().intValue()/1000),getIntent().getStringExtra("path"),fileName,audioFormat,useDefaultBitRate,defaultBitRate,defaultSampleRate);


    }
    public void processSelectedFile(String starttime, String endtime, String inputfile, String outputName, String audioFormat, boolean useDefaultBitRate, String defaultBitRate, String defaultSampleRate){

        List<String> mcommand= new ArrayList<>();
        // The extension is taken from the last dot of the input path, dot included, so
        // "/music/song.mp3" yields ".mp3".
        String outPutFilePath= getOutPutFilePath(outputName,getIntent().getStringExtra("path").substring(getIntent().getStringExtra("path").lastIndexOf(".")));
        File file= new File(outPutFilePath);
        // An existing output file stops here with a toast, and no work is enqueued.
        if(file.exists()){
            Toast.makeText(this, "Given File name Already Exist, Try new File Name", Toast.LENGTH_SHORT).show();
            return;
        }
        // Arguments go in the order input, start, end, copy option, with the output path last.
        mcommand.add("-i");
        mcommand.add(inputfile);
        mcommand.add("-ss");
        mcommand.add(starttime);
        mcommand.add("-to");
        mcommand.add(endtime);
        mcommand.add("-c");
        mcommand.add("copy");
        mcommand.add(outPutFilePath);
        // Copies the list into the String array that Data.putStringArray accepts.
        String[]command=new String[mcommand.size()];
        for(int i=0;i<mcommand.size();i++){
            command[i]=mcommand.get(i);
        }
        OneTimeWorkRequest audioMegeWorker = new OneTimeWorkRequest.Builder(AudioMergeWork.class)
                .setInputData(createInputData(command,outPutFilePath,outputName))
                .build();
        // The request's id is passed on so the progress dialog follows this job alone.
        WorkManager.getInstance(getApplicationContext()).enqueue(audioMegeWorker);
        showWorkInfoProgress(outputName,outPutFilePath,audioMegeWorker.getId());

    }
    @Override
    public void onOutPutDialogCanceled() {

    }

    private String getOutPutFilePath(String filename,String extension) {
        // The path comes from UriUtils.makeFilename with the fixed label "Audio_Cutter", the
        // chosen name and the input's extension.
        return  UriUtils.makeFilename("Audio_Cutter",filename,extension);

    }
    public void shareAudioFile(Uri uri) {
        // Sends the URI with a read grant so the receiving app can open it; an
        // IllegalArgumentException is caught and reported with a toast.
        try {
            startActivity(new Intent()
                    .setAction(Intent.ACTION_SEND)
                    .putExtra(Intent.EXTRA_STREAM, uri)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    .setType("audio/*"));
        }catch (IllegalArgumentException e){
            e.printStackTrace();
            Toast.makeText(getApplicationContext(),"Could not share this file, I'm aware of the issue.",Toast.LENGTH_SHORT).show();
        }
    }
}
