/*
 * Static file helpers: getMimeType maps a file's extension to a MIME type through a fixed table
 * and falls back to the wildcard type, while saveBitmap writes a bitmap as PNG to a given path,
 * creating missing folders or replacing an existing file, then asks the media scanner to index it.
 */
package com.alvoria.phone.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class FileUtil {
  private static final String TAG = FileUtil.class.getSimpleName();

  public static String getMimeType(File file) {
    String name = file.getName();
    int dotIndex = name.lastIndexOf(".");
    if (dotIndex < 0) {
      return "*/*";
    }
    // The suffix keeps its dot and is lowercased to match the table keys; for example
    // "Report.Final.PDF" gives ".pdf", while a name with no dot already returned the wildcard
    // above.
    String suffix = name.substring(dotIndex).toLowerCase();
    if (suffix == null || "".equals(suffix)) {
      return "*/*";
    }
    String mimeType = MIME_TYPES.get(suffix);
    if (mimeType != null) {
      return mimeType;
    } else {
      return "*/*";
    }
  }

  public static boolean saveBitmap(Context context,Bitmap bitmap,String filePath){
    File file = new File(filePath);
    boolean isCreateDir = false;
    // Only one preparation step runs: create missing parent folders, or delete an existing file so
    // createNewFile can succeed, or nothing when the folder exists and the file does not.
    if(!file.getParentFile().exists()){
      isCreateDir  = file.getParentFile().mkdirs();
      LogUtils.logDebug(TAG,"创建文件夹："+isCreateDir);
    }else if(file.exists()){
      isCreateDir = file.delete();
      LogUtils.logDebug(TAG,"删除文件："+isCreateDir);
    }else {
      isCreateDir = true;
    }
    if(!isCreateDir) return false;

    try {
      boolean isCreateFile = file.createNewFile();
      LogUtils.logDebug(TAG,"创建文件："+isCreateFile);
      if(!isCreateFile) return false;
      FileOutputStream fos = new FileOutputStream(file);
      // PNG is lossless, so compress ignores the quality value 90.
      if(bitmap.compress(Bitmap.CompressFormat.PNG,90,fos)){
        fos.flush();
        fos.close();
        // The scan broadcast is sent only after the stream is closed, so the scanner sees the
        // finished file.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        context.sendBroadcast(intent);
        return true;
      }else {
        LogUtils.logError(TAG,"压缩文件失败");
      }

    } catch (IOException e) {
      e.printStackTrace();
      LogUtils.logError(TAG,"创建文件："+e.getLocalizedMessage());
    }
    return false;
  }

  /**
   * Keys are lowercase and start with a dot, matching the suffix built in getMimeType.
   */
  private static final HashMap<String, String> MIME_TYPES =
      new HashMap<String, String>() {
        {
          put(".doc", "application/msword");
          put(".docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
          put(".xls", "application/vnd.ms-excel");
          put(".xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
          put(".pdf", "application/pdf");
          put(".pps", "application/vnd.ms-powerpoint");
          put(".ppt", "application/vnd.ms-powerpoint");
          put(".pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
          put(".z", "application/x-compress");
          put(".zip", "application/x-zip-compressed");
          put(".mp4", "video/mp4");
        }
      };
}
