/*
 * A GET with no body, which HekrHttpClient routes to its get call.
 */
package me.welvelor.sdk.http;

public class GetRequest extends HttpRequest {

    public GetRequest(String url, HttpResponse response) {
        super("GET", url, null, response);
    }
}
