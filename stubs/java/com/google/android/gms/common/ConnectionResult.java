/*
 * Stand-in for Google Play services' ConnectionResult (a service that doesn't run here): the
 * result code that says the services are there.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
