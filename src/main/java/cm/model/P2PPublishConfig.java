/*
 * Fixed portrait publish size of 720 by 1280 at 15 frames per second.
 */
package cm.model;

public class P2PPublishConfig {
    public static final int width = 720;
    public static final int height = 1280;
    public static final int fps = 15;
}
