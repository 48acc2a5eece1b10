/*
 * Saves and loads one object per file with Java serialization; every exception is printed and
 * swallowed.
 */
package com.pritetia.asfdsrtf.base.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Writes and reads one serialized object per file.
 */
public class SerializeUtils {

    public static void writeObject(Object object, File file) {
        // Opening the stream truncates the file first, so a failed write leaves it empty or
        // partial.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the file cannot be read.
     */
    public static Object readObject(File file) {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            // The stored object's classes must still be loadable and compatible, else this throws
            // and null is returned.
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
