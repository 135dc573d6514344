/*
 * Opens the skin screen, taps a skin name and checks that the "In use" marker sits right after
 * that name in the screen's texts. It then checks that the pick outlives a reloaded preference
 * cache and a newly opened screen.
 */
package me.welvelor.hummingbird.activity;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import me.welvelor.hekrsdk.util.SpCache;
import me.welvelor.hummingbird.AppDriver;
import me.welvelor.hummingbird.util.SkinHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SkinActivityTest {

    /** Whether the named skin shows "In use", once the screen shows it. */
    private static boolean inUse(Activity skins, String name) {
        return AppDriver.waitFor(() -> {
            List<String> texts = AppDriver.texts(skins);
            // indexOf gives -1 when no marker shows and 0 when nothing comes before it; either way
            // the check is false and the wait goes on.
            return texts.indexOf("In use") > 0 && name.equals(texts.get(texts.indexOf("In use") - 1));
        }, 30000);
    }

    @Test
    public void pickedSkinShowsAsInUseAndSurvivesARestart() {
        Intent intent = new Intent(AppDriver.app(), SkinActivity.class);
        Activity skins = AppDriver.open(intent);
        assertTrue(inUse(skins, "Blue"));

        AppDriver.tap(skins, "Dark");
        assertTrue(inUse(skins, "Dark"));

        SpCache.init(AppDriver.app());
        // After picking Dark, the stored skin number reads 0.
        assertEquals(0, SkinHelper.getNowSkin());
        assertTrue(inUse(AppDriver.open(intent), "Dark"));
    }
}
