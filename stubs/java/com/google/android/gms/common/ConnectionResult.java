/*
 * Stand-in for Google Play services (not rebuilt, see README): whether Play services can be used.
 */
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
}
