/*
 * Application subclass whose startup runs only the default Application setup.
 */
package com.zalretra.audioeditor;

import android.app.Application;

public class FFmpegExample extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

    }
}
