/*
 * Downloads one target over HTTP GET into its local file, counting progress from the target's
 * offset. download sets up the connection, lets the subclass configure it and the listener replace
 * it, then streams the body, decompressing it when the response is gzip-encoded. copyStream hands
 * every chunk to the subclass via onProgress and each rise in whole percent to the listener, and
 * stops without any callback once cancel is called. The listener gets onError for a non-2xx status
 * or any exception, and onSuccess only after a full copy.
 */
package io.rong.imlib.filetransfer.download;

import android.text.TextUtils;

import io.rong.common.RongLog;
import io.rong.common.fwlog.FwLog;
import io.rong.imlib.common.HttpConnectionFactory;
import io.rong.imlib.filetransfer.exception.RCHttpException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.zip.GZIPInputStream;

public abstract class FileDownloadTask<V extends DownloadTarget> extends BaseTask<HttpDownloadListener> {
    private static final String TAG = "a";
    protected V info;
    /**
     * Holds the same listener object that was passed to the superclass.
     */
    protected HttpDownloadListener listener2;

    protected FileDownloadTask(V info, HttpDownloadListener listener) {
        super(info.getId(),listener);
        this.info = info;
        this.listener2 = listener;
    }

    /**
     * Falls back to the target's declared total size when the header is absent, empty or not a
     * number.
     */
    private long getContentLength(HttpURLConnection conn) {
        String len = conn.getHeaderField("Content-Length");
        if (!TextUtils.isEmpty(len)) {
            try {
                return Long.parseLong(len);
            } catch (NumberFormatException e) {
                RongLog.logDebug(TAG, "string can not cast to long,string is" + len);
            }
        }
        return info.getTotalSize();
    }

    private boolean isGzipEncoded(HttpURLConnection conn) {
        String gzip = conn.getHeaderField("Content-Encoding");
        boolean ret = "gzip".equals(gzip);

        return ret;
    }

    /**
     * Percent is measured from the starting offset, so a resumed download begins at its existing
     * share: offset 500 of 1000 sets pc to 50, and reading 20 more bytes gives 52, which fires
     * onPercent(52) once.
     */
    private boolean copyStream(InputStream in, OutputStream out, long total, long all) throws IOException {
        int pc = (int) ((total * 100) / all);
        int read;
        byte[] bufferBytes = new byte[64 * 1024 * 8];
        while ((read = in.read(bufferBytes)) != -1) {
            // Checked after each read, so the chunk just read is dropped, and false tells the
            // caller to skip onSuccess.
            if (cancelled.get()) return false;
            out.write(bufferBytes, 0, read);

            total += read;
            onProgress(all, total, read);

            int p = (int) ((total * 100) / all);
            if (pc < p) {//pc 是上一次进度
                pc = p;
                listener2.onPercent(pc);
            }
        }

        return true;
    }

    @Override
    public void execute() {
        download();
    }

    protected abstract boolean isAppend();


    protected void download() {
        HttpURLConnection conn = null;
        try {
            conn = HttpConnectionFactory.createConnection(info.getUrl());

            // 连接超时时间和read超时时间
            conn.setConnectTimeout(60 * 1000);
            conn.setReadTimeout(60 * 1000);
            // 不使用缓存
            conn.setUseCaches(false);
            conn.setRequestMethod("GET");
            // 设置输入流，默认参数就是true
            conn.setDoInput(true);
            conn.setRequestProperty("Connection", "close");
            conn.setRequestProperty("Accept-Encoding", "gzip,identity");
            configure(conn);
            // The listener may return a different connection; that one is the one connected here
            // and disconnected in the finally block.
            conn = listener2.prepareConnection(conn);
            conn.connect();

            int httpStatusCode = conn.getResponseCode();
            boolean isSuccess = httpStatusCode >= 200 && httpStatusCode < 300;
            if (!isSuccess) {
                listener2.onError(this, new RCHttpException(httpStatusCode));
                return;
            }

            boolean completed;
            // isAppend chooses between appending to the local file and truncating it.
            try (BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(info.getLocalPath(), isAppend()))) {
                try (InputStream in = isGzipEncoded(conn) ?
                        new GZIPInputStream(conn.getInputStream()) :
                        new BufferedInputStream(conn.getInputStream())) {
                    completed = copyStream(in, out, info.getOffset(), getContentLength(conn));
                }
            }
            // Success is reported only after both streams are closed and the file is flushed
            if (completed) {
                listener2.onSuccess(info.getLocalPath());
            }
        } catch (Exception e) {
            // Any failure, including I/O errors after the file was opened, goes to onError and is
            // logged with its stack trace.
            listener2.onError(this, e);
            FwLog.write(FwLog.LogTag.L_MEDIA_S, FwLog.param("stacks", FwLog.getStackTraceString(e)));
        } finally {
            disconnect(conn);
        }
    }

    protected abstract void onProgress(long contentLength, long total, int read);

    protected abstract void configure(HttpURLConnection conn);
}
