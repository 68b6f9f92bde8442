/*
 * Shared engine for media uploads: a factory picks a subclass for each service type, and upload
 * compresses eligible short videos before sending them. doUpload builds uploadParams and starts a
 * transfer with the subclass's request. Transfer events come back here as a FileTransferListener.
 * A success goes through the subclass's fetchDownloadUrl before it reaches the MediaUploader
 * callback, while progress, stop and errors go to the callback directly. Subclasses get
 * credentials through requestAuth, which blocks on a native callback. Compression jobs from every
 * task share one single-thread executor, so they run one at a time.
 */
package io.rong.imlib.filetransfer.upload2;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;

import io.rong.common.ExpansionValue;
import io.rong.common.FileUtils;
import io.rong.common.RongLog;
import io.rong.common.StorageUtils;
import io.rong.common.fwlog.FwLog;
import io.rong.common.mp4compose.VideoFormatMimeType;
import io.rong.common.mp4compose.composer.Mp4Composer;
import io.rong.common.videocompress.VideoCompressor;
import io.rong.common.videocompress.VideoProgress;
import io.rong.imlib.IRongCoreEnum;
import io.rong.imlib.NativeClient;
import io.rong.imlib.NativeObject;
import io.rong.imlib.RCConfiguration;
import io.rong.imlib.common.ExecutorHolder;
import io.rong.imlib.common.NetworkConfig;
import io.rong.imlib.filetransfer.FileTransferListener;
import io.rong.imlib.filetransfer.FileTransferManager;
import io.rong.imlib.filetransfer.FileTransferUtils;
import io.rong.imlib.filetransfer.FtConst;
import io.rong.imlib.filetransfer.HttpClientConfig;
import io.rong.imlib.filetransfer.TransferHelper;
import io.rong.imlib.filetransfer.TransferManager;
import io.rong.imlib.filetransfer.UploadRequest;
import io.rong.imlib.filetransfer.upload.MediaUploader;
import io.rong.imlib.filetransfer.upload.ServiceEndpoint;
import io.rong.imlib.filetransfer.upload.UploadParams;
import io.rong.imlib.model.MediaSize;
import io.rong.imlib.model.Message;
import io.rong.message.FileMessage;
import io.rong.message.MediaMessageContent;
import io.rong.message.SightMessage;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class BaseMediaUploadTask
        implements MediaUploadTaskSpec, FileTransferListener {

    private static final String TAG = "d";
    /**
     * One worker and an unbounded queue make compressions run in submission order. Because the
     * static block lets the core thread time out, the thread exits after 60 idle seconds and is
     * created again on demand.
     */
    private static final ThreadPoolExecutor EXECUTOR =
            new ThreadPoolExecutor(
                    1,
                    1,
                    60,
                    TimeUnit.SECONDS,
                    new LinkedBlockingQueue<>(),
                    ExecutorHolder.newThreadFactory("compress"));

    static {
        EXECUTOR.allowCoreThreadTimeOut(true);
    }

    /**
     * Assigned in upload; the callbacks here skip reporting while it is null, but subclass error
     * paths in fetchDownloadUrl call it directly.
     */
    protected MediaUploader.UploadCallback listener;
    protected UploadRequest request;
    protected ServiceEndpoint cloudConfig;
    /**
     * Within this class, only upload (before it starts) and the compression completion handler
     * read this flag.
     */
    protected boolean cancelled;
    protected long taskId;
    /**
     * Assigned in doUpload before createRequest runs; subclasses read it in createRequest,
     * prepareRequest and fetchDownloadUrl.
     */
    protected FileTransferManager.Params uploadParams;
    protected NativeObject nativeObject;
    protected Message message;
    /**
     * rootDir and subPath are set by the factory and combined in doUpload to build the remote
     * target path.
     */
    protected String rootDir;
    protected String subPath;
    protected HttpClientConfig httpClientConfig;

    protected BaseMediaUploadTask(
            ServiceEndpoint cloudConfig, NativeObject nativeObject, Message message) {
        this.cloudConfig = cloudConfig;
        this.nativeObject = nativeObject;
        this.message = message;
        // createConfig runs from this constructor, before any subclass field initializers, and
        // runs twice when it returns non-null. A null return selects connect timeout 30 and read
        // timeout 60.
        this.httpClientConfig =
                createConfig() != null
                        ? createConfig()
                        : new HttpClientConfig.Builder()
                                .connectTimeout(30)
                                .readTimeout(60)
                                .build();
    }

    /**
     * Rounds down to a multiple of 16: 1080 becomes 67 * 16 = 1072, while 1920 is unchanged.
     */
    private int alignTo16(int x) {
        if (x % 16 != 0) {
            return x / 16 * 16;
        } else {
            return x;
        }
    }

    /**
     * In getVideoSize, the configured width bounds the longer side of the video and the configured
     * height bounds the shorter side.
     */
    public static MediaSize getDefaultSize() {
        int targetW = RCConfiguration.getInstance().getCompressWidth();
        int targetH = RCConfiguration.getInstance().getCompressHeight();
        return new MediaSize(targetW, targetH);
    }

    public static class UploadTaskFactory {
        /**
         * For a service type not listed in the switch, the task stays null and is returned as
         * null; the task id and paths are set only on a created task.
         */
        public static BaseMediaUploadTask create(
                long taskId,
                ServiceEndpoint endpoint,
                NativeObject nativeObject,
                Message message,
                String rootDir,
                String subPath) {
            BaseMediaUploadTask task = null;
            FtConst.ServiceType serviceType = endpoint.getServiceType();
            switch (serviceType) {
                case QI_NIU:
                    task = new QueryUploadTask(endpoint, nativeObject, message);
                    break;
                case BAI_DU:
                    task = new BaiduUploadTask(endpoint, nativeObject, message);
                    break;
                case ALI_OSS:
                    task = new AliOssUploadTask(endpoint, nativeObject, message);
                    break;
                // The size threshold is 5 * 1024 * 1024 = 5,242,880. Content that is not media
                // keeps a size of 0 and therefore goes to DirectUploadTask.
                case PRIVATE_CLOUD:
                    long fileSize = 0;
                    if (message.getContent() instanceof MediaMessageContent) {
                        fileSize =
                                FileUtils.getFileSize(
                                        NativeClient.getContext(),
                                        ((MediaMessageContent) message.getContent()).getLocalPath());
                    }
                    if (fileSize <= 5 * 1024 * 1024) {
                        task = new DirectUploadTask(endpoint, nativeObject, message);
                    } else {
                        task = new PostUploadTask(endpoint, nativeObject, message);
                    }
                    break;
                case STC:
                    // Checks run in order: a compressible sight on API 21 or later comes first,
                    // then a file message over 10 MiB, and any other case gets the single-request
                    // uploader.
                    if (isCompressibleSight(message) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        task = new VideoUploader(endpoint, nativeObject, message);
                    } else if (isLargeFile(message)) {
                        task = new MultipartFileUploader(endpoint, nativeObject, message);
                    } else {
                        task = new PutPartUploadTask(endpoint, nativeObject, message);
                    }
                    break;
                case MINIO:
                    if (isCompressibleSight(message) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        task = new MinioMultipartUploadTask(endpoint, nativeObject, message);
                    } else if (isLargeFile(message)) {
                        task = new MinioLargeFileUploader(endpoint, nativeObject, message);
                    } else {
                        task = new MinioUploadTask(endpoint, nativeObject, message);
                    }
                    break;
                case AWS_S3:
                    task = new AwsS3UploadTask(endpoint, nativeObject, message);
                    break;
            }
            if (task != null) {
                task.taskId = taskId;
                task.rootDir = rootDir;
                task.subPath = subPath;
            }
            return task;
        }
    }

    protected static boolean isLargeFile(Message message) {
        // True only for a FileMessage whose declared size exceeds 10,485,760; any other content
        // type is never large.
        return message.getContent() instanceof FileMessage
                && ((FileMessage) message.getContent()).getSize() > 10 * 1024 * 1024;
    }

    private static boolean isCompressibleSight(Message message) {
        // Only a SightMessage that is not flagged original, and whose local path lacks
        // "RONGCLOUD_", is compressed.
        if (!(message.getContent() instanceof SightMessage)) {
            return false;
        }
        if (((SightMessage) message.getContent()).isOriginal()) {
            return false;
        }
        return !((SightMessage) message.getContent()).getLocalPath().toString().contains("RONGCLOUD_");
    }

    /**
     * Casts the content to MediaMessageContent, so the message must carry media. uploadParams must
     * be assigned before createRequest, because every shown subclass reads it there.
     */
    private void doUpload(TransferManager manager, final ExpansionValue expansionValue) {
        FtConst.MimeType mimeType = FileTransferUtils.getMimeType(message);
        FtConst.MediaType mediaType = FileTransferUtils.getMediaType(message);
        // The target is the upload directory for rootDir and subPath, followed by a generated name
        // that ends with the source file's extension.
        String targetPathname =
                FileTransferUtils.getUploadPath(rootDir, subPath)
                        + FileTransferUtils.generateFileName(expansionValue.getExtension());
        Uri sourceUri = ((MediaMessageContent) message.getContent()).getLocalPath();
        uploadParams =
                FileTransferManager.Builder.create(
                                sourceUri,
                                targetPathname,
                                mimeType,
                                mediaType,
                                message,
                                message.getMessageId(),
                                cloudConfig.getHost())
                        .build();
        TransferHelper.create(manager, createRequest()).start();
    }

    @Override
    public void onStop(String host) {
        if (listener != null) {
            listener.onStop(host, cloudConfig.getHost());
        }
    }

    @Override
    public void onProgress(UploadRequest request, int percent) {
        // Progress from a request marked cancelled is dropped rather than forwarded.
        if (request.cancelled) {
            return;
        }
        if (listener != null) {
            listener.onProgress(percent);
        }
    }

    @Override
    public void onSuccess(String response) {
        // The raw upload response is resolved by the subclass first, and only the resulting URL
        // reaches the listener.
        fetchDownloadUrl(
                response,
                new DownloadUrlCallback() {
                    @Override
                    public void onSuccess(String response) {
                        if (listener != null) {
                            listener.onSuccess(response);
                        }
                    }
                });
    }

    @Override
    public void onError(UploadRequest request, int httpResult) {
        if (listener != null) {
            listener.onError(httpResult, cloudConfig.getHost());
        }
    }

    /**
     * Integer.parseInt throws if any of height, width or rotation metadata is missing. upload
     * catches that and reports a compression failure.
     */
    protected MediaSize getVideoSize(Context ctx, String originPath) throws IOException {
        MediaMetadataRetriever retriever = null;

        try {
            retriever = new MediaMetadataRetriever();

            //noinspection ConstantConditions
            if (FileUtils.isFileUri(Uri.parse(originPath))) {
                retriever.setDataSource(originPath.substring("file://".length()));
            } else {
                retriever.setDataSource(ctx, Uri.parse(originPath));
            }

            String heightStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String widthStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String rotationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);

            int srcHeight = Integer.parseInt(heightStr);
            int srcWidth = Integer.parseInt(widthStr);
            int rotation = Integer.parseInt(rotationStr);
            srcHeight = alignTo16(srcHeight);
            srcWidth = alignTo16(srcWidth);
            MediaSize defaultSize = getDefaultSize();
            int targetW = defaultSize.getWidth();
            int targetH = defaultSize.getHeight();

            // Worked example, taking a target width of 960 and height of 540: a 1920x1080 source
            // aligns to 1920x1072 and takes the else branch. Its width exceeds 960, so height =
            // (int)(1072 / 1920 * 960) = 536, rounded down to 528, giving 960x528.
            if (srcHeight >= srcWidth) {
                // 宽或高超出目标宽高
                if (srcHeight > targetW || srcWidth > targetH) {
                    if (srcHeight <= targetW) {
                        // 长 < 最长
                        srcHeight = (int) (((double) srcHeight / srcWidth) * targetH) / 16 * 16;
                        srcWidth = targetH;
                    } else {
                        // 长 > 最长
                        srcWidth = (int) (((double) srcWidth / srcHeight) * targetW) / 16 * 16;
                        srcHeight = targetW;
                    }
                }
            } else {
                if (srcWidth > targetW || srcHeight > targetH) {
                    if (srcWidth <= targetW) {
                        // 长 < 最长
                        srcWidth = (int) (((double) srcWidth / srcHeight) * targetH) / 16 * 16;
                        srcHeight = targetH;
                    } else {
                        // 长 > 最长
                        srcHeight = (int) (((double) srcHeight / srcWidth) * targetW) / 16 * 16;
                        srcWidth = targetW;
                    }
                }
            }

            // Width and height are swapped after scaling, so a rotated source gets the dimensions
            // of its displayed orientation.
            if (rotation == 90 || rotation == 270) {
                // 视频角度为 90 或 270 时，横竖互换
                int temp = srcHeight;
                srcHeight = srcWidth;
                srcWidth = temp;
            }
            return new MediaSize(srcWidth, srcHeight);
        } finally {
            if (retriever != null) {
                // Releases the native retriever on every path, including parse failures.
                retriever.release();
            }
        }
    }

    public void cancel() {
        cancelled = true;
    }

    protected void compressVideo(
            final Context context,
            final String inputUrl,
            final String outputUrl,
            final MediaSize size,
            final Mp4Composer.Listener callback) {
        // API 21 and later use Mp4Composer with AVC; older versions fall back to VideoCompressor.
        // Both run on the shared executor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            EXECUTOR.submit(
                    new Runnable() {
                        @Override
                        public void run() {
                            new Mp4Composer(Uri.parse(inputUrl), outputUrl, context)
                                    .size(size.getHeight(), size.getWidth())
                                    .videoFormatMimeType(VideoFormatMimeType.AVC)
                                    .listener(callback)
                                    .start();
                        }
                    });
        } else {
            EXECUTOR.execute(
                    new Runnable() {
                        @Override
                        public void run() {
                            // The bit rate is half height times half width times 10; for 960x528
                            // that is 264 * 480 * 10 = 1,267,200.
                            int bitRate = size.getHeight() / 2 * (size.getWidth() / 2) * 10;
                            boolean success =
                                    new VideoCompressor()
                                            .compress(
                                                    inputUrl,
                                                    outputUrl,
                                                    size.getHeight(),
                                                    size.getWidth(),
                                                    bitRate,
                                                    new VideoProgress.Listener() {
                                                        @Override
                                                        public void onProgress(float progress) {
                                                            if (callback != null) {
                                                                // The compressor's progress is divided by 100 before
                                                                // it is forwarded.
                                                                callback.onProgress(progress / 100);
                                                            }
                                                        }
                                                    });
                            // With no callback, the compression result is discarded.
                            if (callback == null) {
                                return;
                            }
                            if (success) {
                                callback.onCompleted();
                            } else {
                                callback.onFailed(new Exception("compress error"));
                            }
                        }
                    });
        }
    }

    protected UploadParams requestAuth(
            int channelType, String objectName, String ossTypeFlag, String isPublic) {
        FwLog.write(
                3,
                1,
                FwLog.LogTag.L_MEDIA_AUTH_T.getTag(),
                "id",
                taskId);
        // A one-element array lets the anonymous listener write results; the latch is released on
        // both success and error.
        final UploadParams data[] = {new UploadParams()};
        final CountDownLatch latch = new CountDownLatch(1);
        nativeObject.GetUploadToken(
                channelType,
                objectName,
                ossTypeFlag,
                isPublic,
                new NativeObject.FileTokenListener() {
                    @Override
                    public void onSuccess(
                            final String token, final String key, final String server) {
                        RongLog.logDebug(TAG, "getAuth onSuccess ");
                        // The native server, key and token map onto the url, key and tag fields,
                        // which subclasses read back.
                        data[0].setUrl(server);
                        data[0].setKey(key);
                        data[0].setTag(token);
                        latch.countDown();
                    }

                    @Override
                    public void onError(int code) {
                        RongLog.logDebug(TAG, "getAuth onError " + code);
                        latch.countDown();
                    }
                });
        try {
            // Waits at most five seconds; null is returned only on a timeout or an interruption.
            if (latch.await(5, TimeUnit.SECONDS)) {
                RongLog.logDebug(TAG, "getAuth success");
                return data[0];
            }
            RongLog.logDebug(TAG, "getAuth timeout ");
            return null;
        } catch (InterruptedException e) {
            RongLog.logError(TAG, "getAuth error:", e);
            // Restores the interrupt flag so callers higher up can still see the interruption.
            Thread.currentThread().interrupt();
            return null;
        }
    }

    protected abstract HttpClientConfig createConfig();

    protected String toFullUrl(String originString) {
        if (originString.toLowerCase().startsWith("http")) {
            return originString;
        }
        String prefix = NetworkConfig.isHttpsEnabled() ? "https://" : "http://";
        return prefix + originString;
    }

    public void upload(
            final TransferManager manager,
            final ExpansionValue expansionValue,
            final MediaUploader.UploadCallback callback) {
        // A task cancelled before this call does nothing and never reports to the callback.
        if (cancelled) {
            return;
        }
        this.listener = callback;
        // Casting assumes media content; this is the path that is checked for compression.
        final String sourceUrl = ((MediaMessageContent) message.getContent()).getLocalPath().toString();
        // No SDK check happens here; on older API levels compressVideo switches to the fallback
        // compressor instead.
        if (isCompressibleSight(message)) {
            try {
                MediaSize size = getVideoSize(NativeClient.getContext(), sourceUrl);
                // Output files are named by the current time in milliseconds inside the media
                // "video" directory.
                final String outputUrl =
                        StorageUtils.getMediaDirectory(NativeClient.getContext(), "video")
                                + File.separator
                                + System.currentTimeMillis()
                                + ".mp4";
                compressVideo(
                        NativeClient.getContext(),
                        sourceUrl,
                        outputUrl,
                        size,
                        new Mp4Composer.Listener() {
                            @Override
                            public void onCurrentWrittenVideoTime(long presentationTimeUs) {
                                RongLog.logVerbose(
                                        TAG,
                                        "compress onCurrentWrittenVideoTime"
                                                + presentationTimeUs);
                            }

                            @Override
                            public void onProgress(double progress) {
                                RongLog.logVerbose(TAG, "compress onProgress" + progress);
                            }

                            @Override
                            public void onCompleted() {
                                // A cancel during compression drops the compressed result without
                                // uploading or reporting.
                                if (cancelled) {
                                    return;
                                }
                                // The compressed file replaces the sight's local path, so doUpload
                                // and the request use the new file.
                                String result = String.format("file://%s", outputUrl);
                                if (message.getContent() instanceof SightMessage) {
                                    Uri uri = Uri.parse(result);
                                    ExpansionValue expansionInfo =
                                            FileUtils.getFileInfo(NativeClient.getContext(), uri);
                                    ((SightMessage) message.getContent()).setLocalPath(uri);
                                    ((SightMessage) message.getContent()).setSize(expansionInfo.getTimestamp());
                                }
                                doUpload(manager, expansionValue);
                            }

                            @Override
                            public void onFailed(Exception e) {
                                RongLog.logError(TAG, "compress video error", e);
                                // The compression error code is reported together with the
                                // original source URL, not the endpoint host.
                                callback.onError(
                                        IRongCoreEnum.CoreErrorCode.RC_VIDEO_COMPRESS_FAILED
                                                .getValue(),
                                        sourceUrl);
                            }

                            @Override
                            public void onCanceled() {
                                RongLog.logVerbose(TAG, "compress onCanceled");
                            }
                        });
            } catch (Exception e) {
                // Failures before compression starts, such as unreadable metadata, are reported
                // with the same code as compression failures.
                RongLog.logError(TAG, "compress video error", e);
                callback.onError(
                        IRongCoreEnum.CoreErrorCode.RC_VIDEO_COMPRESS_FAILED.getValue(),
                        sourceUrl);
            }
        } else {
            // Content that is not compressible is uploaded straight away.
            doUpload(manager, expansionValue);
        }
    }

    public interface DownloadUrlCallback {
        void onSuccess(final String response);
    }
}
