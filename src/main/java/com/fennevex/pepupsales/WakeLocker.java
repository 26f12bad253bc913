/*
 * Holds at most one partial wake lock in a static field. acquire releases any lock still held
 * before taking a new one, and release frees the lock and clears the field.
 */
package com.fennevex.pepupsales;

import android.content.Context;
import android.os.PowerManager;

/**
 * Keeps the device awake while a pushed message is handled.
 */
public abstract class WakeLocker {

	private static PowerManager.WakeLock wakeLock;

	public static void acquire(Context context) {
		if (wakeLock != null) {
			wakeLock.release();
		}
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "com.fennevex.pepupsales:WakeLock");
		wakeLock.acquire();
	}

	public static void release() {
		if (wakeLock != null) {
			wakeLock.release();
		}
		// Clearing the field makes a second release call do nothing.
		wakeLock = null;
	}
}
