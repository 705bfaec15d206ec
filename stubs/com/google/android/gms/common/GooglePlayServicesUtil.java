/*
 * Small replacement written for this project, standing in for GooglePlayServicesUtil of the
 * outside library Google Play services (com.google.android.gms, not served by Maven Central), with
 * only the members the app calls.
 */
package com.google.android.gms.common;

import android.content.Context;

/**
 * A plain stand-in for the device's Play services: they are always reported as available.
 */
public final class GooglePlayServicesUtil {

	private GooglePlayServicesUtil() {}

	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	/**
	 * True for the codes the user can fix: 1 service missing, 2 update required, 3 disabled,
	 * 9 invalid.
	 */
	public static boolean isUserRecoverableError(int errorCode) {
		switch (errorCode) {
			case 1:
			case 2:
			case 3:
			case 9:
				return true;
			default:
				return false;
		}
	}
}
