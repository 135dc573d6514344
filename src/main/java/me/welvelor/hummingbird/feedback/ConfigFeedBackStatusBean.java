package me.welvelor.hummingbird.feedback;

import java.io.Serializable;
import java.util.ArrayList;

import me.welvelor.hummingbird.config.model.StepTimeBean;

/**
 * How a configuration went, for its report: per device, the step it reached (currentType: 0 while
 * getting the pin code, 1 no device found, 2-4 the device's step, 5 success; -1 unknown), its
 * error code, when it reached each step, and what it and the cloud said (firmInfo, a JSON array).
 */
public class ConfigFeedBackStatusBean implements Serializable {

    private final String devTid;
    private final int errorCode;
    private final int currentType;
    private ArrayList<StepTimeBean> stepTimeBeanArrayList;
    private String firmInfo;

    public ConfigFeedBackStatusBean(String devTid, int errorCode, int currentType) {
        this.devTid = devTid;
        this.errorCode = errorCode;
        this.currentType = currentType;
    }

    public String getDevTid() {
        return devTid;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getCurrentType() {
        return currentType;
    }

    public ArrayList<StepTimeBean> getStepTimeBeanArrayList() {
        return stepTimeBeanArrayList;
    }

    public void setStepTimeBeanArrayList(ArrayList<StepTimeBean> stepTimeBeanArrayList) {
        this.stepTimeBeanArrayList = stepTimeBeanArrayList;
    }

    public String getFirmInfo() {
        return firmInfo;
    }

    public void setFirmInfo(String firmInfo) {
        this.firmInfo = firmInfo;
    }
}
