/*
 * Performs one HTTP upload request on a worker thread: the listener's prepareRequest fills the
 * public fields, run opens the connection with the configured timeouts and optional Authorization
 * header, writeBody streams the source, and the status decides between onResponse and onFailed.
 * Subclasses change only the body, the source and the response handling. The cancelled flag is
 * checked around the exchange so a cancelled request makes no callbacks.
 */
package io.rong.imlib.filetransfer;

import android.content.Context;
import android.net.Uri;

import io.rong.imlib.common.HttpConnectionFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * One HTTP request of an upload. Its listener fills it in (prepareRequest: url, auth fields),
 * then it sends the file (or its part of it) and hands the response or the HTTP error back.
 */
public class UploadRequest implements Runnable {
    /**
     * Public fields are filled by the listener's prepareRequest; run reads url, method and token,
     * and the body writers read the file and form fields.
     */
    public String url;
    public String method;
    public String host;
    public String token;
    public String tag;
    public long taskId;
    public String messageId;
    public FtConst.MimeType mimeType;
    public String fileUri;
    public String filePath;
    public String sourceUrl;
    public String fileName;
    public String fileKey;
    public String fileSize;
    public String objectKey;
    public String objectName;
    public String objectId;
    public String remoteName;
    public String uploadUrl;
    public String accessKey;
    public String secret;
    public String secretKey;
    public String policy;
    public String signature;
    public String sign;
    public String storageType;
    public String bucket;
    public String region;
    public String hash;
    public String suffix;
    public boolean authRequired;
    public boolean signed;
    public boolean secure;
    public boolean isUpload;
    public int retryCount;
    /**
     * volatile so a cancel set on another thread is seen by the worker thread running this
     * request.
     */
    public volatile boolean cancelled;

    protected final HttpClientConfig config;
    protected final FileTransferListener listener;
    protected Context context;

    public UploadRequest(HttpClientConfig config, FileTransferListener listener) {
        // A null config falls back to the builder defaults of 30 and 60 seconds.
        this.config = config != null ? config : new HttpClientConfig.Builder().build();
        this.listener = listener;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        // prepareRequest returning false drops the request silently: no connection is opened and
        // no listener method is called.
        if (cancelled || !listener.prepareRequest(this)) {
            return;
        }
        HttpURLConnection conn = null;
        try {
            conn = HttpConnectionFactory.createConnection(url);
            conn.setConnectTimeout(config.getConnectTimeout() * 1000);
            conn.setReadTimeout(config.getReadTimeout() * 1000);
            conn.setRequestMethod(method);
            if (token != null) {
                // The token goes in unchanged as the Authorization value.
                conn.setRequestProperty("Authorization", token);
            }
            writeBody(conn);
            int code = conn.getResponseCode();
            // Codes of 400 and up read the error stream, which may be null; readAll turns null
            // into an empty body.
            String body = readAll(code < 400 ? conn.getInputStream() : conn.getErrorStream());
            // A cancel that arrives during the exchange suppresses both success and failure
            // callbacks.
            if (cancelled) {
                return;
            }
            // Codes from 300 to 399 take the failure path with their own status code.
            if (code >= 200 && code < 300) {
                onResponse(conn, body);
            } else {
                onFailed(code);
            }
        } catch (IOException e) {
            // Any I/O error, including one from writeBody or openSource, becomes code -1 unless
            // the request was cancelled.
            if (!cancelled) onFailed(-1);
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    /** Sends the whole file as the body. */
    protected void writeBody(HttpURLConnection conn) throws IOException {
        conn.setDoOutput(true);
        if (mimeType != null) {
            conn.setRequestProperty("Content-Type", mimeType.getValue());
        }
        try (InputStream in = openSource(); OutputStream out = conn.getOutputStream()) {
            copy(in, out, Long.MAX_VALUE);
        }
    }

    protected void onResponse(HttpURLConnection conn, String body) {
        listener.onSuccess(body);
    }

    protected void onFailed(int code) {
        if (listener instanceof UploadListener) {
            ((UploadListener) listener).onFailure(this, code);
        } else {
            listener.onError(this, code);
        }
    }

    /** The file to send: fileUri, else sourceUrl, else filePath. */
    protected InputStream openSource() throws IOException {
        String src = fileUri != null ? fileUri : sourceUrl != null ? sourceUrl : filePath;
        Uri uri = Uri.parse(src);
        // content URIs go through the ContentResolver, so setContext must have been called before
        // such a request runs.
        if ("content".equals(uri.getScheme())) {
            return context.getContentResolver().openInputStream(uri);
        }
        // A plain path parses to a Uri whose path is the path itself, and a file URI yields its
        // path part.
        return new FileInputStream(uri.getPath() != null ? uri.getPath() : src);
    }

    protected static void copy(InputStream in, OutputStream out, long max) throws IOException {
        byte[] buf = new byte[64 * 1024];
        long left = max;
        int n;
        // Each read asks for at most the bytes left, so a limit such as a part length is never
        // overrun; 10485760 bytes take 160 full 64 KiB reads.
        while (left > 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, left))) != -1) {
            out.write(buf, 0, n);
            left -= n;
        }
    }

    private static String readAll(InputStream in) throws IOException {
        if (in == null) return "";
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(is, out, Long.MAX_VALUE);
            return out.toString("UTF-8");
        }
    }
}
