/*
 * Stand-in for LiteSuits' SdCardUtil: the external storage's path.
 */
package com.litesuits.common.utils;

import android.os.Environment;

public class SdCardUtil {

    public static String getNormalSDCardPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }
}
