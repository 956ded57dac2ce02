// Stand-in for mobile-ffmpeg that runs Debian's ffmpeg (found on the PATH); the real library is
// Android native code no registry here serves. Only what the app uses is here.
package com.arthenica.mobileffmpeg;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class FFmpeg {

    private static final AtomicLong executionIdCounter = new AtomicLong();

    private FFmpeg() {
    }

    /** Runs ffmpeg with these arguments on a background thread, then calls back with its exit code. */
    public static long executeAsync(final String[] arguments, final ExecuteCallback callback) {
        final long executionId = executionIdCounter.incrementAndGet();
        Thread thread = new Thread(() -> callback.apply(executionId, run(arguments)), "ffmpeg-" + executionId);
        thread.start();
        return executionId;
    }

    private static int run(String[] arguments) {
        List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        command.add("-hide_banner");
        command.addAll(Arrays.asList(arguments));
        try {
            Process process = new ProcessBuilder(command)
                    .redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null")))
                    .redirectOutput(ProcessBuilder.Redirect.to(new File("/dev/null")))
                    .redirectError(ProcessBuilder.Redirect.INHERIT)
                    .start();
            return process.waitFor();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return Config.RETURN_CODE_CANCEL;
        } catch (Exception e) {
            return 1;
        }
    }
}
