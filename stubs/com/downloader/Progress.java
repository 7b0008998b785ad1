/*
 * Working replacement for PRDownloader (not served here): only the members the app calls. It
 * downloads over HTTP on its own thread and reports progress, completion and errors on the main
 * thread.
 */
package com.downloader;

public class Progress {
    public final long currentBytes;
    public final long totalBytes;

    public Progress(long currentBytes, long totalBytes) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
    }
}
