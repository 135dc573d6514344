package me.welvelor.hekrsdk.action;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.message.BasicHeader;
import me.welvelor.hekrsdk.bean.BindDeviceBean;
import me.welvelor.hekrsdk.bean.DeviceBean;
import me.welvelor.hekrsdk.bean.DeviceStatusBean;
import me.welvelor.hekrsdk.bean.FileBean;
import me.welvelor.hekrsdk.bean.FirmwareBean;
import me.welvelor.hekrsdk.bean.JWTBean;
import me.welvelor.hekrsdk.bean.MOAuthBean;
import me.welvelor.hekrsdk.bean.MessageRecordBean;
import me.welvelor.hekrsdk.bean.NewDeviceBean;
import me.welvelor.hekrsdk.bean.NewsBean;
import me.welvelor.hekrsdk.bean.OAuthBean;
import me.welvelor.hekrsdk.bean.OAuthListBean;
import me.welvelor.hekrsdk.bean.ProfileBean;
import me.welvelor.hekrsdk.bean.QuickConfigDeviceBean;
import me.welvelor.hekrsdk.bean.UserFileBean;
import me.welvelor.hekrsdk.util.BaseHttpUtil;
import me.welvelor.hekrsdk.util.ConstantsUtil;
import me.welvelor.hekrsdk.util.ConstantsUtil.UrlUtil;
import me.welvelor.hekrsdk.util.Log;
import me.welvelor.hekrsdk.util.SpCache;
import me.welvelor.sdk.Hekr;
import me.welvelor.sdk.HekrSDK;

/**
 * The app's calls to the cloud's account and data APIs. Each call goes to the base URLs of
 * ConstantsUtil.UrlUtil as they stand when it is made, carries the logged-in user's token, and
 * answers its listener on the main thread, unless its tag was cancelled first. A failure reaches
 * the listener as the cloud's error code, or as ConstantsUtil.ErrorCode's TOKEN_TIME_OUT (no
 * valid token), NETWORK_TIME_OUT (no answer), SERVER_ERROR or UNKNOWN_ERROR.
 */
public class HekrUserAction {

    private static final String TAG = "HekrUserAction";
    private static final String PROFILE_CACHE = "HEKR_USER_PROFILE";

    /**
     * What a verify code is for (getVerifyCode's type).
     */
    public static final int CODE_TYPE_REGISTER = 1;
    public static final int CODE_TYPE_RESET_PASSWORD = 2;
    public static final int CODE_TYPE_ACCOUNT_UPGRADE = 3;
    private static final String[] CODE_TYPES = {"", "register", "resetPassword", "accountUpgrade"};

    private static HekrUserAction instance;

    private final Map<String, List<Call>> calls = new HashMap<>();

    private HekrUserAction(Context context) {
    }

    public static synchronized HekrUserAction getInstance(Context context) {
        if (instance == null) {
            instance = new HekrUserAction(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The app's name, as the cloud's web pages are told it.
     */
    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * Cancels the requests that were made under the tag; their listeners get no callback.
     */
    public void cancelRequestByTag(String tag) {
        List<Call> cancelled;
        synchronized (calls) {
            cancelled = calls.remove(tag);
        }
        if (cancelled != null) {
            for (Call call : cancelled) {
                call.cancelled = true;
            }
        }
    }

    // ---------------------------------------------------------------- the logged-in user

    public String getUserId() {
        return Hekr.getHekrUser().getUserId();
    }

    /**
     * The profile that getProfile fetched last for the logged-in user, or null.
     */
    public ProfileBean getUserCache() {
        String json = SpCache.getString(PROFILE_CACHE, "");
        return TextUtils.isEmpty(json) ? null : JSON.parseObject(json, ProfileBean.class);
    }

    /**
     * Forgets the logged-in user here; the cloud is not asked.
     */
    public void logout() {
        Hekr.getHekrUser().clear();
        SpCache.putString(PROFILE_CACHE, "");
    }

    // ---------------------------------------------------------------- login, registration, passwords

    public void login(String userName, String password, final HekrUser.LoginListener listener) {
        request(null, null, "POST", uaa("login"), json("username", userName, "password", password), r -> {
            saveSession(r);
            listener.loginSuccess(r);
        }, listener::loginFail);
    }

    /**
     * Sends a verify code of the given CODE_TYPE_ to a mobile number.
     */
    public void getVerifyCode(Context context, String tag, String phoneNumber, int type, final HekrUser.GetVerifyCodeListener listener) {
        request(context, tag, "GET", uaa(UrlUtil.UAA_GET_CODE_URL + "?phoneNumber=" + enc(phoneNumber) + "&type=" + CODE_TYPES[type]),
                null, r -> listener.getVerifyCodeSuccess(), listener::getVerifyCodeFail);
    }

    /**
     * Sends a verify code of the given CODE_TYPE_ to an email address.
     */
    public void getVerifyCodeByEmail(Context context, String tag, String email, int type, final HekrUser.GetVerifyCodeListener listener) {
        request(context, tag, "GET", uaa(UrlUtil.UAA_GET_CODE_URL_BY_EMAIL + "?email=" + enc(email) + "&type=" + CODE_TYPES[type]),
                null, r -> listener.getVerifyCodeSuccess(), listener::getVerifyCodeFail);
    }

    public void checkVerifyCode(Context context, String tag, String phoneNumber, String code, final HekrUser.CheckVerifyCodeListener listener) {
        checkCode(context, tag, UrlUtil.UAA_CHECK_CODE_URL, phoneNumber, code, listener);
    }

    public void checkVerifyCodeByEmail(Context context, String tag, String email, String code, final HekrUser.CheckVerifyCodeListener listener) {
        checkCode(context, tag, UrlUtil.UAA_CHECK_CODE_URL_BY_EMAIL, email, code, listener);
    }

    private void checkCode(Context context, String tag, String path, final String account, final String code,
                           final HekrUser.CheckVerifyCodeListener listener) {
        request(context, tag, "GET", uaa(path + enc(account) + "&code=" + enc(code)), null, r -> {
            JSONObject o = JSON.parseObject(r);
            listener.checkVerifyCodeSuccess(account, code, o.getString("token"), o.getString("expireTime"));
        }, listener::checkVerifyCodeFail);
    }

    /**
     * Registers a mobile number with the token that checkVerifyCode gave.
     */
    public void registerByPhone(Context context, String tag, String phoneNumber, String password, String token, final HekrUser.RegisterListener listener) {
        request(context, tag, "POST", uaa(UrlUtil.UAA_REGISTER_URL + "phone"),
                json("phoneNumber", phoneNumber, "password", password, "token", token), listener::registerSuccess, listener::registerFail);
    }

    /**
     * Registers an email address with the token that checkVerifyCodeByEmail gave.
     */
    public void registerByEmailFromCode(Context context, String tag, String email, String password, String token, final HekrUser.RegisterListener listener) {
        request(context, tag, "POST", uaa(UrlUtil.UAA_REGISTER_URL + "email"),
                json("email", email, "password", password, "token", token), listener::registerSuccess, listener::registerFail);
    }

    /**
     * Sends the email that verifies the address of an account again.
     */
    public void reSendVerifiedEmail(Context context, String tag, String email, final HekrUser.ReSendVerifiedEmailListener listener) {
        request(context, tag, "GET", uaa("resendVerifiedEmail?email=" + enc(email)), null,
                r -> listener.reSendVerifiedEmailSuccess(), listener::reSendVerifiedEmailFail);
    }

    public void resetPasswordByPhone(Context context, String tag, String phoneNumber, String code, String password, final HekrUser.ResetPwdListener listener) {
        request(context, tag, "POST", uaa(UrlUtil.UAA_RESET_PWD_URL + "phone"),
                json("phoneNumber", phoneNumber, "verifyCode", code, "password", password), r -> listener.resetSuccess(), listener::resetFail);
    }

    public void resetPasswordByEmail(Context context, String tag, String email, String code, String password, final HekrUser.ResetPwdListener listener) {
        request(context, tag, "POST", uaa(UrlUtil.UAA_RESET_PWD_URL + "email"),
                json("email", email, "verifyCode", code, "password", password), r -> listener.resetSuccess(), listener::resetFail);
    }

    public void changePassword(Context context, String tag, String newPassword, String oldPassword, final HekrUser.ChangePwdListener listener) {
        request(context, tag, "POST", uaa(UrlUtil.UAA_CHANGR_PWD_URL),
                json("newPassword", newPassword, "oldPassword", oldPassword), r -> listener.changeSuccess(), listener::changeFail);
    }

    /**
     * Gives an account that only has a third-party login a mobile number (with its verify code)
     * and a password.
     */
    public void accountUpgrade(Context context, String tag, String phoneNumber, String password, String code, final HekrUser.AccountUpgradeListener listener) {
        request(context, tag, "POST", uaa(UrlUtil.ACCOUNT_UPGRADE), json("phoneNumber", phoneNumber, "password", password, "verifyCode", code),
                r -> listener.accountUpgradeSuccess(), listener::accountUpgradeFail);
    }

    /**
     * As accountUpgrade, with an email address and its verify code.
     */
    public void accountUpgradeEmail(Context context, String tag, String email, String password, String code, final HekrUser.AccountUpgradeListener listener) {
        request(context, tag, "POST", uaa(UrlUtil.ACCOUNT_UPGRADE_EMAIL), json("email", email, "password", password, "verifyCode", code),
                r -> listener.accountUpgradeSuccess(), listener::accountUpgradeFail);
    }

    /**
     * As accountUpgrade, with an email address that a mail to it verifies later.
     */
    public void accountUpgradeByEmail(Context context, String tag, String email, String password, final HekrUser.AccountUpgradeListener listener) {
        request(context, tag, "POST", uaa(UrlUtil.SEND_EMAIL), json("email", email, "password", password),
                r -> listener.accountUpgradeSuccess(), listener::accountUpgradeFail);
    }

    /**
     * Changes the logged-in user's mobile number to a new one, with the verify code sent to it.
     */
    public void changePhoneNumber(Context context, String tag, String phoneNumber, String code, final HekrUser.ChangeAccountListener listener) {
        request(context, tag, "POST", uaa(UrlUtil.UAA_CHANGE_PHONE_URL), json("phoneNumber", phoneNumber, "verifyCode", code),
                r -> listener.changeAccountSuccess(), listener::changeAccountFail);
    }

    /**
     * As changePhoneNumber, with an email address.
     */
    public void changeEmail(Context context, String tag, String email, String code, final HekrUser.ChangeAccountListener listener) {
        request(context, tag, "POST", uaa(UrlUtil.UAA_CHANGE_EMAIL_URL), json("email", email, "verifyCode", code),
                r -> listener.changeAccountSuccess(), listener::changeAccountFail);
    }

    // ---------------------------------------------------------------- third-party accounts

    /**
     * Logs in with a sign-in provider's certificate (type 1 QQ, 2 WeChat, 3 Weibo, 4 Twitter,
     * 5 Facebook, 6 Google).
     */
    public void OAuthLogin(Context context, String tag, int type, String certificate, String openId, String secret,
                           HekrUser.MOAuthListener listener) {
        OAuthLogin(context, tag, type, certificate, openId, secret, true, listener);
    }

    /**
     * As above; with saveSession false, a linked account's token is not kept, and the user
     * logged in stays (to bind the provider's account to that user).
     */
    public void OAuthLogin(Context context, String tag, int type, String certificate, String openId, String secret,
                           final boolean saveSession, final HekrUser.MOAuthListener listener) {
        request(context, tag, "POST", uaa("MOAuth"), json("type", type, "certificate", certificate, "openId", openId, "secret", secret), r -> {
            JSONObject o = JSON.parseObject(r);
            if (o.containsKey("bindToken")) {
                listener.mOAuthSuccess(o.toJavaObject(MOAuthBean.class));
            } else {
                listener.mOAuthSuccess(saveSession ? saveSession(r) : o.toJavaObject(JWTBean.class));
            }
        }, listener::mOAuthFail);
    }

    /**
     * Creates a user for the provider's account that the bind token stands for, and logs it in.
     */
    public void createUserAndBind(Context context, String tag, int type, String bindToken, final HekrUser.CreateUserAndBindListener listener) {
        request(context, tag, "POST", uaa("MOAuth/createUserAndBind"), json("type", type, "bindToken", bindToken), r -> {
            saveSession(r);
            listener.createSuccess(r);
        }, listener::createFail);
    }

    /**
     * Binds the provider's account that the bind token stands for to the logged-in user.
     */
    public void bindOAuth(Context context, String tag, String bindToken, final HekrUser.BindOAuthListener listener) {
        request(context, tag, "POST", uaa("account/bind"), json("bindToken", bindToken), r -> listener.bindSuccess(), listener::bindFail);
    }

    /**
     * Takes the logged-in user's login with a sign-in provider (type as OAuthLogin's) off the user,
     * and gives the bind token that binds it to another user (bindOAuth, once that one is logged in).
     */
    public void releaseOAuth(Context context, String tag, int type, final HekrUser.MOAuthListener listener) {
        request(context, tag, "POST", uaa("account/release"), json("type", type),
                r -> listener.mOAuthSuccess(JSON.parseObject(r, MOAuthBean.class)), listener::mOAuthFail);
    }

    public void unbindOAuth(Context context, String tag, int type, final HekrUser.BindOAuthListener listener) {
        request(context, tag, "POST", uaa("account/unbind"), json("type", type), r -> listener.bindSuccess(), listener::bindFail);
    }

    // ---------------------------------------------------------------- profile and files

    /**
     * Fetches the profile and keeps it for getUserCache.
     */
    public void getProfile(Context context, String tag, final HekrUser.GetProfileListener listener) {
        request(context, tag, "GET", user(UrlUtil.PROFILE), null, r -> {
            ProfileBean bean = JSON.parseObject(r, ProfileBean.class);
            SpCache.putString(PROFILE_CACHE, r);
            listener.getProfileSuccess(bean);
        }, listener::getProfileFail);
    }

    /**
     * Changes the profile's fields that the object holds.
     */
    public void setProfile(Context context, String tag, JSONObject profile, final HekrUser.SetProfileListener listener) {
        request(context, tag, "PUT", user(UrlUtil.PROFILE), profile, r -> listener.setProfileSuccess(), listener::setProfileFail);
    }

    public void uploadFile(Context context, String tag, String filePath, HekrUser.UploadFileListener listener) throws FileNotFoundException {
        uploadFile(context, tag, new File(filePath), listener);
    }

    public void uploadFile(Context context, String tag, File file, final HekrUser.UploadFileListener listener) throws FileNotFoundException {
        RequestParams params = new RequestParams();
        params.put("file", file);
        request(context, tag, "POST", user(UrlUtil.USER_FILE), params,
                r -> listener.uploadFileSuccess(JSON.parseObject(r, FileBean.class)), listener::uploadFileFail, listener::uploadProgress);
    }

    /**
     * One page (from 0) of the user's files whose names contain fileName ("" for all).
     */
    public void getUserFiles(Context context, String tag, String fileName, int page, int size, final HekrUser.GetFileListener listener) {
        request(context, tag, "GET", user(UrlUtil.USER_FILE + "?fileName=" + enc(fileName) + "&page=" + page + "&size=" + size), null,
                r -> listener.getSuccess(JSON.parseObject(r, UserFileBean.class)), listener::getFail);
    }

    // ---------------------------------------------------------------- devices

    /**
     * One page (from 0) of the user's devices.
     */
    public void getDevices(Context context, String tag, int page, int size, final HekrUser.GetDevicesListener listener) {
        request(context, tag, "GET", user(UrlUtil.BIND_DEVICE + "?page=" + page + "&size=" + size), null,
                r -> listener.getDevicesSuccess(devices(r)), listener::getDevicesFail);
    }

    /**
     * The user's device with this devTid, as a list.
     */
    public void getDevices(Context context, String tag, String devTid, final HekrUser.GetDevicesListener listener) {
        request(context, tag, "GET", user(UrlUtil.BIND_DEVICE + "?" + UrlUtil.DEV_TID + enc(devTid)), null,
                r -> listener.getDevicesSuccess(devices(r)), listener::getDevicesFail);
    }

    /**
     * The user's device with this ctrlKey, as a list.
     */
    public void getDevice(Context context, String tag, String ctrlKey, final HekrUser.GetDevicesListener listener) {
        request(context, tag, "GET", user(UrlUtil.BIND_DEVICE + "?" + UrlUtil.CTRL_KEY + enc(ctrlKey)), null,
                r -> listener.getDevicesSuccess(devices(r)), listener::getDevicesFail);
    }

    public void renameDevice(Context context, String tag, String devTid, String ctrlKey, String name, String desc,
                             HekrUser.RenameDeviceListener listener) {
        renameDevice(context, tag, devTid, null, ctrlKey, name, desc, listener);
    }

    /**
     * Renames a gateway's sub-device.
     */
    public void renameDevice(Context context, String tag, String parentDevTid, String subDevTid, String ctrlKey, String name,
                             String desc, final HekrUser.RenameDeviceListener listener) {
        request(context, tag, "PATCH", user(UrlUtil.BIND_DEVICE + "/" + enc(parentDevTid) + "/" + enc(ctrlKey)),
                json("deviceName", name, "desc", desc, "subDevTid", subDevTid), r -> listener.renameDeviceSuccess(), listener::renameDeviceFail);
    }

    /**
     * Unbinds an owned device, or drops the share of a shared one.
     */
    public void deleteDevice(Context context, String tag, String devTid, String bindKey, final HekrUser.DeleteDeviceListener listener) {
        request(context, tag, "DELETE", user(UrlUtil.BIND_DEVICE + "/" + enc(devTid) + "?bindKey=" + enc(bindKey)), null,
                r -> listener.deleteDeviceSuccess(), listener::deleteDeviceFail);
    }

    /**
     * Asks whether the device may be bound, then binds it unless it is bound to another user and
     * can't be taken over.
     */
    public void deviceBindStatusAndBind(final Context context, final String tag, final String devTid, final String bindKey,
                                        final HekrUser.GetBindStatusAndBindListener listener) {
        JSONArray devices = new JSONArray();
        devices.add(json("devTid", devTid, "bindKey", bindKey));
        request(context, tag, "POST", user(UrlUtil.DEVICE_BIND_STATUS), devices, r -> {
            List<DeviceStatusBean> list = JSON.parseArray(r, DeviceStatusBean.class);
            listener.getStatusSuccess(list);
            if (list.get(0).isForceBind() || !list.get(0).isBindToUser()) {
                bind(context, tag, new BindDeviceBean(devTid, bindKey, null, null), listener::bindDeviceSuccess, listener::bindDeviceFail);
            }
        }, listener::getStatusFail);
    }

    public void bindDevice(Context context, String tag, BindDeviceBean bean, final HekrUser.BindDeviceListener listener) {
        bind(context, tag, bean, listener::bindDeviceSuccess, listener::bindDeviceFail);
    }

    private void bind(Context context, String tag, BindDeviceBean bean, final Bound bound, Fail fail) {
        request(context, tag, "POST", user(UrlUtil.BIND_DEVICE), bean, r -> bound.bound(device(JSON.parseObject(r))), fail);
    }

    /**
     * The account of the user that the device is bound to.
     */
    public void queryOwner(Context context, String tag, String devTid, String bindKey, final HekrUser.GetQueryOwnerListener listener) {
        request(context, tag, "GET", user("queryOwner?devTid=" + enc(devTid) + "&bindKey=" + enc(bindKey)), null,
                r -> listener.queryOwnerSuccess(JSON.parseObject(r).getString("message")), listener::queryOwnerFail);
    }

    /**
     * The devices on this Wi-Fi that the user can bind at once.
     */
    public void getQuickConfigDevices(Context context, String tag, String ssid, final HekrUser.GetQuickConfigDevicesListener listener) {
        request(context, tag, "GET", user(UrlUtil.QUICK_CONFIG_LIST + "?ssid=" + enc(ssid)), null,
                r -> listener.getDevicesSuccess(JSON.parseArray(r, QuickConfigDeviceBean.class)), listener::getDevicesFail);
    }

    /**
     * The pin code that the devices configured on this Wi-Fi report with, for getNewDevices.
     */
    public void getPinCode(Context context, String tag, String ssid, final HekrUser.GetPinCodeListener listener) {
        request(context, tag, "GET", user(UrlUtil.GET_PIN_CODE + enc(ssid)), null, r -> {
            String pinCode = JSON.parseObject(r).getString("PINCode");
            if (TextUtils.isEmpty(pinCode)) {
                listener.getFailInSuccess();
            } else {
                listener.getSuccess(pinCode);
            }
        }, listener::getFail);
    }

    /**
     * The devices that reported with the pin code, and how their binds went.
     */
    public void getNewDevices(Context context, String tag, String pinCode, String ssid, final HekrUser.GetNewDevicesListener listener) {
        request(context, tag, "GET", user(UrlUtil.GET_NEW_DEVICE + enc(pinCode) + "&ssid=" + enc(ssid)), null,
                r -> listener.getSuccess(JSON.parseArray(r, NewDeviceBean.class)), listener::getFail);
    }

    public void checkFirmwareUpdate(Context context, String tag, String devTid, String productPublicKey, String binType, String binVersion,
                                    final HekrUser.CheckFwUpdateListener listener) {
        request(context, tag, "POST", console(UrlUtil.CHECK_FW_UPDATE),
                json("devTid", devTid, "productPublicKey", productPublicKey, "binType", binType, "binVersion", binVersion), r -> {
                    JSONObject o = JSON.parseObject(r);
                    if (o.getBooleanValue("update")) {
                        listener.checkNeedUpdate(o.toJavaObject(FirmwareBean.class));
                    } else {
                        listener.checkNotNeedUpdate();
                    }
                }, listener::checkFail);
    }

    // ---------------------------------------------------------------- shares

    /**
     * Offers a share of the device; the QR code's text leads a grantee to it.
     */
    public void oAuthCreateCode(Context context, String tag, OAuthBean bean, final HekrUser.CreateOAuthQRCodeListener listener) {
        request(context, tag, "POST", user(UrlUtil.AUTHORIZATION_REVERSE_AUTH_URL), bean,
                r -> listener.createSuccess(UrlUtil.OAUTH_URL + JSON.parseObject(r).getString("token")), listener::createFail);
    }

    /**
     * The grantee takes the share whose QR code (oAuthCreateCode's text) was scanned.
     */
    public void registerOAuthQRCode(Context context, String tag, String qrCode, final HekrUser.RegisterOAuthQRCodeListener listener) {
        request(context, tag, "POST", user(UrlUtil.AUTHORIZATION_REVERSE_REGISTER), json("token", Uri.parse(qrCode).getQueryParameter("token")),
                r -> listener.registerSuccess(), listener::registerFail);
    }

    /**
     * The grantor's shares of the device.
     */
    public void getOAuthList(Context context, String tag, String grantor, String ctrlKey, String devTid, HekrUser.GetOAuthListener listener) {
        getOAuthList(context, tag, grantor, ctrlKey, devTid, null, listener);
    }

    /**
     * The grantor's share of the device with this grantee.
     */
    public void getOAuthList(Context context, String tag, String grantor, String ctrlKey, String devTid, String grantee,
                             final HekrUser.GetOAuthListener listener) {
        request(context, tag, "GET", user(shareQuery(grantor, ctrlKey, grantee, devTid)), null,
                r -> listener.getOAuthListSuccess(JSON.parseArray(r, OAuthListBean.class)), listener::getOAuthListFail);
    }

    /**
     * Ends a share; the grantor or the grantee may.
     */
    public void cancelOAuth(Context context, String tag, String grantor, String ctrlKey, String grantee, String devTid,
                            final HekrUser.CancelOAuthListener listener) {
        request(context, tag, "DELETE", user(shareQuery(grantor, ctrlKey, grantee, devTid)), null,
                r -> listener.CancelOAuthSuccess(), listener::CancelOauthFail);
    }

    private static String shareQuery(String grantor, String ctrlKey, String grantee, String devTid) {
        return "authorization?grantor=" + enc(grantor) + "&" + UrlUtil.CTRL_KEY + enc(ctrlKey) + "&" + UrlUtil.DEV_TID + enc(devTid)
                + (grantee == null ? "" : "&grantee=" + enc(grantee));
    }

    // ---------------------------------------------------------------- messages, news, feedback

    /**
     * One page (from 0) of the push messages that the user got, newest first.
     */
    public void getMessageRecordList(Context context, String tag, int page, int size, final HekrUser.GetAppMessageRecord listener) {
        request(context, tag, "GET", user(UrlUtil.MESSAGE_RECORD + "?page=" + page + "&size=" + size), null,
                r -> listener.getAppUpdateInfoSuccess(JSON.parseObject(r, MessageRecordBean.class)), listener::getAppUpdateInfoFail);
    }

    /**
     * The news of this app (its pid).
     */
    public void getNewsByPid(Context context, String tag, final HekrUser.GetInfoListener listener) {
        request(context, tag, "GET", console("external/news?pid=" + enc(HekrSDK.getPid())), null,
                r -> listener.getInfoSuccess(JSON.parseObject(r, NewsBean.class)), listener::getInfoFail);
    }

    /**
     * The user's feedback, with the URLs of the pictures (or the log) uploaded for it.
     */
    public void feedback(Context context, String tag, String content, String images, HekrUser.FeedbackListener listener) {
        configFeedback(context, tag, content, "Android Feedback", images, listener);
    }

    /**
     * Feedback under its own title; the configuration's error report uses it.
     */
    public void configFeedback(Context context, String tag, String content, String title, String fileUrl,
                               final HekrUser.FeedbackListener listener) {
        request(context, tag, "POST", user("feedback"), json("title", title, "content", content, "images", fileUrl),
                r -> listener.feedbackSuccess(), listener::feedFail);
    }

    /**
     * Tells the cloud this install's push client id (on the push channel, ConstantsUtil.PushCodeUtil),
     * so that the user's device alarms are pushed to it.
     */
    public void pushTagBind(Context context, String tag, String clientId, int pushChannel,
                            final HekrUser.PushTagBindListener listener) {
        request(context, tag, "POST", user(UrlUtil.PUSH_TAG_BIND), json("clientId", clientId, "pushChannel", pushChannel),
                r -> listener.pushTagBindSuccess(), listener::pushTagBindFail);
    }

    // ---------------------------------------------------------------- plumbing

    private interface Ok {
        void ok(String body);
    }

    private interface Fail {
        void fail(int errorCode);
    }

    private interface Progress {
        void progress(int percent);
    }

    private interface Bound {
        void bound(DeviceBean bean);
    }

    /**
     * A request under a tag; once cancelled, its answer is dropped. The request itself runs to its
     * end: the HTTP client never frees the connection of a request that is aborted just as its
     * answer comes, and a few such cancels would leave its pool with none.
     */
    private static final class Call {
        final String tag;
        volatile boolean cancelled;

        Call(String tag) {
            this.tag = tag;
        }
    }

    private static String uaa(String path) {
        return UrlUtil.BASE_UAA_URL + path;
    }

    private static String user(String path) {
        return UrlUtil.BASE_USER_URL + path;
    }

    private static String console(String path) {
        return UrlUtil.BASE_CONSOLE_URL + path;
    }

    private static String enc(String value) {
        try {
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject json(Object... pairs) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) {
            o.put((String) pairs[i], pairs[i + 1]);
        }
        return o;
    }

    private static JWTBean saveSession(String body) {
        JWTBean jwt = JSON.parseObject(body, JWTBean.class);
        Hekr.getHekrUser().set(jwt.getAccessToken(), jwt.getUid());
        SpCache.putString(PROFILE_CACHE, "");
        return jwt;
    }

    /**
     * The devices of a JSON array, each keeping its own JSON as origin121.
     */
    private static List<DeviceBean> devices(String body) {
        List<DeviceBean> list = new ArrayList<>();
        for (Object item : JSON.parseArray(body)) {
            list.add(device((JSONObject) item));
        }
        return list;
    }

    private static DeviceBean device(JSONObject o) {
        DeviceBean bean = o.toJavaObject(DeviceBean.class);
        bean.setOrigin121(o.toJSONString());
        return bean;
    }

    /**
     * The error code of a failed answer: the cloud's "code", else one of ConstantsUtil.ErrorCode.
     */
    private static int errorCode(int status, byte[] body) {
        if (status == 0) {
            return ConstantsUtil.ErrorCode.NETWORK_TIME_OUT;
        }
        if (status == 401) {
            return ConstantsUtil.ErrorCode.TOKEN_TIME_OUT;
        }
        try {
            JSONObject o = JSON.parseObject(new String(body, StandardCharsets.UTF_8));
            if (o != null && o.containsKey("code")) {
                return o.getIntValue("code");
            }
        } catch (RuntimeException e) {
            // not the cloud's error JSON
        }
        return status >= 500 ? ConstantsUtil.ErrorCode.SERVER_ERROR : ConstantsUtil.ErrorCode.UNKNOWN_ERROR;
    }

    private void request(Context context, String tag, String method, String url, Object body, Ok ok, Fail fail) {
        request(context, tag, method, url, body, ok, fail, null);
    }

    /**
     * Sends a request with the user's token; body is JSON (a String or an object that fastjson
     * writes) or multipart RequestParams.
     */
    private void request(Context context, String tag, String method, String url, Object body, final Ok ok, final Fail fail,
                         final Progress progress) {
        final Call call = new Call(tag);
        synchronized (calls) {
            List<Call> tagged = calls.get(tag);
            if (tagged == null) {
                calls.put(tag, tagged = new ArrayList<>());
            }
            tagged.add(call);
        }
        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler(Looper.getMainLooper()) {
            @Override
            public void onSuccess(int status, Header[] headers, byte[] answer) {
                if (finish(call)) {
                    String text = answer == null ? "" : new String(answer, StandardCharsets.UTF_8);
                    try {
                        ok.ok(text);
                    } catch (JSONException e) {
                        Log.e(TAG, "Unreadable answer from " + url + ": " + text);
                        fail.fail(ConstantsUtil.ErrorCode.UNKNOWN_ERROR);
                    }
                }
            }

            @Override
            public void onFailure(int status, Header[] headers, byte[] answer, Throwable error) {
                if (finish(call)) {
                    Log.e(TAG, method + " " + url + " failed: " + status + " " + error);
                    fail.fail(errorCode(status, answer == null ? new byte[0] : answer));
                }
            }

            @Override
            public void onProgress(long written, long total) {
                if (progress != null && !call.cancelled && total > 0) {
                    progress.progress((int) (written * 100 / total));
                }
            }
        };
        String token = Hekr.getHekrUser().getToken();
        Header[] headers = TextUtils.isEmpty(token) ? new Header[0] : new Header[]{new BasicHeader("Authorization", "Bearer " + token)};
        HttpEntity entity = body == null || body instanceof RequestParams ? null
                : new StringEntity(body instanceof String ? (String) body : JSON.toJSONString(body), ContentType.APPLICATION_JSON);
        String type = "application/json";
        AsyncHttpClient client = BaseHttpUtil.getClient();
        switch (method) {
            case "GET":
                client.get(context, url, headers, null, handler);
                break;
            case "POST":
                if (body instanceof RequestParams) {
                    client.post(context, url, headers, (RequestParams) body, null, handler);
                } else {
                    client.post(context, url, headers, entity, type, handler);
                }
                break;
            case "PUT":
                client.put(context, url, headers, entity, type, handler);
                break;
            case "PATCH":
                client.patch(context, url, headers, entity, type, handler);
                break;
            default:
                client.delete(context, url, headers, handler);
        }
    }

    /**
     * Takes a finished request off its tag; false when it was cancelled.
     */
    private boolean finish(Call call) {
        synchronized (calls) {
            List<Call> tagged = calls.get(call.tag);
            if (tagged != null) {
                tagged.remove(call);
                if (tagged.isEmpty()) {
                    calls.remove(call.tag);
                }
            }
        }
        return !call.cancelled;
    }
}
