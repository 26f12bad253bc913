package com.fennevex.pepupsales;

import android.content.Context;

/**
 * Holds the context that connection checks run against.
 */
public class ConnectionDetector {

	private Context _context;

	public ConnectionDetector(Context context) {
		this._context = context;
	}
}
