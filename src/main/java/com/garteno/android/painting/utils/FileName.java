package com.garteno.android.painting.utils;

/**
 * Splits a full path into its folder and its base name without extension.
 */
public class FileName {
    private final String fullPath;

    public FileName(String fullPath) {
        this.fullPath = fullPath;
    }

    /**
     * The folder, without a trailing "/": "/notes/a.hbr" gives "/notes".
     */
    public String path() {
        int sep = fullPath.lastIndexOf('/');
        return sep < 0 ? "" : fullPath.substring(0, sep);
    }

    /**
     * The name without its extension: "/notes/a.b.hbr" gives "a.b". A dot in the folder is not
     * an extension.
     */
    public String filename() {
        String name = fullPath.substring(fullPath.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }
}
