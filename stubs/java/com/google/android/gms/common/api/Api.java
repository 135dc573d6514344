/*
 * Stand-in for Google Play services (not rebuilt, see README): an API that a client can use, with
 * its options' type.
 */
package com.google.android.gms.common.api;

public final class Api<O> {
}
