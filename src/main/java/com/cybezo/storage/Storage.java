/*
 * Stores each key's Serializable value as one file under dir, written with Java serialization.
 * Writes go to key.tmp first and are then renamed onto the key's file, so a failed write leaves
 * the previous value in place. Reads return null for a missing file, an unreadable one, or a value
 * of another type.
 */
package com.cybezo.storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Key-value storage on the device, a file per key, readable from each of the app's processes.
 */
public class Storage {
    private final File dir;

    /**
     * Creates the directory, with its parents, if it is missing.
     */
    Storage(File dir) {
        this.dir = dir;
        dir.mkdirs();
    }

    private File file(String key) {
        return new File(dir, key);
    }

    public synchronized void putSerializable(String key, Serializable value) {
        // Keys are used as file names, so a key must be a valid file name.
        File temp = new File(dir, key + ".tmp");
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(temp))) {
            out.writeObject(value);
        } catch (Exception e) {
            temp.delete();
            return;
        }
        temp.renameTo(file(key));
    }

    /**
     * @return the stored value, or null when there is none of that type
     */
    public synchronized <T> T get(String key, Class<T> type) {
        File file = file(key);
        if (!file.exists())
            return null;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            Object value = in.readObject();
            return type.isInstance(value) ? type.cast(value) : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A missing or non-Integer value reads as 0, so a stored 0 cannot be told apart from an absent
     * value.
     */
    public int getInt(String key) {
        Integer value = get(key, Integer.class);
        return value == null ? 0 : value;
    }

    public void putInt(String key, int value) {
        putSerializable(key, value);
    }

    public synchronized void remove(String key) {
        file(key).delete();
    }
}
