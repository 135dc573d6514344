package me.welvelor.hummingbird;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start here (README): starts the stand-in cloud, launches the app and prints each
 * screen that it opens, until none opens for a while.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        AppDriver.cloud();
        Activity screen = AppDriver.launch();
        while (screen != null) {
            System.out.println("SCREEN " + AppDriver.describe(screen));
            screen = AppDriver.next(8000);
        }
    }
}
