package com.alvoria.phone.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ImageView;

import com.alvoria.phone.view.TextDrawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.mideto.base.AppContextHolder;
import com.mideto.ulink.poc.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

public class ImageUtil {

    /**
     * 解析二维码图片
     * @param rotatedData 旋转后的图片数据
     * @param rotatedWidth 旋转后的图片宽度
     * @param rotatedHeight 旋转后的图片高度
     * @return 二维码解析结果
     */
    private static String decodeQrCode(byte[] rotatedData, int rotatedWidth, int rotatedHeight) {
        String rst = "";
        
        // A null buffer or a non-positive width or height returns the empty string without calling
        // zxing.
        if (rotatedData != null && rotatedWidth > 0 && rotatedHeight > 0) {
            try {
                String result = "";

                // zxing reads only the first width*height bytes as luminance, so the interleaved
                // VU bytes after them are ignored; the crop covers the whole frame from (0, 0).
                PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(rotatedData, rotatedWidth, rotatedHeight, 0, 0,
                        rotatedWidth, rotatedHeight, true);
                BinaryBitmap bitMap1 = new BinaryBitmap(new HybridBinarizer(source));
                QRCodeReader reader = new QRCodeReader();
                // decode throws when no QR code is found or it can't be read, and the catch turns
                // that into the empty result.
                Result results = reader.decode(bitMap1);
                if (results != null) {
                    result = results.getText();
                }

                rst = result;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return rst;
    }

    /**
     * Writes a full-resolution Y plane into output[0, width*height) and, after it, one V,U byte
     * pair for each pixel on an even row and an even column, the NV21 order; rgb must hold
     * width*height packed ARGB ints in row order.
     */
    private static void convertToYuv(byte[] output, int[] rgb, int width, int height) {
        final int frameSize = width * height;

        int yIndex = 0;
        int uvIndex = frameSize;

        int a, R, G, B, Y, U, V;
        int index = 0;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {

                a = (rgb[index] & 0xff000000) >> 24; // a is not used obviously
                R = (rgb[index] & 0xff0000) >> 16;
                G = (rgb[index] & 0xff00) >> 8;
                B = (rgb[index] & 0xff) >> 0;
                index++;

                // well known RGB to YUV algorithm

                Y = ((66 * R + 129 * G + 25 * B + 128) >> 8) + 16;
                U = ((-38 * R - 74 * G + 112 * B + 128) >> 8) + 128;
                V = ((112 * R - 94 * G - 18 * B + 128) >> 8) + 128;

                // Clamping keeps each value in 0..255 before the byte cast; for white
                // (255,255,255), Y = ((220*255 + 128) >> 8) + 16 = 219 + 16 = 235 and U = V = 128.
                Y = Math.max(0, Math.min(Y, 255));
                U = Math.max(0, Math.min(U, 255));
                V = Math.max(0, Math.min(V, 255));

                // NV21 has a plane of Y and interleaved planes of VU each sampled by a factor of 2
                //    meaning for every 4 Y pixels there are 1 V and 1 U.  Note the sampling is every other
                //    pixel AND every other scanline.
                output[yIndex++] = (byte) Y;
                // For a 3x3 image, pixels (0,0), (0,2), (2,0) and (2,2) each add a pair, so
                // uvIndex moves from 9 to 17, which is exactly the buffer size bitmapToYuv
                // allocates (9 + 4*4/2).
                if (j % 2 == 0 && i % 2 == 0) {
                    output[uvIndex++] = (byte) V;
                    output[uvIndex++] = (byte) U;
                }
            }
        }
    }

    /**
     * 获取Resource包内的图片资源Bitmap
     * @param context 上下文
     * @param resId 资源ID
     * @return 资源对应的Bitmap，无法获取时返回null
     */
    public static Bitmap getResourceBitmap(Context context, int resId){
        Bitmap bitmap;
        // From API 22 on, the drawable is rasterised onto an ARGB_8888 canvas at its intrinsic
        // size, which also covers vector drawables that BitmapFactory can't decode; this needs a
        // positive intrinsic width and height, since createBitmap rejects zero or negative sizes.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            Drawable drawable = context.getDrawable(resId);
            if (drawable != null) {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);
            } else {
                bitmap = null;
            }
        } else {
            // On older versions decodeResource returns null when the resource can't be decoded as
            // a bitmap.
            bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        }

        return bitmap;
    }

    /**
     * 将位图转换为YUV格式的字节数组。
     *
     * @param bitmap 要转换的位图。
     * @return YUV格式的字节数组，如果位图为null则返回null。
     */
    private static byte[] bitmapToYuv(Bitmap bitmap) {
        if (bitmap != null) {
            int inputWidth = bitmap.getWidth();
            int inputHeight = bitmap.getHeight();

            int[] argb = new int[inputWidth * inputHeight];

            bitmap.getPixels(argb, 0, inputWidth, 0, 0, inputWidth, inputHeight);

            // 奇数宽高向上取偶，保证VU平面容量足够
            byte[] yuv = new byte[inputWidth * inputHeight
                    + (inputWidth % 2 == 0 ? inputWidth : inputWidth + 1)
                    * (inputHeight % 2 == 0 ? inputHeight : inputHeight + 1) / 2];

            convertToYuv(yuv, argb, inputWidth, inputHeight);

            // The bitmap is recycled here, so callers must read its width and height before this
            // call and must not draw it afterwards.
            bitmap.recycle();
            return yuv;
        }

        return null;
    }

    /**
     * 返回字符串中最后的两个字符；去除首尾空白后为空时返回空字符串，不足两个字符时原样返回。
     *
     * @param str 输入字符串。
     * @return 字符串中最后的两个字符，或按上述规则处理后的字符串。
     */
    private static String lastTwoChars(String str) {
        // The length comes from the trimmed text: "Alice" gives 5, startIndex 3 and the result
        // "ce", while a one-letter name such as "A" gives startIndex -1 and is returned unchanged.
        if (str != null) {
            int trimmedStrLength = str.trim().length();
            if (trimmedStrLength > 0) {
                int startIndex = trimmedStrLength - 2;
                if (startIndex >= 0) {
                    str = str.substring(startIndex);
                }
            } else {
                str = "";
            }
            return str;
        } else {
            return "";
        }
    }

    /**
     * 获取指定资源的唯一资源标识符。
     *
     * @param id 资源ID。
     * @return 资源对应的唯一资源标识符。
     */
    public static String getResourceUri(int id) {
        Resources res = AppContextHolder.getContext().getResources();
        String uriString = Uri.parse("android.resource://" + res.getResourcePackageName(id) + "/"
                + res.getResourceTypeName(id) + "/" + res.getResourceEntryName(id)).toString();
        return uriString;
    }

    /**
     * 判断是否为资源uri
     * @param imageUrl 图片地址
     * @return 是否以资源uri前缀开头
     */
    public static boolean isResourceUri(String imageUrl){
        return !TextUtils.isEmpty(imageUrl) && imageUrl.startsWith("android" +
                ".resource://");
    }

    public static void loadRoundedAvatar(ImageView iv, String headerImgUrl, String displayName){
        // Passes a fixed radius of 15 to both the text avatar and Glide's RoundedCorners.
        loadAvatarWithRadius(iv, headerImgUrl, displayName, 15);
    }

    public static void loadAvatarWithRadius(ImageView iv, String headerImgUrl, String displayName, int radius){
        // The text avatar's width and height are the view's current size, which is 0 until the
        // view has been laid out; its colours come from color_head_bg_start and color_head_bg_end.
        if(TextUtils.isEmpty(headerImgUrl)){
            String lastTwoChars = lastTwoChars(displayName);
            iv.setImageDrawable(TextDrawable.builder().beginConfig().width(iv.getWidth()).height(iv.getHeight()).textColor(Color.WHITE).useFont(Typeface.DEFAULT).fontSize(40).toUpperCase().endConfig().buildRoundRect(lastTwoChars, iv.getResources().getColor(R.color.color_head_bg_start), iv.getResources().getColor(R.color.color_head_bg_end), radius));
        } else {
            RoundedCorners roundedCorners = new RoundedCorners(radius);
            // CenterCrop runs before RoundedCorners, so the corners are cut on the image already
            // cropped to the view's size; dontAnimate turns off any transition animation.
            RequestBuilder<Drawable> load = Glide.with(iv.getContext()).load(headerImgUrl).transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop(), roundedCorners).dontAnimate();
            load.into(iv);
        }
    }

    /**
     * 加载头像图片
     * @param iv 显示头像的控件
     * @param headerImgUrl 头像地址
     * @param displayName 无头像时用于生成文字头像的名称
     */
    public static void loadAvatar(ImageView iv, String headerImgUrl, String displayName){
        // Same flow as loadAvatarWithRadius but fully round: buildRound for the text avatar and
        // CircleCrop for the loaded image.
        if(TextUtils.isEmpty(headerImgUrl)){
            String lastTwoChars = lastTwoChars(displayName);
            iv.setImageDrawable(TextDrawable.builder().beginConfig().width(iv.getWidth()).height(iv.getHeight()).textColor(Color.WHITE).useFont(Typeface.DEFAULT).fontSize(40).toUpperCase().endConfig().buildRound(lastTwoChars, iv.getResources().getColor(R.color.color_head_bg_start), iv.getResources().getColor(R.color.color_head_bg_end)));
        } else {
            RequestBuilder<Drawable> load = Glide.with(iv.getContext()).load(headerImgUrl).transform(new CircleCrop()).dontAnimate();
            load.into(iv);
        }
    }

    /**
     * 扫描本地图片中的二维码。
     *
     * @param context 应用程序的上下文。
     * @param uri     图片的Uri地址。
     * @return 从图片中扫描到的二维码内容，如果未找到则返回空字符串。
     */
    public static String scanQrCodeFromImage(Context context, Uri uri) {
        String scanResult = "";

        try {
            // getBitmap decodes the whole image at its original size and throws IOException when
            // the uri can't be opened, which leaves the empty result.
            Bitmap bmp = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
            if (bmp != null) {
                // Width and height are read here because bitmapToYuv recycles the bitmap before
                // decodeQrCode needs them.
                int w = bmp.getWidth();
                int h = bmp.getHeight();
                LogUtils.logError("ImageUtil", "scanImage: w=" + w + ", h=" + h);

                byte[] yuvData = bitmapToYuv(bmp);

                scanResult = decodeQrCode(yuvData, w, h);

                bmp.recycle();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        LogUtils.logDebug("ImageUtil", "扫描本地图片结果：" + scanResult);
        return scanResult;
    }
}
