/*
 * Checks the personal center and the profile page behind it: edits to the name, sex and age; a new
 * avatar picked from the gallery and cropped; rows that open nothing when no profile is stored;
 * and logging out from either screen. Each test creates a phone account in the test cloud. The
 * personalCenter and profilePage helpers take the app from home to the center to the profile, and
 * the edit tests read back both the visible text and the profile that AppDriver keeps. The avatar
 * test and the down-host test change state shared across tests and restore it in finally blocks.
 */
package me.welvelor.hummingbird.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import me.welvelor.hekrsdk.bean.ProfileBean;
import me.welvelor.hekrsdk.util.ConstantsUtil;
import me.welvelor.hekrsdk.util.SpCache;
import me.welvelor.hummingbird.AppDriver;
import me.welvelor.hummingbird.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PersonalCenterTest {

    /** Starts the app with a new account (a phone number) logged in; opens its personal center. */
    private static Activity personalCenter(String account) {
        AppDriver.cloud().createAccount(account, "abc123");
        Activity center = HomeTest.personalCenter(HomeTest.home(account));
        // The account shows only after the center has loaded, so callers get a screen that is
        // already filled in.
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(center).contains(account), 30000));
        return center;
    }

    /** Opens the profile page from the personal center, as a tap on the name does. */
    private static Activity profilePage(Activity center) {
        center.findViewById(R.id.tv_user_name).performClick();
        Activity profile = AppDriver.next(1000);
        assertTrue(profile instanceof UserInformationActivity);
        return profile;
    }

    private static String shown(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void rename(Activity profile, String name) {
        AppDriver.tap(profile, "Name");
        AppDriver.type(profile, R.id.et_dialog_input, name);
        AppDriver.tap(profile, "OK");
    }

    /**
     * Searches depth-first and returns the first NumberPicker found, or null if the tree has none;
     * the age dialog is searched from the window's decor view.
     */
    private static NumberPicker picker(View view) {
        if (view instanceof NumberPicker) {
            return (NumberPicker) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                NumberPicker picker = picker(((ViewGroup) view).getChildAt(i));
                if (picker != null) {
                    return picker;
                }
            }
        }
        return null;
    }

    @Test
    public void personalCenterShowsTheProfileAndItsEditsSurviveAReload() {
        Activity center = personalCenter("13910000611");
        // A new account starts at age 21, as the center shows it.
        assertEquals("Age 21", shown(center, R.id.tv_user_age));
        Activity profile = profilePage(center);

        // A name of only spaces counts as empty and is refused before the real name is tried.
        rename(profile, "  ");
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(profile).contains("The name cannot be empty"), 30000));
        rename(profile, "Ann");
        assertTrue(AppDriver.waitFor(() -> "Ann".equals(shown(profile, R.id.tv_user_name)), 30000));

        AppDriver.tap(profile, "Sex");
        AppDriver.tap(profile, "Male");
        assertTrue(AppDriver.waitFor(() -> "Male".equals(shown(profile, R.id.tv_user_sex)), 30000));

        AppDriver.tap(profile, "Age");
        // The age shown is one more than the picker value: 29 picked reads "30" once Finish is
        // clicked.
        picker(profile.getWindow().getDecorView()).setValue(29);
        profile.findViewById(R.id.tv_finish).performClick();
        assertTrue(AppDriver.waitFor(() -> "30".equals(shown(profile, R.id.tv_user_age)), 30000));

        // The saved profile keeps the sex as "MAN" where the page shows "Male", and keeps the age
        // as a string.
        ProfileBean saved = AppDriver.profile();
        assertEquals("Ann", saved.getLastName());
        assertEquals("MAN", saved.getGender());
        assertEquals("30", saved.getAge());
        // A fresh center must show the saved edits: the name, "Age 30" and the sex icon.
        Activity reloaded = AppDriver.open(new Intent(AppDriver.app(), PersonalCenterActivity.class));
        assertTrue(AppDriver.waitFor(() -> "Ann".equals(shown(reloaded, R.id.tv_user_name)), 30000));
        assertEquals("Age 30", shown(reloaded, R.id.tv_user_age));
        assertEquals(View.VISIBLE, reloaded.findViewById(R.id.img_user_sex).getVisibility());
    }

    /**
     * FileProvider keeps its roots, found on the external storage of the first test that asks it,
     * for the whole JVM, while each test has external storage of its own.
     */
    private static void forgetFileProviderRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void avatarIsChangedFromAPickedImage() throws Exception {
        forgetFileProviderRoots();
        try {
            // The cache is cleared before and after, so neither this test nor a later one resolves
            // paths against another test's storage.
            changeAvatar();
        } finally {
            forgetFileProviderRoots();
        }
    }

    private static void changeAvatar() throws Exception {
        // Gallery picking needs mounted external storage and both storage permissions before the
        // profile page opens.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity profile = profilePage(personalCenter("13910000612"));
        Bitmap image = Bitmap.createBitmap(600, 500, Bitmap.Config.ARGB_8888);
        File picked = new File(Environment.getExternalStorageDirectory(), "picked.jpg");
        try (OutputStream out = new FileOutputStream(picked)) {
            image.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        AppDriver.tap(profile, "Avatar");
        AppDriver.tap(profile, "Choose from the gallery");
        ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Answers the pick with a file URI of the JPEG written above, and the page answers by
        // starting a crop.
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop app writes its output where the content URI points: a file of the external storage.
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Maps the output URI's path onto the storage directory: a path such as
        // "/external/crop.jpg" becomes the file "crop.jpg" there.
        try (OutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(),
                output.getPath().replaceFirst("/external/", "")))) {
            image.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The crop result carries no data, so the page must read the file written above.
        shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());

        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(profile).contains("Saved"), 30000));
        String avatar = AppDriver.profile().avatarUrl();
        // The avatar must be uploaded: the profile now holds a png URL under the files path.
        assertTrue(avatar, avatar.matches("https://user-openapi\\.welvelor\\.me/files/.*\\.png"));
        // The URL's tail after its last hyphen must not remain as a file in external storage.
        assertFalse(new File(Environment.getExternalStorageDirectory(), avatar.replaceAll(".*-", "")).exists());
    }

    @Test
    public void withNoProfileYetTheAccountRowsOpenNothing() {
        AppDriver.login("13910000615");
        // Empties the stored profile and points the user service at a host under the reserved
        // example domain, so no profile can be loaded.
        SpCache.putString("HEKR_USER_PROFILE", "");
        String cloudUrl = ConstantsUtil.UrlUtil.BASE_USER_URL;
        ConstantsUtil.UrlUtil.BASE_USER_URL = "https://user-openapi.down.example/";
        try {
            Activity center = AppDriver.open(new Intent(AppDriver.app(), PersonalCenterActivity.class));
            center.findViewById(R.id.user_center_user_name).performClick();
            // With no profile, the name row starts no activity.
            assertNull(shadowOf(center).getNextStartedActivity());
            center.findViewById(R.id.user_center_status).performClick();
            assertEquals("Please bind a mobile number or email to your account first", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(center).getNextStartedActivity());
        } finally {
            // The base URL is a static field read by later tests, so it is restored even if an
            // assertion fails.
            ConstantsUtil.UrlUtil.BASE_USER_URL = cloudUrl;
        }
    }

    @Test
    public void loggingOutOfThePersonalCenterClosesTheHomeAndOpensTheLanding() {
        AppDriver.cloud().createAccount("13910000613", "abc123");
        Activity home = HomeTest.home("13910000613");
        HomeTest.logOut(home, HomeTest.personalCenter(home));
    }

    @Test
    public void loggingOutOfTheProfilePageClosesTheHomeAndOpensTheLanding() {
        AppDriver.cloud().createAccount("13910000614", "abc123");
        Activity home = HomeTest.home("13910000614");
        HomeTest.logOut(home, profilePage(HomeTest.personalCenter(home)));
    }
}
