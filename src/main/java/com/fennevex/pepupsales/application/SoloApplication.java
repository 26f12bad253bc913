/*
 * Application subclass that, at process start, loads preferences, sets the log flag and
 * initialises the URL and sync helpers. It creates the DBManager lazily and offers typed getters
 * and setters. Session values go through the default SharedPreferences and each write commits
 * synchronously, so they survive a restart. The location objects and the timer task are plain
 * fields that last only as long as the process. Every preference accessor needs prefs, which
 * onCreate sets.
 */
package com.fennevex.pepupsales.application;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fennevex.pepupsales.data.DBManager;
import com.fennevex.pepupsales.log.Log;
import com.fennevex.pepupsales.network.SyncManager;
import com.fennevex.pepupsales.network.URLUtility;
import com.fennevex.pepupsales.service.DistanceTrackingService;
import com.fennevex.pepupsales.service.LocationTrackingService;
import com.fennevex.pepupsales.utility.MyLocation;
import com.fennevex.pepupsales.utility.MyLocationAppMain;
import com.fennevex.pepupsales.utility.SoloPrefKeys;

import java.util.TimerTask;

/**
 * Keeps the salesman's session values in the default SharedPreferences, so they outlive the
 * process, and holds the in-memory state the screens and services share.
 */
public class SoloApplication extends Application {

	/**
	 * Default shared preferences, assigned once in onCreate.
	 */
	private SharedPreferences prefs;
	private DBManager dbManager;
	private TimerTask timerTask;
	private MyLocation attendanceLocation, newRetailerLocation, distributorLocation;
	private MyLocation takeOrderLocation, noOrderLocation, surveyLocation;
	private MyLocationAppMain appMainLocation;

	@Override
	public void onCreate() {
		super.onCreate();
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// File logging is on when the stored value is exactly "Log Enabled". An unset key defaults
		// to that value, so logging starts enabled.
		Log.log_StateToFile = prefs.getString(SoloPrefKeys.KEY_ENABLE_DISABLE_LOG, "Log Enabled")
				.equals("Log Enabled");
		// Both helpers get the application before any activity or service of the app is created.
		URLUtility.init(this);
		SyncManager.getInstance().initialize(this);
	}

	/**
	 * Synchronized so that threads calling at the same time share one DBManager instead of each
	 * creating its own.
	 */
	public synchronized DBManager getDbManager() {
		if (dbManager == null) {
			dbManager = new DBManager(this);
		}
		return dbManager;
	}

	private String get(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	/**
	 * commit writes to disk before it returns, on the calling thread, so a value set here is
	 * stored before the caller's next step.
	 */
	private void put(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	private void put(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}

	/**
	 * Unset string keys read back as empty strings, not null.
	 */
	public String getSessionId() { return get("sessionId", ""); }
	public void setSessionId(String sessionId) { put("sessionId", sessionId); }

	public String getSalesmanId() { return get("salesmanId", ""); }
	public void setSalesmanId(String salesmanId) { put("salesmanId", salesmanId); }

	public String getSalesmanName() { return get("salesmanName", ""); }
	public void setSalesmanName(String salesmanName) { put("salesmanName", salesmanName); }

	public void setSalesmanPhoneNumber(String phoneNumber) { put("salesmanPhoneNumber", phoneNumber); }

	public void setDeviceId(String deviceId) { put("deviceId", deviceId); }

	public String getRegistrationId() { return get(SoloPrefKeys.KEY_GCM_REGISTRATION_ID, ""); }
	public void setRegistrationId(String registrationId) { put(SoloPrefKeys.KEY_GCM_REGISTRATION_ID, registrationId); }

	public void setRetailerId(String retailerId) { put("retailerId", retailerId); }
	public void setRouteId(String routeId) { put("routeId", routeId); }
	public void setRouteName(String routeName) { put("routeName", routeName); }

	public String getMorningAttendance() { return get("morningAttendance", ""); }
	public void setMorningAttendance(String date) { put("morningAttendance", date); }

	public String getEveningAttendance() { return get("eveningAttendance", ""); }
	public void setEveningAttendance(String date) { put("eveningAttendance", date); }

	/**
	 * Boolean flags read false until they have been written.
	 */
	public boolean isSalesmanLoggedIn() { return prefs.getBoolean("salesmanLoggedIn", false); }
	public void setSalesmanLoggedIn(boolean loggedIn) { put("salesmanLoggedIn", loggedIn); }

	public boolean isFeatureAlreadySync() { return prefs.getBoolean("featureListSynced", false); }
	public void setFeatureListSynced(boolean synced) { put("featureListSynced", synced); }

	public boolean isLocationServiceStart() { return prefs.getBoolean("locationServiceStart", false); }
	public void setLocationServiceStart(boolean start) { put("locationServiceStart", start); }

	/**
	 * Unlike the other strings, this one defaults to null, so a state that has never synced reads
	 * as null rather than "".
	 */
	public String getLastCompleteSyncingDate() { return get("lastCompleteSyncingDate", null); }
	public void setLastCompleteSyncingDate(String date) { put("lastCompleteSyncingDate", date); }

	/**
	 * Reads 0 when unset. The setter calls putLong directly because put has no long overload.
	 */
	public long getAttendanceTimerStartTime() { return prefs.getLong("attendanceTimerStartTime", 0); }
	public void setAttendanceTimerStartTime(long time) { prefs.edit().putLong("attendanceTimerStartTime", time).commit(); }

	public boolean isNewVersionAvailable() { return prefs.getBoolean("newVersionAvailable", false); }
	public void setNewVersionAvailable(boolean available) { put("newVersionAvailable", available); }

	public String getLatestApkVersionDetailsOfDownloadingVersion() { return get("latestApkVersion", ""); }
	public void setLatestApkVersionDetailsOfDownloadingVersion(String version) { put("latestApkVersion", version); }

	public String getLatestApkVersionDetailsOfDownloadingUrl() { return get("latestApkUrl", ""); }
	public void setLatestApkVersionDetailsOfDownloadingUrl(String url) { put("latestApkUrl", url); }

	public String getAppVerName() { return get("appVerName", ""); }
	public void setAppVerName(String versionName) { put("appVerName", versionName); }

	/**
	 * Removes the key entirely instead of storing an empty value.
	 */
	public void clearServerID() { prefs.edit().remove("serverId").commit(); }

	/**
	 * The location fields are not persisted; after a process restart they read null until set
	 * again.
	 */
	public MyLocation getAttendanceLocation() { return attendanceLocation; }
	public void setAttendanceLocation(MyLocation location) { attendanceLocation = location; }

	public MyLocation getNewRetailerLocation() { return newRetailerLocation; }
	public void setNewRetailerLocation(MyLocation location) { newRetailerLocation = location; }

	public MyLocation getDistributorLocation() { return distributorLocation; }
	public void setDistributorLocation(MyLocation location) { distributorLocation = location; }

	public MyLocation getTakeOrderLocation() { return takeOrderLocation; }
	public MyLocation getNoOrderLocation() { return noOrderLocation; }
	public MyLocation getSurveyLocation() { return surveyLocation; }

	public MyLocationAppMain getAppMainLocation() { return appMainLocation; }
	public void setAppMainLocation(MyLocationAppMain location) { appMainLocation = location; }

	/**
	 * Holds one shared TimerTask reference. Setting a new task does not cancel the old one.
	 */
	public TimerTask getTimerTask() { return timerTask; }
	public void setTimerTask(TimerTask task) { timerTask = task; }

	/**
	 * Each call builds an explicit Intent for the service class. Starting a service that is
	 * already running delivers another start to the same instance.
	 */
	public void startLocationTrackingService() { startService(new Intent(this, LocationTrackingService.class)); }
	public void stopLocationTrackingService() { stopService(new Intent(this, LocationTrackingService.class)); }

	public void startDistanceTrackingService() { startService(new Intent(this, DistanceTrackingService.class)); }
	public void stopDistanceTrackingService() { stopService(new Intent(this, DistanceTrackingService.class)); }
}
