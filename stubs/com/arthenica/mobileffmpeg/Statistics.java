/*
 * Working replacement for mobile-ffmpeg (not served here): only the members the app calls. It runs
 * the Debian ffmpeg program with the same arguments and reports on the main thread.
 */
package com.arthenica.mobileffmpeg;

public class Statistics {
    private final long executionId;
    /**
     * This stub keeps only the raw output line, while mobile-ffmpeg's Statistics offers parsed
     * getters such as getTime.
     */
    private final String line;

    Statistics(long executionId, String line) {
        this.executionId = executionId;
        this.line = line;
    }

    @Override
    public String toString() {
        return executionId + ": " + line;
    }
}
