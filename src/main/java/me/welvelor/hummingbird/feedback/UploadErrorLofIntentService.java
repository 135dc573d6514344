/*
 * Accepts a configuration report from a screen as intent extras, and uploads it off the screen.
 * feedBackErrorLog packs the Wi-Fi name, pin code, per-device status list, stop type and config
 * type into an intent and starts the service. onHandleIntent unpacks those same extra keys and
 * hands them to AutoFeedbackErrorLogUtil.
 */
package me.welvelor.hummingbird.feedback;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

/**
 * Sends a configuration's report (AutoFeedbackErrorLogUtil) off the screen that ran it.
 */
public class UploadErrorLofIntentService extends IntentService {

    public UploadErrorLofIntentService() {
        super("UploadErrorLofIntentService");
    }

    /**
     * @param stopType   "fail", "success" or "cancel"
     * @param configType "SMART_CONFIG" or "SOFT_AP_CONFIG"
     */
    public static void feedBackErrorLog(Context context, String ssid, String pinCode, ArrayList<ConfigFeedBackStatusBean> list,
                                        String stopType, String configType) {
        // The list goes in as a Serializable extra. This works because ConfigFeedBackStatusBean
        // implements Serializable. The extra keys here must match those read in onHandleIntent.
        context.startService(new Intent(context, UploadErrorLofIntentService.class)
                .putExtra("ssid", ssid)
                .putExtra("pinCode", pinCode)
                .putExtra("list", list)
                .putExtra("stopType", stopType)
                .putExtra("configType", configType));
    }

    /**
     * IntentService runs this on its own worker thread, one intent at a time, so the upload does
     * not block the caller.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onHandleIntent(Intent intent) {
        // The platform may pass a null intent, for example when it restarts the service. In that
        // case nothing is uploaded.
        if (intent != null) {
            AutoFeedbackErrorLogUtil.getInstance(this).autoUploadErrorLog(intent.getStringExtra("ssid"),
                    intent.getStringExtra("pinCode"),
                    (ArrayList<ConfigFeedBackStatusBean>) intent.getSerializableExtra("list"),
                    intent.getStringExtra("stopType"), intent.getStringExtra("configType"));
        }
    }
}
