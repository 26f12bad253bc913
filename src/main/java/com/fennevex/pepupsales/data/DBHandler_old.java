package com.fennevex.pepupsales.data;

import android.content.Context;

import com.fennevex.pepupsales.application.SoloApplication;

/**
 * The old screens' handle on the database: constructing it opens order_taking.db through the
 * app's DBManager, so its tables exist. It keeps no schema of its own.
 */
public class DBHandler_old {

	public DBHandler_old(Context context) {
		((SoloApplication) context.getApplicationContext()).getDbManager().getWritableDatabase();
	}
}
