package com.fennevex.pepupsales.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.fennevex.pepupsales.application.SoloApplication;
import com.fennevex.pepupsales.dao.LocationBean;
import com.fennevex.pepupsales.log.Log;
import com.fennevex.pepupsales.utility.MyLocation;

import java.util.Timer;
import java.util.TimerTask;

/**
 * While running, records the best fix every interval (the tracking settings' minutes) into the
 * tracking table as type "L", and starts WithoutProgressDataUpload to send it.
 */
public class LocationTrackingService extends Service {

	private static final String TAG = "LocationTrackingService";
	SoloApplication app;
	MyLocation location;
	Timer timer;

	protected String trackingType() {
		return "L";
	}

	protected String intervalPreference() {
		return "location_submittimg_interval_time";
	}

	/**
	 * The location timer's task is the one SoloApplication hands out, so a restart that finds the
	 * service gone can cancel it.
	 */
	protected void keepTimerTask(TimerTask task) {
		app.setTimerTask(task);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		app = (SoloApplication) getApplication();
		location = new MyLocation();
		location.startFindingLocation(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (timer != null) {
			timer.cancel();
		}
		String minutes = PreferenceManager.getDefaultSharedPreferences(this).getString(intervalPreference(), "1");
		long interval = (long) (Double.parseDouble(minutes) * 60 * 1000);
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				LocationBean fix = location.getLocationDetails();
				if (!fix.getAccuracy().equals("0.0")) {
					app.getDbManager().insertIntoTrackingTable(trackingType(), fix);
					Log.i(TAG, trackingType() + " fix recorded");
				}
				startService(new Intent(LocationTrackingService.this, WithoutProgressDataUpload.class));
			}
		};
		keepTimerTask(task);
		timer = new Timer();
		timer.scheduleAtFixedRate(task, interval, interval);
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}
		location.removeUpdates();
		super.onDestroy();
	}
}
