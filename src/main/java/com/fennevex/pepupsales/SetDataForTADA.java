package com.fennevex.pepupsales;

import android.content.Context;
import android.preference.PreferenceManager;

import com.fennevex.pepupsales.utility.SoloPrefKeys;

public class SetDataForTADA {

	/**
	 * Clears the stored allowance update date, so the allowance data is fetched whole again.
	 */
	public static void clearedDate(Context context) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(SoloPrefKeys.KEY_LAST_UPDATE_ALWNCE, "").commit();
	}
}
