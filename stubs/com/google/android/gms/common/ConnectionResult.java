/*
 * Small replacement written for this project, standing in for ConnectionResult of the outside
 * library Google Play services (com.google.android.gms, not served by Maven Central), with only
 * the members the app calls.
 */
package com.google.android.gms.common;

/**
 * Result codes of the Play services availability check.
 */
public final class ConnectionResult {
	public static final int SUCCESS = 0;
}
