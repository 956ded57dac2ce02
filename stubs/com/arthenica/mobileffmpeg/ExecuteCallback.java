// Stand-in for mobile-ffmpeg that runs Debian's ffmpeg (found on the PATH); the real library is
// Android native code no registry here serves. Only what the app uses is here.
package com.arthenica.mobileffmpeg;

@FunctionalInterface
public interface ExecuteCallback {

    void apply(long executionId, int returnCode);
}
