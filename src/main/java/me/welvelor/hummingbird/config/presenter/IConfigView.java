package me.welvelor.hummingbird.config.presenter;

import java.util.ArrayList;
import java.util.List;

import me.welvelor.hummingbird.config.model.ConfigModel;
import me.welvelor.hummingbird.feedback.ConfigFeedBackStatusBean;

/**
 * The config page, as ConfigPresenter drives it. The lists of ConfigFeedBackStatusBean are the
 * configuration's report so far.
 */
public interface IConfigView {

    /** A configuration starts (the pin code, when it is known already). */
    void start(String pinCode);

    void getPinCodeFail(ArrayList<ConfigFeedBackStatusBean> list);

    /** The pin code is there and the configuration runs; what it does now. */
    void getPinCodeSuccess(String status);

    /** The first device reported. */
    void jumpToDetail(String status);

    void refreshConfigState(List<ConfigModel> datas, ArrayList<ConfigFeedBackStatusBean> statuses);

    /** How far the configuration's time has run, 0 to 100. */
    void refreshConfigProgress(float progress);

    /** No device reported. */
    void jumpToFail(ArrayList<ConfigFeedBackStatusBean> list, String message);

    /** Devices reported, and none was bound; why the first one failed. */
    void jumpToError(ArrayList<ConfigFeedBackStatusBean> list, String message);

    void jumpToSuccess(ArrayList<ConfigFeedBackStatusBean> list);

    void getFeedBackPinCode(String pinCode);

    /** The user leaves the page. */
    void finishPage(ArrayList<ConfigFeedBackStatusBean> list);

    /** The user is done with the page; whether a device was bound. */
    void completePage(ArrayList<ConfigFeedBackStatusBean> list, boolean isSuccess);
}
