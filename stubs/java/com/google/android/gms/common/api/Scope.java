/*
 * Stand-in for Google Play services (not rebuilt, see README): an OAuth scope to ask for.
 */
package com.google.android.gms.common.api;

public class Scope {

    public Scope(String scopeUri) {
    }
}
