/* Stand-in for Google Play services' Wearable DataMap (not served): a typed key-value map that travels as bytes. */
package com.google.android.gms.wearable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Keys are kept sorted, so equal maps give equal bytes. toByteArray writes each entry as key, type
 * tag and value; fromByteArray reads them back with their types.
 */
public class DataMap {
    private static final byte TYPE_STRING = 1;
    private static final byte TYPE_INT = 2;
    private static final byte TYPE_LONG = 3;
    private static final byte TYPE_BOOLEAN = 4;
    private static final byte TYPE_FLOAT = 5;
    private static final byte TYPE_DOUBLE = 6;
    private static final byte TYPE_BYTES = 7;

    private final TreeMap<String, Object> map = new TreeMap<String, Object>();

    public void putString(String key, String value) {
        map.put(key, value);
    }

    public void putInt(String key, int value) {
        map.put(key, value);
    }

    public void putLong(String key, long value) {
        map.put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        map.put(key, value);
    }

    public void putFloat(String key, float value) {
        map.put(key, value);
    }

    public void putDouble(String key, double value) {
        map.put(key, value);
    }

    public void putByteArray(String key, byte[] value) {
        map.put(key, value);
    }

    public void putAll(DataMap dataMap) {
        map.putAll(dataMap.map);
    }

    public Set<String> keySet() {
        return map.keySet();
    }

    public boolean containsKey(String key) {
        return map.containsKey(key);
    }

    public Object get(String key) {
        return map.get(key);
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String defaultValue) {
        Object value = map.get(key);
        return value instanceof String ? (String) value : defaultValue;
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defaultValue) {
        Object value = map.get(key);
        return value instanceof Integer ? (Integer) value : defaultValue;
    }

    public long getLong(String key) {
        return getLong(key, 0L);
    }

    public long getLong(String key, long defaultValue) {
        Object value = map.get(key);
        return value instanceof Long ? (Long) value : defaultValue;
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        Object value = map.get(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public float getFloat(String key) {
        return getFloat(key, 0f);
    }

    public float getFloat(String key, float defaultValue) {
        Object value = map.get(key);
        return value instanceof Float ? (Float) value : defaultValue;
    }

    public double getDouble(String key) {
        return getDouble(key, 0d);
    }

    public double getDouble(String key, double defaultValue) {
        Object value = map.get(key);
        return value instanceof Double ? (Double) value : defaultValue;
    }

    public byte[] getByteArray(String key) {
        Object value = map.get(key);
        return value instanceof byte[] ? (byte[]) value : null;
    }

    /**
     * This stub writes its own layout: an entry count, then for each entry a length-prefixed key,
     * a type tag and the value. The Play services DataMap writes a protocol buffer instead, so
     * bytes made by one cannot be read by the other.
     */
    public byte[] toByteArray() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(map.size());
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                writeBytes(out, entry.getKey().getBytes(StandardCharsets.UTF_8));
                Object value = entry.getValue();
                if (value instanceof String) {
                    out.writeByte(TYPE_STRING);
                    writeBytes(out, ((String) value).getBytes(StandardCharsets.UTF_8));
                } else if (value instanceof Integer) {
                    out.writeByte(TYPE_INT);
                    out.writeInt((Integer) value);
                } else if (value instanceof Long) {
                    out.writeByte(TYPE_LONG);
                    out.writeLong((Long) value);
                } else if (value instanceof Boolean) {
                    out.writeByte(TYPE_BOOLEAN);
                    out.writeBoolean((Boolean) value);
                } else if (value instanceof Float) {
                    out.writeByte(TYPE_FLOAT);
                    out.writeFloat((Float) value);
                } else if (value instanceof Double) {
                    out.writeByte(TYPE_DOUBLE);
                    out.writeDouble((Double) value);
                } else {
                    // byte[]; a null value of any put type travels as a null array
                    out.writeByte(TYPE_BYTES);
                    writeBytes(out, (byte[]) value);
                }
            }
            out.flush();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reads a map written by toByteArray; null (a message sent without payload) gives an empty map.
     */
    public static DataMap fromByteArray(byte[] data) {
        DataMap dataMap = new DataMap();
        if (data == null) {
            return dataMap;
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            int size = in.readInt();
            for (int i = 0; i < size; i++) {
                String key = new String(readBytes(in), StandardCharsets.UTF_8);
                byte type = in.readByte();
                switch (type) {
                    case TYPE_STRING:
                        byte[] text = readBytes(in);
                        dataMap.map.put(key, text == null ? null : new String(text, StandardCharsets.UTF_8));
                        break;
                    case TYPE_INT:
                        dataMap.map.put(key, in.readInt());
                        break;
                    case TYPE_LONG:
                        dataMap.map.put(key, in.readLong());
                        break;
                    case TYPE_BOOLEAN:
                        dataMap.map.put(key, in.readBoolean());
                        break;
                    case TYPE_FLOAT:
                        dataMap.map.put(key, in.readFloat());
                        break;
                    case TYPE_DOUBLE:
                        dataMap.map.put(key, in.readDouble());
                        break;
                    case TYPE_BYTES:
                        dataMap.map.put(key, readBytes(in));
                        break;
                    default:
                        throw new IllegalArgumentException("Unknown DataMap type " + type + " for " + key);
                }
            }
            return dataMap;
        } catch (IOException e) {
            throw new IllegalArgumentException("Not a DataMap", e);
        }
    }

    private static void writeBytes(DataOutputStream out, byte[] value) throws IOException {
        if (value == null) {
            out.writeInt(-1);
        } else {
            out.writeInt(value.length);
            out.write(value);
        }
    }

    private static byte[] readBytes(DataInputStream in) throws IOException {
        int length = in.readInt();
        if (length < 0) {
            return null;
        }
        byte[] value = new byte[length];
        in.readFully(value);
        return value;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("{");
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            if (text.length() > 1) {
                text.append(", ");
            }
            Object value = entry.getValue();
            text.append(entry.getKey()).append('=')
                    .append(value instanceof byte[] ? Arrays.toString((byte[]) value) : value);
        }
        return text.append('}').toString();
    }
}
