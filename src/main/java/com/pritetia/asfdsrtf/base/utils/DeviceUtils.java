/*
 * Two file helpers: an existence test on a path and a depth-first delete.
 */
package com.pritetia.asfdsrtf.base.utils;

import android.text.TextUtils;

import java.io.File;

/**
 * 类说明：设备文件相关工具
 */
public class DeviceUtils {

    /**
     * 路径对应的文件是否存在
     */
    public static boolean fileExists(String path) {
        // Null or empty paths give false without a file lookup.
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * 删除文件，目录连同其内容一起删除
     */
    public static boolean deleteRecursively(File file) {
        // Null for a plain file, so then only the file itself is deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        return file.delete();
    }
}
