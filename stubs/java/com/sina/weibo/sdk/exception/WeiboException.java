/*
 * Stand-in for the Weibo SDK (not rebuilt, see README): a failed authorization.
 */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
}
