/*
 * Working replacement for PRDownloader (not served here): only the members the app calls. It
 * downloads over HTTP on its own thread and reports progress, completion and errors on the main
 * thread.
 */
package com.downloader;

import com.downloader.request.DownloadRequest;
import com.downloader.request.DownloadRequestBuilder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PRDownloader {
    static final Map<Integer, DownloadRequest> running = new ConcurrentHashMap<>();

    /**
     * No PRDownloader.initialize call is needed before downloading here, unlike in the library.
     */
    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }

    public static void cancel(int downloadId) {
        DownloadRequest request = running.get(downloadId);
        if (request != null) {
            request.cancel();
        }
    }

    public static void register(DownloadRequest request) {
        running.put(request.getDownloadId(), request);
    }

    public static void unregister(DownloadRequest request) {
        running.remove(request.getDownloadId());
    }
}
