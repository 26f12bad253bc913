package com.fennevex.pepupsales.service;

import java.util.TimerTask;

/**
 * Distance tracking: the same recording as LocationTrackingService, typed "D", at the distance
 * settings' interval. Its timer stays its own.
 */
public class DistanceTrackingService extends LocationTrackingService {

	@Override
	protected String trackingType() {
		return "D";
	}

	@Override
	protected String intervalPreference() {
		return "distance_submittimg_interval_time";
	}

	@Override
	protected void keepTimerTask(TimerTask task) {
	}
}
