/*
 * Working replacement for mobile-ffmpeg (not served here): only the members the app calls. It runs
 * the Debian ffmpeg program with the same arguments and reports on the main thread.
 */
package com.arthenica.mobileffmpeg;

public interface ExecuteCallback {
    void apply(long executionId, int returnCode);
}
