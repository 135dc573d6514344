/*
 * Stand-in for the WeChat SDK (not rebuilt, see README): a request to WeChat.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
