/*
 * Stand-in for LiteSuits' FileUtil: deletes a file.
 */
package com.litesuits.common.utils;

import java.io.File;
import java.io.IOException;

public class FileUtil {

    /**
     * Returns whether the file is gone; throws when it exists and can't be deleted.
     */
    public static boolean deleteFile(File file) throws IOException {
        if (file.exists() && !file.delete()) {
            throw new IOException("Cannot delete " + file);
        }
        return true;
    }
}
