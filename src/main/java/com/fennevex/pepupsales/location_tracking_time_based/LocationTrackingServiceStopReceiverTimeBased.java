package com.fennevex.pepupsales.location_tracking_time_based;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fennevex.pepupsales.application.SoloApplication;

/**
 * Fired by the alarm at the tracking settings' stop time: stops location tracking.
 */
public class LocationTrackingServiceStopReceiverTimeBased extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		((SoloApplication) context.getApplicationContext()).stopLocationTrackingService();
	}
}
