package me.welvelor.hummingbird.util;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;
import android.os.Process;

public class PermissionsUtil {

    /**
     * MIUI can refuse an app operation that the permission system reports as granted; this asks
     * the app-ops service. On other systems the permission alone counts.
     */
    public static boolean isMiuiPermissionGranted(Context context, String appOp) {
        if (!RomUtil.isMiui() || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return true;
        }
        AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        return manager == null || manager.checkOpNoThrow(appOp, Process.myUid(), context.getPackageName())
                == AppOpsManager.MODE_ALLOWED;
    }
}
