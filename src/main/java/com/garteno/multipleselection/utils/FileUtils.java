package com.garteno.multipleselection.utils;

import android.content.Context;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.text.DecimalFormat;

public class FileUtils {

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    /**
     * The size in the largest unit that keeps it at 1 or more, e.g. "512 B", "1.5 KB", "2 MB".
     */
    public static String getReadableFileSize(long size) {
        if (size <= 0) {
            return "0 B";
        }
        int unit = Math.min((int) (Math.log10(size) / Math.log10(1024)), UNITS.length - 1);
        return new DecimalFormat("0.#").format(size / Math.pow(1024, unit)) + " " + UNITS[unit];
    }

    /**
     * Whether the file's extension names an image type.
     */
    public static boolean fileIsImage(Context context, File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        if (file.isDirectory() || dot < 0) {
            return false;
        }
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
        return mime != null && mime.startsWith("image/");
    }
}
