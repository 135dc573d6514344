package me.welvelor.hummingbird.config.model;

import java.io.Serializable;

/**
 * When a device reached a step of its configuration: milliseconds from the start, -1 if never.
 */
public class StepTimeBean implements Serializable {

    private final int step;
    private long time = -1;

    public StepTimeBean(int step) {
        this.step = step;
    }

    public int getStep() {
        return step;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
