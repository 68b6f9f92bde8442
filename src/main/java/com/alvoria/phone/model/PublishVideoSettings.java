/*
 * Video publishing constants; interface fields are implicitly public static final.
 */
package com.alvoria.phone.model;

public interface PublishVideoSettings {
    int width = 360;
    int height = 640;
    int maxBitrate = 512;
    int fps = 15;
}
