/*
 * Loads images into an ImageView through Glide and keeps the last successfully loaded drawable so
 * that save can write it to the device gallery. load either passes the target straight to Glide or
 * first asks the IM server for a file-server node and builds an authenticated download URL from
 * it. Both paths end in loadGlide, whose listener sets the shared drawable field on success and
 * clears it on failure. save reads that field and the context stored by the latest load, so it can
 * write an image only after a load has finished successfully.
 */
package com.alvoria.phone.view.image;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ImageView;

import api.model.Result;

import com.alvoria.phone.utils.LogUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.gson.reflect.TypeToken;
import com.mideto.ulink.poc.R;

import ecm.EcmClient;
import ecm.model.ImServerNode;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import com.mideto.base.http.HttpClient2;
import com.mideto.base.http.callback.ResultCallback;
import com.mideto.base.http.j.TypedJsonParser;

public class GlideImageLoader implements ImageLoader2 {

    /**
     * The resource of the last successful load, or null after a failed one; written by the Glide
     * listener and read by save.
     */
    private Drawable drawable;
    /**
     * Stored by load and used by loadGlide and save; null until the first load.
     */
    private Context context;

    private void loadGlide(Object target, ImageView imageView) {
        // CenterInside scales the image down to fit inside the view and never enlarges it; the
        // rotating progress drawable shows while loading and the default video background shows on
        // error.
        RequestOptions options = RequestOptions
                .bitmapTransform(new MultiTransformation<>(new CenterInside()))
                .placeholder(R.drawable.anim_rotate_progressbar)
                .error(R.mipmap.default_live_video_bg);
        // Both callbacks return false, so Glide still puts the resource or the error image into
        // the view itself; the listener only records the outcome.
        Glide.with(context).applyDefaultRequestOptions(options).load(target).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // Clearing the field makes a later save report that no image is loaded instead of
                // saving an older image.
                drawable = null;
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                drawable = resource;
                return false;
            }
        }).into(imageView);
    }

    /**
     * Asks the IM server to pick a file server ("type" set to "file") and delivers the parsed
     * Result to callback asynchronously; with an empty IM URL it calls onError with code 500 at
     * once and sends no request.
     */
    private void fetchServerUrl(final ResultCallback<Result<ImServerNode>> callback) {
        String imUrl = EcmClient.getInstance().getImUrl();
        if (TextUtils.isEmpty(imUrl)) {
            callback.onError(500, "服务器地址为空");
            return;
        }
        JSONObject params = new JSONObject();
        try {
            params.put("type", "file");
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        HttpClient2.getInstance()
                .url(imUrl + "/im-biz/api/base/auto-find")
                .header("imToken", EcmClient.getInstance().getImToken())
                .body(params.toString()).json(true)
                .parser(new TypedJsonParser<>())
                .type(new TypeToken<Result<ImServerNode>>() {
                }.getType())
                .build()
                .enqueue(callback);
    }

    /**
     * Writes the bitmap as a PNG named after the current time in milliseconds into the app's
     * external Pictures directory, then inserts a copy into MediaStore and broadcasts a scan
     * request for the file; each failing step calls onError and stops, so onSuccess fires only
     * after all three steps.
     */
    public static void saveBitmap(Context context, Bitmap mBitmap, ImageSaveCallback imageSaveCallback) {
        String savePath;
        String sdCard = Environment.DIRECTORY_PICTURES;
        File file = context.getExternalFilesDir(sdCard);
        // getExternalFilesDir returns null when shared storage is not available.
        if (file == null) {
            imageSaveCallback.onError("文件夹不存在");
            return;
        } else {
            savePath = file.getPath() + "/";
        }
        String fileName = System.currentTimeMillis() + ".png";
        File fileImage = null;
        try {
            fileImage = new File(savePath + fileName);
            FileOutputStream out = new FileOutputStream(fileImage);
            // PNG is lossless, so the quality value of 100 is ignored.
            mBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            LogUtils.logDebug("写入成功！位置目录", file.getPath() + "/" + fileName);
        } catch (IOException e) {
            imageSaveCallback.onError(e.getLocalizedMessage());
            return;
        }
        try {
            // Copies the file into the MediaStore images collection with the file name as its
            // title.
            MediaStore.Images.Media.insertImage(context.getContentResolver(), fileImage.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            imageSaveCallback.onError(e.getLocalizedMessage());
            return;
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.fromFile(new File(fileImage.getPath()))));
        imageSaveCallback.onSuccess();
    }

    @Override
    public void load(String target, ImageView imageView, Context context, boolean directly) {
        this.context = context;
        if (directly) {
            loadGlide(target, imageView);
        } else {
            // Resolve the file server first, then download with the IM token
            fetchServerUrl(new ResultCallback<Result<ImServerNode>>() {
                @Override
                public void onSuccess(Result<ImServerNode> result) {
                    if (result.getData() != null) {
                        // For example, a node whose string form is N and a target of abc give
                        // N/im-file/download/abc.
                        String url = result.getData().toString() + "/im-file/download/" + target;
                        // The download sends the IM token in an "authToken" header, while the node
                        // lookup sent it as "imToken".
                        GlideUrl glideUrl = new GlideUrl(url, new LazyHeaders.Builder()
                                .addHeader("authToken", EcmClient.getInstance().getImToken())
                                .build());
                        loadGlide(glideUrl, imageView);
                    } else {
                        // An empty string cannot be loaded, so the view ends on the error image
                        // and the listener clears drawable.
                        loadGlide("", imageView);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    loadGlide("", imageView);
                }
            });
        }
    }

    @Override
    public void save(ImageSaveCallback callback) {
        // Saves a BitmapDrawable as is or the first frame of a GifDrawable, and uses the context
        // from the latest load.
        if (drawable instanceof BitmapDrawable) {
            saveBitmap(context, ((BitmapDrawable) drawable).getBitmap(), callback);
        } else if (drawable instanceof GifDrawable) {
            saveBitmap(context, ((GifDrawable) drawable).getFirstFrame(), callback);
        } else {
            // Reached before any load finishes, after a failed load, or for any other drawable
            // type.
            callback.onError("图片未加载");
        }
    }
}
