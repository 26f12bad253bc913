/*
 * Plain holder for attendance data. DBManager's insert reads its location, date, time, type and
 * base64 fields, while its report fills only the date and the two time fields, one object per
 * date.
 */
package com.fennevex.pepupsales.dao;

/**
 * One attendance row as stored, or, in the report, one date with its morning and evening times.
 */
public class AttendanceDAO {

	private String latitude;
	private String longitude;
	private String accuracy;
	private String locationProvider;
	private String date;
	private String time;
	/**
	 * In DBManager's report, "1" is morning and "2" is evening. Rows with other values are stored
	 * but ignored there.
	 */
	private String type;
	private String base64;
	/**
	 * Both report times start as "", so a date with only a morning or only an evening entry shows
	 * an empty string, not null, for the other time.
	 */
	private String morningAttendanceTime = "";
	private String eveningAttendanceTime = "";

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

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getBase64() {
		return base64;
	}

	public void setBase64(String base64) {
		this.base64 = base64;
	}

	public String getMorningAttendanceTime() {
		return morningAttendanceTime;
	}

	public void setMorningAttendanceTime(String morningAttendanceTime) {
		this.morningAttendanceTime = morningAttendanceTime;
	}

	public String getEveningAttendanceTime() {
		return eveningAttendanceTime;
	}

	public void setEveningAttendanceTime(String eveningAttendanceTime) {
		this.eveningAttendanceTime = eveningAttendanceTime;
	}
}
