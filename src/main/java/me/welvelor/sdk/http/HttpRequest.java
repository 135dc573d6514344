/*
 * Holds one request and its cancel state. setCanceled and setHandle share the lock, and each one
 * cancels the library handle if the other has already run. So cancelling before or after
 * HekrHttpClient.add attaches the handle aborts the transfer either way.
 */
package me.welvelor.sdk.http;

import com.loopj.android.http.RequestHandle;

import java.util.HashMap;
import java.util.Map;

/**
 * One HTTP request for {@link HekrHttpClient}. A cancelled request's response is never called.
 */
public class HttpRequest {

    private final String method;
    private final String url;
    private final String body;
    private final HttpResponse response;
    /**
     * HekrHttpClient sizes its header array from this map when sending, so it must be non-null by
     * then.
     */
    private Map<String, String> headers = new HashMap<>();
    /**
     * Volatile because HekrHttpClient reads it without taking the lock, including from the
     * response handler.
     */
    private volatile boolean canceled;
    private RequestHandle handle;

    public HttpRequest(String method, String url, String body, HttpResponse response) {
        this.method = method;
        this.url = url;
        this.body = body;
        this.response = response;
    }

    public String getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public String getBody() {
        return body;
    }

    public HttpResponse getResponse() {
        return response;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public synchronized void setCanceled(boolean canceled) {
        this.canceled = canceled;
        if (canceled && handle != null) {
            handle.cancel(true);
        }
    }

    synchronized void setHandle(RequestHandle handle) {
        this.handle = handle;
        if (canceled) {
            handle.cancel(true);
        }
    }
}
