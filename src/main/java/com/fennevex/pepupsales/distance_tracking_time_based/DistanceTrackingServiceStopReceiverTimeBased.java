package com.fennevex.pepupsales.distance_tracking_time_based;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fennevex.pepupsales.application.SoloApplication;

/**
 * Fired by the alarm at the tracking settings' stop time: stops distance tracking.
 */
public class DistanceTrackingServiceStopReceiverTimeBased extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		((SoloApplication) context.getApplicationContext()).stopDistanceTrackingService();
	}
}
