/*
 * Serves a file on the loopback interface while a FileLoader downloads it into a cache file, so a
 * local client can read it before the download ends. The constructor creates the loader and a
 * listener thread that accepts sockets and hands each one, as a Connection, to a cached thread
 * pool. A Connection reads the request line and its Range and User-Agent headers and waits until
 * the loader knows the total length. It then rewrites the loader's headers for the requested start
 * offset and streams the cache file in 64 KB chunks as the loader reports data ready. stop ends
 * the accept loop, closes every connection and then releases the loader.
 */
package e.o.c.b.httpserver;

import android.text.TextUtils;

import app.util.FileUtils;
import app.core.util.Logger;
import app.sdk.core.common.util.UrlUtils;
import app.sdk.core.media.AppDirs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpRequest;
import org.apache.http.ProtocolVersion;
import org.apache.http.message.BasicHttpRequest;

/** 
 * 本地Http Server
 */
public class LocalHttpServer {
    private final static String TAG = LocalHttpServer.class.getSimpleName();
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private ServerSocket serverSocket;
    /**
     * Still 0 when the server socket is created, so the system picks a free port; it then holds
     * the bound port for getPort, and stays 0 if binding failed.
     */
    private int port;

    /**
     * Set in the constructor and cleared by stop; the accept loop and every wait and copy loop in
     * Connection check it.
     */
    private volatile boolean running = false;

    /**
     * A synchronized list, so iteration in stop holds its lock; entries are removed only there.
     */
    private List<Connection> connections = Collections.synchronizedList(new ArrayList<Connection>());
    private Thread listenerThread = null;

    /** 缓存文件路径 */
    private String filePath;
    private FileLoader loader;

    private boolean stopRequested;

    private boolean rangeSupport;
    private long cacheLength = -1;
    
    // 为true时只处理一个连接
    private boolean isOneSocketResponse = false;

    private StartCallback startCallback = null;


    public interface StartCallback {
        public void onReady();
    }

    public LocalHttpServer(String url, final StartCallback callback) {
        Logger.d(TAG,"create HttpServier from url : " + url);
        running = true;
        startCallback = callback;
        FileUtils.createDirectory(AppDirs.getRootDir() + "tmp/");
        filePath = AppDirs.getRootDir() + "tmp/" + UrlUtils.fileName(url);

        // The loader gets the callback and the cache path; Connection reads that file and the
        // loader's headers and length.
        loader = FileLoader.create(url, filePath, startCallback);

        try {
            serverSocket = new ServerSocket(port, 0, InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 }));
            // With the 2 s accept timeout, the loop rechecks running at least every 2 s even with
            // no clients.
            serverSocket.setSoTimeout(2000);
            port = serverSocket.getLocalPort();

            listenerThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    while (running) {
                        try {
                            Socket socket = serverSocket.accept();
                            if (socket == null)
                                continue;
                            Logger.i(TAG, "isOneSocketRespones:" + isOneSocketResponse + " mSocketRespones:" + connections.size());
                            if(!isOneSocketResponse || connections.isEmpty()) {
                                Connection connection = new Connection(socket);
                                connections.add(connection);
                                executor.execute(connection);
                            }
                        } catch (IOException e) {
                            // accept timed out or socket closed; keep polling while running
                        }
                    }
                }
            }, "thread-httpserver-listener");
            listenerThread.start();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * 设置进度监听器
     */
    public void setListener(Listener l) {
        // Only forwards the listener; progress and errors are reported by the loader.
        if (loader != null) {
            loader.setListener(l);
        }
    }

    public int getPort() {
        return port;
    }


    public void pause(boolean cancelled) {

        // Only the loader is paused; open connections keep waiting in their data-ready loops.
        if (loader != null) {
            loader.setPaused(true);
        }
    }


    public void stop() {
        Logger.i(TAG, "stop start");

        long now = System.currentTimeMillis();
        // Cleared first so that connections woken by interruption see it and leave their wait and
        // copy loops.
        running = false;
        // Closing the server socket ends a pending accept(); shutdownNow interrupts the connections.
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                Logger.e(TAG, e);
            }
        }
        // Interrupts the sleeping connections; their InterruptedException handlers then recheck
        // running.
        executor.shutdownNow();
        synchronized (connections) {
            for (Connection c : connections) {
                if (c != null) {
                    try {
                        c.socket.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            connections.clear();
        }

        // Runs after all sockets are closed and the list is cleared.
        loader.release(stopRequested, cacheLength, rangeSupport);
        Logger.i(TAG, "stop use time : " + String.valueOf(System.currentTimeMillis() - now));

    }

    public interface Listener {

        /**
         * "正在下载"时回调
         */
        void onProgress(String filePath, long length);

        /**
         * 请求文件总长度时回调
         */
        void onHeader(String filePath, String headers, boolean headerOk);

        /**
         * 文件已停止下载时回调
         */
        void onStop(String filePath);

        /**
         * 文件下载出错时回调
         */
        void onError(String filePath);

        /**
         * 开始下载时回调
         */
        void onStart(String filePath, long length);
    }

    class Connection implements Runnable {

        private Socket socket;

        private HttpRequest request;

        /**
         * Start offset taken from the Range header; 0 when there is none.
         */
        private long rangeStart = 0;

        /**
         * Body bytes sent so far; together with rangeStart it gives the file position asked of the
         * loader.
         */
        private long bytesWritten = 0;

        public Connection(Socket socket) {
            this.socket = socket;
        }


        private HttpRequest readRequest(Socket socket)  {
            HttpRequest request = null;
            InputStream is;
            String firstLine = null;
            String range = null;
            String userAgent = null;
            boolean hasRange = false;
            boolean hasUserAgent = false;
        
            try {
                is = socket.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is), 1024);
                String line = null;
                firstLine = reader.readLine();
                Logger.i(TAG, "=============readRequest start==============");
                // Reads header lines until a blank line, end of stream, no more buffered input, or
                // both wanted headers have been seen.
                do {
                    line = reader.readLine();
                    Logger.i(TAG, line);
                    // Matching is case-insensitive but needs exactly one space after the colon.
                    if (line != null && line.toLowerCase().startsWith("range: ")) {
                        range = line.substring("range: ".length(), line.length());
                        hasRange = true;
                    }

                    if (line != null && line.toLowerCase().startsWith("user-agent: ")) {
                        userAgent = line.substring("user-agent: ".length(), line.length());
                        hasUserAgent = true;
                    }

                    if(hasRange && hasUserAgent) {
                        break;
                    }

                } while (!TextUtils.isEmpty(line) && reader.ready());
                Logger.i(TAG, "=============readRequest  end==============");
            } catch (IOException e) {
                return null;
            }

            if (firstLine == null) {
                return null;
            }

            // For "GET /movie HTTP/1.1" the method is GET and the URI becomes "movie" once the
            // leading slash is dropped; the protocol is always recorded as HTTP/1.1.
            StringTokenizer st = new StringTokenizer(firstLine);
            String method = st.nextToken();
            String uri = st.nextToken();
            String decodedUri = uri.substring(1);
            request = new BasicHttpRequest(method, decodedUri, new ProtocolVersion("HTTP", 1, 1));
            if (range != null) {
                request.addHeader("Range", range);
                // Takes the start offset between "bytes=" and the dash. "bytes=1000-" and
                // "bytes=1000" both give 1000. The end of the range is ignored, so the body always
                // runs from the start to the end of the file. A suffix range such as "bytes=-500"
                // has no start offset and gives 0.
                rangeStart = range.startsWith("bytes=-") ? 0 : Long.parseLong(range.substring("bytes=".length(), range.contains("-") ? range.indexOf('-') : range.length()));
            }

            if(userAgent != null) {
                request.addHeader("User-Agent", userAgent);
            }

            return request;
        }


        private void writeResponse(Socket socket) {

            // Waits in 400 ms steps while the loader reports a negative length, that is until the
            // total length is known or the server stops.
            while (running && loader.getLength() < 0) {

                try {
                    Logger.i(TAG, "loader file is not create wait 100ms");
                    Thread.sleep(400);
                } catch (InterruptedException e) {
                    Logger.e(TAG, e);
                }

            }


            // Reuse the loader's HTTP headers, adjusted for the requested range
            StringBuffer responseHeaders = new StringBuffer();

            // Build the headers
            for (String headerLine : loader.headers.toString().split("\n")) {
                if (rangeStart != 0) {

                    if (headerLine.contains("Content-Range")) {
                        // Moves the range start, so "bytes 0-9999/10000" with start 4000 becomes
                        // "bytes 4000-9999/10000".
                        headerLine = headerLine.replace("0-", rangeStart + "-");
                    }
                    else if (headerLine.contains("Content-Length")) {
                        // Keeps the 15-character "Content-Length:" prefix and writes the remaining
                        // length, so 10000 with start 4000 gives "Content-Length:6000".
                        headerLine = headerLine.substring(0, 15) + String.valueOf(loader.getLength() - rangeStart);
                    }
                }
                if (headerLine.contains("Connection")) {
                    // The response announces keep-alive, although the socket is still closed once
                    // the body ends.
                    headerLine = headerLine.replace("close", "keep-alive").replace("Close", "keep-alive");
                }
                responseHeaders.append(headerLine).append("\n");
            }


            // The blank line ends the header block.
            responseHeaders.append("\n");

            Logger.i(TAG, "=================respone header start========================");
            Logger.i(TAG, responseHeaders.toString());
            Logger.i(TAG, "=================respone header end========================");

            OutputStream os = null;
            RandomAccessFile raf = null;
            try {
                // Returning here still runs the finally block.
                if (socket.isClosed())
                    return;

                os = socket.getOutputStream();

                byte[] bytes = null;
                String header = responseHeaders.toString();
                bytes = header.getBytes();
                os.write(bytes, 0, bytes.length);
                os.flush();


                // Write the response body
                // Send 64kB at a time for large files
                bytes = new byte[1024 * 64];
                raf = new RandomAccessFile(filePath, "rw");
                // The body starts at the requested offset and runs to the end of the file.
                raf.seek(rangeStart);

                while (running) {
                    //判断缓冲区数据
                    while (running && !loader.isDataReady(rangeStart, bytesWritten, bytes.length)) {
                        try {
                            Logger.i(TAG, "no data to read wait 100ms,range="+rangeStart + ",write=" + bytesWritten);
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            Logger.e(TAG, e);
                        }

                    }
                    int read = raf.read(bytes, 0, bytes.length);
                    // A read of -1 marks the end of the cache file; a closed socket also ends the
                    // body.
                    if (read < 0 || socket.isOutputShutdown() || socket.isClosed()) {
                        Logger.i(TAG, " range : " + rangeStart + ",write file end : " + bytesWritten);
                        break;
                    }
                    os.write(bytes, 0, read);
                    os.flush();
                    bytesWritten += read;

                }


            } catch (IOException e) {
                // IOExceptions are thrown when the connection has closed or is in the process of closing
                Logger.w(TAG, "IOException in socket range : " + rangeStart + "," + "write=" + bytesWritten);
                Logger.e(TAG, e);
            } finally {
                // Stream, socket and file are closed on every exit path, including the early
                // return and IO failures.
                try {
                    if (os != null)
                        os.close();

                    if (socket != null)
                        socket.close();

                    if (raf != null)
                        raf.close();
                } catch (IOException e) {
                    Logger.e(TAG, e);
                }
            }

        }


        /**
         * Reads the request on this connection and answers it.
         */
        @Override
        public void run() {
            // No response is written when the request line is missing or reading failed; the
            // socket is closed then.
            request = readRequest(socket);
            if (request != null) {
                writeResponse(socket);
            } else {
                try {
                    socket.close();
                } catch (IOException e) {
                    Logger.e(TAG, e);
                }
            }
        }

    }
}
