package me.welvelor.sdk.client;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import me.welvelor.sdk.Constants;
import me.welvelor.sdk.dispatcher.IMessageFilter;
import me.welvelor.sdk.inter.HekrMsgCallback;

/**
 * Hands each message from the cloud or the local network, on the main thread, to the request that
 * waits for it as its answer (an "...Resp" with the request's msgId) and to every receiver whose
 * filter takes it.
 */
class MessageDispatcher {

    private final Map<IMessageFilter, HekrMsgCallback> receivers = new LinkedHashMap<>();
    private final Map<Integer, HekrMsgCallback> waiting = new ConcurrentHashMap<>();
    private final AtomicInteger msgIds = new AtomicInteger(1);

    synchronized void receive(IMessageFilter filter, HekrMsgCallback callback) {
        if (filter != null && callback != null) {
            receivers.put(filter, callback);
        }
    }

    synchronized void deceive(IMessageFilter filter) {
        if (filter != null) {
            receivers.remove(filter);
        }
    }

    synchronized boolean hasReceivers() {
        return !receivers.isEmpty();
    }

    /**
     * Waits for the answer to a message about to be sent; returns the msgId to send it with.
     * Without an answer in time the callback gets onTimeout.
     */
    int await(HekrMsgCallback callback) {
        final int msgId = msgIds.getAndIncrement();
        if (callback != null) {
            waiting.put(msgId, callback);
            main().postDelayed(new Runnable() {
                @Override
                public void run() {
                    HekrMsgCallback waiter = waiting.remove(msgId);
                    if (waiter != null) {
                        waiter.onTimeout();
                    }
                }
            }, Constants.MESSAGE_TIMEOUT_MS);
        }
        return msgId;
    }

    /** The message with that msgId could not be sent. */
    void fail(final int msgId, final int errorCode, final String message) {
        main().post(new Runnable() {
            @Override
            public void run() {
                HekrMsgCallback waiter = waiting.remove(msgId);
                if (waiter != null) {
                    waiter.onError(errorCode, message);
                }
            }
        });
    }

    void dispatch(final String msg) {
        main().post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject(msg);
                    if (json.optString("action").endsWith("Resp") && json.has("msgId")) {
                        HekrMsgCallback waiter = waiting.remove(json.optInt("msgId"));
                        if (waiter != null) {
                            waiter.onReceived(msg);
                        }
                    }
                } catch (JSONException e) {
                    return;
                }
                ArrayList<Map.Entry<IMessageFilter, HekrMsgCallback>> now;
                synchronized (MessageDispatcher.this) {
                    now = new ArrayList<>(receivers.entrySet());
                }
                for (Map.Entry<IMessageFilter, HekrMsgCallback> receiver : now) {
                    // A receiver that an earlier callback removed gets nothing more.
                    if (isReceiving(receiver.getKey()) && receiver.getKey().doFilter(msg)) {
                        receiver.getValue().onReceived(msg);
                    }
                }
            }
        });
    }

    private synchronized boolean isReceiving(IMessageFilter filter) {
        return receivers.containsKey(filter);
    }

    private static Handler main() {
        return new Handler(Looper.getMainLooper());
    }
}
