package com.fennevex.pepupsales.location_tracking_supported_class;

import com.fennevex.pepupsales.XMLparsers.DistanceAndLocationTrackFetchingDataHandler;

/**
 * Told the tracking settings ("L" and "D") that a sync fetched.
 */
public interface IGetDistanceAndLocationData {

	void getDistanceAndLocationData(DistanceAndLocationTrackFetchingDataHandler handler);
}
