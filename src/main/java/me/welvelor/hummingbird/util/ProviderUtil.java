package me.welvelor.hummingbird.util;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Hands the app's files to other apps (camera, crop) as content URIs of the app's FileProvider,
 * which the manifest declares with the authority "<package>.fileprovider".
 */
public class ProviderUtil {

    /**
     * The content URI of a file on the external storage; IllegalArgumentException for any other.
     */
    public static Uri getUriForFile(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
