/*
 * Sends an HttpRequest on the shared AsyncHttpClient from BaseHttpUtil, with a handler bound to
 * the main looper. The request's cancel flag is checked before sending and again before each
 * callback, so a cancelled request gets no answer. The returned RequestHandle is stored on the
 * request so that a later cancel can abort the transfer.
 */
package me.welvelor.sdk.http;

import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.HashMap;
import java.util.Map;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.message.BasicHeader;
import me.welvelor.hekrsdk.util.BaseHttpUtil;

/**
 * Sends the SDK's own HTTP requests on the shared client and answers them on the main thread.
 */
public class HekrHttpClient {

    public void add(final HttpRequest request) {
        if (request.isCanceled()) {
            return;
        }
        Header[] headers = new Header[request.getHeaders().size()];
        int i = 0;
        for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
            headers[i++] = new BasicHeader(header.getKey(), header.getValue());
        }
        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler(Looper.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                if (!request.isCanceled()) {
                    // A null body becomes an empty array, so HttpResponse implementations never
                    // receive null.
                    request.getResponse().onSuccess(statusCode, toMap(headers), body == null ? new byte[0] : body);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                if (!request.isCanceled()) {
                    request.getResponse().onError(statusCode, toMap(headers), body == null ? new byte[0] : body);
                }
            }
        };
        AsyncHttpClient client = BaseHttpUtil.getClient();
        if ("GET".equals(request.getMethod())) {
            // Any method other than exactly "GET" is sent as a POST, and a null body is sent with
            // no entity.
            request.setHandle(client.get(null, request.getUrl(), headers, null, handler));
        } else {
            request.setHandle(client.post(null, request.getUrl(), headers, request.getBody() == null ? null
                    : new StringEntity(request.getBody(), "UTF-8"), "text/plain", handler));
        }
    }

    /**
     * When a header name repeats, the last value wins; null headers give an empty map.
     */
    private static Map<String, String> toMap(Header[] headers) {
        Map<String, String> map = new HashMap<>();
        if (headers != null) {
            for (Header header : headers) {
                map.put(header.getName(), header.getValue());
            }
        }
        return map;
    }
}
