/*
 * Looks up a file's MIME type by its extension in the platform MimeTypeMap.
 */
package com.pritetia.asfdsrtf.base.utils;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

/**
 * 类说明：按文件扩展名取 MIME 类型
 */
public class MimeTypes {

    /**
     * 未知扩展名返回通配类型
     */
    public static String getMimeType(File file) {
        String name = file.getName();
        // Without a dot the whole name becomes the extension; "Photo.JPG" looks up "jpg".
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return type == null ? "*/*" : type;
    }
}
