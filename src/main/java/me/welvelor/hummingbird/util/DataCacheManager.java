/*
 * Works on the internal cache folder, and on the external one when there is one. The size adds up
 * file lengths recursively, and clearing deletes everything inside each folder but keeps the
 * folders themselves.
 */
package me.welvelor.hummingbird.util;

import android.content.Context;
import android.text.format.Formatter;

import java.io.File;

/**
 * The size of the app's cache folders, and clearing them.
 */
public class DataCacheManager {

    public static String getTotalCacheSize(Context context) {
        long size = 0;
        for (File dir : dirs(context)) {
            size += size(dir);
        }
        return Formatter.formatFileSize(context, size);
    }

    public static void clearAllCache(Context context) {
        for (File dir : dirs(context)) {
            File[] files = dir.listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                delete(files[i]);
            }
        }
    }

    private static File[] dirs(Context context) {
        File external = context.getExternalCacheDir();
        // getExternalCacheDir gives null when shared storage is not available, and then only the
        // internal folder is measured or cleared.
        return external == null ? new File[]{context.getCacheDir()} : new File[]{context.getCacheDir(), external};
    }

    private static long size(File file) {
        File[] files = file.listFiles();
        if (files == null) {
            // listFiles gives null for a plain file, so the file's own length is counted; a folder
            // that can't be listed also ends up here.
            return file.length();
        }
        long size = 0;
        for (File f : files) {
            size += size(f);
        }
        return size;
    }

    private static void delete(File file) {
        File[] files = file.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            delete(files[i]);
        }
        // Children are deleted first because a folder that still has entries can't be deleted; a
        // failed delete is ignored.
        file.delete();
    }
}
