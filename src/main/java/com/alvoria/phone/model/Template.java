/*
 * Carries a named template with an id, a type code and a configuration string, and can be passed
 * through an Android Parcel. The Parcel constructor reads the four strings in the same order
 * writeToParcel writes them, and CREATOR is what the platform calls to rebuild an instance from
 * that data.
 */
package com.alvoria.phone.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Template implements Parcelable {
    private String id;
    private String name;
    private String typecode;
    private String configstr;

    public Template(String id, String name, String typecode, String configstr) {
        this.id = id;
        this.name = name;
        this.typecode = typecode;
        this.configstr = configstr;
    }

    public String getConfigstr() {
        return configstr;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTypecode() {
        return typecode;
    }

    public void setConfigstr(String configstr) {
        this.configstr = configstr;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTypecode(String typecode) {
        this.typecode = typecode;
    }

    protected Template(Parcel in) {
        id = in.readString();
        name = in.readString();
        typecode = in.readString();
        configstr = in.readString();
    }

    /**
     * Order here must match the Parcel constructor (id, name, typecode, configstr); swapping two
     * writes would put values into the wrong fields on the receiving side.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(name);
        parcel.writeString(typecode);
        parcel.writeString(configstr);
    }

    /**
     * Zero tells the platform the object holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Template> CREATOR = new Creator<Template>() {
        @Override
        public Template createFromParcel(Parcel in) {
            return new Template(in);
        }

        @Override
        public Template[] newArray(int size) {
            return new Template[size];
        }
    };
}
