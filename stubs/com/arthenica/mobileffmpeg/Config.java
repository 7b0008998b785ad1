/*
 * Working replacement for mobile-ffmpeg (not served here): only the members the app calls. It runs
 * the Debian ffmpeg program with the same arguments and reports on the main thread.
 */
package com.arthenica.mobileffmpeg;

public class Config {
    public static final int RETURN_CODE_SUCCESS = 0;

    static volatile StatisticsCallback statisticsCallback;

    public static void enableStatisticsCallback(StatisticsCallback callback) {
        statisticsCallback = callback;
    }
}
