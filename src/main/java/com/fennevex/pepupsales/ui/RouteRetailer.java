package com.fennevex.pepupsales.ui;

import android.app.Activity;

/**
 * Stand-in for a module of the larger program that this part does not hold; the dashboard only
 * opens it.
 */
public class RouteRetailer extends Activity {

	/** Extra naming the order's kind: "2" is an adhoc order. */
	public static final String TYPE_ROUTE_ORDER_OR_ADHOC_ORDER_OR_ADD_NEW_RETAILER_ORDER = "type_route_order_or_adhoc_order_or_add_new_retailer_order";
}
