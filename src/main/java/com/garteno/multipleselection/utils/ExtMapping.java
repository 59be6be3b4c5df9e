/*
 * Picks the drawable shown beside a file in the list from its file name. The static block fills
 * one shared map from lowercase extension to icon when the class loads, and getResourceExt looks
 * names up in it, falling back to a default icon.
 */
package com.garteno.multipleselection.utils;

import com.garteno.multipleselection.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The list icon for a file, chosen by its extension.
 */
public class ExtMapping {

    private static final Map<String, Integer> ICONS = new HashMap<>();

    static {
        put(R.drawable.etc_pdf, "pdf");
        put(R.drawable.etc_doc, "doc", "docx", "odt", "rtf", "hwp");
        put(R.drawable.etc_xls, "xls", "xlsx", "ods", "csv");
        put(R.drawable.etc_ppt, "ppt", "pptx", "odp");
        put(R.drawable.etc_txt, "txt", "log");
        put(R.drawable.etc_zip, "zip", "rar", "7z", "gz", "tar");
        put(R.drawable.etc_audio, "mp3", "m4a", "wav", "aac", "ogg", "amr");
        put(R.drawable.etc_video, "mp4", "3gp", "mkv", "avi", "mov", "webm");
    }

    /**
     * Files every given extension under the same icon; an extension registered twice keeps the
     * icon of the later call.
     */
    private static void put(int icon, String... extensions) {
        for (String extension : extensions) {
            ICONS.put(extension, icon);
        }
    }

    public static int getResourceExt(String fileName) {
        int dot = fileName.lastIndexOf('.');
        // Only the text after the last dot counts, lowercased, so "Report.PDF" finds "pdf" and
        // "a.tar.gz" finds "gz"; a name without a dot, or with an unlisted extension, gets
        // etc_default.
        Integer icon = dot < 0 ? null : ICONS.get(fileName.substring(dot + 1).toLowerCase());
        return icon != null ? icon : R.drawable.etc_default;
    }
}
