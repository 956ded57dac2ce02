package com.zalretra.audioeditor.videotoaudio;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.Locale;

public class Utils {

    private Utils() {
    }

    /** HH:MM:SS with ASCII digits, the form ffmpeg takes for -ss, -to and -t. */
    public static String convertSecondsToTime(long seconds) {
        // For example, 3725 gives 01:02:05. Hours are not capped, so 360000 gives 100:00:00.
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long secs = seconds % 60;
        return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, secs);
    }

    public static Uri getSongFileUri(int id) {
        // For example, id 42 gives the external audio Uri ending in /42.
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
    }
}
