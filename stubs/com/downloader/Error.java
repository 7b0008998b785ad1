/*
 * Working replacement for PRDownloader (not served here): only the members the app calls. It
 * downloads over HTTP on its own thread and reports progress, completion and errors on the main
 * thread.
 */
package com.downloader;

public class Error {
    private final String message;

    public Error(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
