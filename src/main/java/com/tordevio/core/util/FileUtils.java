/*
 * File helpers for reading and writing text and for choosing a cache directory; failures come back
 * as "" or false, not as exceptions.
 */
package com.tordevio.core.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileUtils {
    /**
     * The whole file as text, or "" when it cannot be read.
     */
    public static String readFile(String path) {
        try {
            // java.nio.file needs API 26 on Android; a missing file is an IOException and gives
            // "".
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * The external cache dir when external storage is mounted, else the internal one.
     */
    public static String getDiskCacheDir(Context context) {
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalCacheDir();
        }
        // getExternalCacheDir can still return null while storage is mounted, so the internal dir
        // backs both cases.
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir.getPath();
    }

    /**
     * Creates the parent dirs; returns false when the write failed.
     */
    public static boolean writeStringToFile(String content, String path, boolean append) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // append false truncates the file; try-with-resources closes the writer, and a failing
        // close also returns false.
        try (FileWriter writer = new FileWriter(file, append)) {
            writer.write(content);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
