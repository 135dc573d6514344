package me.welvelor.sdk.web;

import me.welvelor.sdk.IHekrWebClient;

/**
 * Makes the clients that show devices' pages. Both render with the system WebView (the Crosswalk
 * runtime's stand-in does too).
 */
public class HekrWeb {

    public IHekrWebClient createChromiumClient() {
        return new HekrWebClient();
    }

    public IHekrWebClient createWebClient() {
        return new HekrWebClient();
    }
}
