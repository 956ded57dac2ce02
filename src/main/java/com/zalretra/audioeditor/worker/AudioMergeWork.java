/*
 * Runs an FFmpeg command as background work and reports how it goes through notifications.
 * startWork wraps the asynchronous run in a future that stays pending until the FFmpeg callback
 * completes it. runMerge posts a running notification and launches the command, reading the input
 * data keys "command", "filename" and "outputpath". On success the output file is tagged and
 * handed to the media scanner before the work reports success; cancel or any other return code
 * reports failure.
 */
package com.zalretra.audioeditor.worker;

import static com.arthenica.mobileffmpeg.Config.RETURN_CODE_CANCEL;
import static com.arthenica.mobileffmpeg.Config.RETURN_CODE_SUCCESS;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.annotation.NonNull;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.arthenica.mobileffmpeg.FFmpeg;
import com.google.common.util.concurrent.ListenableFuture;

import java.io.File;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import timber.log.Timber;

public class AudioMergeWork extends ListenableWorker {


    public AudioMergeWork(@NonNull Context appContext, @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    @NonNull
    @Override
    public ListenableFuture<Result> startWork() {

        // CallbackToFutureAdapter lets the work finish when the FFmpeg callback calls the
        // completer rather than when runMerge returns, since executeAsync returns at once.
        return CallbackToFutureAdapter
                .getFuture(new CallbackToFutureAdapter.Resolver<Result>() {
                    @NonNull
                    @Override
                    public Object attachCompleter(@NonNull CallbackToFutureAdapter.Completer<Result> completer) throws Exception {
                        return runMerge(completer);
                    }
                });
    }

    private Object runMerge(CallbackToFutureAdapter.Completer<Result> completer) throws Exception {

        // A new manager per run derives its own id from the current time, so every update of this
        // run targets the same notification.
        ProgressManager progressManager = new ProgressManager(getApplicationContext());
        Timber.d(getInputData().getString("filename")+" on start");

        // Status -1 with ongoing true selects the small in-progress layout in ProgressManager.
        progressManager.updateProgress("Audio Merging Process Running..",
                getInputData().getString("filename"), true, -1,
                getInputData().getString("outputpath"));

        // The callback runs once FFmpeg ends and is the only place the completer gets set, so the
        // future stays pending until then.
        FFmpeg.executeAsync(getInputData().getStringArray("command"), (executionId, returnCode) -> {
            onExecutionComplete(progressManager, completer, executionId, returnCode);
        });
        // The resolver's return value only serves as a debug label for the future, so null is
        // acceptable here.
        return null;
    }

    private void onExecutionComplete(ProgressManager progressManager, CallbackToFutureAdapter.Completer<Result> completer,
                                     long executionId, int returnCode) {
        // Each branch maps the return code to a ProgressManager status: 0 for done, 1 for
        // canceled, 2 for any other code.
        if (returnCode == RETURN_CODE_SUCCESS) {
            progressManager.updateProgress("Audio Merging Done",
                    getInputData().getString("filename"), false, 0,
                    getInputData().getString("outputpath") );
            // Success is not set here; mediaScanner sets it after tagging and scanning.
            mediaScanner(getInputData().getString("outputpath"),
                    getInputData().getString("filename"), completer);

        } else if (returnCode == RETURN_CODE_CANCEL) {
            progressManager.updateProgress("Audio Merging Canceled", getInputData().getString("filename"), false, 1, getInputData().getString("outputpath"));
            completer.set(Result.failure());
        } else {
            progressManager.updateProgress("Audio Merging Failed", getInputData().getString("filename"), false, 2, getInputData().getString("outputpath"));
            completer.set(Result.failure());
        }
    }

    private void mediaScanner(String outputpath, String filename, CallbackToFutureAdapter.Completer<Result> completer) {
        try {
            // Rewrites the merged file in place, overwriting its artist and setting its title to
            // the input filename.
            AudioFile audioFile = AudioFileIO.read(new File(outputpath));
            Tag tag = audioFile.getTag();
            tag.setField(FieldKey.ARTIST,"Music XPro");
            tag.setField(FieldKey.TITLE,filename);
            AudioFileIO.write(audioFile);
        } catch (Exception e) {
            // Tagging failures are ignored; the file is scanned all the same.
        }
        try {
            Intent intent = null;
            // From KITKAT on only the single output file is sent for scanning; older versions get
            // a media-mounted broadcast for the whole external storage.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.parse(outputpath));
                getApplicationContext().sendBroadcast(intent);
            } else {
                intent = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory()));
                getApplicationContext().sendBroadcast(intent);
            }
            // The scan callback only logs the path and the content URI it produced.
            MediaScannerConnection.scanFile(getApplicationContext(),
                    new String[]{outputpath}, null,
                    (path, uri) -> {
                        Timber.i("Scanned " + path + ":");
                        Timber.i("-> uri=%s", uri);
                    });
        } catch (Exception e) {
            // Scanning failures are ignored; the merge itself succeeded.
        } finally {
            // Placed in finally so the work reports success even if a broadcast or the scan
            // throws.
            completer.set(Result.success());
        }
    }



}
