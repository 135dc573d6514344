package me.welvelor.hummingbird.util;

import android.content.Context;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;

import me.welvelor.hekrsdk.action.HekrUserAction;
import me.welvelor.hekrsdk.util.SpCache;

/**
 * The logged-in user's session on this phone.
 */
public class UserUtil {

    public interface LogoutListener {
        void logoutSuccess();

        void logoutFail();
    }

    /**
     * Forgets the logged-in user, and signs out of Facebook when the login was Facebook's
     * ("login_type").
     */
    public static void logout(Context context, LogoutListener listener) {
        if ("facebookLogin".equals(SpCache.getString("login_type", ""))) {
            FacebookSdk.sdkInitialize(context.getApplicationContext());
            LoginManager.getInstance().logOut();
            SpCache.putString("login_type", "notFacebookLogin");
        }
        HekrUserAction.getInstance(context).logout();
        listener.logoutSuccess();
    }
}
