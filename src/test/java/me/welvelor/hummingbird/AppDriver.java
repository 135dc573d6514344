package me.welvelor.hummingbird;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

import cloud.Cloud;
import me.welvelor.hekrsdk.action.HekrUser;
import me.welvelor.hekrsdk.action.HekrUserAction;
import me.welvelor.hekrsdk.bean.ProfileBean;
import me.welvelor.hummingbird.activity.ScrollingActivity;
import me.welvelor.hekrsdk.util.ConstantsUtil;
import me.welvelor.sdk.HekrSDK;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app under Robolectric as a user would: starts the stand-in cloud, launches the
 * manifest's launcher, and opens each screen that the app starts.
 */
public class AppDriver {

    private static final Map<Activity, ActivityController<? extends Activity>> controllers = new WeakHashMap<>();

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
        login(account, "secret12");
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

    /**
     * Starts the app with nobody logged in and follows it to the screen that it leads to: the
     * register-or-login landing.
     */
    public static Activity startLoggedOut() {
        cloud();
        launch();
        if (!(next(30000) instanceof ScrollingActivity)) {
            throw new AssertionError("The start doesn't open the home screen");
        }
        return next(30000);
    }

    /**
     * Logs the account in through the app's SDK, as a login screen does, and fetches its profile,
     * as the profile screens do; returns it.
     */
    public static ProfileBean login(String account, String password) {
        final boolean[] done = new boolean[1];
        HekrUserAction.getInstance(app()).login(account, password, new HekrUser.LoginListener() {
            @Override
            public void loginSuccess(String result) {
                done[0] = true;
            }

            @Override
            public void loginFail(int errorCode) {
                throw new AssertionError(account + " can't log in: " + errorCode);
            }
        });
        if (!waitFor(() -> done[0], 30000)) {
            throw new AssertionError(account + " isn't logged in in time");
        }
        return profile();
    }

    /** Fetches the logged-in user's profile, as the profile screens do. */
    public static ProfileBean profile() {
        final ProfileBean[] profile = new ProfileBean[1];
        HekrUserAction.getInstance(app()).getProfile(app(), "AppDriver", new HekrUser.GetProfileListener() {
            @Override
            public void getProfileSuccess(ProfileBean bean) {
                profile[0] = bean;
            }

            @Override
            public void getProfileFail(int errorCode) {
                throw new AssertionError("No profile: " + errorCode);
            }
        });
        if (!waitFor(() -> profile[0] != null, 30000)) {
            throw new AssertionError("No profile in time");
        }
        return profile[0];
    }

    /**
     * Starts the app anew, as its next start on the phone after the user changed its settings:
     * the application's onCreate again, then the launcher.
     */
    public static Activity restart() {
        app().onCreate();
        return launch();
    }

    /** Creates, starts and resumes the activity that the intent names or that answers it. */
    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) {
        if (intent.getComponent() == null) {
            intent.setComponent(intent.resolveActivity(app().getPackageManager()));
        }
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            controllers.put(controller.get(), controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Recreates the screen, as the phone does when it turns; returns the new one. */
    public static Activity recreate(Activity activity) {
        ActivityController<? extends Activity> controller = controllers.remove(activity);
        controller.recreate();
        controllers.put(controller.get(), controller);
        return controller.get();
    }

    /**
     * The user leaves the screen and comes back to it: it stops and restarts. The result of the
     * finished screen, if any, comes between its start and its resume, as on the platform.
     */
    public static void leaveAndReturn(Activity activity, Activity finished) {
        ActivityController<? extends Activity> controller = controllers.get(activity);
        controller.pause().stop().restart();
        if (finished != null) {
            result(activity, finished);
        }
        controller.resume();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Closes the screen as the user leaving it does: pauses, stops and destroys it. */
    public static void close(Activity activity) {
        controllers.remove(activity).pause().stop().destroy();
        shadowOf(android.os.Looper.getMainLooper()).idle();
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
        return activity.getClass().getSimpleName() + " " + texts(activity);
    }

    /** The texts that the screen shows, top to bottom. */
    public static List<String> texts(Activity activity) {
        List<TextView> views = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), views);
        List<String> texts = new ArrayList<>();
        for (TextView view : views) {
            texts.add(view.getText().toString());
        }
        return texts;
    }

    /**
     * Taps the shown text (in a dialog that shows, or on the screen) as a user would: a list's row
     * by the list's item click, else the nearest clickable view that holds it.
     */
    public static void tap(Activity activity, String text) {
        waitFor(() -> find(activity, text) != null, 30000);
        View view = find(activity, text);
        if (view == null) {
            throw new AssertionError("\"" + text + "\" isn't shown: " + describe(activity));
        }
        while (true) {
            ViewParent parent = view.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                break;
            }
            if (view.isClickable()) {
                view.performClick();
                break;
            }
            if (!(parent instanceof View)) {
                throw new AssertionError("\"" + text + "\" can't be tapped: " + describe(activity));
            }
            view = (View) parent;
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Whether the text shows, in a dialog that shows or on the screen. */
    public static boolean shows(Activity activity, String text) {
        return find(activity, text) != null;
    }

    /** The shown text: in the dialogs that show, the last opened first, then on the screen. */
    private static TextView find(Activity activity, String text) {
        List<TextView> views = new ArrayList<>();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                collect(dialogs.get(i).getWindow().getDecorView(), views);
            }
        }
        collect(activity.getWindow().getDecorView(), views);
        for (TextView view : views) {
            if (view.getText().toString().equals(text)) {
                return view;
            }
        }
        return null;
    }

    /** Types the text into the field, in the dialogs that show (the last opened first) or on the screen, as a user would. */
    public static void type(Activity activity, int field, String text) {
        View view = null;
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0 && view == null; i--) {
            view = dialogs.get(i).isShowing() ? dialogs.get(i).findViewById(field) : null;
        }
        ((TextView) (view != null ? view : activity.findViewById(field))).setText(text);
    }

    /**
     * The screen, finished, gives its result back to the screen that started it for one: the
     * result that it had when it first finished, as on the platform.
     */
    public static void result(Activity caller, Activity finished) {
        if (!finished.isFinishing()) {
            throw new AssertionError(describe(finished) + " hasn't finished");
        }
        ResultAtFinish shadow = Shadow.extract(finished);
        shadowOf(caller).receiveResult(finished.getIntent(), shadow.finished ? shadow.resultCode : shadow.getResultCode(),
                shadow.finished ? shadow.resultIntent : shadow.getResultIntent());
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * The activities' shadow (robolectric.properties): it keeps an activity's result as it was
     * when the activity first finished, which a later setResult doesn't change on the platform.
     */
    @Implements(Activity.class)
    public static class ResultAtFinish extends ShadowActivity {
        private boolean finished;
        private int resultCode;
        private Intent resultIntent;

        @Implementation
        @Override
        protected void finish() {
            if (!finished) {
                finished = true;
                resultCode = getResultCode();
                resultIntent = getResultIntent();
            }
            super.finish();
        }
    }

    /**
     * The application's shadow (robolectric.properties): each test's application starts with an
     * event bus of its own, as each start of the app does on the phone, so that no screen that an
     * earlier test left open gets this test's events, and no event left queued holds them up.
     */
    @Implements(Application.class)
    public static class FreshEventBus extends ShadowApplication {
        private static Application last;
        @RealObject
        private Application application;

        @Implementation
        protected void onCreate() throws ReflectiveOperationException {
            if (application != last) {
                last = application;
                Field bus = EventBus.class.getDeclaredField("defaultInstance");
                bus.setAccessible(true);
                bus.set(null, null);
            }
        }
    }

    /** Installs apps (by package name) on the phone, such as a sign-in provider's client. */
    public static void install(String... packageNames) {
        for (String name : packageNames) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(app().getPackageManager()).installPackage(info);
        }
    }

    /**
     * Makes the phone's network the given type (ConnectivityManager.TYPE_*), connected, or none
     * for a negative type, and announces it as the platform does: a sticky connectivity broadcast.
     */
    public static void network(int type) {
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        app().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Runs the services that the app started, as the platform does. */
    @SuppressWarnings("unchecked")
    public static void runServices() {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            try {
                Robolectric.buildService((Class<? extends Service>) Class.forName(intent.getComponent().getClassName()), intent)
                        .create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Puts the phone on the named 2.4 GHz Wi-Fi, announced as the platform does. */
    public static void wifi(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setFrequency(2437);
        shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(new DhcpInfo());
        network(ConnectivityManager.TYPE_WIFI);
    }

    private static void collect(View view, List<TextView> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
