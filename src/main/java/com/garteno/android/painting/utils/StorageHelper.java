package com.garteno.android.painting.utils;

import android.content.Context;

import java.io.File;

public class StorageHelper {

    /**
     * Removes the painter's temporary folder in the app cache, with all it holds.
     */
    public static void deleteTempDir(Context context) {
        delete(new File(context.getCacheDir(), "painting"));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
