package com.fennevex.pepupsales.XMLparsers;

import android.content.ContentValues;

import com.fennevex.pepupsales.dao.LoginBean;

/**
 * The login answer: its status and, on success, one row with the salesman and his session.
 */
public class LoginHandler extends FennevexServerTestHandler {

	/** Null when the answer had no row. */
	public LoginBean getLoginList() {
		if (getRows().isEmpty()) {
			return null;
		}
		ContentValues row = getRows().get(0);
		LoginBean bean = new LoginBean();
		bean.setSalesmanId(row.getAsString("salesmanId"));
		bean.setSalesmanName(row.getAsString("salesmanName"));
		bean.setSalesmanPhoneNumber(row.getAsString("salesmanPhoneNumber"));
		bean.setSessionId(row.getAsString("sessionId"));
		return bean;
	}
}
