/*
 * Stand-in for Google Play services (not rebuilt, see README): a call's result; the stand-in's
 * calls are done at once, so the callback hears it when it is set.
 */
package com.google.android.gms.common.api;

public class PendingResult<R> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}
