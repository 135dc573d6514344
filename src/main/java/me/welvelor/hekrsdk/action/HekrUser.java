/*
 * Declares the callbacks of HekrUserAction's calls. Its request plumbing passes a successful
 * answer, usually parsed into a bean, to the success method on the main looper, and passes any
 * failure to the int method. If parsing the answer throws JSONException, the fail method gets
 * UNKNOWN_ERROR instead. A call whose tag was cancelled reaches neither method, and several calls
 * share one interface.
 */
package me.welvelor.hekrsdk.action;

import java.util.List;

import me.welvelor.hekrsdk.bean.DeviceBean;
import me.welvelor.hekrsdk.bean.DeviceStatusBean;
import me.welvelor.hekrsdk.bean.FileBean;
import me.welvelor.hekrsdk.bean.FirmwareBean;
import me.welvelor.hekrsdk.bean.JWTBean;
import me.welvelor.hekrsdk.bean.MOAuthBean;
import me.welvelor.hekrsdk.bean.MessageRecordBean;
import me.welvelor.hekrsdk.bean.NewDeviceBean;
import me.welvelor.hekrsdk.bean.NewsBean;
import me.welvelor.hekrsdk.bean.OAuthListBean;
import me.welvelor.hekrsdk.bean.ProfileBean;
import me.welvelor.hekrsdk.bean.QuickConfigDeviceBean;
import me.welvelor.hekrsdk.bean.UserFileBean;

/**
 * The listeners of {@link HekrUserAction}'s calls. Each is called on the main thread; a failure
 * gets the cloud's error code or one of ConstantsUtil.ErrorCode.
 */
public interface HekrUser {

    interface LoginListener {
        /**
         * Gets the raw answer body after saveSession has stored its token and uid, so calls made
         * from here already carry the new token.
         */
        void loginSuccess(String result);

        /**
         * Gets TOKEN_TIME_OUT for status 401 and NETWORK_TIME_OUT for status 0. Otherwise it gets
         * the cloud's code field, or SERVER_ERROR for status 500 and above.
         */
        void loginFail(int errorCode);
    }

    interface GetVerifyCodeListener {
        void getVerifyCodeSuccess();

        void getVerifyCodeFail(int errorCode);
    }

    interface CheckVerifyCodeListener {
        /**
         * The account, the code, the token that registers the account, and the token's expiry.
         */
        void checkVerifyCodeSuccess(String account, String verifyCode, String token, String expireTime);

        void checkVerifyCodeFail(int errorCode);
    }

    interface RegisterListener {
        /**
         * Gets the raw answer of registerByPhone or registerByEmailFromCode; unlike login, no
         * session is stored.
         */
        void registerSuccess(String jsonData);

        void registerFail(int errorCode);
    }

    interface ReSendVerifiedEmailListener {
        void reSendVerifiedEmailSuccess();

        void reSendVerifiedEmailFail(int errorCode);
    }

    interface ResetPwdListener {
        void resetSuccess();

        void resetFail(int errorCode);
    }

    interface ChangePwdListener {
        void changeSuccess();

        void changeFail(int errorCode);
    }

    /**
     * Shared by accountUpgrade, accountUpgradeEmail and accountUpgradeByEmail.
     */
    interface AccountUpgradeListener {
        void accountUpgradeSuccess();

        void accountUpgradeFail(int errorCode);
    }

    interface ChangeAccountListener {
        void changeAccountSuccess();

        void changeAccountFail(int errorCode);
    }

    /**
     * A third-party login gives a MOAuthBean when the account is linked to no user yet, else a JWTBean.
     */
    interface MOAuthListener {
        /**
         * OAuthLogin picks this overload when the answer has a bindToken key. releaseOAuth always
         * answers through it.
         */
        void mOAuthSuccess(MOAuthBean bean);

        /**
         * With saveSession true, this is the bean whose token was just stored. With false, the
         * bean is only parsed, and the logged-in user stays.
         */
        void mOAuthSuccess(JWTBean bean);

        void mOAuthFail(int errorCode);
    }

    interface CreateUserAndBindListener {
        void createSuccess(String json);

        void createFail(int errorCode);
    }

    interface RegisterOAuthQRCodeListener {
        void registerSuccess();

        void registerFail(int errorCode);
    }

    interface BindOAuthListener {
        void bindSuccess();

        void bindFail(int errorCode);
    }

    interface GetProfileListener {
        /**
         * Called after the raw answer was kept, so getUserCache already returns this profile.
         */
        void getProfileSuccess(ProfileBean bean);

        void getProfileFail(int errorCode);
    }

    interface SetProfileListener {
        void setProfileSuccess();

        void setProfileFail(int errorCode);
    }

    interface UploadFileListener {
        void uploadFileSuccess(FileBean bean);

        void uploadFileFail(int errorCode);

        /**
         * The percent is written * 100 / total, sent only while total is above 0 and the call is
         * not cancelled; 512 of 2048 bytes gives 25.
         */
        void uploadProgress(int progress);
    }

    interface GetFileListener {
        void getSuccess(UserFileBean bean);

        void getFail(int errorCode);
    }

    interface GetDevicesListener {
        /**
         * Shared by both getDevices overloads and getDevice; each bean holds its own JSON as
         * origin121.
         */
        void getDevicesSuccess(List<DeviceBean> list);

        void getDevicesFail(int errorCode);
    }

    interface RenameDeviceListener {
        void renameDeviceSuccess();

        void renameDeviceFail(int errorCode);
    }

    interface DeleteDeviceListener {
        void deleteDeviceSuccess();

        void deleteDeviceFail(int errorCode);
    }

    /**
     * The status comes first; the bind follows unless the device is bound to another user and
     * can't be taken over.
     */
    interface GetBindStatusAndBindListener {
        /**
         * Comes first. The bind runs only when the first entry allows a forced bind or is not
         * bound to a user; otherwise this is the last callback.
         */
        void getStatusSuccess(List<DeviceStatusBean> list);

        void getStatusFail(int errorCode);

        /**
         * Gets the bind answer as a DeviceBean that keeps its JSON as origin121.
         */
        void bindDeviceSuccess(DeviceBean bean);

        void bindDeviceFail(int errorCode);
    }

    interface BindDeviceListener {
        void bindDeviceSuccess(DeviceBean bean);

        void bindDeviceFail(int errorCode);
    }

    interface GetQueryOwnerListener {
        /**
         * The owner's account.
         */
        void queryOwnerSuccess(String owner);

        void queryOwnerFail(int errorCode);
    }

    interface GetQuickConfigDevicesListener {
        void getDevicesSuccess(List<QuickConfigDeviceBean> list);

        void getDevicesFail(int errorCode);
    }

    /**
     * getFailInSuccess: the cloud answered without a pin code.
     */
    interface GetPinCodeListener {
        void getSuccess(String pinCode);

        /**
         * Also called when PINCode is present but empty.
         */
        void getFailInSuccess();

        void getFail(int errorCode);
    }

    interface GetNewDevicesListener {
        void getSuccess(List<NewDeviceBean> list);

        void getFail(int errorCode);
    }

    interface CreateOAuthQRCodeListener {
        /**
         * The text of the QR code that a grantee scans.
         */
        void createSuccess(String qrCode);

        void createFail(int errorCode);
    }

    interface GetOAuthListener {
        void getOAuthListSuccess(List<OAuthListBean> list);

        void getOAuthListFail(int errorCode);
    }

    interface CancelOAuthListener {
        /**
         * Answers cancelOAuth, whether the grantor or the grantee ended the share.
         */
        void CancelOAuthSuccess();

        void CancelOauthFail(int errorCode);
    }

    interface CheckFwUpdateListener {
        /**
         * Called when the answer's update field is false or missing.
         */
        void checkNotNeedUpdate();

        void checkNeedUpdate(FirmwareBean bean);

        void checkFail(int errorCode);
    }

    interface GetAppMessageRecord {
        /**
         * Answers getMessageRecordList with one page of push messages.
         */
        void getAppUpdateInfoSuccess(MessageRecordBean bean);

        void getAppUpdateInfoFail(int errorCode);
    }

    interface GetInfoListener {
        void getInfoSuccess(NewsBean news);

        void getInfoFail(int errorCode);
    }

    interface FeedbackListener {
        /**
         * Shared by feedback and configFeedback.
         */
        void feedbackSuccess();

        void feedFail(int errorCode);
    }

    interface PushTagBindListener {
        void pushTagBindSuccess();

        void pushTagBindFail(int errorCode);
    }
}
