/*
 * Downloads a URL over HttpURLConnection into a local file in three ways: a plain copy that only
 * logs errors, a copy that reports progress and completion to a DownloadListener, and a buffered
 * copy that checks the received size against the Content-Length and reports numeric result codes.
 * Each path first calls openTask, which encodes the URL, sets timeouts and headers and registers
 * an HttpTask in the shared active set. Each path finally calls release to deregister and
 * disconnect that task. The buffered path hands its copy loop to transferData, which retries
 * timed-out reads and limits listener callbacks by progressInterval and progressScale.
 */
package app.download.http;

import android.net.Uri;
import android.os.Build;

import app.util.FileUtils;
import app.common.util.IoUtils;
import app.core.util.Logger;
import app.download.error.DownloadException;
import app.download.listener.DownloadListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public class HttpDownloader {

    /**
     * Timeouts are in milliseconds: 5 s per read and 8 s to connect; openTask applies both to
     * every connection.
     */
    public static final int DEFAULT_HTTP_READ_TIMEOUT = 5 * 1000;
    public static final int DEFAULT_HTTP_CONNECT_TIMEOUT = 8 * 1000;
    /**
     * Pause in milliseconds that transferData takes before a read once progressInterval has passed
     * since the last progress tick, unless skipThrottle is set.
     */
    public static final long DEFAULT_HTTP_READ_SHLEEP_TIME = 10L;

    /**
     * Selects the buffer size in download: HIGHT_MODE gives 80 KiB, any other value gives 8 KiB.
     */
    public static final int HIGHT_MODE = 1, NORMAL_MODE = 2;

    public HttpDownloader() {
        this(false, 100);
    }

    /**
     * scale is the number of progress steps across the whole file and is clamped to 10..500, so
     * 1000 becomes 500 and 5 becomes 10.
     */
    public HttpDownloader(boolean skipThrottle, int scale) {
        this.skipThrottle = skipThrottle;

        if (scale>500) {
            scale = 500;
        }
        if (scale<10) {
            scale = 10;
        }
        progressScale = scale;
    }

    public int bandwidthMode = HIGHT_MODE;

    /**
     * Minimum milliseconds between progress checks in transferData; it is also the gap after which
     * the loop sleeps briefly.
     */
    public int progressInterval = 100;
    /**
     * When false, openTask asks the server to close the connection after the response.
     */
    public boolean keepAlive = false;
    public boolean skipThrottle;
    /**
     * Divisor for progress steps: with 100, a listener gets at most one onDownloadSize per whole
     * percent.
     */
    public int progressScale;

    /**
     * Undoes openTask: removes the task from the shared active set, then reads the response code
     * and disconnects, swallowing any failure of either so it can run in finally blocks; a null
     * task is ignored.
     */
    public final void release(HttpTask task) {
        if (task == null) {
            return;
        }

        task.deregister();
        try {
            task.connection.getResponseCode();
        } catch (Exception e) {
        }
        try {
            task.connection.disconnect();
        } catch (Exception e) {
        }
    }

    /**
     * Copies inputStream to output until end of stream and returns 0 when at least contentLength -
     * 1 bytes arrived, 4097 when the stream ended shorter, and 4100 when the listener reports an
     * interrupt at a progress tick. totalLength and downloadedLength on the task are updated as it
     * goes. A SocketTimeoutException is rethrown on the third timed-out read in a row; other
     * IOExceptions propagate directly.
     */
    public final int transferData(HttpTask task, InputStream inputStream, OutputStream output,
                             long contentLength,
                             int writeBufferSize, File tmpFile, DownloadListener listener)
            throws IOException {

        byte[] buffer = new byte[writeBufferSize];

        long bytesNum = 0;
        task.totalLength = contentLength;

        int progress = -1;
        long now;
        long lastTick = System.currentTimeMillis();
        boolean isUpdate;
        while (true) {

            long elapsed = System.currentTimeMillis() - lastTick;
            if (!skipThrottle && elapsed >= progressInterval) {

                try {
                    Thread.sleep(DEFAULT_HTTP_READ_SHLEEP_TIME);
                } catch (Exception e) {
                }
            }

            // retry the read up to three times on a read timeout
            int readNum;
            int tryNum = 3;
            do {
                try {
                    readNum = inputStream.read(buffer, 0, writeBufferSize);
                } catch (SocketTimeoutException e) {
                    tryNum--;
                    Logger.debug("HttpDownloader", " try num:" + tryNum + ",err:" + e.getMessage());
                    if (tryNum == 0) throw e;
                    readNum = 0;
                }
            } while (tryNum > 0 && readNum == 0);

            if (readNum == -1) {

                // One byte of slack: with contentLength 1000, reading 999 bytes gives 1000 >= 1000
                // and counts as complete.
                if ((bytesNum + 1) >= contentLength) {
                    return 0;
                } else {
                    Logger.info("HttpDownloader", "contentLength:" + contentLength + "allCount:" + bytesNum);
                    return 4097;
                }

            } else if (readNum != 0) {

                bytesNum += readNum;
                output.write(buffer, 0, readNum);
                task.downloadedLength = bytesNum;

                now = System.currentTimeMillis();
                // Interrupt checks and progress callbacks happen only here, after a successful
                // read and at most once per progressInterval.
                isUpdate = (now - lastTick) >= progressInterval;
                if (isUpdate) {
                    lastTick = System.currentTimeMillis();

                    if (listener != null) {
                        if (listener.isInterrupt()) return 4100;
                        // Progress step from scale and bytes: with progressScale 100, 250 of 1000
                        // bytes gives 25. An unknown length keeps it at 0, so onDownloadSize then
                        // fires only at the first tick.
                        int unit = (contentLength <= 0 ? 0 : (int) ((progressScale * bytesNum) / contentLength));
                        if (unit != progress) {
                            progress = unit;
                            listener.onDownloadSize(task.downloadedLength);
                        }
                    }
                }
            }
        }

    }

    /**
     * Percent-encodes every character outside letters, digits and the listed set, so spaces become
     * %20 while existing %XX escapes and URL separators are kept. Sets both timeouts, a
     * Connection: close header unless keepAlive is set, and an empty Accept-Encoding, then
     * registers the task; the caller must pass it to release.
     */
    public HttpTask openTask(String url) throws IOException {

        String encodedUrl = Uri.encode(url, "@#&=*+-_.,:!?()/~'%");

        HttpURLConnection connection = (HttpURLConnection) new URL(encodedUrl).openConnection();
        connection.setConnectTimeout(DEFAULT_HTTP_CONNECT_TIMEOUT);
        connection.setReadTimeout(DEFAULT_HTTP_READ_TIMEOUT);
        if (!keepAlive) {
            connection.setRequestProperty("connection", "close");
        }

        connection.setRequestProperty("Accept-Encoding", "");
        HttpTask task = new HttpTask(url, connection);
        task.register();
        return task;
    }

    /**
     * Copies the response body to saveFile with no listener; any failure is only logged and not
     * rethrown.
     */
    public void downloadToFile(String url, File saveFile) {

        Logger.info("HttpDownloader", "download url:" + url);
        HttpTask task = null;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            task = this.openTask(url);
            inputStream = task.connection.getInputStream();
            outputStream = new FileOutputStream(saveFile);

            byte[] buf = new byte[10 * 1024];
            int count = 0;
            while ((count = inputStream.read(buf)) >= 0) {
                outputStream.write(buf, 0, count);
            }

        } catch (Exception e) {
            Logger.error("HttpDownloader", e);
        } finally {
            release(task);
            IoUtils.closeQuietly(inputStream);
            IoUtils.closeQuietly(outputStream);
        }
    }

    /**
     * Reports onStart, onDownloadSize per progress step, and then onStopped or onFinish to the
     * listener. Failures go to onDownError and are not rethrown. No size check is made against the
     * Content-Length.
     */
    public void downloadWithProgress(String url, File saveFile, DownloadListener listener) {

        byte[] buffer = new byte[100 * 1024];
        int bytesNum = 0;
        int progress = -1;
        long bytesTotal = 0;
        HttpTask task = null;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {

            task = this.openTask(url);

            long contentLength = 0;
            // getContentLengthLong exists only from API 24 (N); older releases fall back to the
            // int form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                contentLength = task.connection.getContentLengthLong();
            } else {
                contentLength = task.connection.getContentLength();
            }
            Logger.info("HttpDownloader", url + "::content Length:" + contentLength);
            inputStream = task.connection.getInputStream();
            outputStream = new FileOutputStream(saveFile);
            if (listener != null) {
                // -1 tells the listener the length is unknown, meaning the header is missing or
                // reports 0 or less.
                listener.onStart(contentLength > 0 ? contentLength : -1);
            }

            while ((bytesNum = inputStream.read(buffer)) >= 0) {

                outputStream.write(buffer, 0, bytesNum);
                bytesTotal += bytesNum;

                if (listener == null) continue;
                if (listener.isInterrupt()) {
                    // bytesNum doubles as the outcome: a normal end of stream leaves it at -1, so
                    // 4100 here marks an interrupt for the check after the loop.
                    bytesNum = 4100;
                    break;
                }

                int unit = (contentLength <= 0 ? 0 : (int) ((progressScale * bytesTotal) / contentLength));

                if (unit != progress) {
                    progress = unit;
                    listener.onDownloadSize(bytesTotal);
                }
            }

            if (listener != null) {
                if (bytesNum == 4100) {
                    Logger.warn("HttpDownloader", "stop download: " + saveFile.getCanonicalPath());
                    listener.onStopped(url, saveFile.getCanonicalPath());
                } else {
                    Logger.info("HttpDownloader", "finish download: " + saveFile.getCanonicalPath());
                    listener.onFinish(saveFile.getCanonicalPath());
                }
            }

        } catch (Exception e) {
            if (listener != null) {
                listener.onDownError(new DownloadException(e), saveFile.getAbsolutePath());
            }
            Logger.error("HttpDownloader", e);
        } finally {
            release(task);
            IoUtils.closeQuietly(inputStream);
            IoUtils.closeQuietly(outputStream);
        }
    }

    /**
     * Downloads url into destFile, creating its parent directories, and returns transferData's
     * code: 0 on success, 4100 when stopped. With a listener, a short download (4097) goes to
     * onDownError and is thrown as IOException; without one the code is returned. A missing or
     * non-positive Content-Length is reported with code 4098 and thrown in every case.
     */
    public int download(String url, File destFile, DownloadListener listener, boolean largeBuffer)
            throws IOException {

        int result = 0;
        // HIGHT_MODE buffers 80 KiB and other modes 8 KiB; largeBuffer doubles it, e.g. to 160
        // KiB. The same size is used for both buffered streams and the transfer array.
        int bufferSize = bandwidthMode == HIGHT_MODE ? 80 * 1024 : 8 * 1024;

        if (largeBuffer) {
            bufferSize *= 2;
        }

        Logger.info("HttpDownloader", "download bandwidth mode:" + (bandwidthMode == HIGHT_MODE ? "H" : "N"));
        FileUtils.createDirs(destFile.getParent());

        HttpTask task = null;
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        InputStream bufferedInput = null;
        OutputStream outputStream = null;
        OutputStream bufferedOutput = null;
        try {
            task = this.openTask(url);
            connection = task.connection;

            inputStream = connection.getInputStream();
            long contentLength = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                contentLength = connection.getContentLengthLong();
            } else {
                contentLength = connection.getContentLength();
            }
            Logger.info("HttpDownloader", url + "::content Length:" + contentLength);
            // Checked before destFile is opened, so a rejected response leaves any existing file
            // untouched.
            if (contentLength <= 0) {
                release(task);
                if (listener != null) {
                    listener.onDownError(new DownloadException("the content Length is null.", 4098), destFile.getCanonicalPath());
                }
                throw new IOException("the content Length is null" + contentLength);
            }

            bufferedInput = new BufferedInputStream(inputStream, bufferSize);
            if (listener != null) {
                listener.onStart(contentLength);
            }
            outputStream = new FileOutputStream(destFile);
            bufferedOutput = new BufferedOutputStream(outputStream, bufferSize);

            result = this.transferData(task, bufferedInput, bufferedOutput, contentLength, bufferSize, destFile, listener);

            // Closed here so the file is flushed before the listener callbacks below; the finally
            // block closes them again quietly.
            IoUtils.closeQuietly(bufferedOutput);
            IoUtils.closeQuietly(bufferedInput);

            if (listener != null) {

                if (result == 4100) {
                    Logger.warn("HttpDownloader", "stop download: " + destFile.getCanonicalPath());
                    listener.onStopped(url, destFile.getCanonicalPath());
                } else if (result != 0) {
                    Logger.warn("HttpDownloader", "error download: " + destFile.getCanonicalPath() + ",err:" + result);

                    listener.onDownError(new DownloadException("the download size is not equal contentLength:" + contentLength, result), destFile.getCanonicalPath());
                    throw new IOException("the download size is not equal contentLength:" + contentLength);

                } else {
                    Logger.info("HttpDownloader", "finish download: " + destFile.getCanonicalPath());
                    listener.onFinish(destFile.getCanonicalPath());
                }
            }

        } finally {

            // Runs on success, on stop and on every thrown error, including the length error where
            // release already ran.
            release(task);
            IoUtils.closeQuietly(bufferedOutput);
            IoUtils.closeQuietly(bufferedInput);
        }

        return result;
    }

}
