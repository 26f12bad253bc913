/*
 * Tracks the device position from both the GPS and the network location providers and reports the
 * better of the two. startFindingLocation obtains the LocationManager, checks which providers
 * exist and are enabled, and registers one anonymous listener per usable provider. Each listener
 * keeps its own latitude, longitude, accuracy and time fields, holding the most accurate fix seen
 * since the last start. getLocationDetails reads both sets and packs the one with the smaller
 * accuracy radius into a LocationBean, treating an accuracy of 0.0 as "no fix yet". removeUpdates
 * unregisters the listeners and drops the manager, so startFindingLocation must run again before
 * new fixes arrive.
 */
package com.fennevex.pepupsales.utility;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.fennevex.pepupsales.dao.LocationBean;
import com.fennevex.pepupsales.log.Log;

import java.util.Calendar;
import java.util.List;

public class MyLocation {
    public static final String TAG = "My Location";
    boolean gps_enabled = false;
    boolean network_enabled = false;
    boolean hasGps;
    Context mContext;
    //string for storing values
    String UPDATED_LATITUDE, UPDATED_LONGITUDE, UPDATED_ACCURACY;
    String UPDATED_TIME, TABLET_TIME;

    //variable for storing values
    double NETWORK_LATITUDE, NETWORK_LONGITUDE, NETWORK_ACCURACY;
    long NETWORK_TIME, NETWORK_TIME_TABLET;

    //variable for storing values
    double GPS_LATITUDE, GPS_LONGITUDE, GPS_ACCURACY;
    long GPS_TIME, GPS_TIME_TABLET;

    /**
     * Set true by startFindingLocation so that the next fix from each provider is stored
     * unconditionally. After that, a fix replaces the stored one only when its accuracy radius is
     * smaller.
     */
    boolean NETWORK_FIRST_TIME, GPS_FIRST_TIME;
    LocationManager lm;
    LocationBean locationBean;
    /**
     * Keeps the best GPS fix since the last start. Accuracy is a radius in metres, so a smaller
     * value is better. The stored value is rounded while the incoming one is compared raw, so a
     * stored 12.35 is replaced by 12.34 but not by 12.35 or 12.351.
     */
    LocationListener locationListenerGps = new LocationListener() {
        public void onLocationChanged(Location location) {
            if (GPS_FIRST_TIME) {
                GPS_LATITUDE = location.getLatitude();
                GPS_LONGITUDE = location.getLongitude();
                GPS_ACCURACY = location.getAccuracy();
                GPS_ACCURACY = roundOffNo(GPS_ACCURACY);
                GPS_TIME = location.getTime();
                // Stores the device clock at the moment the fix is accepted, next to the
                // provider's own timestamp from getTime.
                GPS_TIME_TABLET = Calendar.getInstance().getTimeInMillis();
                GPS_FIRST_TIME = false;

            } else {
                if (location.getAccuracy() < GPS_ACCURACY) {
                    GPS_LATITUDE = location.getLatitude();
                    GPS_LONGITUDE = location.getLongitude();
                    GPS_ACCURACY = location.getAccuracy();
                    GPS_ACCURACY = roundOffNo(GPS_ACCURACY);
                    GPS_TIME = location.getTime();
                    GPS_TIME_TABLET = Calendar.getInstance().getTimeInMillis();
                }
            }
        }

        public void onProviderDisabled(String provider) {
            Log.d(TAG, "GPS location listener disabled");
        }

        public void onProviderEnabled(String provider) {
            Log.d(TAG, "GPS location listener enabled");
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };
    /**
     * Uses the same keep-the-best-fix logic as the GPS listener, but writes only the NETWORK_
     * fields.
     */
    LocationListener locationListenerNetwork = new LocationListener() {
        public void onLocationChanged(Location location) {
            if (NETWORK_FIRST_TIME) {
                NETWORK_LATITUDE = location.getLatitude();
                NETWORK_LONGITUDE = location.getLongitude();
                NETWORK_ACCURACY = location.getAccuracy();
                NETWORK_ACCURACY = roundOffNo(NETWORK_ACCURACY);
                NETWORK_TIME = location.getTime();
                NETWORK_TIME_TABLET = Calendar.getInstance().getTimeInMillis();
                NETWORK_FIRST_TIME = false;
            } else {
                if (location.getAccuracy() < NETWORK_ACCURACY) {
                    NETWORK_LATITUDE = location.getLatitude();
                    NETWORK_LONGITUDE = location.getLongitude();
                    NETWORK_ACCURACY = location.getAccuracy();
                    NETWORK_ACCURACY = roundOffNo(NETWORK_ACCURACY);
                    NETWORK_TIME = location.getTime();
                    NETWORK_TIME_TABLET = Calendar.getInstance().getTimeInMillis();
                }
            }
        }

        public void onProviderDisabled(String provider) {
            Log.d(TAG, "Network location listener disabled");

        }

        public void onProviderEnabled(String provider) {
            Log.d(TAG, "Network location listener enabled");

        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    /**
     * Returns false when the network provider is off, or when GPS hardware exists but is switched
     * off. Returns true after registering both listeners when GPS exists and is on, or after
     * registering only the network listener when the device has no GPS provider. Updates are
     * requested with zero minimum time and distance, so every fix a provider delivers reaches its
     * listener.
     */
    public boolean startFindingLocation(Context context) {
        mContext = context;
        // Resetting both flags lets the first fix after each start overwrite the stored one, even
        // if the older fix was more accurate.
        GPS_FIRST_TIME = true;
        NETWORK_FIRST_TIME = true;
        // The manager is reused across calls until removeUpdates sets it back to null.
        if (lm == null) {
            lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        }
        // If a check throws, its flag keeps its previous value, which is false on the first call.
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            Log.e("my location ", " gps network error " + ex.getMessage());
        }
        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
            Log.e("my location ", "network error " + ex.getMessage());
        }
        try {
            hasGps = hasGpsProvider();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!network_enabled) {
            return false;
        } else {
            if (hasGps && gps_enabled) {

                if (gps_enabled) {
                    lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListenerGps);
                }
                if (network_enabled) {
                    lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListenerNetwork);
                }

                return true;
            } else {
                if (!hasGps) {
                    if (network_enabled) {
                        lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListenerNetwork);
                    }
                    return true;
                } else {
                    return false;
                }


            }

        }
    }

    /**
     * A GPS accuracy of exactly 0.0 (no GPS fix, or one that rounded to 0.0) selects the network
     * fix. Otherwise a network accuracy of 0.0 selects GPS. When both exist, the smaller radius
     * wins and a tie goes to the network fix; for example, GPS 8.0 against network 25.0 reports
     * GPS. If neither provider has reported, every value is 0 and the provider is labelled
     * Network.
     */
    public LocationBean getLocationDetails() {
        locationBean = new LocationBean();

        if (GPS_ACCURACY == 0.0) {
            UPDATED_LATITUDE = String.valueOf(NETWORK_LATITUDE);
            UPDATED_LONGITUDE = String.valueOf(NETWORK_LONGITUDE);
            UPDATED_ACCURACY = String.valueOf(NETWORK_ACCURACY);
            UPDATED_TIME = String.valueOf(NETWORK_TIME);
            TABLET_TIME = String.valueOf(NETWORK_TIME_TABLET);
            locationBean.setLocationProvider("Network");
        } else if (NETWORK_ACCURACY == 0.0) {
            UPDATED_LATITUDE = String.valueOf(GPS_LATITUDE);
            UPDATED_LONGITUDE = String.valueOf(GPS_LONGITUDE);
            UPDATED_ACCURACY = String.valueOf(GPS_ACCURACY);
            UPDATED_TIME = String.valueOf(GPS_TIME);
            TABLET_TIME = String.valueOf(GPS_TIME_TABLET);
            locationBean.setLocationProvider("Gps");
        } else {
            if (GPS_ACCURACY < NETWORK_ACCURACY) {
                UPDATED_LATITUDE = String.valueOf(GPS_LATITUDE);
                UPDATED_LONGITUDE = String.valueOf(GPS_LONGITUDE);
                UPDATED_ACCURACY = String.valueOf(GPS_ACCURACY);
                UPDATED_TIME = String.valueOf(GPS_TIME);
                TABLET_TIME = String.valueOf(GPS_TIME_TABLET);
                locationBean.setLocationProvider("Gps");
            } else {
                UPDATED_LATITUDE = String.valueOf(NETWORK_LATITUDE);
                UPDATED_LONGITUDE = String.valueOf(NETWORK_LONGITUDE);
                UPDATED_ACCURACY = String.valueOf(NETWORK_ACCURACY);
                UPDATED_TIME = String.valueOf(NETWORK_TIME);
                TABLET_TIME = String.valueOf(NETWORK_TIME_TABLET);
                locationBean.setLocationProvider("Network");
            }
        }

        // Each value reaches the bean as a string made by String.valueOf, e.g. a latitude of 12.5
        // becomes "12.5".
        locationBean.setLatitude(UPDATED_LATITUDE);
        locationBean.setLongitude(UPDATED_LONGITUDE);
        locationBean.setAccuracy(UPDATED_ACCURACY);
        locationBean.setTimeOfGPS(UPDATED_TIME);
        locationBean.setTimeOfTablet(TABLET_TIME);
        return locationBean;
    }

    /**
     * Stops both providers. The stored coordinates are not cleared, so getLocationDetails still
     * returns the last values. The listeners are kept, so a later startFindingLocation registers
     * them again.
     */
    public void removeUpdates() {
        if (lm != null) {
            lm.removeUpdates(locationListenerGps);
            lm.removeUpdates(locationListenerNetwork);
            lm = null;
        }
        NETWORK_FIRST_TIME = false;
        GPS_FIRST_TIME = false;
    }

    // rounds to two decimal places
    private double roundOffNo(double value) {
        // Example: 7.456 becomes 745.6, rounds to 746, and is returned as 7.46.
        value = Math.round(value * 100);
        return value / 100;
    }

    /**
     * Searches the full provider list, which includes disabled providers, so the answer means GPS
     * exists on the device, not that it is switched on. The name match ignores case.
     */
    private boolean hasGpsProvider() {
        List<String> providers = lm.getAllProviders();
        for (int i = 0; i < providers.size(); i++) {
            if (providers.get(i).equalsIgnoreCase(LocationManager.GPS_PROVIDER))
                return true;
        }
        return false;
    }
}
