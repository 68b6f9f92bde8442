/*
 * Streams a successful response body to a file and reports download start and progress to a
 * ProgressListener. handleBody replaces the base byte-reading path: it posts a start message,
 * writes the file, posts progress at most once per HttpConfig.PROGRESS_INTERVAL plus a final full
 * progress, then sends success with null bytes. The base dispatch routes the two custom message
 * codes here through handleCustomMessage, and the success path reaches handleBytes, which reports
 * onDataReceived instead of handing bytes on.
 */
package com.mideto.base.http.handler;

import android.os.Message;

import com.mideto.base.http.HttpConfig;
import com.mideto.base.http.callback.ProgressListener;
import com.mideto.base.http.callback.RequestChain;
import com.mideto.base.http.exception.AsyncHttpExceptionCode;
import com.mideto.base.http.log.HttpLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;

/**
 * Handles download file responses, passing the results or call the progress change callbacks.
 */
public class FileDownloadHandler extends ResponseHandler {

    /**
     * These values sit outside the base codes 0 to 4, so the base dispatchMessage sends them to
     * handleCustomMessage.
     */
    protected static final int MSG_DOWNLOAD_START = 100; // 下载开始
    protected static final int MSG_PROGRESS = 101; // 下载进度

    private final String TAG = FileDownloadHandler.class.getSimpleName();

    private String directory = null; // 文件保存目录
    private String fileName = null; // 文件保存名称
    private long totalLength = 0; // 文件大小
    /**
     * Read buffer of 100 * 2048 = 204800 bytes, reused for every read in writeToFile.
     */
    private byte[] buffer = new byte[100 * 2048]; // 200k

    public FileDownloadHandler(String directory, String fileName, long length, RequestChain listener) {
        super(listener);
        this.directory = directory;
        this.fileName = fileName;
        this.totalLength = length;
    }

    /**
     * Writes the response to a File, using a stream.
     *
     * @param response will write the response body from
     */
    private void writeToFile(Response response){
        // 保存文件到本地
        File file = new File(directory,fileName);
        // A missing directory is created; when it exists, any file already at the path is deleted
        // so the stream writes a fresh file.
        if (!file.getParentFile().exists()){
            file.getParentFile().mkdirs();
        }else{
            file.delete();
        }

        InputStream input = response.body().byteStream();
        // okhttp gives -1 when the length is unknown, and that value is then passed as total in
        // the periodic progress.
        long total = response.body().contentLength();
        long current = 0;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            long lastProgressTime = System.currentTimeMillis();
            int len = -1;
            while ((len = input.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
                current += len;

                long time = System.currentTimeMillis() - lastProgressTime;
                // Progress is sent only once the time since the last report reaches the interval,
                // and the clock restarts after each report.
                if (time >= HttpConfig.PROGRESS_INTERVAL) {// 通知一次进度
                    HttpLogger.info(TAG,"下载进度:" + current);
                    sendProgress(total, current);
                    lastProgressTime = System.currentTimeMillis();
                }
            }
            // 回调结束，保证额度完成度为100%
           sendProgress(current, current);
           // Bytes are null because the data is already in the file; handleSuccess still calls
           // handleBytes, which here only fires onDataReceived.
           sendSuccess(response.headers(), null);
        } catch (IOException e) {
            sendError(AsyncHttpExceptionCode.defaultExceptionCode.getErrorCode(),e);
        } finally {
            if (fos != null){
                try {
                    fos.close();
                } catch (IOException e) {
                    sendError(AsyncHttpExceptionCode.defaultExceptionCode.getErrorCode(),e);
                }
            }
        }
    }

    /**
     * 自定义消息处理，处理子类扩展的消息
     *
     * @param msg
     */
    @Override
    protected void handleCustomMessage(Message msg) {
        switch (msg.what) {
            case MSG_DOWNLOAD_START:
                if (listener != null && listener instanceof ProgressListener){
                    ((ProgressListener) listener).onDownloadStart();
                }
                break;
            case MSG_PROGRESS:
                if (listener != null && listener instanceof ProgressListener){
                    // The array holds total then current, in the order sendProgress builds it.
                    long[] progress = (long[]) msg.obj;
                    ((ProgressListener) listener).onProgress(progress[0], progress[1]);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void handleBytes(byte[] bytes) {
        // 数据返回
        notifyDataReceived();
    }

    @Override
    protected void handleBody(Response response) {
        // 开始回调
        sendDownloadStart();
        writeToFile(response);
    }

    public void notifyDataReceived() {
        if (listener != null && listener instanceof ProgressListener){
            ((ProgressListener) listener).onDataReceived();
        }
    }

    protected void sendDownloadStart() {
        postMessage(obtainMessage(MSG_DOWNLOAD_START, null));
    }

    protected void sendProgress(long total, long current) {
        postMessage(obtainMessage(MSG_PROGRESS, new long[]{total, current}));
    }

}
