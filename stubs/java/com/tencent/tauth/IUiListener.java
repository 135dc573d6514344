/*
 * Stand-in for QQ's Tencent open SDK (not rebuilt, see README): what hears the end of a login.
 */
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
