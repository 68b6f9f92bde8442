/*
 * One public shared instance records whether the app is in the background, stored as the inverse
 * of the isForeground flag it is given.
 */
package io.rong.imlib.stats;

/**
 * Keeps whether the app is in the background, for the quality statistics.
 */
public class QAStatisticsHelper {
    public static final QAStatisticsHelper INSTANCE = new QAStatisticsHelper();
    private volatile boolean background;

    public void notifyAppBackgroundChanged(boolean isForeground) {
        background = !isForeground;
    }
}
