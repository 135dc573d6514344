/*
 * Stand-in for the Crosswalk runtime's initializer (Crosswalk is a web renderer and is not rebuilt
 * here). The system WebView renders the app's pages, so initialisation completes at once.
 */
package org.xwalk.core;

import android.content.Context;

public class XWalkInitializer {

    public interface XWalkInitListener {
        void onXWalkInitStarted();

        void onXWalkInitCancelled();

        void onXWalkInitFailed();

        void onXWalkInitCompleted();
    }

    private final XWalkInitListener listener;

    public XWalkInitializer(XWalkInitListener listener, Context context) {
        this.listener = listener;
    }

    public boolean initAsync() {
        listener.onXWalkInitStarted();
        listener.onXWalkInitCompleted();
        return true;
    }
}
