/*
 * Stand-in for the GeTui push SDK's command result (see PushManager); the stand-in sends none.
 */
package com.igexin.sdk.message;

public class GTCmdMessage {
}
