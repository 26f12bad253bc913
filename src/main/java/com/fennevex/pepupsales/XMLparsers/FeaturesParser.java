package com.fennevex.pepupsales.XMLparsers;

import android.content.ContentValues;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * The feature list answer: one row a feature, featureId and whether it is active.
 */
public class FeaturesParser extends FennevexServerTestHandler {

	/** Feature id to active, in the server's order. */
	public HashMap<String, Boolean> getFeatureList() {
		HashMap<String, Boolean> features = new LinkedHashMap<String, Boolean>();
		for (ContentValues row : getRows()) {
			features.put(row.getAsString("featureId"), Boolean.valueOf(row.getAsString("active")));
		}
		return features;
	}
}
