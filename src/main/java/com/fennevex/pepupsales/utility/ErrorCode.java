/*
 * Maps each known status code to a fixed sentence and any other code to a generic one.
 */
package com.fennevex.pepupsales.utility;

/**
 * Turns a status code the server sends into a message for the salesman.
 */
public class ErrorCode {

	public String getErrorString(int statusCode) {
		switch (statusCode) {
		case 0:
			return "Success";
		case 1001:
		case 1004:
			return "Your session has been expired. Please login again.";
		case 1002:
			return "Invalid user id or password.";
		// SyncManager's daily sync treats this code as success, like 0.
		case 1005:
			return "No new data available.";
		case 1007:
			return "Error occured. Please try again.";
		case 1009:
			return "Today route is not assigned. Please contact administrator.";
		case 1015:
			return "Please correct your device date.";
		// An unlisted code such as 1003 gives "Unknown error (code 1003)."
		default:
			return "Unknown error (code " + statusCode + ").";
		}
	}
}
