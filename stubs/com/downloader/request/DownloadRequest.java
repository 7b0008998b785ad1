/*
 * Working replacement for PRDownloader (not served here): only the members the app calls. It
 * downloads over HTTP on its own thread and reports progress, completion and errors on the main
 * thread.
 */
package com.downloader.request;

import android.os.Handler;
import android.os.Looper;

import com.downloader.Error;
import com.downloader.OnDownloadListener;
import com.downloader.OnProgressListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.downloader.Status;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadRequest {
    private final String url;
    private final String dirPath;
    private final String fileName;
    private final int downloadId;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile Status status = Status.QUEUED;
    private OnProgressListener progressListener;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
        // The same URL into the same file has the same id, as in the library.
        this.downloadId = (url + File.separator + dirPath + File.separator + fileName).hashCode();
    }

    public int getDownloadId() {
        return downloadId;
    }

    public Status getStatus() {
        return status;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        this.progressListener = listener;
        return this;
    }

    public void cancel() {
        status = Status.CANCELLED;
    }

    /**
     * Writes to a temporary file and renames it once complete, so a cancelled or failed download
     * leaves no file under the final name.
     */
    public int start(OnDownloadListener listener) {
        status = Status.RUNNING;
        PRDownloader.register(this);
        // Each request runs on a new thread of its own, while the library queues requests on its
        // own executor.
        new Thread(() -> {
            File target = new File(dirPath, fileName);
            File temp = new File(dirPath, fileName + ".temp");
            try {
                new File(dirPath).mkdirs();
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(20000);
                connection.setReadTimeout(20000);
                int code = connection.getResponseCode();
                if (code / 100 != 2) {
                    throw new java.io.IOException("HTTP " + code);
                }
                long total = connection.getContentLengthLong();
                long done = 0;
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        if (status == Status.CANCELLED) {
                            break;
                        }
                        out.write(buffer, 0, n);
                        done += n;
                        if (progressListener != null && total > 0) {
                            Progress progress = new Progress(done, total);
                            mainHandler.post(() -> progressListener.onProgress(progress));
                        }
                    }
                }
                if (status == Status.CANCELLED) {
                    temp.delete();
                } else if (temp.renameTo(target)) {
                    status = Status.COMPLETED;
                    mainHandler.post(listener::onDownloadComplete);
                } else {
                    throw new java.io.IOException("Cannot write " + target);
                }
            } catch (Exception e) {
                temp.delete();
                status = Status.FAILED;
                mainHandler.post(() -> listener.onError(new Error(e.toString())));
            } finally {
                PRDownloader.unregister(this);
            }
        }).start();
        return downloadId;
    }
}
