/*
 * Starts Twitter authorization on click, but only after setCallback: without a callback the click
 * goes to the Twitter kit's log-or-throw check and authorizes nothing. The view's context must be
 * the Activity itself, since it is cast to one for authorize. The result reaches the callback only
 * if the hosting activity forwards its onActivityResult to this button's.
 */
package me.welvelor.hummingbird.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.internal.CommonUtils;

/**
 * The Twitter login button: a click authorizes with Twitter in the button's activity. The activity
 * hands its results on through onActivityResult, and the authorization's goes to the callback.
 */
public class TwButton extends ImageView {

    /**
     * One auth client per button, so the result forwarded through onActivityResult reaches the
     * same client that started the authorization.
     */
    private final TwitterAuthClient authClient = new TwitterAuthClient();
    private Callback<TwitterSession> callback;

    public TwButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback == null) {
                    CommonUtils.logOrThrowIllegalStateException("Twitter",
                            "Callback must not be null, did you call setCallback?");
                    return;
                }
                authClient.authorize((Activity) getContext(), callback);
            }
        });
    }

    public void setCallback(Callback<TwitterSession> callback) {
        this.callback = callback;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        authClient.onActivityResult(requestCode, resultCode, data);
    }
}
