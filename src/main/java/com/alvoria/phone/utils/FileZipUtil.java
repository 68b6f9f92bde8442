/*
 * Packs a list of files into one flat zip archive and reports progress through
 * ZipProgressListener. Each entry is named by the file's bare name. The listener gets onStart
 * first, then either onSuccess once the archive has been finished and closed without error, or
 * onError with code 0 and the exception message. Missing files and directories in the list are
 * skipped silently. The listener may be null, and the zip is still written in that case.
 */
package com.alvoria.phone.utils;

import com.mideto.base.log.AppLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileZipUtil {
    /**
     * 将文件列表压缩到目标文件
     * @param srcFiles 待压缩的文件列表
     * @param zipReportPath  目标压缩文件
     * @param zipProgressListener 进度监听器
     */
    public static void zipFiles(List<File> srcFiles, File zipReportPath, ZipProgressListener zipProgressListener) {
        if (zipProgressListener != null) {
            zipProgressListener.onStart();
        }

        byte[] buffer = new byte[4096];

        ZipEntry zipEntry;

        ZipOutputStream zipOutputStream = null;
        boolean failed = false;

        try {
            zipOutputStream = new ZipOutputStream(new FileOutputStream(zipReportPath));
            // Entries carry no folder path, so two files with the same name in different
            // directories make putNextEntry throw a ZipException, which ends the loop and reports
            // onError.
            for (File file : srcFiles) {
                if (file.isFile() && file.exists()) {
                    zipEntry = new ZipEntry(file.getName());
                    FileInputStream inputStream = new FileInputStream(file);
                    try {
                        zipOutputStream.putNextEntry(zipEntry);
                        int len;
                        while ((len = inputStream.read(buffer)) != -1) {
                            zipOutputStream.write(buffer, 0, len);
                        }
                        zipOutputStream.closeEntry();
                    } finally {
                        inputStream.close();
                    }
                }
            }
        } catch (Exception e) {
            failed = true;
            if (zipProgressListener != null) {
                zipProgressListener.onError(0, e.getLocalizedMessage());
            }
        } finally {
            // finish and close still run after a failure so the output file handle is released;
            // onSuccess is held back when the loop has set failed.
            if (zipOutputStream != null) {
                try {
                    zipOutputStream.finish();
                    zipOutputStream.close();
                    if (zipProgressListener != null && !failed) {
                        zipProgressListener.onSuccess();
                    }
                } catch (Exception e) {
                    AppLogger.error("FileCompressUtil", e.getLocalizedMessage());
                    if (zipProgressListener != null) {
                        zipProgressListener.onError(0, e.getLocalizedMessage());
                    }
                }
            }
        }
    }

    /**
     * 压缩进度监听器
     */
    public interface ZipProgressListener {
        void onStart();
        void onSuccess();
        void onError(int code, String msg);
    }
}
