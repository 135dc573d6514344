/*
 * Fetches area info (an AreaInfoBean) from a fixed host and port in one TCP request and reply, and
 * hands the result to a GetAreaInfo callback on the main thread. getAreaInfo() builds a JSON
 * request, and send() queues a SendService on a single-thread executor. That task connects, writes
 * one line and then queues a ReceiveService on the same executor, so receiving always starts after
 * sending has returned. ReceiveService turns the first JSON reply line into a success or failure
 * Message for TcpHandler. The socket, reader, writer and startFetchTime are shared between these
 * tasks and the close thread. Each reply, closed connection or read error ends in disconnect(),
 * which shuts the executors down, so later send() calls only log an error.
 */
package me.welvelor.hekrsdk.action;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import me.welvelor.hekrsdk.bean.AreaInfoBean;
import me.welvelor.hekrsdk.util.Log;

public class TcpUtil {

    private static final String TAG = TcpUtil.class.getSimpleName();

    private static final String HOST = "info.domainservice.example";
    private static final int PORT = 91;

    private BufferedReader in;
    private PrintWriter printWriter;
    private Socket socket;

    private ExecutorService mTcpExecutorService = null;
    private ExecutorService closeService = null;
    private GetAreaInfo getAreaInfo;

    /**
     * Message.what codes that tell TcpHandler which bundle layout to expect; they only need to
     * differ from each other.
     */
    private static final int successWhat = 10001;
    private static final int failWhat = 10002;
    private AtomicInteger repeatCount = new AtomicInteger();
    /**
     * Set at the start of each SendService run and used for every reported fetchTime in
     * milliseconds; for example, a start at 1000 and a reply at 1350 reports 350, including the
     * connect time.
     */
    private long startFetchTime = 0;
    /**
     * Reported when a JSON reply has no "code" key.
     */
    private static final int NOT_HAS_NETWORK_ERROR_CODE = -1;
    /**
     * Reported for failures to connect, write or read, including a connection closed without a
     * reply.
     */
    private static final int TCP_NOT_CONNECT_ERROR_CODE = -2;

    private TcpHandler handler;
    /**
     * The most recent ReceiveService, kept so disconnect() can set its stop flag.
     */
    private ReceiveService service;

    public interface GetAreaInfo {
        /**
         * Runs on the main thread; fetchTime is in milliseconds since the send task started.
         */
        void doSuccess(AreaInfoBean areaInfoBean, long fetchTime);

        void doFail(int errorCode, String errorMessage, long fetchTime);
    }

    /**
     * The callback is stored in a field that TcpHandler reads when a result arrives, so a later
     * call replaces the callback for any reply still pending; the request sent is
     * {"action":"getAppDomain","msgId":1}.
     */
    public void getAreaInfo(GetAreaInfo getAreaInfo) {
        repeatCount.set(0);
        this.getAreaInfo = getAreaInfo;
        JSONObject json = new JSONObject();
        json.put("action", "getAppDomain");
        json.put("msgId", 1);
        send(json.toString());
    }

    /**
     * Two executors are created: one runs the send and receive tasks in order, and the other runs
     * release() so closing does not wait behind those tasks. The handler is bound to the main
     * looper so callbacks run on the UI thread.
     */
    public TcpUtil() {
        if (mTcpExecutorService == null) {
            mTcpExecutorService = Executors.newSingleThreadExecutor();
        }
        if (closeService == null) {
            closeService = Executors.newSingleThreadExecutor();
        }
        if (handler == null) {
            handler = new TcpHandler(Looper.getMainLooper());
        }
    }

    class TcpHandler extends Handler {
        private TcpHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case successWhat:
                    if (bundle != null && bundle.containsKey("areaInfo")
                            && bundle.containsKey("fetchTime")) {
                        AreaInfoBean areaInfoBean =
                                (AreaInfoBean) bundle.getSerializable("areaInfo");
                        long fetchTime = bundle.getLong("fetchTime");
                        if (areaInfoBean != null) {
                            Log.fd(TAG, "Callback domain info: " + areaInfoBean.toString());
                        } else {
                            Log.fd(TAG, "Callback domain info: areaInfoBean is null");
                        }
                        getAreaInfo.doSuccess(areaInfoBean, fetchTime);
                    } else {
                        Log.fd(TAG, "Callback but does not contain areaInfo key or bundle is null");
                    }
                    break;
                case failWhat:
                    if (bundle != null && bundle.containsKey("errorCode")
                            && bundle.containsKey("errorMessage") && bundle.containsKey(
                            "fetchTime")) {
                        Log.fd(TAG, "Callback error");
                        long fetchTime = bundle.getLong("fetchTime");
                        getAreaInfo.doFail(bundle.getInt("errorCode"),
                                bundle.getString("errorMessage"), fetchTime);
                    } else {
                        Log.fd(TAG, "Callback but does not have errorCode or errorMessage or "
                                + "bundle is null");
                    }
                    break;
            }
        }
    }

    /**
     * Used from executor threads; posting through the handler moves the doFail call onto the main
     * thread. fetchTime is measured from the last send's startFetchTime.
     */
    private void feedFail(int errorCode, String errorMessage) {
        Bundle bundle = new Bundle();
        Message message = Message.obtain();
        bundle.putInt("errorCode", errorCode);
        bundle.putString("errorMessage", errorMessage);
        long fetchTime = System.currentTimeMillis() - startFetchTime;
        bundle.putLong("fetchTime", fetchTime);
        message.setData(bundle);
        message.what = failWhat;
        handler.sendMessage(message);
    }

    /**
     * Tasks run one at a time in submit order; the message goes out as a single line ended by
     * println.
     */
    public void send(String message) {
        if (!mTcpExecutorService.isShutdown()) {
            mTcpExecutorService.submit(new SendService(message));
        } else {
            Log.fe(TAG, "Send error, ExecutorService is closed");
        }
    }

    /**
     * Called from inside SendService on the executor thread, so the new ReceiveService waits in
     * the queue until that task returns; it replaces the stored service.
     */
    private void receive() {
        service = new ReceiveService(false);
        if (!mTcpExecutorService.isShutdown()) {
            mTcpExecutorService.submit(service);
        } else {
            Log.fe(TAG, "Receive error, ExecutorService is closed");
        }
    }

    /**
     * Called by ReceiveService on its own thread once a reply or error ends the exchange. The stop
     * flag is set first so the receive loop reports nothing further. Then the send executor is
     * shut down, and the streams and socket are closed on the other thread. A second call finds
     * everything shut down and only logs.
     */
    public void disconnect() {
        try {
            repeatCount.set(0);
            if (service != null && !service.isHasStopped()) {
                Log.fd(TAG, "ReceiveService closed");
                service.stop();
            } else {
                Log.fe(TAG, "ReceiveService closes fail because receiveService is null or is " +
                        "stopped");
            }
            if (!mTcpExecutorService.isShutdown()) {
                Log.fd(TAG, "ExecutorService closed");
                mTcpExecutorService.shutdownNow();
            } else {
                Log.fe(TAG,
                        "ExecutorService closes fail because ExecutorService is shut down");

            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.fe(TAG, "Fail to close ExecutorService or ReceiveService: " + e.getMessage());
        }

        if (!closeService.isShutdown()) {
            closeService.submit(new Runnable() {
                @Override
                public void run() {
                    release();
                    try {
                        // Shutting down from inside its own task lets this task finish while
                        // refusing any later close requests.
                        closeService.shutdown();
                    } catch (Exception e) {
                        Log.fe(TAG, "CloseService shuts down fail: " + e.getMessage());
                        e.printStackTrace();
                    }
                }
            });
        } else {
            Log.fe(TAG,
                    "CloseService shuts down fail because closeService is shutdown");
        }
    }

    private class SendService implements Runnable {

        private String message;

        private SendService(String message) {
            this.message = message;
        }

        @Override
        public void run() {
            try {
                startFetchTime = System.currentTimeMillis();
                // The socket is created lazily; release() sets it back to null. One that a failed
                // connect has left unconnected is replaced.
                if (socket == null || !socket.isConnected()) {
                    // Nagle is off so the short request line goes out without waiting to be
                    // coalesced.
                    socket = new Socket();
                    socket.setTcpNoDelay(true);
                    // A reply that doesn't come in as long ends the read as a failure.
                    socket.setSoTimeout(4500);
                }
                // The host is resolved when connecting; if it cannot be resolved, connect throws
                // UnknownHostException, which is caught below.
                InetSocketAddress socketAddress = new InetSocketAddress(HOST, PORT);
                Log.fd(TAG, "Connecting, host: " + HOST + ", port: " + PORT + ", socket " +
                        "address: " + socketAddress.toString());
                // Waits at most 4500 ms to connect; a timeout arrives as SocketTimeoutException
                // and becomes a -2 failure.
                socket.connect(socketAddress, 4500);
                Log.fd(TAG, "Connected, host: " + HOST + " port: " + PORT + ", socket address: " +
                        socketAddress.toString());
                if (socket.isConnected()) {
                    Log.fd(TAG, "Socket is connected");
                }

                // Autoflush makes println send the request at once. The reader is set here, before
                // receive() is queued, because ReceiveService only reads once it is non-null.
                printWriter = new PrintWriter(new BufferedWriter(new OutputStreamWriter(
                        socket.getOutputStream(), "UTF-8")), true);

                in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));

                Log.fd(TAG, message);
                printWriter.println(message);

                // PrintWriter does not throw on write errors, so the socket state decides whether
                // to start receiving or to report -2.
                if (socket == null || socket.isClosed() || !socket.isConnected()) {
                    feedFail(TCP_NOT_CONNECT_ERROR_CODE, "ConnectService connect error before " +
                            "receive");
                } else {
                    receive();
                }

            } catch (UnknownHostException e) {
                // Every catch reports -2 without calling disconnect(), so the executors stay open
                // after a failed send.
                e.printStackTrace();
                Log.fe(TAG, "Error: " + e.getMessage());
                feedFail(TCP_NOT_CONNECT_ERROR_CODE, "ConnectService throws UnknownHostException: "
                        + e.getMessage());
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                Log.fe(TAG, "Error: " + e.getMessage());
                feedFail(TCP_NOT_CONNECT_ERROR_CODE, "ConnectService throws " +
                        "SocketTimeoutException: " + e.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                Log.fe(TAG, "Error: " + e.getMessage());
                feedFail(TCP_NOT_CONNECT_ERROR_CODE, "ConnectService throws Exception: " + e
                        .getMessage());
            }
        }
    }

    private class ReceiveService implements Runnable {

        private boolean hasStopped;

        private ReceiveService(boolean hasStopped) {
            this.hasStopped = hasStopped;
        }

        @Override
        public void run() {
            try {
                Log.fd(TAG, "Init ReceiveService");
                // stop() from disconnect() ends the loop; a readLine that is already blocked
                // continues until data arrives, the read times out or the socket is closed.
                while (!hasStopped) {
                    if (socket != null && (!socket.isClosed()) && socket.isConnected() && in !=
                            null) {
                        // Blocks for up to the 4500 ms read timeout; a timeout throws and is
                        // reported as -2 in the catch below.
                        String line = in.readLine();
                        if (line != null) {
                            Log.fd(TAG, "Receive Message: " + line);
                            if (!hasStopped) {
                                JSONObject json = null;
                                try {
                                    // A line that does not parse leaves json null, so the loop
                                    // reads the next line instead of ending the exchange.
                                    json = JSON.parseObject(line);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (json != null) {
                                    AreaInfoBean areaInfoBean = null;
                                    try {
                                        // Success needs all of code 200, action "getAppDomainResp"
                                        // and a "dcInfo" object.
                                        // {"code":200,"action":"getAppDomainResp","dcInfo":{...}}
                                        // yields a bean. {"code":500,...} reports 500 with the raw
                                        // reply, and a reply without "code" reports -1.
                                        if (json.containsKey("code") && json.getIntValue("code") ==
                                                200 && json.containsKey("action") && TextUtils.equals
                                                ("getAppDomainResp", json.getString("action")) &&
                                                json.containsKey("dcInfo")) {
                                            areaInfoBean = JSON.parseObject(json.getJSONObject(
                                                    "dcInfo").toString(),
                                                    AreaInfoBean.class);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    if (areaInfoBean != null) {
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("areaInfo", areaInfoBean);
                                        long fetchTime = System.currentTimeMillis() -
                                                startFetchTime;
                                        bundle.putLong("fetchTime", fetchTime);
                                        Message msg = Message.obtain();
                                        msg.setData(bundle);
                                        msg.what = successWhat;
                                        handler.sendMessage(msg);
                                        Log.fd(TAG, "Get domain success, start releasing resource");
                                    } else {
                                        int errorCode = json.containsKey("code") ? json
                                                .getIntValue("code") : NOT_HAS_NETWORK_ERROR_CODE;
                                        feedFail(errorCode, json.toString());
                                        Log.fd(TAG, "Get domain fail start, start releasing " +
                                                "resource");
                                    }
                                    // One parsed reply, successful or not, ends the exchange.
                                    disconnect();
                                    return;
                                }
                            } else {
                                Log.fd(TAG, "Get domain success but service has stop");
                            }
                        } else if (!hasStopped) {
                            // The server closed the connection without a reply.
                            feedFail(TCP_NOT_CONNECT_ERROR_CODE, "ReceiveService: connection closed without a reply");
                            disconnect();
                            return;
                        }
                    }
                    // Leaves the loop once release() has nulled or closed the socket, or stop()
                    // has been called.
                    if (socket == null || socket.isClosed() || hasStopped) {
                        Log.fd(TAG, "Socket is null or is closed or has stopped, break");
                        disconnect();
                        return;
                    }
                }

            } catch (Exception e) {
                // A failed read, such as a reset or a reply that doesn't come, is reported unless
                // the service was stopped. Closing the socket in release() can throw here. The
                // second disconnect() then finds everything shut down and only logs.
                if (!hasStopped) {
                    feedFail(TCP_NOT_CONNECT_ERROR_CODE, "ReceiveService throws Exception: " + e.getMessage());
                }
                disconnect();
                Log.fe(TAG, "Error: " + e.getMessage());
                e.printStackTrace();
            }
        }

        private void stop() {
            hasStopped = true;
        }

        private boolean isHasStopped() {
            return hasStopped;
        }
    }

    /**
     * Runs on closeService. It closes the reader first, then the writer, then the socket, and
     * nulls the socket so a later SendService would create a new one.
     */
    private void release() {
        if (in != null) {
            try {
                in.close();
                in = null;
                Log.fd(TAG, "BufferedReader closed");
            } catch (IOException e) {
                Log.fe(TAG, "BufferedReader closes fail: " + e.getMessage());
                e.printStackTrace();
            }
        }
        if (printWriter != null) {
            printWriter.close();
            printWriter = null;
            Log.fd(TAG, "PrintWriter closed");
        }
        if (socket != null) {
            try {
                socket.close();
                Log.fd(TAG, "Socket closed");
            } catch (IOException e) {
                Log.fe(TAG, "Socket closes fail: " + e.getMessage());
                e.printStackTrace();
            }
        }

        if (socket != null) {
            socket = null;
        }
    }
}
