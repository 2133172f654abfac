package com.tencent.bugly.beta.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for Bugly's apk download: fetches the file over HTTP on its own thread, continuing a
 * paused download where it stopped, and tells the listener as it goes.
 */
public class DownloadTask {
    public static final int INIT = 0;
    public static final int COMPLETE = 1;
    public static final int DOWNLOADING = 2;
    public static final int PAUSED = 3;
    public static final int DELETED = 4;
    public static final int FAILED = 5;

    private volatile int status = INIT;
    private volatile long savedLength;
    private volatile long totalLength;

    public int getStatus() {
        return status;
    }

    public long getSavedLength() {
        return savedLength;
    }

    public long getTotalLength() {
        return totalLength;
    }

    public synchronized void start(String url, File file, DownloadListener listener) {
        status = DOWNLOADING;
        new Thread(() -> download(url, file, listener), "upgrade-download").start();
    }

    public synchronized void pause() {
        if (status == DOWNLOADING) {
            status = PAUSED;
        }
    }

    public synchronized void cancel(File file) {
        if (status != COMPLETE) {
            status = DELETED;
            savedLength = 0;
            file.delete();
        }
    }

    private void download(String url, File file, DownloadListener listener) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (savedLength > 0) {
                connection.setRequestProperty("Range", "bytes=" + savedLength + "-");
            }
            int code = connection.getResponseCode();
            if (code >= 400) {
                throw new IOException("HTTP " + code);
            }
            if (code != HttpURLConnection.HTTP_PARTIAL) {
                savedLength = 0;
            }
            totalLength = savedLength + connection.getContentLengthLong();
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(file, savedLength > 0)) {
                byte[] buffer = new byte[8192];
                int n;
                while (status == DOWNLOADING && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    savedLength += n;
                    listener.onReceive(this);
                }
            }
            if (status == DOWNLOADING && savedLength < totalLength) {
                throw new IOException("the connection closed before the whole file came");
            }
            if (status == DOWNLOADING) {
                status = COMPLETE;
                listener.onCompleted(this);
            } else {
                listener.onReceive(this);
            }
        } catch (IOException e) {
            status = FAILED;
            listener.onFailed(this, -1, e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
