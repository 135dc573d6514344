/*
 * Stand-in for the Facebook SDK (not rebuilt, see README): what hears the end of a login.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
