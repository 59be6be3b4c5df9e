/*
 * Registers one listener with the GPS and network location providers, screens each reading for
 * mock origin, and smooths real readings by keeping the most accurate of a small batch before
 * broadcasting it locally under ACTION_UPDATE_NEW_LOCATION with the Location in
 * BUNDLE_EXT_LOCATION. The first real reading after start or stopGetLocation is broadcast without
 * batching; later ones pass through getSuitableLocation, whose batch state lives in mBestLocation
 * and currentEntriesIndex. A mock reading, or a stored flag from an earlier mock, opens a dialog
 * pointing to developer settings instead of broadcasting. It also offers checks for GPS and
 * network state and a dialog leading to location settings.
 */
package com.module.hanbiro.punchsupport;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.module.hanbiro.punchsupport.utils.PunchPreferences;

public class GPSPunchSupport {
    private static final String TAG = "GPSPunchSupport";
    /**
     * Both providers are asked for updates at most every 1000 ms and only after a move of at least
     * 1 meter.
     */
    private static final long MIN_TIME_BW_UPDATES = 1000;
    private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 1;

    /**
     * A batch in getSuitableLocation always closes on its third counted reading.
     */
    private static final float MAX_ENTRIES = 3;
    /**
     * Compared with differences of Location.getTime, which are milliseconds, so a batch may also
     * close once its best reading is 10 seconds older than the newest one.
     */
    private static final int SECONDS_LIMIT = 10000;
    /**
     * A closed batch's best reading is broadcast only if it reports an accuracy radius of 50
     * meters or less.
     */
    private static final float MIN_ACCURACY = 50; // meters

    private LocationManager locationManager;

    private Context mContext;

    private Location mCurrentLocation;
    private Location mBestLocation;

    /**
     * Counts readings in the current batch; reset only when a batch closes on the count, not when
     * it closes on time, and not by stopGetLocation.
     */
    private int currentEntriesIndex;

    public final static String ACTION_UPDATE_NEW_LOCATION = "ACTION_UPDATE_NEW_LOCATION";
    public final static String ACTION_SHOW_MOCK_SETTING = "ACTION_SHOW_MOCK_SETTING";
    public final static String ACTION_REQUIRE_ENABLE_GPS = "ACTION_REQUIRE_ENABLE_GPS";


    public final static String BUNDLE_EXT_LOCATION = "BUNDLE_EXT_LOCATION";


    /**
     * DIALOG
     */
    private AlertDialog alertDialogMockLocation;
    private AlertDialog dialogRequireGPS;

    /**
     * Shared by both providers, so GPS and network readings feed the same batch in arrival order.
     */
    private LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // called when location changed, we need very perfect location, so we need filter bad one

            /**
             * check this location is fake or real location
             */
            boolean isFake = PunchTimeController.getInstance(mContext).isFakeLocation(mContext, location);
            Location bestLocation = location;
            if (!isFake) {
                if (mCurrentLocation == null) {
                    // Make sure we have at least one value to compare against
                    bestLocation = location;
                } else {
                    // pick the most accurate of the recent readings
                    bestLocation = getSuitableLocation(location);
                }

                Log.d("LocationManager", "onLocationChanged--bestLocation--------------------------: " + bestLocation);
                // Null means the batch is still open or its best reading was too inaccurate;
                // mCurrentLocation keeps its old value.
                if (bestLocation == null) {
                    return;
                }
                if (mCurrentLocation == null) {
                    Log.d("LocationManager", "onLocationChanged: onHandleFirstLocation:  " + location);
                    onHandleFirstLocation(isFake, bestLocation);
                } else {
                    onHandleNewLocation(isFake, bestLocation);
                }
                // Set only after a broadcast or dialog, so getSuitableLocation is used from the
                // second real reading on.
                mCurrentLocation = bestLocation;
            } else {
                // Fake readings skip batching, open the mock dialog and leave mCurrentLocation
                // unchanged.
                onHandleNewLocation(isFake, location);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.d(TAG, "status change: " + provider + " - " + status);
        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

    public GPSPunchSupport(Context mContext) {
        this.mContext = mContext;
        locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    public void stopGetLocation(){
        if (locationManager != null) {
            // Clearing this makes the next real reading after a restart be broadcast unbatched;
            // any half-filled batch in mBestLocation and currentEntriesIndex is kept.
            mCurrentLocation = null;
            locationManager.removeUpdates(listener);
        }
    }

    public void startGetLocation() {
        try {
            // getting GPS status
            boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            // getting network status
            boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // If both providers are off nothing is registered and no reading will arrive;
            // requireEnableGPSSetting is the separate prompt for that case.
            if (isGPSEnabled || isNetworkEnabled) {
                if (isGPSEnabled) {
                    // Registration needs fine or coarse permission; if neither is granted the
                    // method returns here, before the network provider is tried too.
                    if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, listener);
                }
                if (isNetworkEnabled) {
                    if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, listener);
                }
            }
        } catch (Exception e) {
            // Registration failures, such as a SecurityException, are only printed; the caller
            // gets no signal.
            e.printStackTrace();
        }
    }


    /**
     * Same steps as onHandleNewLocation; isFake is always false here, so only the stored mock flag
     * can turn the reading into a dialog.
     */
    private void onHandleFirstLocation(boolean isFake, Location location) {
        if (isFake || PunchPreferences.isPreviousMockLocation()){
            showMockSettings();
        } else {
            if (location != null) {
                Intent intent = new Intent(ACTION_UPDATE_NEW_LOCATION);
                intent.putExtra(BUNDLE_EXT_LOCATION, location);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            }
        }
    }


    private void onHandleNewLocation(boolean isFake, Location location) {
        // showMockSettings sets the stored mock flag, so while it stays true even real readings
        // open the dialog instead of being broadcast.
        if (isFake || PunchPreferences.isPreviousMockLocation()){
            showMockSettings();
        } else {
            if (location != null) {
                Intent intent = new Intent(ACTION_UPDATE_NEW_LOCATION);
                intent.putExtra(BUNDLE_EXT_LOCATION, location);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            }
        }
    }


    /**
     * check GPS is enable
     */
    public boolean isGPSEnabled() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Only Wi-Fi and mobile networks are checked; any other connected network type makes this
        // return false.
        NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean isConnectedWifi = info != null && info.isConnected();
        info = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        boolean isConnected3g = info != null && info.isConnected();

        Log.d(TAG, "isNetworkConnected - wifi: " + isConnectedWifi);
        Log.d(TAG, "isNetworkConnected - 3g: " + isConnected3g);
        return (isConnectedWifi || isConnected3g);
    }


    /**
     * Collects readings and returns the most accurate one once enough entries
     * or enough time have passed, or null if none is accurate enough yet
     *
     * @param location The new Location that you want to evaluate
     */
    private Location getSuitableLocation(Location location) {
        if (location == null){
            return null;
        }
        // The first call of a batch finds mBestLocation null and simply takes the reading.
        currentEntriesIndex++;
        if (mBestLocation == null){
            mBestLocation = location;
        } else {
            // A reading replaces the best only if it reports accuracy and its radius is no larger,
            // so ties go to the newer reading; Location.getAccuracy returns 0 when no accuracy is
            // set, so a best without accuracy is replaced only by a reading of radius 0.
            if (location.hasAccuracy() && mBestLocation.getAccuracy() >= location.getAccuracy()) {
                mBestLocation = location;
            }
        }
        Location batchBest;
        // Example: radii 30, 20 and 60 m arrive; calls one and two return null with best 30 then
        // 20, and the third closes the batch, resets it and returns the 20 m reading since 20 <=
        // 50.
        if (currentEntriesIndex >= MAX_ENTRIES) {
            batchBest = mBestLocation;
            mBestLocation = null;
            currentEntriesIndex = 0;
        } else {
            // When the best is the reading just taken the time difference is 0, so an early close
            // happens only when an older, more accurate best is at least 10000 ms behind; e.g.
            // best 10 m at t=0 and a 40 m reading at t=12000 returns the 10 m reading.
            if (mBestLocation == null || location.getTime() - mBestLocation.getTime() < SECONDS_LIMIT) {
                return null;
            }
            batchBest = mBestLocation;
            // currentEntriesIndex is not reset here, so the next batch starts at the old count and
            // can close on its first or second reading.
            mBestLocation = null;
        }

        // A best with no accuracy, or a radius above 50 m, is dropped with the batch and the
        // caller sees null.
        if (batchBest != null && batchBest.hasAccuracy() && batchBest.getAccuracy() <= MIN_ACCURACY){
            return batchBest;
        }
        if (batchBest != null){
            Log.d(TAG, "Accuracy is small, ignore it " + batchBest.toString());
        } else {
            Log.d(TAG, "Accuracy is small or null location, ignore it");
        }
        return null;
    }

    /**
     * dialog for show mock setting
     */
    public void showMockSettings() {
        // Only one mock dialog is shown at a time; repeated mock readings while it is open do
        // nothing.
        if (alertDialogMockLocation != null && alertDialogMockLocation.isShowing()) {
            return;
        }

        // Stored before the dialog, this flag makes both handlers keep opening the dialog for
        // later real readings.
        PunchPreferences.setPreviousMockLocation(true);

        // AlertDialog needs an Activity context to attach its window, so mContext must be one for
        // both dialogs in this class.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.dialog_title_gps);
        builder.setMessage(R.string.str_gps_disable_mock_location);
        builder.setPositiveButton(android.R.string.yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mContext.startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
                    }
                });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        // Not cancelable by back press or outside touch, so the user must pick a button; Cancel
        // only closes it.
        builder.setCancelable(false);
        alertDialogMockLocation = builder.create();
        alertDialogMockLocation.show();
    }


    public void requireEnableGPSSetting(){
        // Same single-instance guard as the mock dialog.
        if (dialogRequireGPS != null && dialogRequireGPS.isShowing()) {
            return;
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        // set title
        alertDialogBuilder.setTitle(R.string.common_title_require_enable_gps);
        // set dialog message
        alertDialogBuilder
                .setMessage(R.string.common_require_enable_gps)
                .setCancelable(false)
                .setPositiveButton(R.string.common_button_settings, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // open location setting screen
                        Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);

                        mContext.startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.common_button_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        alertDialogBuilder.setCancelable(false);
        // create alert dialog
        dialogRequireGPS = alertDialogBuilder.create();
        // show it
        dialogRequireGPS.show();

    }

    /**
     * Only dialogs currently showing are dismissed; the references are kept, and the guards above
     * let new ones be built next time.
     */
    public void closeAllDialog(){
        if (alertDialogMockLocation != null && alertDialogMockLocation.isShowing()) {
            alertDialogMockLocation.dismiss();
        }
        if (dialogRequireGPS != null && dialogRequireGPS.isShowing()) {
            dialogRequireGPS.dismiss();
        }
    }



}
