/*
 * Holds the SDK's fixed error strings, error codes, broadcast action, push codes and service
 * endpoints, and lets the app pick an environment at runtime. Base URLs in UrlUtil are plain
 * mutable statics that setDomain overwrites, while endpoint paths are constants meant to be
 * appended to those bases. Since setDomain changes shared static state, it should run before any
 * code reads the base URLs; a value read earlier keeps the default it had then.
 */
package me.welvelor.hekrsdk.util;

import android.text.TextUtils;

public class ConstantsUtil {
    /**
     * Log tag passed to every log call in setDomain.
     */
    private final static String TAG = "ConstantsUtil";

    /**
     * the error info when there is no network
     */
    public final static String NETWORK_ERROR = "Network is not available";
    /**
     * Generic error labels, kept apart from the human-readable messages above and below.
     */
    public final static String HEKR_SDK_ERROR = "HEKR_SDK_ERROR";
    public final static String UNKNOWN_ERROR = "UNKNOWN_ERROR";
    /**
     * Message for an expired session, which pairs with ErrorCode.TOKEN_TIME_OUT.
     */
    public final static String TOKEN_OUT_ERROR = "Token expired, please re login";

    /**
     * Numeric error codes; NETWORK_TIME_OUT is the only negative value, and SERVER_ERROR uses the
     * same number as the HTTP status for a server error.
     */
    public static class ErrorCode {
        public static final int TOKEN_TIME_OUT = 1;
        public static final int NETWORK_TIME_OUT = -2;
        public static final int UNKNOWN_ERROR = 2;
        public static final int SERVER_ERROR = 500;
    }

    /**
     * Intent action string that pushed data is broadcast under, so a sender and its receivers must
     * use this same value.
     */
    public static class ActionStrUtil {
        // receive push data
        public static final String ACTION_PUSH_DATA_RECEIVE = "me.welvelor.push.action";
    }

    //push type
    public static class PushCodeUtil {
        /**
         * Message-source codes come first and delivery-channel codes after; both groups reuse the
         * values 0, 1 and 2, so a bare number only has meaning once you know which group it came
         * from.
         */
        public static final int XIAOMI_MESSAGE_IN_XIAOMI_PHONE = 1;
        public static final int HUAWEI_MESSAGE_IN_HUAWEI_PHONE = 2;
        public static final int GETUI_MESSAGE_IN_COMMON_PHONE = 0;
        public static final int GETUI_MESSAGE_IN_HUAWEI_OR_XIAOMI_PHONE = 3;
        public static final int GEITUI_PUSH_CHANNEL = 0;
        public static final int MI_PUSH_CHANNEL = 1;
        public static final int HUAWEI_PUSH_CHANNEL = 2;
    }

    /**
     * Endpoint constants: final fields are fixed, while the non-final base URLs and app links are
     * replaced by setDomain.
     */
    public static class UrlUtil {
        public final static String BASE_ASIA_DOMAIN = "vendor.example";
        /**
         * Each TCP host is the matching region domain with "hub." in front, built at compile time.
         */
        public final static String BASE_TCP_ASIA_DOMAIN = "hub." + BASE_ASIA_DOMAIN;

        public final static String BASE_EUROPE_DOMAIN = "vendor-eu.example";
        public final static String BASE_TCP_EUROPE_DOMAIN = "hub." + BASE_EUROPE_DOMAIN;

        public final static String BASE_AMERICA_DOMAIN = "vendor-us.example";
        public final static String BASE_TCP_AMERICA_DOMAIN = "hub." + BASE_AMERICA_DOMAIN;

        public static final String BASE_CONFIG_HElP_URL = "https://help.vendor.example/kb/articles/1672";
        public static final String BASE_CONFIG_HElP_URL_EN = "https://help.vendor.example/kb/articles/1688";
        /**
         * Default values equal to what setDomain(false, "vendor.example") assigns, so calling it
         * with that suffix changes nothing.
         */
        public static String BASE_USER_URL = "https://user-openapi.vendor.example/";
        /**
         * Format template with two %s slots, a host prefix and a domain suffix; setDomain never
         * updates it, so it works only through String.format, for example with "test-" and
         * "x.example" it gives the user-openapi host under x.example with "test-" in front.
         */
        public static String BASE_USER_URL_REPLACE = "https://%suser-openapi.%s/";
        public static String BASE_CONSOLE_URL = "https://console-openapi.vendor.example/";
        public static String BASE_UAA_URL = "https://uaa-openapi.vendor.example/";

        public final static String OAUTH_URL = "http://www.vendor.example?action=rauth&token=";


        /**
         * Relative paths with no leading slash, meant to follow a base URL that ends in "/".
         */
        public static final String MESSAGE_RECORD = "api/v1/app/push/history";
        public static final String ADVERTISING = "api/v1/app/advertising";

        // uaa
        public static final String UAA_REGISTER_URL = "register?type=";
        /**
         * Constants ending in "=" or "?type=" expect the caller to append the value straight after
         * them, with no separator in between.
         */
        public static final String UAA_GROUP = "group";
        public final static String UAA_GET_CODE_URL = "sms/getVerifyCode";
        public final static String UAA_GET_CODE_URL_BY_EMAIL = "email/getVerifyCode";
        public final static String UAA_CHECK_CODE_URL = "sms/checkVerifyCode?phoneNumber=";
        public final static String UAA_CHECK_CODE_URL_BY_EMAIL = "email/checkVerifyCode?email=";
        public final static String UAA_RESET_PWD_URL = "resetPassword?type=";
        public final static String UAA_CHANGE_PHONE_URL = "changePhoneNumber";
        public final static String UAA_CHANGR_PWD_URL = "changePassword";
        public final static String UAA_WEATHER = "external/now?location=";
        public final static String UAA_CHANGE_EMAIL_URL = "changeEmail";
        public final static String BIND_DEVICE = "device";
        public static final String QUICK_CONFIG_LIST = "device/quickBindBySsid";
        public static final String GET_PIN_CODE = "getPINCode?ssid=";
        public static final String GET_NEW_DEVICE = "getNewDeviceList?pinCode=";
        public static final String UNPUSH_ALIAS_BIND = "user/unbindPushAlias";
        public static final String DEVICE_BIND_STATUS = "deviceBindStatus";
        public static final String AUTHORIZATION_REVERSE_REGISTER = "authorization/reverse/register";
        public static final String AUTHORIZATION_VIRTUAL_REVERSE_REGISTER = "authorization/reverse/register/virtual";
        public static final String AUTHORIZATION_REVERSE_AUTH_URL = "authorization/reverse/authUrl";
        public static final String AUTHORIZATION_REVERSE_DEV_TID = "authorization/reverse?devTid=";
        public static final String ACCOUNT_UPGRADE = "accountUpgrade";
        public static final String ACCOUNT_UPGRADE_EMAIL = "accountUpgrade?type=email";
        public static final String FOLDER = "folder";
        public static final String CREATE_RULE = "rule/schedulerTask";
        public static final String SEND_EMAIL = "accountUpgradeByEmail";
        public static final String PROFILE = "user/profile";
        public static final String USER_FILE = "user/file";
        public static final String CHECK_FW_UPDATE = "external/device/fw/ota/check";
        public static final String DEFAULT_STATIC = "external/device/default/static";
        public static final String PUSH_TAG_BIND = "user/pushTagBind";

        public static final String UAA_SEND_CHANGE_EMAIL = "sendChangeEmailStep1Email?email=";
        /**
         * Query fragments: REVERSE_TEMPLATE_ID opens a query with "?", REVERSE_REGISTER_ID
         * continues one with "&", and DEV_TID and CTRL_KEY have no separator, so the caller has to
         * add "?" or "&" before those two.
         */
        public static final String REVERSE_TEMPLATE_ID = "?reverseTemplateId=";
        public static final String DEV_TID = "devTid=";
        public static final String CTRL_KEY = "ctrlKey=";
        public static final String REVERSE_REGISTER_ID = "&reverseRegisterId=";

        /**
         * App-level links; setDomain switches all of them between test and online except the
         * official website and the two download links, which keep these values in every
         * environment.
         */
        public static String APP_WEBSOCKET_CONNECT_CLOUD_URL = "ws://asia.app.vendor.example:86";
        public static String APP_UPDATE_URL = "http://files.vendor.example/android/appwisenupdateinfo.json";
        public static String APP_HELP = "https://hy.vendor.example/pump-assist/app/index.html";
        public static String APP_CHEMISTRY = "https://hy.vendor.example/pump-assist/app/index.html#/chem";
        public static String APP_EXPLAIN = "https://hy.vendor.example/pump-assist/app/index.html#/product";
        public static String APP_OFFICIAL_WEBSITE = "http://www.pumpmaker.example/";
        public static String APP_DATA_DOWNLOAD = "https://pan.baidu.com/s/1zBKToh3HAiqtqY5TbJpuRA";
        public static String APP_PRODUCT_VIDEO = "https://pan.baidu.com/s/129Z5OQd1_LDJ4e6uu16Guw";
        public static String APP_REGISTER_URL = "https://pump-api.vendor.example/reg";
        public static String APP_BANNER_URL = "https://pump-api.vendor.example/appAd/list";
    }

    /**
     * @param isTest      is test environment or online environment
     * @param domainSufix it is useful for the online environment. https://user-openapi.DomainSufix/", etc.
     */
    public static void setDomain(boolean isTest, String domainSufix) {
        // Both branches assign the same ten fields, so calling this again fully switches
        // environments in either direction and leaves nothing from the previous call.
        if (isTest) {
            Log.i(TAG, TextUtils.concat("Test environment ", ", domain: ",
                    "test-xxx.vendor.example").toString());
            // In test mode the three API bases switch to test hosts over plain HTTP and
            // domainSufix is ignored.
            UrlUtil.BASE_UAA_URL = "http://test-uaa-openapi.vendor.example/";
            UrlUtil.BASE_USER_URL = "http://test-user-openapi.vendor.example/";
            UrlUtil.BASE_CONSOLE_URL = "http://test-console-openapi.vendor.example/";

            UrlUtil.APP_WEBSOCKET_CONNECT_CLOUD_URL = "ws://test-asia-dev.vendor.example:86";
            UrlUtil.APP_UPDATE_URL = "http://files.vendor.example/android/appwisenupdateinfodebug.json";
            UrlUtil.APP_HELP = "http://hy.vendor.example/pump-assist-test/app/index.html";
            UrlUtil.APP_CHEMISTRY = "https://hy.vendor.example/pump-assist-test/app/index.html#/chem";
            UrlUtil.APP_EXPLAIN = "https://hy.vendor.example/pump-assist-test/app/index.html#/product";
            UrlUtil.APP_REGISTER_URL = "https://test-pump-api.vendor.example/reg";
            UrlUtil.APP_BANNER_URL = "https://test-pump-api.vendor.example/appAd/list";
        } else {
            Log.i(TAG, TextUtils.concat("Online environment ", ", domain: ", domainSufix).toString());
            UrlUtil.BASE_UAA_URL = TextUtils.concat("https://uaa-openapi.", domainSufix, "/").toString();
            UrlUtil.BASE_USER_URL = TextUtils.concat("https://user-openapi.", domainSufix, "/").toString();
            UrlUtil.BASE_CONSOLE_URL = TextUtils.concat("https://console-openapi.", domainSufix, "/").toString();

            // These are reset to the same values as the field defaults, so switching from test
            // back to online restores them even though they do not depend on domainSufix.
            UrlUtil.APP_WEBSOCKET_CONNECT_CLOUD_URL = "ws://asia.app.vendor.example:86";
            UrlUtil.APP_UPDATE_URL = "http://files.vendor.example/android/appwisenupdateinfo.json";
            UrlUtil.APP_HELP = "https://hy.vendor.example/pump-assist/app/index.html";
            UrlUtil.APP_CHEMISTRY = "https://hy.vendor.example/pump-assist/app/index.html#/chem";
            UrlUtil.APP_EXPLAIN = "https://hy.vendor.example/pump-assist/app/index.html#/product";
            UrlUtil.APP_REGISTER_URL = TextUtils.concat("https://pump-api.", domainSufix, "/reg").toString();
            // Unlike APP_REGISTER_URL, the banner URL stays on the default domain whatever suffix
            // is passed.
            UrlUtil.APP_BANNER_URL = "https://pump-api.vendor.example/appAd/list";
        }
    }
}
