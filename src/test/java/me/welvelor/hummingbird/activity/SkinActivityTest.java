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

@RunWith(RobolectricTestRunner.class)
public class SkinActivityTest {

    /** The name of the skin that shows "In use". */
    private static String inUse(Activity skins) {
        AppDriver.waitFor(() -> AppDriver.texts(skins).contains("In use"), 2000);
        List<String> texts = AppDriver.texts(skins);
        return texts.get(texts.indexOf("In use") - 1);
    }

    @Test
    public void pickedSkinShowsAsInUseAndSurvivesARestart() {
        Intent intent = new Intent(AppDriver.app(), SkinActivity.class);
        Activity skins = AppDriver.open(intent);
        assertEquals("Blue", inUse(skins));

        AppDriver.tap(skins, "Dark");
        assertEquals("Dark", inUse(skins));

        SpCache.init(AppDriver.app());
        assertEquals(0, SkinHelper.getNowSkin());
        assertEquals("Dark", inUse(AppDriver.open(intent)));
    }
}
