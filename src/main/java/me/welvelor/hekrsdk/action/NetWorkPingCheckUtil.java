/*
 * Runs the system ping command once on a new thread named "ping", collects its standard output,
 * and judges success by the exit status alone. The verdict is posted to the main looper, so
 * doSuccess or doFail runs on the main thread, never both.
 */
package me.welvelor.hekrsdk.action;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Pings a host once (at most 5 s) on its own thread; the answer comes on the main thread.
 */
public class NetWorkPingCheckUtil {

    public interface PingCallback {
        /** The host answered; the ping's output. */
        void doSuccess(String output);

        /** The host didn't answer, or couldn't be pinged; the host. */
        void doFail(String host);
    }

    public void ping(final String host, final PingCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                StringBuilder output = new StringBuilder();
                try {
                    // The array form passes host as one argument with no shell; -c 1 sends a
                    // single request and -w 5 caps the run at 5 s. A null host throws here and
                    // ends in doFail.
                    Process process = Runtime.getRuntime().exec(new String[]{"ping", "-c", "1", "-w", "5", host});
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        output.append(line).append('\n');
                    }
                    // The output text isn't parsed: only exit status 0 counts as an answer.
                    ok = process.waitFor() == 0;
                } catch (Exception e) {
                    output.append(e);
                }
                final boolean answered = ok;
                final String text = output.toString();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (answered) {
                            callback.doSuccess(text);
                        } else {
                            callback.doFail(host);
                        }
                    }
                });
            }
        }, "ping").start();
    }
}
