/*
 * Decides which file paths a file picker accepts by their extension, while reporting a fixed type
 * label and icon.
 */
package com.alvoria.phone.model;

import com.mideto.ulink.poc.R;

import me.rosuh.filepicker.l.e_2;

public class OAFileType implements e_2 {

    public String getFileType() {
        return "Text";
    }

    @Override
    public int getFileIconResId() {
        return R.drawable.ic_unknown_file_picker;
    }

    @Override
    public boolean verify(String filePath) {
        if (!filePath.contains(".")) {
            return false;
        }
        // Keeps the text after the last dot: "a.b.pdf" gives "pdf" and is accepted, while "a.PDF"
        // gives "PDF" and is rejected because the match is case-sensitive.
        filePath = filePath.substring(filePath.lastIndexOf(".") + 1);

        switch (filePath) {
            case "bmp":

            case "jpg":

            case "jpeg":

            case "png":

            case "gif":

            case "doc":

            case "docx":
            case "ppt":
            case "pptx":
            case "pdf":
            case "zip":
            case "rar":
            case "7z":
                return true;

        }
        return false;
    }

}
