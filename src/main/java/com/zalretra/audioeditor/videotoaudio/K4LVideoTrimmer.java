/*
 * Builds a video trimming panel in code: a VideoView that takes the spare height, a RangeSeekBar
 * of milliseconds, a line of start, end and length text, and Cancel and Save buttons. Callers must
 * set both listeners and call setUpOnPreparedListener before setVideoURI. When the video is
 * prepared, the bar spans 0 to the duration in ms, the text is filled in, and OnK4LVideoListener
 * gets the duration. Save passes the chosen start and end in ms to getVidoInfoDetails; Cancel and
 * playback errors go to OnTrimVideoListener.
 */
package com.zalretra.audioeditor.videotoaudio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.zalretra.audioeditor.R;
import com.zalretra.audioeditor.RangeSeekBar;
import com.zalretra.audioeditor.videotoaudio.interfaces.OnK4LVideoListener;
import com.zalretra.audioeditor.videotoaudio.interfaces.OnTrimVideoListener;

public class K4LVideoTrimmer extends LinearLayout {

    private VideoView videoView;
    private RangeSeekBar<Integer> rangeSeekBar;
    private TextView videoInfo;
    private OnTrimVideoListener onTrimVideoListener;
    private OnK4LVideoListener onK4LVideoListener;

    public K4LVideoTrimmer(Context context) {
        this(context, null);
    }

    public K4LVideoTrimmer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);

        videoView = new VideoView(context);
        // A tap on the video toggles play and pause.
        videoView.setOnClickListener(v -> togglePlayback());
        // A height of 0 with weight 1 gives the video whatever height the bar, text and buttons
        // leave.
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        rangeSeekBar = new RangeSeekBar<>(context);
        // Only touch drags fire this listener, and they need the range set, so the text is
        // refreshed only once values exist.
        rangeSeekBar.setOnRangeSeekBarChangeListener((bar, minValue, maxValue) -> updateVideoInfo());
        addView(rangeSeekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        videoInfo = new TextView(context);
        videoInfo.setGravity(Gravity.CENTER);
        addView(videoInfo, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(HORIZONTAL);
        Button cancelButton = new Button(context);
        cancelButton.setText(R.string.cancel);
        // Called without a null check, so the trim listener must be set before the button can be
        // pressed.
        cancelButton.setOnClickListener(v -> onTrimVideoListener.cancelAction());
        buttons.addView(cancelButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        Button saveButton = new Button(context);
        saveButton.setText("Save");
        saveButton.setOnClickListener(v -> onSaveClicked());
        buttons.addView(saveButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(buttons, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnTrimVideoListener(OnTrimVideoListener onTrimVideoListener) {
        this.onTrimVideoListener = onTrimVideoListener;
    }

    public void setOnK4LVideoListener(OnK4LVideoListener onK4LVideoListener) {
        this.onK4LVideoListener = onK4LVideoListener;
    }

    /**
     * Both callbacks fire while the video opens, so they must be installed before setVideoURI.
     */
    public void setUpOnPreparedListener() {
        videoView.setOnPreparedListener(mediaPlayer -> {
            int duration = mediaPlayer.getDuration();
            // The duration is in milliseconds, so the bar's Integer values are whole milliseconds
            // and the selection starts as the full video.
            rangeSeekBar.setRangeValues(0, duration);
            updateVideoInfo();
            onK4LVideoListener.onVideoPrepared(duration);
        });
        videoView.setOnErrorListener((mediaPlayer, what, extra) -> {
            onTrimVideoListener.onError("Can't play this video");
            // Returning true marks the error handled, so VideoView shows no error dialog of its
            // own.
            return true;
        });
    }

    public void setVideoInformationVisibility(boolean visible) {
        videoInfo.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setVideoURI(Uri videoURI) {
        videoView.setVideoURI(videoURI);
    }

    public void destroy() {
        videoView.stopPlayback();
    }

    private void togglePlayback() {
        if (videoView.isPlaying()) {
            videoView.pause();
        } else {
            videoView.start();
        }
    }

    private void onSaveClicked() {
        Integer start = rangeSeekBar.getSelectedMinValue();
        Integer end = rangeSeekBar.getSelectedMaxValue();
        // Before the video is prepared the bar has no range and gives null, so Save does nothing
        // until then.
        if (start == null)
            return;
        // Pausing first stops playback while the listener acts on the chosen range.
        videoView.pause();
        onTrimVideoListener.getVidoInfoDetails(start, end);
    }

    @SuppressLint("SetTextI18n")
    private void updateVideoInfo() {
        Integer start = rangeSeekBar.getSelectedMinValue();
        Integer end = rangeSeekBar.getSelectedMaxValue();
        // Integer division truncates to whole seconds. For example, start 1500 and end 61999 show
        // 00:00:01, 00:01:01, and a length of 60499 / 1000 = 60, shown as 00:01:00.
        videoInfo.setText("Start: " + Utils.convertSecondsToTime(start / 1000)
                + "   End: " + Utils.convertSecondsToTime(end / 1000)
                + "   Length: " + Utils.convertSecondsToTime((end - start) / 1000));
    }
}
