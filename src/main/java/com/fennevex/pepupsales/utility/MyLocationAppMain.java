/*
 * Collects GPS fixes once location permission is held and reports the latest one as a
 * LocationBean. startFindingLocation obtains the LocationManager and checks the providers. Only
 * when GPS exists and is enabled does it call checkPermission, which either registers the GPS
 * listener at once or asks for permission through the Activity passed in as the context.
 * onRequestPermissionsResult registers the listener once the first requested permission is
 * granted. The listener overwrites the GPS_ fields on every fix, getLocationDetails copies them
 * out, and removeUpdates unregisters the listener and drops the manager.
 */
package com.fennevex.pepupsales.utility;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.fennevex.pepupsales.dao.LocationBean;

import java.util.Calendar;
import java.util.List;

public class MyLocationAppMain implements ActivityCompat.OnRequestPermissionsResultCallback {
    public static final String TAG = "My Location main";
    /**
     * Tags the permission request so onRequestPermissionsResult can recognise the matching answer.
     */
    private static final int PERMISSION_REQUEST_CODE = 101;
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
    boolean NETWORK_FIRST_TIME, GPS_FIRST_TIME;
    LocationManager lm;
    LocationBean locationBean;
    /**
     * Minimum interval, in milliseconds, between GPS updates: at most one fix every 15 seconds,
     * with no distance threshold.
     */
    long minTime = 15000;
    /**
     * There is no accuracy filter here: every fix replaces the stored one, so getLocationDetails
     * sees the most recent GPS reading.
     */
    LocationListener locationListenerGps = new LocationListener() {
        public void onLocationChanged(Location location) {

            GPS_LATITUDE = location.getLatitude();
            GPS_LONGITUDE = location.getLongitude();
            GPS_ACCURACY = location.getAccuracy();
            GPS_ACCURACY = roundOffNo(GPS_ACCURACY);
            GPS_TIME = location.getTime();
            GPS_TIME_TABLET = Calendar.getInstance().getTimeInMillis();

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
     * Returns the same results as the provider checks alone would give: false when the network
     * provider is off or when GPS hardware is present but off, and true otherwise. Only the branch
     * where GPS is present and enabled reaches checkPermission. With no GPS on the device it
     * returns true without registering anything, so getLocationDetails reports whatever GPS values
     * are already stored, or zeros.
     */
    public boolean startFindingLocation(Context context) {
        mContext = context;
        GPS_FIRST_TIME = true;
        NETWORK_FIRST_TIME = true;
        // The manager is reused across calls until removeUpdates sets it back to null.
        if (lm == null) {
            lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        }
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
                checkPermission();

                return true;
            } else {
                if (!hasGps) {

                    return true;
                } else {

                    return false;
                }

            }

        }
    }

    /**
     * The permission checked depends on the platform level. From Android 11 (R) fine location is
     * needed; on Android 10 (Q) background location decides, and fine, coarse and background are
     * requested together; on Android 9 (P) and below only fine location is needed. A missing
     * permission starts an asynchronous request instead of registering the listener. The request
     * path casts mContext to Activity, so the context given to startFindingLocation must be one
     * there.
     */
    private void checkPermission() {


        int hasPermissionfl = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION);
        int backgroundPermission = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_BACKGROUND_LOCATION);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (hasPermissionfl != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions((Activity) mContext,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_REQUEST_CODE);
            } else {
                // already have permission for location
                getGpsLocation();
            }
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            // On Q, only the background grant decides this branch; when it is held, registration
            // goes through getGpsBackgroundLocation.
            if (backgroundPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions((Activity) mContext,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION}, PERMISSION_REQUEST_CODE);
            } else {
                // already have permission for location
                getGpsBackgroundLocation();
            }
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            if (hasPermissionfl != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions((Activity) mContext,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION,}, PERMISSION_REQUEST_CODE);
            } else {
                // already have permission for location
                getGpsLocation();
            }
        }

    }

    /**
     * Registers the GPS listener for updates at least minTime apart, with no distance threshold.
     * It returns early only when GPS is enabled and none of fine, coarse or background location is
     * granted. getGpsLocation below runs the same steps.
     */
    private void getGpsBackgroundLocation() {

        if (gps_enabled && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, 0, locationListenerGps);
    }

    /**
     * Called directly when permission is already held, and again from onRequestPermissionsResult
     * after a grant.
     */
    private void getGpsLocation() {

        if (gps_enabled && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, 0, locationListenerGps);
    }

    /**
     * Always reports the GPS fields and labels the provider Gps, however old the fix is. Before
     * the first fix, latitude, longitude, accuracy and both times are all 0, and each value
     * reaches the bean as a string.
     */
    public LocationBean getLocationDetails() {
        locationBean = new LocationBean();


        UPDATED_LATITUDE = String.valueOf(GPS_LATITUDE);
        UPDATED_LONGITUDE = String.valueOf(GPS_LONGITUDE);
        UPDATED_ACCURACY = String.valueOf(GPS_ACCURACY);
        UPDATED_TIME = String.valueOf(GPS_TIME);
        TABLET_TIME = String.valueOf(GPS_TIME_TABLET);
        locationBean.setLocationProvider("Gps");


        locationBean.setLatitude(UPDATED_LATITUDE);
        locationBean.setLongitude(UPDATED_LONGITUDE);
        locationBean.setAccuracy(UPDATED_ACCURACY);
        locationBean.setTimeOfGPS(UPDATED_TIME);
        locationBean.setTimeOfTablet(TABLET_TIME);
        return locationBean;
    }

    /**
     * Only the first entry of grantResults is checked. Every request from checkPermission lists
     * fine location first, so registration follows a fine-location grant. A denial, an empty
     * result or another request code leaves the listener unregistered.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                getGpsLocation();
            }


        }
    }

    /**
     * Only the GPS listener is registered in this class, so only it is removed. It is kept, so a
     * later startFindingLocation registers it again.
     */
    public void removeUpdates() {
        if (lm != null) {
            lm.removeUpdates(locationListenerGps);
            lm = null;
        }
        NETWORK_FIRST_TIME = false;
        GPS_FIRST_TIME = false;
    }

    // rounds to two decimal places
    private double roundOffNo(double value) {
        // Example: 3.14159 becomes 314.159, rounds to 314, and is returned as 3.14.
        value = Math.round(value * 100);
        return value / 100;
    }

    /**
     * Searches all providers, including disabled ones, with a case-insensitive name match, so the
     * answer means GPS exists on the device, not that it is on.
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
