package me.welvelor.sdk;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import me.welvelor.sdk.entity.HekrWebBean;
import me.welvelor.sdk.inter.HekrWebActionListener;
import me.welvelor.sdk.web.HekrWebInterface;
import me.welvelor.sdk.web.WebControlType;

/**
 * Shows a device's page in the host's container and carries the page's messages to the device.
 */
public interface IHekrWebClient {

    /** Puts the page's view in the container; debug lets the page be inspected. */
    void init(HekrWebInterface host, ViewGroup container, HekrWebBean bean, String pushJsonMessage, boolean debug);

    void setControlType(WebControlType type);

    void setWebActionListener(HekrWebActionListener listener);

    void load();

    /** Loads the page again as it is. */
    void refresh();

    /** Loads the page again with a push message for it. */
    void reload(String pushJsonMessage);

    void reload(HekrWebBean bean);

    void reload(HekrWebBean bean, String pushJsonMessage);

    boolean hasInitialized();

    View getWebView();

    void notifyActivityResult(int requestCode, int resultCode, Intent data);

    /** Back goes through the page's history; past its start the page is closed. */
    void notifyBackPressed();

    void destroy();
}
