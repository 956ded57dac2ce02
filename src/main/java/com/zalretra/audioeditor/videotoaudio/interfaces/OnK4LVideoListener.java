package com.zalretra.audioeditor.videotoaudio.interfaces;

public interface OnK4LVideoListener {

    /**
     * maxDuration is the video length in milliseconds, from MediaPlayer.
     */
    void onVideoPrepared(int maxDuration);
}
