/*
 * Carries the order type and invoice amount of one order_history row, both as text.
 */
package com.fennevex.pepupsales.dao;

public class OrderHistoryDAO {

	private String orderType;
	private String acctotalInvoiceAmt;

	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public String getAcctotalInvoiceAmt() {
		return acctotalInvoiceAmt;
	}

	public void setAcctotalInvoiceAmt(String acctotalInvoiceAmt) {
		this.acctotalInvoiceAmt = acctotalInvoiceAmt;
	}
}
