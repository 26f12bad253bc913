/*
 * Stand-in for Google's GCM client library (push registration with Google's service), which
 * can't be had here. It registers nothing, so the registration id stays "".
 */
package com.google.android.gcm;

import android.content.Context;

public final class GCMRegistrar {

	private GCMRegistrar() {
	}

	/** The real library throws when the device can't use the push service; this one accepts it. */
	public static void checkDevice(Context context) {
	}

	/** The real library checks the manifest's push permissions; this one accepts it. */
	public static void checkManifest(Context context) {
	}

	/** No registration ever completes, so there is no id. */
	public static String getRegistrationId(Context context) {
		return "";
	}

	/** Nothing is sent to the push service. */
	public static void register(Context context, String... senderIds) {
	}

	public static void onDestroy(Context context) {
	}
}
