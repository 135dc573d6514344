package me.welvelor.hekrsdk.util;

import android.content.Context;
import android.text.TextUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import me.welvelor.hekrsdk.bean.LogBean;

/**
 * The SDK's log. Every entry goes to logcat and to an in-memory buffer that the log viewer reads;
 * while {@link #logEvent} is set, each entry is also posted on the EventBus as a {@link LogEvent}.
 * The "f" methods also append the entry to the file log once {@link #startFileLog} has run.
 */
public class Log {

    private static final int MAX_LOGS = 2000;
    private static final LinkedList<LogBean> logs = new LinkedList<>();

    private static boolean enable = true;
    private static File logFile;

    /**
     * When true, every new entry is posted on the default EventBus.
     */
    public static boolean logEvent = false;

    public static class LogEvent {
        private final LogBean logBean;

        public LogEvent(LogBean logBean) {
            this.logBean = logBean;
        }

        public LogBean getLogBean() {
            return logBean;
        }
    }

    public static void enableLog(boolean enableLog) {
        enable = enableLog;
    }

    /**
     * Starts writing the "f" entries to a file in the app's files directory.
     */
    public static void startFileLog(Context context) {
        File dir = new File(context.getFilesDir(), "log");
        if (dir.isDirectory() || dir.mkdirs()) {
            logFile = new File(dir, "hekr.log");
        }
    }

    public static void d(String tag, String... msg) {
        log(android.util.Log.DEBUG, tag, TextUtils.join("", msg), false);
    }

    public static void i(String tag, String msg) {
        log(android.util.Log.INFO, tag, msg, false);
    }

    public static void e(String tag, String msg) {
        log(android.util.Log.ERROR, tag, msg, false);
    }

    public static void fd(String tag, String msg) {
        log(android.util.Log.DEBUG, tag, msg, true);
    }

    public static void fe(String tag, String msg) {
        log(android.util.Log.ERROR, tag, msg, true);
    }

    public static List<LogBean> getLogs() {
        synchronized (logs) {
            return new ArrayList<>(logs);
        }
    }

    /**
     * Joins the given entries, one a line, for an exported log.
     */
    public static String toString(Object[] entries) {
        StringBuilder builder = new StringBuilder();
        for (Object entry : entries) {
            builder.append(entry).append('\n');
        }
        return builder.toString();
    }

    /**
     * Copies the file log into a file named after the user and the pin code, for upload.
     *
     * @return the copy, or null when there is no file log
     */
    public static File shareFile(String uid, String pinCode) {
        if (logFile == null || !logFile.isFile()) {
            return null;
        }
        File copy = new File(logFile.getParentFile(), uid + "_" + pinCode + ".log");
        synchronized (Log.class) {
            try (InputStream in = new FileInputStream(logFile); OutputStream out = new FileOutputStream(copy)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                return copy;
            } catch (IOException e) {
                android.util.Log.e("Log", "Share log file fail", e);
                return null;
            }
        }
    }

    private static void log(int level, String tag, String msg, boolean toFile) {
        if (!enable) {
            return;
        }
        android.util.Log.println(level, tag, String.valueOf(msg));
        LogBean bean = new LogBean(level, tag, String.valueOf(msg), -1);
        synchronized (logs) {
            logs.add(bean);
            if (logs.size() > MAX_LOGS) {
                logs.removeFirst();
            }
        }
        if (toFile && logFile != null) {
            synchronized (Log.class) {
                try (Writer writer = new FileWriter(logFile, true)) {
                    writer.write(bean.toString() + "\n");
                } catch (IOException e) {
                    android.util.Log.e("Log", "Write log file fail", e);
                }
            }
        }
        if (logEvent) {
            EventBus.getDefault().post(new LogEvent(bean));
        }
    }
}
