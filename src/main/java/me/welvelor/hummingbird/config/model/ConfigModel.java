package me.welvelor.hummingbird.config.model;

import java.io.Serializable;

/**
 * A device in a configuration as the config page shows it: its step (STEP_FOUND .. STEP_BOUND),
 * and its error code when it stopped on a step (0 for none).
 */
public class ConfigModel implements Serializable {

    /** The device heard the Wi-Fi's name and password. */
    public static final int STEP_FOUND = 1;
    /** The device joined the Wi-Fi. */
    public static final int STEP_WIFI = 2;
    /** The device reached the cloud. */
    public static final int STEP_CLOUD = 3;
    /** The cloud bound the device to the user. */
    public static final int STEP_BOUND = 4;

    private final String devTid;
    private String name;
    private int step;
    private int errorCode;

    public ConfigModel(String devTid) {
        this.devTid = devTid;
    }

    public String getDevTid() {
        return devTid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /** The device stopped on its step with this code (the device's, or the cloud's bind result). */
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public boolean isSuccess() {
        return step == STEP_BOUND;
    }
}
