/*
 * Describes how a watermark is drawn: whether it shows, its rotation angle, a colour string and a
 * font size. An instance can be built directly, taken from getDefaultConfig, or rebuilt from a
 * Parcel, whose constructor reads the four values in the order writeToParcel writes them.
 */
package com.alvoria.phone.model;

import android.os.Parcel;
import android.os.Parcelable;

public class WaterMarkConfig implements Parcelable {
    //是否显示
    private boolean show;
    //水印角度
    private int degree;
    //颜色
    private String color;
    //字号大小
    private int font;

    protected WaterMarkConfig(Parcel in) {
        // The boolean travels as one byte, 1 for true and 0 for false; any nonzero byte reads back
        // as true.
        show = in.readByte() != 0;
        degree = in.readInt();
        color = in.readString();
        font = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (show ? 1 : 0));
        dest.writeInt(degree);
        dest.writeString(color);
        dest.writeInt(font);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WaterMarkConfig> CREATOR = new Creator<WaterMarkConfig>() {
        @Override
        public WaterMarkConfig createFromParcel(Parcel in) {
            return new WaterMarkConfig(in);
        }

        @Override
        public WaterMarkConfig[] newArray(int size) {
            return new WaterMarkConfig[size];
        }
    };

    public WaterMarkConfig(boolean show, int degree, String color, int font) {
        this.show = show;
        this.degree = degree;
        this.color = color;
        this.font = font;
    }

    /**
     * Returns a fresh object on each call, so a caller that changes it leaves later defaults
     * untouched; the values are shown, angle -15, colour "#32666666" and font 14.
     */
    public static WaterMarkConfig getDefaultConfig() {
        return new WaterMarkConfig(true, -15, "#32666666", 14);
    }

    public String getColor() {
        return color;
    }

    public int getDegree() {
        return degree;
    }

    public int getFont() {
        return font;
    }

    public boolean isShow() {
        return show;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setDegree(int degree) {
        this.degree = degree;
    }

    public void setFont(int font) {
        this.font = font;
    }

    public void setShow(boolean show) {
        this.show = show;
    }


}
