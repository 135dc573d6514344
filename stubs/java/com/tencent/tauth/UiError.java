/*
 * Stand-in for QQ's Tencent open SDK (not rebuilt, see README): a failed login's error.
 */
package com.tencent.tauth;

public class UiError {
}
