/*
 * Thin static wrappers over android.os.Parcel reads and writes. A Parcel is read in sequence, so
 * the reads must match the order and types of the writes that filled it. The boxed Integer and
 * Long writers store null as 0, so such a value reads back as 0, not null.
 */
package io.rong.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParcelUtils
{
  /**
   * Resolves the parceled class through the class loader of the given class.
   */
  public static <T extends Parcelable> T readParcelable(Parcel in, Class<T> creator)
  {
    return in.readParcelable(creator.getClassLoader());
  }

  public static String readString(Parcel in) {
    return in.readString();
  }

  public static Integer readInteger(Parcel in) {
    return Integer.valueOf(in.readInt());
  }

  public static <T> ArrayList<T> readArrayList(Parcel in, Class<T> creator) {
    return in.readArrayList(creator.getClassLoader());
  }

  public static Long readLong(Parcel in) {
    return Long.valueOf(in.readLong());
  }
  public static Map readHashMap(Parcel in) {
    // The loader used to resolve map contents comes from HashMap.class, not from a caller-supplied
    // class.
    return in.readHashMap(HashMap.class.getClassLoader());
  }
  public static void writeList(Parcel dest, List<?> list) {
    dest.writeList(list);
  }

  public static <T extends Parcelable> void writeParcelable(Parcel dest, T object) {
    // Writes with flags 0.
    dest.writeParcelable(object, 0);
  }

  public static void writeInteger(Parcel dest, Integer value)
  {
    // A null value is stored as 0, and readInteger then returns 0.
    dest.writeInt(value == null ? 0 : value.intValue());
  }

  public static void writeLong(Parcel dest, Long value) {
    dest.writeLong(value == null ? 0L : value.longValue());
  }

  public static void writeString(Parcel dest, String value) {
    dest.writeString(value);
  }

  public static <T extends List<?>> void writeListGeneric(Parcel dest, T list) {
    dest.writeList(list);
  }
  public static void writeMap(Parcel dest, Map map) {
    dest.writeMap(map);
  }
}
