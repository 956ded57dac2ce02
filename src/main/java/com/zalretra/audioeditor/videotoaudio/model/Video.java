/*
 * Holds one video's id, content Uri, display name, duration, size and path in final fields set by
 * the constructor. Getters expose the id, name, duration and path.
 */
package com.zalretra.audioeditor.videotoaudio.model;

import android.net.Uri;

public class Video {
    private final long id;
    private final Uri uri;
    private final String name;
    /**
     * Stored as an int and widened to long by getDuration.
     */
    private final int duration;
    private final long size;
    private final String path;

    public Video(long id, Uri uri, String name, int duration, long size, String path) {
        this.id = id;
        this.uri = uri;
        this.name = name;
        this.duration = duration;
        this.size = size;
        this.path = path;
    }

    public long getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** Duration in milliseconds. */
    public long getDuration() {
        return duration;
    }

    public String getPath() {
        return path;
    }
}
