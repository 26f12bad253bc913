package com.fennevex.pepupsales.dao;

/**
 * The status a server answer carries: the code as a number, and as the server wrote it.
 */
public class ResponseStatus {

	private int statusCode;
	private String statusCodeFennevex;

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public String getStatusCodeFennevex() {
		return statusCodeFennevex;
	}

	public void setStatusCodeFennevex(String statusCodeFennevex) {
		this.statusCodeFennevex = statusCodeFennevex;
	}
}
