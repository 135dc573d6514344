package me.welvelor.hummingbird.hekrWeb;

/**
 * Takes over the links that a page opens, instead of the WebView's own loading.
 */
public interface LoadingInterceptor {

    void interceptor(String url);
}
