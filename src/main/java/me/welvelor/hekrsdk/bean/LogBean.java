package me.welvelor.hekrsdk.bean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One entry of the in-memory log that {@link me.welvelor.hekrsdk.util.Log} keeps.
 */
public class LogBean {

    private final long time;
    private final int logLevel;
    private final String tag;
    private final String logMsg;
    /**
     * A colour resource for the row, or -1 for the viewer's default colour.
     */
    private final int colorResId;

    public LogBean(int logLevel, String tag, String logMsg, int colorResId) {
        this.time = System.currentTimeMillis();
        this.logLevel = logLevel;
        this.tag = tag;
        this.logMsg = logMsg;
        this.colorResId = colorResId;
    }

    public int getLogLevel() {
        return logLevel;
    }

    public String getLogMsg() {
        return logMsg;
    }

    public int getColorResId() {
        return colorResId;
    }

    @Override
    public String toString() {
        String date = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(time));
        return date + " " + "VDIWEA".charAt(Math.max(0, Math.min(5, logLevel - 2))) + "/" + tag + ": " + logMsg;
    }
}
