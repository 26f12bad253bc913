/*
 * Holds one location fix as strings. DBManager.insertIntoTrackingTable copies its latitude,
 * longitude, accuracy and provider into the tracking table.
 */
package com.fennevex.pepupsales.dao;

/**
 * One location fix; accuracy "0.0" means no fix was found.
 */
public class LocationBean {

	private String latitude;
	private String longitude;
	/**
	 * Starts at "0.0" rather than null, so a bean that never received a fix still writes accuracy
	 * "0.0".
	 */
	private String accuracy = "0.0";
	private String locationProvider;
	/**
	 * timeOfGPS and timeOfTablet are not written to the tracking table, which stamps rows with its
	 * own device time.
	 */
	private String timeOfGPS;
	private String timeOfTablet;

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(String accuracy) {
		this.accuracy = accuracy;
	}

	public String getLocationProvider() {
		return locationProvider;
	}

	public void setLocationProvider(String locationProvider) {
		this.locationProvider = locationProvider;
	}

	public String getTimeOfGPS() {
		return timeOfGPS;
	}

	public void setTimeOfGPS(String timeOfGPS) {
		this.timeOfGPS = timeOfGPS;
	}

	public String getTimeOfTablet() {
		return timeOfTablet;
	}

	public void setTimeOfTablet(String timeOfTablet) {
		this.timeOfTablet = timeOfTablet;
	}
}
