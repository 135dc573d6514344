/*
 * Stand-in for LiteSuits' FileUtils: writes a string to a file as UTF-8.
 */
package com.litesuits.common.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileUtils {

    public static void writeStringToFile(File file, String data) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("Cannot create " + parent);
        }
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(data.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }
}
