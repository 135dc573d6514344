/*
 * Checks HekrUserAction's login, profile fetch, token expiry, logout and per-tag cancelling
 * against the cloud on Cloud.DOMAIN. Listener results go into int arrays that start at 0, which
 * means no answer yet. AppDriver.waitFor polls these arrays while it runs the main looper.
 * getProfile returns its array without waiting, so a test can cancel the request first.
 * profileResult waits for the answer and also asserts that it came on the main thread.
 */
package me.welvelor.hekrsdk.action;

import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cloud.Cloud;
import me.welvelor.hekrsdk.bean.ProfileBean;
import me.welvelor.hekrsdk.util.ConstantsUtil;
import me.welvelor.hummingbird.AppDriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules that the account and data layer holds, through HekrUserAction against the stand-in cloud.
 */
@RunWith(RobolectricTestRunner.class)
public class HekrUserActionTest {

    /**
     * A success marker apart from 0, so that 0 keeps meaning that no callback has come.
     */
    private static final int SUCCESS = Integer.MIN_VALUE;

    private Cloud cloud;
    private HekrUserAction action;

    @Before
    public void setUp() {
        cloud = AppDriver.cloud();
        // The domain is set before any request, so every call made through the action goes to the
        // cloud.
        ConstantsUtil.setDomain(false, Cloud.DOMAIN);
        action = HekrUserAction.getInstance(AppDriver.app());
    }

    /** Logs in; returns SUCCESS or the failure's code. */
    private int login(String account, String password) {
        final int[] result = {0};
        action.login(account, password, new HekrUser.LoginListener() {
            @Override
            public void loginSuccess(String json) {
                result[0] = SUCCESS;
            }

            @Override
            public void loginFail(int errorCode) {
                result[0] = errorCode;
            }
        });
        // waitFor idles the main looper on each round, so a listener call posted there is
        // delivered during the wait.
        assertTrue(AppDriver.waitFor(() -> result[0] != 0, 30000));
        return result[0];
    }

    /** Fetches the profile under the tag; result[0] becomes SUCCESS or the failure's code, result[1] 1 when on the main thread. */
    private int[] getProfile(String tag) {
        final int[] result = {0, 0};
        action.getProfile(AppDriver.app(), tag, new HekrUser.GetProfileListener() {
            @Override
            public void getProfileSuccess(ProfileBean bean) {
                // result[1] is set before result[0], so by the time waitFor sees result[0]
                // nonzero, the thread check is already stored.
                result[1] = Looper.myLooper() == Looper.getMainLooper() ? 1 : 0;
                result[0] = SUCCESS;
            }

            @Override
            public void getProfileFail(int errorCode) {
                result[1] = Looper.myLooper() == Looper.getMainLooper() ? 1 : 0;
                result[0] = errorCode;
            }
        });
        // Returns at once, so a caller can cancel the tag while the request is still outstanding.
        return result;
    }

    private int profileResult() {
        int[] result = getProfile("test");
        assertTrue(AppDriver.waitFor(() -> result[0] != 0, 30000));
        assertEquals(1, result[1]);
        return result[0];
    }

    @Test
    public void aCallWithAnExpiredOrMissingTokenFailsWithTokenTimeOut() {
        cloud.createAccount("13800000101", "secret1");
        assertEquals(SUCCESS, login("13800000101", "secret1"));
        // After login, the action's user id is the uid that the cloud holds for the account.
        assertEquals(cloud.uid("13800000101"), action.getUserId());
        assertEquals(SUCCESS, profileResult());
        assertEquals("13800000101", action.getUserCache().getPhoneNumber());

        // Once the cloud expires the tokens, the profile fetch that just succeeded now fails with
        // TOKEN_TIME_OUT.
        cloud.expireTokens("13800000101");
        assertEquals(ConstantsUtil.ErrorCode.TOKEN_TIME_OUT, profileResult());

        action.logout();
        // After logout no token is sent, and the failure code is the same as for an expired one.
        assertEquals(ConstantsUtil.ErrorCode.TOKEN_TIME_OUT, profileResult());
    }

    @Test
    public void theCloudsErrorCodeReachesTheListener() {
        cloud.createAccount("unverified@example.com", "secret1", false);
        // The cloud's code for an account created unverified reaches loginFail unchanged.
        assertEquals(3400009, login("unverified@example.com", "secret1"));
    }

    @Test
    public void aCancelledTagGetsNoCallback() {
        cloud.createAccount("13800000102", "secret1");
        assertEquals(SUCCESS, login("13800000102", "secret1"));

        int[] cancelled = getProfile("cancelled");
        // Only the "cancelled" tag is cancelled, so the "other" request started afterwards must
        // still succeed.
        action.cancelRequestByTag("cancelled");
        int[] other = getProfile("other");
        assertTrue(AppDriver.waitFor(() -> other[0] != 0, 30000));
        assertEquals(SUCCESS, other[0]);
        // This is checked after "other" has already answered, and then for 2 s more, so a late
        // callback for the cancelled tag would fail it.
        assertFalse(AppDriver.waitFor(() -> cancelled[0] != 0, 2000));
    }
}
