/*
 * Stand-in for the Facebook SDK (not rebuilt, see README): a failed login.
 */
package com.facebook;

public class FacebookException extends RuntimeException {
}
