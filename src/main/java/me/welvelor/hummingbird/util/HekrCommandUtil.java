package me.welvelor.hummingbird.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import me.welvelor.hekrsdk.util.ConstantsUtil;
import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.application.MyApplication;

/**
 * Helpers for the app's screens.
 */
public class HekrCommandUtil {

    /**
     * The text for an error code of the cloud (HekrUserAction's listeners) or of the SDK.
     */
    public static String errorCode2Msg(int errorCode) {
        int text;
        switch (errorCode) {
            case ConstantsUtil.ErrorCode.TOKEN_TIME_OUT:
                text = R.string.error_token_time_out;
                break;
            case ConstantsUtil.ErrorCode.NETWORK_TIME_OUT:
                text = R.string.error_network_time_out;
                break;
            case ConstantsUtil.ErrorCode.SERVER_ERROR:
                text = R.string.error_server;
                break;
            case 3400001:
                text = R.string.error_bad_request;
                break;
            case 3400002:
                text = R.string.error_verify_code;
                break;
            case 3400003:
                text = R.string.error_register_token;
                break;
            case 3400005:
                text = R.string.error_account_not_exist;
                break;
            case 3400007:
                text = R.string.error_wrong_password;
                break;
            case 3400008:
                text = R.string.error_account_registered;
                break;
            case 3400009:
                text = R.string.error_email_not_verified;
                break;
            case 3400010:
                text = R.string.error_third_party_token;
                break;
            case 3400011:
                text = R.string.error_third_party_bound;
                break;
            case 5200001:
                text = R.string.error_device_not_found;
                break;
            case 5200003:
                text = R.string.error_device_bound;
                break;
            case 5200004:
                text = R.string.error_no_permission;
                break;
            case 5200006:
                text = R.string.error_share_not_found;
                break;
            default:
                return MyApplication.context.getString(R.string.error_unknown, errorCode);
        }
        return MyApplication.context.getString(text);
    }

    /**
     * Whether the QQ client is installed.
     */
    public static boolean isQQClientAvailable(Context context) {
        return isInstalled(context, "com.tencent.mobileqq");
    }

    /**
     * Whether the WeChat client is installed.
     */
    public static boolean isWeixinAvilible(Context context) {
        return isInstalled(context, "com.tencent.mm");
    }

    /**
     * Whether the Twitter client is installed.
     */
    public static boolean isTwitterAvailable(Context context) {
        return isInstalled(context, "com.twitter.android");
    }

    /**
     * Whether the Facebook client is installed.
     */
    public static boolean isFacebookAvailable(Context context) {
        return isInstalled(context, "com.facebook.katana");
    }

    /**
     * Whether Google Play services can be used.
     */
    public static boolean isGoogleAvailable(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
