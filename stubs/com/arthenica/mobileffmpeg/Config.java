// Stand-in for mobile-ffmpeg that runs Debian's ffmpeg (found on the PATH); the real library is
// Android native code no registry here serves. Only what the app uses is here.
package com.arthenica.mobileffmpeg;

public class Config {

    public static final int RETURN_CODE_SUCCESS = 0;

    public static final int RETURN_CODE_CANCEL = 255;

    private Config() {
    }
}
