/*
 * Holds the four values LoginHandler reads from the login answer's first row: salesman id, name,
 * phone number and session id. Each is null when the row lacked that attribute.
 */
package com.fennevex.pepupsales.dao;

public class LoginBean {

	private String salesmanId;
	private String salesmanName;
	private String salesmanPhoneNumber;
	private String sessionId;

	public String getSalesmanId() {
		return salesmanId;
	}

	public void setSalesmanId(String salesmanId) {
		this.salesmanId = salesmanId;
	}

	public String getSalesmanName() {
		return salesmanName;
	}

	public void setSalesmanName(String salesmanName) {
		this.salesmanName = salesmanName;
	}

	public String getSalesmanPhoneNumber() {
		return salesmanPhoneNumber;
	}

	public void setSalesmanPhoneNumber(String salesmanPhoneNumber) {
		this.salesmanPhoneNumber = salesmanPhoneNumber;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
}
