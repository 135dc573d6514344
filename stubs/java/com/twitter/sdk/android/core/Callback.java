/*
 * Stand-in for Twitter Kit (not rebuilt, see README): what hears the end of an authorization.
 */
package com.twitter.sdk.android.core;

public abstract class Callback<T> {

    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
