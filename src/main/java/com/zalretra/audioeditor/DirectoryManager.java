/*
 * Builds file paths in an "ffmpeg-test" folder on external storage. It creates the folder if it is
 * missing and names each file by the current millisecond time plus the given extension.
 */
package com.zalretra.audioeditor;

import android.os.Environment;

import java.io.File;

public class DirectoryManager {

    private static File getProjectRoot(){
        File dir = new File(Environment.getExternalStorageDirectory(), "ffmpeg-test/");
        if (!dir.exists()){
            dir.mkdirs();
        }
        return dir;
    }

    public static File getRandomFile(String extension){
        return new File(getProjectRoot(), System.currentTimeMillis() + "." + extension);
    }
}
