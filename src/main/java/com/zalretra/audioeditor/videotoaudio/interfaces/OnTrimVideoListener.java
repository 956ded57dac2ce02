package com.zalretra.audioeditor.videotoaudio.interfaces;

import android.net.Uri;

public interface OnTrimVideoListener {

    void onTrimStarted();

    void getResult(Uri uri);

    void cancelAction();

    void onError(String message);

    /**
     * Both values are range bar milliseconds, with start <= end.
     */
    void getVidoInfoDetails(int startMs, int endMs);
}
