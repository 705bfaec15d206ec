/*
 * Small replacement written for this project, standing in for GoogleCloudMessaging of the outside
 * library Google Play services (com.google.android.gms, not served by Maven Central), with only
 * the members the app calls.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * A plain stand-in for the push service: register makes a new registration token itself instead
 * of asking a server.
 */
public class GoogleCloudMessaging {
	private static GoogleCloudMessaging instance = null;

	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new GoogleCloudMessaging(context);
		}
		return instance;
	}

	/**
	 * Returns a token derived from the package name, the sender ids and a random UUID, so every
	 * registration gets a different token. With no network it throws, as the push service does.
	 */
	public String register(String... senderIds) throws IOException {
		NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (network == null || !network.isConnected()) {
			throw new IOException("SERVICE_NOT_AVAILABLE");
		}
		String seed = context.getPackageName() + ":" + TextUtils.join(",", senderIds) + ":" + UUID.randomUUID();
		return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
	}
}
