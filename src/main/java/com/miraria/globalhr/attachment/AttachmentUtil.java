package com.miraria.globalhr.attachment;

import android.webkit.MimeTypeMap;

public class AttachmentUtil {

    /**
     * The MIME type for the extension of a file name or path, or null when it is unknown.
     */
    public static String mimeTypeFromName(String name) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(name);
        if (extension == null || extension.isEmpty()) {
            int dot = name.lastIndexOf('.');
            extension = dot >= 0 ? name.substring(dot + 1) : "";
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
    }
}
