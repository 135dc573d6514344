package me.welvelor.sdk.inter;

import org.json.JSONObject;

/**
 * What a device's page asks of the app, and how its loading goes; on the main thread.
 */
public interface HekrWebActionListener {

    /** Back went past the page's first page. */
    void onAllPageClosed();

    /** The page wants a code scanned; the result goes back through notifyActivityResult. */
    void openScan(int requestCode);

    void takePhoto(String cameraFlag);

    void openFingerPrint(int fingerPrintFlag);

    void screenShot();

    boolean shouldOverrideUrlLoading(String webUrl);

    void openPage(String page, JSONObject params);

    void onProgressChanged(int progressCompleted);

    void onPageStarted(String currentUrl);

    void onJumpNative(String nativeUrl);

    void onPageFinished(String currentUrl);

    void onGetBackgroundColor(String colorString);

    void onPageError(int errorCode, String message);
}
