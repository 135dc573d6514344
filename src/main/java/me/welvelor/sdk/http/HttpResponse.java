package me.welvelor.sdk.http;

import java.util.Map;

/**
 * The answer to an {@link HttpRequest}, on the main thread. onError gets status 0 when no answer came.
 */
public interface HttpResponse {

    void onSuccess(int statusCode, Map<String, String> headers, byte[] body);

    void onError(int statusCode, Map<String, String> headers, byte[] body);
}
