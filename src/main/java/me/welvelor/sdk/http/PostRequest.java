/*
 * A POST whose body HekrHttpClient sends as UTF-8 text/plain.
 */
package me.welvelor.sdk.http;

public class PostRequest extends HttpRequest {

    public PostRequest(String url, String body, HttpResponse response) {
        super("POST", url, body, response);
    }
}
