/*
 * Working replacement for mobile-ffmpeg (not served here): only the members the app calls. It runs
 * the Debian ffmpeg program with the same arguments and reports on the main thread.
 */
package com.arthenica.mobileffmpeg;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class FFmpeg {
    private static final AtomicLong executionIds = new AtomicLong(3000);

    public static long executeAsync(String[] arguments, ExecuteCallback callback) {
        long executionId = executionIds.incrementAndGet();
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            int code = run(executionId, arguments);
            main.post(() -> callback.apply(executionId, code));
        }).start();
        return executionId;
    }

    private static int run(long executionId, String[] arguments) {
        // Unlike mobile-ffmpeg, which runs its bundled native library in the same process, this
        // stub starts the ffmpeg program found on the PATH. It puts -nostdin and -hide_banner
        // ahead of the caller's arguments.
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-nostdin", "-hide_banner"));
        command.addAll(Arrays.asList(arguments));
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    Log.d("ffmpeg", line);
                    StatisticsCallback callback = Config.statisticsCallback;
                    if (callback != null && line.contains("time=")) {
                        callback.apply(new Statistics(executionId, line));
                    }
                }
            }
            return process.waitFor();
        } catch (Exception e) {
            Log.e("ffmpeg", "cannot run ffmpeg", e);
            return 1;
        }
    }
}
