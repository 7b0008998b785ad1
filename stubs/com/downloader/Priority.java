/*
 * Working replacement for PRDownloader (not served here): only the members the app calls. It
 * downloads over HTTP on its own thread and reports progress, completion and errors on the main
 * thread.
 */
package com.downloader;

public enum Priority {
    /**
     * Only HIGH exists here, while the library also has LOW, MEDIUM and IMMEDIATE.
     */
    HIGH
}
