/*
 * Holds one tracking setting as parsed from the server. Every field is the raw attribute string,
 * without conversion or checks.
 */
package com.fennevex.pepupsales.dao;

/**
 * Tracking settings of one type: "L" location or "D" distance.
 */
public class DistanceTrackingBean {

	/**
	 * Copied from the row's str_tracking_type attribute, and null when the row lacked it.
	 */
	private String str_tracking_type;
	private String str_tracking_based_on;
	private String str_start_time;
	private String str_ends_time;
	/**
	 * Kept as text, so any numeric use has to parse it first.
	 */
	private String str_time_interval_val;
	private String str_status;

	public String getStr_tracking_type() {
		return str_tracking_type;
	}

	public void setStr_tracking_type(String str_tracking_type) {
		this.str_tracking_type = str_tracking_type;
	}

	public String getStr_tracking_based_on() {
		return str_tracking_based_on;
	}

	public void setStr_tracking_based_on(String str_tracking_based_on) {
		this.str_tracking_based_on = str_tracking_based_on;
	}

	public String getStr_start_time() {
		return str_start_time;
	}

	public void setStr_start_time(String str_start_time) {
		this.str_start_time = str_start_time;
	}

	public String getStr_ends_time() {
		return str_ends_time;
	}

	public void setStr_ends_time(String str_ends_time) {
		this.str_ends_time = str_ends_time;
	}

	public String getStr_time_interval_val() {
		return str_time_interval_val;
	}

	public void setStr_time_interval_val(String str_time_interval_val) {
		this.str_time_interval_val = str_time_interval_val;
	}

	public String getStr_status() {
		return str_status;
	}

	public void setStr_status(String str_status) {
		this.str_status = str_status;
	}
}
