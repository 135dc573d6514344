/*
 * Stand-in for Google Play services (not rebuilt, see README): the outcome of a call.
 */
package com.google.android.gms.common.api;

public class Status {
}
