package com.tencent.mmkv;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Tencent MMKV (a native key-value store that cannot load here): a working store with
 * the calls the app makes. Each instance keeps its values in one file under
 * {@code <files dir>/mmkv}, rewritten on every change and read back by a new instance.
 */
public class MMKV {
    private static String rootDir;
    private static final Map<String, MMKV> instances = new HashMap<>();

    private final File file;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public static String initialize(Context context) {
        synchronized (instances) {
            rootDir = new File(context.getFilesDir(), "mmkv").getAbsolutePath();
            return rootDir;
        }
    }

    public static MMKV defaultMMKV() {
        return mmkvWithID("mmkv.default");
    }

    public static MMKV mmkvWithID(String id) {
        synchronized (instances) {
            if (rootDir == null) {
                throw new IllegalStateException("You should Call MMKV.initialize() first.");
            }
            File f = new File(rootDir, id);
            MMKV kv = instances.get(f.getPath());
            if (kv == null) {
                kv = new MMKV(f);
                instances.put(f.getPath(), kv);
            }
            return kv;
        }
    }

    private MMKV(File file) {
        this.file = file;
        if (!file.exists()) {
            return;
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            for (int n = in.readInt(); n > 0; n--) {
                String key = in.readUTF();
                values.put(key, read(in));
            }
        } catch (IOException e) {
            values.clear();
        }
    }

    private static Object read(DataInputStream in) throws IOException {
        switch (in.readByte()) {
            case 'Z': return in.readBoolean();
            case 'I': return in.readInt();
            case 'J': return in.readLong();
            case 'S': return in.readUTF();
            case 'T': {
                Set<String> set = new HashSet<>();
                for (int n = in.readInt(); n > 0; n--) {
                    set.add(in.readUTF());
                }
                return set;
            }
            default: {
                byte[] b = new byte[in.readInt()];
                in.readFully(b);
                return b;
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void save() {
        file.getParentFile().mkdirs();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeInt(values.size());
            for (Map.Entry<String, Object> e : values.entrySet()) {
                out.writeUTF(e.getKey());
                Object v = e.getValue();
                if (v instanceof Boolean) {
                    out.writeByte('Z');
                    out.writeBoolean((Boolean) v);
                } else if (v instanceof Integer) {
                    out.writeByte('I');
                    out.writeInt((Integer) v);
                } else if (v instanceof Long) {
                    out.writeByte('J');
                    out.writeLong((Long) v);
                } else if (v instanceof String) {
                    out.writeByte('S');
                    out.writeUTF((String) v);
                } else if (v instanceof Set) {
                    out.writeByte('T');
                    out.writeInt(((Set<String>) v).size());
                    for (String s : (Set<String>) v) {
                        out.writeUTF(s);
                    }
                } else {
                    out.writeByte('B');
                    out.writeInt(((byte[]) v).length);
                    out.write((byte[]) v);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("MMKV: cannot write " + file, e);
        }
    }

    /**
     * Always returns true; a failed write throws IllegalStateException from save(), whereas MMKV's
     * encode returns false instead.
     */
    private synchronized boolean put(String key, Object value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
        save();
        return true;
    }

    /**
     * A value keeps the Java type it was written with, so encode(k, 5) followed by decodeLong(k,
     * 0) gives 0 here, while MMKV stores untyped bytes and would decode 5.
     */
    private synchronized <T> T get(String key, Class<T> type, T defaultValue) {
        Object v = values.get(key);
        return type.isInstance(v) ? type.cast(v) : defaultValue;
    }

    public boolean encode(String key, boolean value) {
        return put(key, value);
    }

    public boolean encode(String key, int value) {
        return put(key, value);
    }

    public boolean encode(String key, long value) {
        return put(key, value);
    }

    public boolean encode(String key, String value) {
        return put(key, value);
    }

    public boolean encode(String key, Set<String> value) {
        return put(key, value == null ? null : new HashSet<>(value));
    }

    /** Parcelables are kept as their marshalled parcel bytes, as MMKV does. */
    public boolean encode(String key, Parcelable value) {
        if (value == null) {
            return put(key, null);
        }
        Parcel p = Parcel.obtain();
        try {
            value.writeToParcel(p, 0);
            return put(key, p.marshall());
        } finally {
            p.recycle();
        }
    }

    public boolean decodeBool(String key, boolean defaultValue) {
        return get(key, Boolean.class, defaultValue);
    }

    public int decodeInt(String key, int defaultValue) {
        return get(key, Integer.class, defaultValue);
    }

    public long decodeLong(String key, long defaultValue) {
        return get(key, Long.class, defaultValue);
    }

    public String decodeString(String key, String defaultValue) {
        return get(key, String.class, defaultValue);
    }

    @SuppressWarnings("unchecked")
    public Set<String> decodeStringSet(String key, Set<String> defaultValue) {
        Set<String> set = get(key, Set.class, null);
        return set == null ? defaultValue : new HashSet<>(set);
    }

    /** Rebuilds the object through the class's CREATOR; null when the key or class is missing. */
    @SuppressWarnings("unchecked")
    public <T extends Parcelable> T decodeParcelable(String key, Class<T> tClass) {
        byte[] bytes = get(key, byte[].class, null);
        if (bytes == null || tClass == null) {
            return null;
        }
        Parcel p = Parcel.obtain();
        try {
            p.unmarshall(bytes, 0, bytes.length);
            p.setDataPosition(0);
            Parcelable.Creator<T> creator = (Parcelable.Creator<T>) tClass.getField("CREATOR").get(null);
            return creator.createFromParcel(p);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("MMKV: no CREATOR in " + tClass.getName(), e);
        } finally {
            p.recycle();
        }
    }

    public synchronized void removeValueForKey(String key) {
        values.remove(key);
        save();
    }

    public void remove(String key) {
        removeValueForKey(key);
    }

    public synchronized void clearAll() {
        values.clear();
        save();
    }
}
