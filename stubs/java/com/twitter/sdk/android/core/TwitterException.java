/*
 * Stand-in for Twitter Kit (not rebuilt, see README): a failed call.
 */
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {

    public TwitterException(String message) {
        super(message);
    }
}
