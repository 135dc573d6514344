/*
 * Shows a small debug button on every screen of the app once init has run. init stores the
 * Application and registers lifecycle callbacks. On each resume, the callback adds a tagged
 * TextView to the activity's decor view unless one with that tag is already there. Tapping the
 * button starts the activity for ACTION_DEBUG, restricted to this app's package. Call init before
 * any screen resumes, because the click handler reads the stored application.
 */
package me.welvelor.hekrsdk.util;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import me.welvelor.hekrsdk.R;

/**
 * The SDK's debug entry: a small button at the edge of every screen that opens the app's log
 * viewer, the activity that handles {@link #ACTION_DEBUG}.
 */
public class DebugView {

    /**
     * Used both as the intent action and as the tag that marks the button, so the lookup in
     * onActivityResumed finds the button this code added.
     */
    public static final String ACTION_DEBUG = "me.welvelor.hekrsdk.action.DEBUG";

    /**
     * Set by init and read on each tap to limit the intent to this app's package.
     */
    private static Application application;

    public static void init(Application app) {
        application = app;
        // Each call to init registers another callback. The tag check still keeps it to one button
        // per screen.
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
                // An activity resumes many times. The tag check stops a second button from being
                // added on each resume.
                if (decor.findViewWithTag(ACTION_DEBUG) == null) {
                    TextView button = new TextView(activity);
                    button.setTag(ACTION_DEBUG);
                    button.setText(R.string.debug_view);
                    button.setTextColor(Color.WHITE);
                    // A translucent black background (alpha 0x99) behind the white text.
                    button.setBackgroundColor(0x99000000);
                    // Padding is given in raw pixels, not dp, so the button's size varies with
                    // screen density.
                    button.setPadding(16, 8, 16, 8);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // setPackage keeps the intent inside this app, so only an activity of
                            // this package that declares ACTION_DEBUG can open. If there is none,
                            // startActivity throws ActivityNotFoundException.
                            v.getContext().startActivity(new Intent(ACTION_DEBUG).setPackage(application.getPackageName()));
                        }
                    });
                    // Gravity END with CENTER_VERTICAL places the button at the trailing edge,
                    // halfway down, drawn above the screen's content.
                    decor.addView(button, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL));
                }
            }

            // The remaining callbacks are empty; only resume adds the button.
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
