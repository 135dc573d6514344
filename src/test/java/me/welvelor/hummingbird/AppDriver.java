package me.welvelor.hummingbird;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import cloud.Cloud;
import me.welvelor.hekrsdk.action.HekrUser;
import me.welvelor.hekrsdk.action.HekrUserAction;
import me.welvelor.hekrsdk.util.ConstantsUtil;
import me.welvelor.sdk.HekrSDK;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app under Robolectric as a user would: starts the stand-in cloud, launches the
 * manifest's launcher, and opens each screen that the app starts.
 */
public class AppDriver {

    public static Cloud cloud() {
        try {
            return Cloud.start();
        } catch (Exception e) {
            throw new IllegalStateException("The stand-in cloud doesn't start", e);
        }
    }

    /**
     * Logs the app in as the account, which the cloud creates first when it has none (password
     * "secret12"), on the cloud's domain as the start picks it; returns the account's uid.
     */
    public static String login(String account) {
        Cloud cloud = cloud();
        ConstantsUtil.setDomain(false, Cloud.DOMAIN);
        HekrSDK.setOnlineSite(Cloud.DOMAIN);
        try {
            cloud.uid(account);
        } catch (IllegalArgumentException e) {
            cloud.createAccount(account, "secret12");
        }
        final boolean[] in = {false};
        HekrUserAction.getInstance(app()).login(account, "secret12", new HekrUser.LoginListener() {
            @Override
            public void loginSuccess(String result) {
                in[0] = true;
            }

            @Override
            public void loginFail(int errorCode) {
                throw new IllegalStateException("login failed: " + errorCode);
            }
        });
        if (!waitFor(() -> in[0], 10000)) {
            throw new IllegalStateException("no answer to the login");
        }
        return cloud.uid(account);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Launches the manifest's launcher activity, with the permissions it asks for granted. */
    public static Activity launch() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        List<ResolveInfo> launchers = app().getPackageManager().queryIntentActivities(main, 0);
        main.setClassName(app(), launchers.get(0).activityInfo.name);
        return open(main);
    }

    /** Creates, starts and resumes the activity that the intent names. */
    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits until the app starts another screen and opens it; null when none starts in time. */
    public static Activity next(long timeoutMs) {
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app()).getNextStartedActivity()) != null, timeoutMs);
        return started[0] == null ? null : open(started[0]);
    }

    /**
     * Runs the main thread, its clock going with real time, until the condition holds or the
     * time is up. Returns whether the condition holds.
     */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The screen's class and the texts that it shows. */
    public static String describe(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return activity.getClass().getSimpleName() + " " + texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
