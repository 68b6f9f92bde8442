/*
 * Holds one set of media statistics as a mutable bean: bitrate, codec, delay, fps, jitter, packet
 * loss, resolution and a statsFrom string. It has no logic of its own; each setter overwrites its
 * field without checks, so unset numbers read as zero and unset strings as null.
 */
package com.alvoria.phone.model;

public class StatsInfo {

    private long bitrate;
    private String codec;
    private int delay;
    private int fps;
    private int jitter;
    /**
     * Packet loss is the only fractional metric here; bitrate is a long while the other counters
     * are ints.
     */
    private float packetLoss;
    private String resolution;
    private String statsFrom;

    public long getBitrate() {
        return bitrate;
    }

    public String getCodec() {
        return codec;
    }

    public int getDelay() {
        return delay;
    }

    public int getFps() {
        return fps;
    }

    public int getJitter() {
        return jitter;
    }

    public float getPacketLoss() {
        return packetLoss;
    }

    public String getResolution() {
        return resolution;
    }

    public String getStatsFrom() {
        return statsFrom;
    }

    public void setBitrate(long bitrate) {
        this.bitrate = bitrate;
    }

    public void setCodec(String codec) {
        this.codec = codec;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    public void setJitter(int jitter) {
        this.jitter = jitter;
    }

    public void setPacketLoss(float packetLoss) {
        this.packetLoss = packetLoss;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public void setStatsFrom(String statsFrom) {
        this.statsFrom = statsFrom;
    }
}
