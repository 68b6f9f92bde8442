package me.rosuh.filepicker.l;

/**
 * Stand-in for the file picker's file-type contract, under the name the app uses.
 */
public interface e_2 {
    String getFileType();

    int getFileIconResId();

    boolean verify(String filePath);
}
