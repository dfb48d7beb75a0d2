/*
 * Maps file extensions to int type codes through one static table filled when the class loads.
 * getFileType is the only lookup, and it lowercases first, so "JPG" and "jpg" both give IMAGE.
 */
package com.cybezo.model;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The kinds of file that the app tells apart by extension (each has its icon).
 */
public class FileType {
    public static final int UNKNOWN = 0;
    public static final int IMAGE = 1;
    public static final int VIDEO = 2;
    public static final int AUDIO = 3;
    public static final int PDF = 4;
    public static final int DOC = 5;
    public static final int XLS = 6;
    public static final int PPT = 7;
    public static final int TXT = 8;
    public static final int ZIP = 9;

    /**
     * Keys are lowercase extensions; the map is written only in the static block and read
     * afterwards.
     */
    private static final Map<String, Integer> types = new HashMap<>();

    static {
        put(IMAGE, "jpg", "jpeg", "png", "gif", "bmp", "webp", "heic");
        put(VIDEO, "mp4", "mov", "avi", "mkv", "3gp", "wmv");
        put(AUDIO, "mp3", "wav", "aac", "m4a", "flac", "amr");
        put(PDF, "pdf");
        put(DOC, "doc", "docx", "wps", "rtf");
        put(XLS, "xls", "xlsx", "csv", "et");
        put(PPT, "ppt", "pptx", "dps");
        put(TXT, "txt", "md", "log");
        put(ZIP, "zip", "rar", "7z", "tar", "gz");
    }

    /**
     * A later call for the same extension would overwrite the earlier type; the lists above repeat
     * none.
     */
    private static void put(int type, String... extensions) {
        for (String extension : extensions) {
            types.put(extension, type);
        }
    }

    /**
     * The type of an extension (without the dot, any case); UNKNOWN for null or one not listed.
     */
    public static int getFileType(String extension) {
        Integer type = extension == null ? null : types.get(extension.toLowerCase(Locale.US));
        // An extension given with its dot, such as ".pdf", is not found and gives UNKNOWN.
        return type == null ? UNKNOWN : type;
    }
}
