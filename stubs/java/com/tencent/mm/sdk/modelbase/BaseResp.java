/*
 * Stand-in for the WeChat SDK (not rebuilt, see README): WeChat's answer to a request; errCode is
 * ErrCode.ERR_OK when the user agreed.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
    }

    public int errCode;
}
