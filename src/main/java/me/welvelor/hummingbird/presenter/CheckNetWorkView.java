package me.welvelor.hummingbird.presenter;

import java.util.HashMap;
import java.util.List;

/**
 * What CheckNetWorkPresenter finds, each part when it is known.
 */
public interface CheckNetWorkView {

    void currentNetworkType(String type);

    void currentNode(String node);

    /** Whether the cloud's API hosts answered a ping; the ones that didn't. */
    void currentApiStatus(boolean ok, List failedHosts);

    /** Whether the app channel's hosts took a connection; the failed host to its port. */
    void currentAppStatus(boolean ok, HashMap failedHosts);

    /** Whether the device channel's hosts took a connection; the failed host to its port. */
    void currentDeviceStatus(boolean ok, HashMap failedHosts);
}
