/*
 * Application entry point. Only in the app's own process, it stores static handles to itself and
 * runs one-time setup in a fixed order: the preference cache, the debug flag, logging, leak
 * detection, SDK and app configuration with skin, analytics and push, the image loader, and
 * finally a switch to the test site if a stored preference asks for it. Other classes read the
 * static context, getApplication(), isDebug() and getRefWatcher(). These hold their values only
 * after onCreate has done this setup in that process.
 */
package me.welvelor.hummingbird.application;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;
import com.umeng.commonsdk.UMConfigure;

import me.welvelor.hekrsdk.util.ConfigurationUtil;
import me.welvelor.hekrsdk.util.ConstantsUtil;
import me.welvelor.hekrsdk.util.DebugView;
import me.welvelor.hekrsdk.util.HekrApp;
import me.welvelor.hekrsdk.util.Log;
import me.welvelor.hekrsdk.util.OsUtil;
import me.welvelor.hekrsdk.util.SpCache;
import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.util.PushAgent;
import me.welvelor.hummingbird.util.SkinHelper;
import me.welvelor.sdk.HekrSDK;

public class MyApplication extends Application {

    private final static String  TAG      = "MyApplication";
    private static       boolean IS_DEBUG;

    public static Context     context;
    private static Application application;
    private        RefWatcher refWatcher;

    @Override
    public void onCreate() {

        super.onCreate();

        // When isProcessStartedBySelf returns false, nothing below runs, so context and
        // application stay null, isDebug() stays false and refWatcher stays null in that process.
        if (isCurrentApp()) {

            context = getApplicationContext();
            application = this;

            // First step to do
            SpCache.init(this);
            // This must be set before initLeakCanary, which reads it through isDebug().
            IS_DEBUG = isAppDebuggable();

            // initThird and checkDebugSite read preferences through the static context, so it is
            // assigned above before they run.
            initLog();
            initLeakCanary();
            initAppAndSdk();
            initThird();
            initImageSetting();

            checkDebugSite();
        }
    }

    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install must run here, before any class from a secondary dex file is loaded.
        MultiDex.install(this);
    }

    public static Application getApplication() {
        return application;
    }

    /**
     * Get Leak Canary RefWatcher
     */
    public static RefWatcher getRefWatcher(Context context) {
        // The cast requires a context belonging to this app. The returned watcher is null if
        // onCreate skipped setup in this process.
        MyApplication application = (MyApplication) context.getApplicationContext();
        return application.refWatcher;
    }

    /**
     * Initializes the log
     */
    private void initLog() {

        Log.enableLog(true);

        Log.startFileLog(this);
    }

    /**
     * Initializes the app and SDK config
     */
    private void initAppAndSdk() {

        // The SDK and the app helper are both configured from the same raw config resource.
        HekrSDK.init(this, R.raw.config);
        HekrApp.init(getApplicationContext(), R.raw.config);
        DebugView.init(this);

        // Init skin
        int theme = ConfigurationUtil.getTheme(this);
        // A theme of 0 leaves the skin unchanged. Other values are shifted down by one, so theme 1
        // selects skin index 0.
        if (theme != 0) {
            SkinHelper.setSkin(theme - 1);
        }
    }

    /**
     * Initializes the image settins
     */
    private void initImageSetting() {
        // Memory-cached bitmaps are capped at 80x80 px, only one size per image is kept in memory,
        // and the most recently queued load runs first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration
                .Builder(getApplicationContext())
                .memoryCacheExtraOptions(80, 80)
                .denyCacheImageMultipleSizesInMemory()
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();

        ImageLoader.getInstance().init(config);
    }

    /**
     * Initializes the leak canary
     */
    private void initLeakCanary() {

        // Leak Canary
        refWatcher = isDebug() ? LeakCanary.install(this) : RefWatcher.DISABLED;
    }

    private void initThird() {

        // The analytics SDK is set up for a phone device with a null third argument.
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null);

        // Push is on by default when "push_switch" was never written.
        boolean pushSwitch = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("push_switch", true);
        if (pushSwitch) {
            Log.i(TAG, "Enable push");
            PushAgent.initialize(this);
        } else {
            Log.i(TAG, "Disable push");
        }
    }

    private void checkDebugSite() {
        // This defaults to false, so the test site is used only when "debug_site" is stored as
        // true. It runs last, after HekrSDK.init.
        boolean debugEnv = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("debug_site", false);
        if (debugEnv) {
            Log.fd(TAG, "Set test environment");
            ConstantsUtil.setDomain(true, null);
            HekrSDK.setTestSite(null);
        }
    }

    /**
     * Whether is current app
     */
    private boolean isCurrentApp() {
        return OsUtil.isProcessStartedBySelf(this);
    }

    public static boolean isDebug() {
        return IS_DEBUG;
    }

    /**
     * Whether is debuggable
     */
    private boolean isAppDebuggable() {
        try {
            ApplicationInfo info = getApplicationInfo();
            // Only the FLAG_DEBUGGABLE bit is tested. A null info or any exception yields false.
            return info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
