/*
 * Default publish settings as interface constants, which are implicitly public static final: a
 * base video profile and a larger screen profile.
 */
package api.model;

public interface DefaultPublishSettings {

    int width = 640;

    int height = 360;

    int fps = 15;

    int maxBitrate = 512;

    int screenWidth = 1280;

    int screenHeight = 720;

    int screenFps = 25;

    int screenMaxBitrate = 1500;
}
