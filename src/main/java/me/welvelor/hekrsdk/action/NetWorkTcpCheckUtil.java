/*
 * Checks whether a TCP connection to a host and port opens within three seconds, either for one
 * target with the result delivered through a callback on the main thread, or for a list of targets
 * as an RxJava Observable. The single check stores the target, log flag and callback in fields,
 * runs ConnectService on a single-thread executor, and that task posts a success or failure
 * Message to TcpHandler. TcpHandler logs, calls the callback and then disconnect(). disconnect()
 * stops the connect executor and closes the shared socket on a second single-thread executor,
 * which then shuts itself down; both executors are created only in the constructor.
 */
package me.welvelor.hekrsdk.action;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.litesuits.common.assist.Network;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.welvelor.hekrsdk.bean.TelnetHost;
import me.welvelor.hekrsdk.bean.TelnetResultBean;
import me.welvelor.hekrsdk.util.Log;

/**
 * telnet 工具
 */

public class NetWorkTcpCheckUtil {
    private static final String TAG = NetWorkTcpCheckUtil.class.getSimpleName();


    /**
     * 用于telNetCallback 回调成功
     */
    private static final int successWhat = 10001;
    /**
     * 用于telNetCallback 回调失败
     */
    private static final int failWhat = 10002;


    /**
     * Holds the application context, not the one passed in, and is read only by
     * Network.isConnected.
     */
    private Context mContext;

    /**
     * Defaults that every call to telnet(boolean, ...) overwrites; TcpHandler reads these fields
     * when it handles a message, so a newer call made before that point changes the logged target.
     */
    private String host = "check.example";
    private int port = 91;

    /**
     * Runs ConnectService; disconnect() calls shutdownNow on it and nothing recreates it, so a
     * submit after that is rejected by the executor with RejectedExecutionException.
     */
    private ExecutorService mTcpExecutorService = null;
    private ExecutorService closeService = null;
    private TcpHandler handler;
    /**
     * Written by ConnectService on the connect thread and closed and cleared by release() on the
     * closeService thread.
     */
    private Socket socket;
    private TelNetCallback telNetCallback;
    /**
     * Passed to doFail: -1 when no network is seen before connecting, -2 when the connect fails or
     * throws.
     */
    private static final int NOT_HAS_NETWORK_ERROR_CODE = -1;
    private static final int TCP_NOT_CONNECT_ERROR_CODE = -2;

    private boolean printLog;

    /**
     * The null checks always pass here because the fields start as null; the handler is bound to
     * the main looper so callbacks run on the main thread whatever thread calls telnet.
     */
    public NetWorkTcpCheckUtil(Context mContext) {
        if (mTcpExecutorService == null) {
            mTcpExecutorService = Executors.newSingleThreadExecutor();
        }
        if (handler == null) {
            handler = new TcpHandler(Looper.getMainLooper());
        }
        if (closeService == null) {
            closeService = Executors.newSingleThreadExecutor();
        }
        this.mContext = mContext.getApplicationContext();
    }

    /**
     * telnet下
     *
     * @param host             域名或者ip地址
     * @param port             端口
     * @param telNetCallback   接口用于回调 telNet 信息
     * @param printLog         是否打印log
     */
    public void telnet(boolean printLog, String host, int port, TelNetCallback telNetCallback) {
        this.host = host;
        this.port = port;
        this.printLog = printLog;
        this.telNetCallback = telNetCallback;
        // Even when offline, the failure goes through the handler, so doFail arrives later on the
        // main thread and never inside this call.
        if (Network.isConnected(mContext)) {
            connect();
        } else {
            feedFail(NOT_HAS_NETWORK_ERROR_CODE, "not has network");
        }
    }

    /**
     * 批量测试多组 telnet
     * @return 返回的Observable订阅调度在非主线程因此要求操作也需要在非主线程
     */
    public Observable<ArrayList<TelnetResultBean>> telnet(final ArrayList<TelnetHost> telnetHosts) {
        // Emits exactly one list, and only after the last host has been handled, then completes. An
        // empty input list emits nothing and completes.
        return Observable.create(new ObservableOnSubscribe<ArrayList<TelnetResultBean>>() {
            @Override
            public void subscribe(ObservableEmitter<ArrayList<TelnetResultBean>> emitter) throws Exception {
                // Gets one entry per host, in input order, whether the host succeeded, failed or
                // was skipped as offline.
                final ArrayList<TelnetResultBean> telnetResultBeans = new ArrayList<>();
                for (int i = 0; i < telnetHosts.size(); i++) {
                    // Connectivity is checked before each host, so losing the network mid-batch
                    // marks the remaining hosts as "not has network" without trying them.
                    if (!Network.isConnected(mContext)) {
                        telnetResultBeans.add(new TelnetResultBean(telnetHosts.get(i).getHost(), telnetHosts.get(i).getPort(), false,
                                "not has network"));
                        if (i == telnetHosts.size() - 1) {
                            emitter.onNext(telnetResultBeans);

                        }
                        continue;
                    }

                    try {

                        final String currentHost = telnetHosts.get(i).getHost();
                        // A null port throws NullPointerException on unboxing and a port outside 0
                        // to 65535 throws IllegalArgumentException below; both land in the catch
                        // and are recorded as errors.
                        final Integer currentPort = telnetHosts.get(i).getPort();
                        Socket socket = new Socket();
                        SocketAddress socketAddress = new InetSocketAddress(currentHost, currentPort);
                        // A timeout after 3000 ms throws SocketTimeoutException and is recorded by
                        // the catch block, not by the check that follows.
                        socket.connect(socketAddress, 3 * 1000);
                        if (socket.isClosed() || !socket.isConnected()) {
                            telnetResultBeans.add(new TelnetResultBean(currentHost, currentPort, false,
                                    "connectService connect fail"));
                            if (i == telnetHosts.size() - 1) {
                                emitter.onNext(telnetResultBeans);

                            }
                        } else {
                            telnetResultBeans.add(new TelnetResultBean(currentHost, currentPort, true,
                                    "success"));
                            if (i == telnetHosts.size() - 1) {
                                emitter.onNext(telnetResultBeans);

                            }
                        }
                        socket.close();
                        // disconnect() acts on the instance's executors and socket field, not on
                        // the local socket closed above.
                        disconnect();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.fe(TAG, "connectService:" + e.getMessage());
                        telnetResultBeans.add(new TelnetResultBean(telnetHosts.get(i).getHost(), telnetHosts.get(i).getPort(), false,
                                "connectService connect error" + e.getMessage()));
                        if (i == telnetHosts.size() - 1) {
                            emitter.onNext(telnetResultBeans);

                        }
                        disconnect();
                    }
                }
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * 失败回调
     */
    private void feedFail(int error_code, String message) {
        // These keys must match the ones handleMessage reads, or the failure is dropped without a
        // callback.
        Bundle bundle = new Bundle();
        Message failMessage = Message.obtain();
        bundle.putInt("errorCode", error_code);
        bundle.putString("errorMessage", message);
        failMessage.setData(bundle);
        failMessage.what = failWhat;
        handler.sendMessage(failMessage);
    }

    /**
     * Runs on the main looper and turns the what codes into calls on the current telNetCallback,
     * which must be non-null by then.
     */
    class TcpHandler extends Handler {

        private TcpHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle msgBundle = msg.getData();
            switch (msg.what) {
                //telnet成功
                case successWhat:
                    if (printLog) {
                        Log.fd(TAG, TextUtils.concat("connect ", host, " ", String.valueOf(port), " success").toString());
                    }
                    // After a success the callback runs first, then the executors and socket are
                    // released.
                    telNetCallback.doSuccess();
                    disconnect();
                    break;

                //telnet失败
                case failWhat:
                    if (msgBundle == null) {
                        return;
                    }
                    // feedFail always sets both keys; a failure message without them is ignored
                    // and skips disconnect.
                    if (msgBundle.containsKey("errorCode") && msgBundle.containsKey("errorMessage")) {
                        if (printLog) {
                            Log.fd(TAG, TextUtils.concat("connect ", host, " ", String.valueOf(port), " fail is ",
                                    msgBundle.getString("errorMessage")).toString());

                        }
                        telNetCallback.doFail(msgBundle.getInt("errorCode"), msgBundle.getString("errorMessage"));
                        disconnect();
                    }
                    break;
            }

        }
    }

    public interface TelNetCallback {
        /**
         * 网络连接成功后的回调
         */
        void doSuccess();

        /**
         * 网络连接失败后的回调
         */
        void doFail(int error_code, String message);
    }


    private void connect() {
        mTcpExecutorService.submit(new ConnectService());
    }

    /**
     * 断开tcp时同时关闭连接线程
     * 该方法为异步处理
     */
    public void disconnect() {
        try {
            if (!mTcpExecutorService.isShutdown()) {
                mTcpExecutorService.shutdownNow();
            } else {
                if (printLog) {
                    Log.fe(TAG, "mTcpExecutorService close fail because mTcpExecutorService.isShutdown");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (printLog) {
                Log.fe(TAG, "mTcpExecutorService close or ReceiveService close is fail" + e.getMessage());
            }
        }
        // closeService shuts itself down after its single release task, so a second disconnect
        // only logs here and leaves the socket field as it is.
        if (!closeService.isShutdown()) {
            closeService.submit(new Runnable() {
                @Override
                public void run() {
                    release();
                    try {
                        closeService.shutdown();
                    } catch (Exception e) {
                        if (printLog) {
                            Log.fe(TAG, "closeService close fail" + e.getMessage());
                        }
                        e.printStackTrace();
                    }
                }
            });
        } else {
            if (printLog) {
                Log.fe(TAG, "closeService shutdown fail because closeService.isShutdown");
            }

        }
    }


    /**
     * 关闭socket
     */
    private void release() {
        // Any close failure is logged and the field is still cleared, so release can be called
        // again without effect.
        if (socket != null) {
            try {
                if (printLog) {
                    Log.fd(TAG, "socket " + socket.toString() + " close");
                }
                socket.close();
            } catch (IOException e) {
                if (printLog) {
                    Log.fe(TAG, "socket close fail is " + e.getMessage());
                }
                e.printStackTrace();
            }
        }
        if (socket != null) {
            socket = null;
        }

    }

    /**
     * One run per connect() on mTcpExecutorService; it stores the socket in the field before
     * connecting so release() can close it while a connect is still in progress.
     */
    private class ConnectService implements Runnable {

        @Override
        public void run() {
            try {
                socket = new Socket();
                SocketAddress socketAddress = new InetSocketAddress(host, port);
                socket.connect(socketAddress, 3 * 1000);
                if (socket == null || socket.isClosed() || !socket.isConnected()) {
                    feedFail(TCP_NOT_CONNECT_ERROR_CODE, "connectService connect fail");
                    return;
                }
                // Reached only when connect returned with the socket connected; every exception
                // path reports code -2 with the exception message appended.
                handler.sendEmptyMessage(successWhat);
            } catch (Exception e) {
                e.printStackTrace();
                Log.fe(TAG, "connectService:" + e.getMessage());
                feedFail(TCP_NOT_CONNECT_ERROR_CODE, "connectService connect error" + e.getMessage());
            }
        }
    }


}
