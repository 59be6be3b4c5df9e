/*
 * Runs an Android background service that scans for BLE beacons through the Minew SDK, matches
 * them against a beacon configuration list sent in start intents, and broadcasts three beacon
 * lists locally under ACTION_UPDATE_NEW_BEACON_LIST. Range callbacks rebuild the lists under
 * listLock, while a loop on a HandlerThread copies them and sends the broadcast, so both sides
 * share that lock. The in-range list is debounced: a miss counter per beacon key in a static map
 * lets a beacon drop out only after MAX range updates in which it is missing or out of range. A
 * Bluetooth state receiver clears the lists and stops or restarts scanning as the adapter turns
 * off or on.
 */
package com.module.hanbiro.punchsupport.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garteno.utilities.utils.Debug;
import com.minew.beaconset.BluetoothState;
import com.minew.beaconset.MinewBeacon;
import com.minew.beaconset.MinewBeaconManager;
import com.minew.beaconset.MinewBeaconManagerListener;
import com.module.hanbiro.punchsupport.model.BeaconModel;
import com.module.hanbiro.punchsupport.utils.BluetoothUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Callers drive it through startBeaconService and stopBeaconService; binding is not supported, as
 * onBind returns null.
 */
public class BeaconService extends Service {

    private static final String TAG = "BeaconService";

    /**
     * Delay between broadcasts of the loop task, 5 * 1000 = 5000 ms; the first broadcast comes
     * 1000 ms after the timer starts.
     */
    public static final long PERIOD_REQUEST = 5 * 1000;

    // Number of missed range updates after which a beacon counts as gone
    private static final int MAX =5;
    private static final boolean DELAY_CHECK = true;
    /**
     * Miss counter per beacon primary key, kept between 0 and MAX, where 0 means seen in range on
     * the last update. Being static, it is shared by every instance of the service in the process
     * and outlives a single instance; filterBeacon clears it only when the config list is empty.
     */
    private static final Map<String, Integer> disapearBeacons = Collections.synchronizedMap(new HashMap<String, Integer>());

    /**
     * Intent actions and extra keys shared by the start and stop helpers and by receivers of the
     * local broadcast.
     */
    public static final String ACTION_START_BEACON_SERVICE = "ACTION_START_BEACON_SERVICE";
    public static final String ACTION_STOP_BEACON_SERVICE = "ACTION_STOP_BEACON_SERVICE";
    public static final String ACTION_UPDATE_NEW_BEACON_LIST = "ACTION_UPDATE_NEW_BEACON_LIST";
    public static final String BUNDLE_EXT_BEACON_SERVER = "BUNDLE_EXT_BEACON_SERVER";
    public static final String BUNDLE_EXT_BEACON_FILTER = "BUNDLE_EXT_BEACON_FILTER";
    public static final String BUNDLE_EXT_BEACON_CONVERT = "BUNDLE_EXT_BEACON_CONVERT";
    public static final String BUNDLE_EXT_BEACON_DETECTED = "BUNDLE_EXT_BEACON_DETECTED";

    public static final String BUNDLE_EXT_BLUETOOTH_STATE = "BUNDLE_EXT_BLUETOOTH_STATE";



    private Handler handlerForLoop;
    private HandlerThread handlerThread;
    /**
     * Guards the four lists below, which range callbacks, the Bluetooth receiver and the loop
     * thread all read or replace.
     */
    private final Object listLock = new Object();

    /**
     * A single task instance, so removeCallbacks in onDestroy cancels whichever post is pending.
     */
    private BeaconLoopTask beaconLoopTaskItem = new BeaconLoopTask(BeaconService.this);

    /**
     * Makes SDK start, listener set-up and receiver registration happen once per service instance,
     * while startScan runs on every start command.
     */
    private boolean isBeaconStarted;

    /**
     * Configuration from the last intent with extras; it becomes null if those extras hold no list
     * under BUNDLE_EXT_BEACON_SERVER, which the filter and convert methods tolerate.
     */
    private ArrayList<BeaconModel> listFromServer;
    /**
     * Debounced in-range list, changed in place by filterBeacon and the Bluetooth receiver or
     * replaced by filterBeacon's result.
     */
    private ArrayList<BeaconModel> listBeaconFilter;
    private ArrayList<BeaconModel> listBeaconConvert;
    private ArrayList<BeaconModel> listBeaconDetected;



    @Override
    public void onCreate() {
        super.onCreate();
        isBeaconStarted = false;
        // Empty lists let the loop copy and broadcast before the first range update arrives.
        listFromServer = new ArrayList<>();
        listBeaconFilter = new ArrayList<>();
        listBeaconConvert = new ArrayList<>();
        listBeaconDetected = new ArrayList<>();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Debug.d(TAG, "onDestroy");
        isBeaconStarted = false;
        try {
            // Clearing the listener first stops range callbacks from touching the lists during
            // teardown; SDK failures are ignored so the rest of teardown still runs.
            MinewBeaconManager.getInstance(this).setMinewbeaconManagerListener(null);
            MinewBeaconManager.getInstance(this).stopScan();
            MinewBeaconManager.getInstance(this).stopService();
        } catch (Exception ex) {
            // NOP
        }
        // The handler exists only after a start action; nulling it makes later postTask calls
        // no-ops, which ends the loop.
        if (handlerThread != null) {
            handlerForLoop.removeCallbacks(beaconLoopTaskItem);
            handlerThread.quit();
            handlerThread = null;
            handlerForLoop = null;
            Debug.e(TAG, "onDestroyDestroy handler");
        }
        // The receiver is registered only on the first start action, so destroying a service that
        // never got one makes unregisterReceiver throw IllegalArgumentException, which is
        // swallowed here.
        try {
            unregisterBlueToothBroadcastReceiver();
        } catch (Exception e) {
            // NOP
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Debug.e(TAG, "onStartCommand" + intent);

        // A null intent is what the system delivers when it restarts a sticky service; nothing is
        // started then, so the lists stay empty until a new start command.
        if (intent == null) {
            return START_STICKY;
        }

        // Without Bluetooth the service stops itself at once, whatever the action.
        if (!BluetoothUtils.isBluetoothSupport(this)) {
            //Bluetooth is not supported
            stopSelf();
            return START_STICKY;
        }

        String action = intent.getAction();
        Bundle bundle = intent.getExtras();
        // Any intent with extras replaces the config list; the new list takes effect from the next
        // range update.
        if (bundle != null) {
            synchronized (listLock) {
                listFromServer = bundle.getParcelableArrayList(BUNDLE_EXT_BEACON_SERVER);
            }
        }

        if (ACTION_START_BEACON_SERVICE.equals(action)) {
            // Repeated start commands reuse the running loop, since the timer returns early when
            // its thread exists.
            startSendBeaconListTimer();

            //start scan action
            if (!isBeaconStarted) {
                isBeaconStarted = true;

                MinewBeaconManager.getInstance(this).startService();

                initBeaconListener();

                registerBlueToothBroadcastReceiver();
            }
            // Scanning is requested on each start command, not only the first.
            MinewBeaconManager.getInstance(this).startScan();

        } else if (ACTION_STOP_BEACON_SERVICE.equals(action)) {
            // stopSelf leads to onDestroy, which tears down the SDK, the loop thread and the
            // receiver.
            stopSelf();
        }

        return START_STICKY;
    }

    private void initBeaconListener() {
        // Only onRangeBeacons feeds the lists; appear and disappear events are ignored because
        // filterBeacon tracks disappearance itself.
        MinewBeaconManager.getInstance(this).setMinewbeaconManagerListener(new MinewBeaconManagerListener() {
            @Override
            public void onAppearBeacons(List<MinewBeacon> minewBeacons) {
            }

            @Override
            public void onDisappearBeacons(List<MinewBeacon> minewBeacons) {
            }

            @Override
            public void onRangeBeacons(List<MinewBeacon> minewBeacons) {
                synchronized (listLock) {
                    // All three lists come from one range snapshot in one locked block, so the
                    // loop never broadcasts a mix of two updates. filterBeacon may return the list
                    // it was given or a new one.
                    listBeaconFilter = filterBeacon(listFromServer, listBeaconFilter, minewBeacons);
                    listBeaconConvert = convert(listFromServer, minewBeacons);
                    listBeaconDetected = listBeaconDetected(minewBeacons);
                }
            }

            @Override
            public void onUpdateBluetoothState(BluetoothState bluetoothState) {
                Debug.d(TAG, "bluetooth state: " + bluetoothState);
            }
        });
    }

    private void startSendBeaconListTimer() {
        // Prevents a second HandlerThread and a second posting chain when start is sent again.
        if (handlerThread != null) {
            return;
        }

        handlerThread = new HandlerThread("LocationTrackingServiceHandler");
        handlerThread.start();

        handlerForLoop = new Handler(handlerThread.getLooper());
        // First run after 1000 ms; each run then reposts itself PERIOD_REQUEST later.
        handlerForLoop.postDelayed(beaconLoopTaskItem, 1000);
    }

    private void postTask(long delayMillis) {
        // Null after onDestroy, so a run already in progress cannot restart the loop.
        if (handlerForLoop != null) {
            handlerForLoop.postDelayed(beaconLoopTaskItem, delayMillis);
        }
    }

    private static class BeaconLoopTask implements Runnable {

        /**
         * Weak so a pending post does not keep the service reachable; once it is collected, run
         * returns without reposting and the loop ends.
         */
        private WeakReference<BeaconService> weakReference;

        public BeaconLoopTask(BeaconService service) {
            weakReference = new WeakReference<>(service);
        }

        @Override
        public void run() {
            final BeaconService service = weakReference.get();
            if (service == null) {
                return;
            }

            try {
                ArrayList<BeaconModel> listInRange;
                ArrayList<BeaconModel> listConvert;
                ArrayList<BeaconModel> listDetected;

                // The filter list is copied under the lock, because range updates and Bluetooth
                // changes alter it in place; the other two are replaced, never changed. The
                // broadcast itself is sent outside it.
                synchronized (service.listLock) {
                    listInRange = new ArrayList<>(service.listBeaconFilter);
                    listConvert = service.listBeaconConvert;
                    listDetected = service.listBeaconDetected;
                    Debug.d(TAG, "list filter beacon in range: " + listInRange.size());
                }

                Debug.d(TAG, "Send BroadCast");

                // The Bluetooth state extra is never set here; only the receiver's STATE_OFF
                // branch adds it.
                final Intent localIntent = new Intent(ACTION_UPDATE_NEW_BEACON_LIST);
                localIntent.putParcelableArrayListExtra(BUNDLE_EXT_BEACON_CONVERT, listConvert);
                localIntent.putParcelableArrayListExtra(BUNDLE_EXT_BEACON_FILTER, listInRange);
                localIntent.putParcelableArrayListExtra(BUNDLE_EXT_BEACON_DETECTED, listDetected);

                LocalBroadcastManager.getInstance(service).sendBroadcast(localIntent);
                // Reposting here and in the catch block keeps the loop alive after a failed
                // broadcast.
                service.postTask(PERIOD_REQUEST);
            } catch (Exception e) {
                e.printStackTrace();
                service.postTask(PERIOD_REQUEST);
            }
        }
    }

    /**
     * Removes only the first entry whose primary key equals key; a null list is left alone.
     */
    private void removeBeaconFromList(List<BeaconModel> list, String key) {
        if (list == null) {
            return;
        }
        Iterator<BeaconModel> itr = list.iterator();
        while (itr.hasNext()) {
            BeaconModel beaconModel = itr.next();
            if (beaconModel.getPrimaryKey().equals(key)) {
                itr.remove();
                return;
            }
        }
    }

    /**
     * Linear search by primary key; a null list has no entries.
     */
    private boolean isExist(List<BeaconModel> list, String key) {
        if (list == null) {
            return false;
        }
        for (BeaconModel beaconModel : list) {
            if (beaconModel.getPrimaryKey().equals(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Wraps every detected beacon, configured or not, with its measured distance as real range.
     */
    private ArrayList<BeaconModel> listBeaconDetected(List<MinewBeacon> listDetected) {
        final ArrayList<BeaconModel> listModel = new ArrayList<>();
        for (MinewBeacon minewBeacon : listDetected) {
            final BeaconModel beaconModelDetected = new BeaconModel(minewBeacon);
            beaconModelDetected.setRealRange(minewBeacon.getDistance());
            listModel.add(beaconModelDetected);
        }

        return listModel;
    }

    /**
     * Like listBeaconDetected, but a beacon whose name equals a config entry's name_default and
     * whose minor matches takes that entry's name and range and is marked registered, with the
     * first match winning. With a null config every beacon stays unregistered.
     */
    private ArrayList<BeaconModel> convert(List<BeaconModel> listBeaconConfig, List<MinewBeacon> listDetected) {
        final ArrayList<BeaconModel> listModel = new ArrayList<>();
        for (MinewBeacon minewBeacon : listDetected) {
            final BeaconModel beaconModelDetected = new BeaconModel(minewBeacon);
            if (listBeaconConfig != null) {
                for (BeaconModel beaconConfig : listBeaconConfig) {
                    if (minewBeacon.getName().equals(beaconConfig.getName_default()) &&
                            minewBeacon.getMinor().equals(beaconConfig.getMinor())) {

                        //Update information
                        beaconModelDetected.setName(beaconConfig.getName());
                        beaconModelDetected.setRange(beaconConfig.getRange());
                        beaconModelDetected.setRegist(true);
                        break;
                    }
                }
            }
            beaconModelDetected.setRealRange(minewBeacon.getDistance());
            listModel.add(beaconModelDetected);
        }

        return listModel;
    }

    private ArrayList<BeaconModel> filterBeaconInServerAndRange(List<BeaconModel> listBeaconConfig, List<MinewBeacon> listDetected) {
        final ArrayList<BeaconModel> listModel = new ArrayList<>();
        for (MinewBeacon minewBeacon : listDetected) {
            for (BeaconModel beaconConfig : listBeaconConfig) {
                if (minewBeacon.getName().equals(beaconConfig.getName_default()) &&
                        minewBeacon.getMinor().equals(beaconConfig.getMinor())) {

                    if (minewBeacon.getDistance() > beaconConfig.getRange()) {
                        break;
                    }

                    BeaconModel beaconModelDetected = new BeaconModel("", minewBeacon.getName(), false, minewBeacon.getMajor(), minewBeacon.getMinor(), minewBeacon.getMacAddress(), true, minewBeacon.getDistance(), minewBeacon.getUuid());

                    beaconModelDetected.setRangeGood(minewBeacon.getDistance() <= beaconConfig.getRange());

                    //Update information
                    beaconModelDetected.setName(beaconConfig.getName());
                    beaconModelDetected.setRealRange(minewBeacon.getDistance());
                    beaconModelDetected.setRange(beaconConfig.getRange());

                    listModel.add(beaconModelDetected);
                    break;
                }
            }
        }

        return listModel;
    }

    /**
     * Keeps only detected beacons that match a config entry by name_default and
     * minor, with the first match winning. Major is not compared. rangeGood records whether the
     * measured distance is within the configured range, for example 2.5 <= 3.0 gives true.
     */
    private ArrayList<BeaconModel> filterBeaconInServer(List<BeaconModel> listBeaconConfig, List<MinewBeacon> listDetected) {
        final ArrayList<BeaconModel> listModel = new ArrayList<>();
        for (MinewBeacon minewBeacon : listDetected) {
            if (listBeaconConfig != null) {
                for (BeaconModel beaconConfig : listBeaconConfig) {
                    if (minewBeacon.getName().equals(beaconConfig.getName_default()) &&
                            minewBeacon.getMinor().equals(beaconConfig.getMinor())) {

                        BeaconModel beaconModelDetected = new BeaconModel("", minewBeacon.getName(), false, minewBeacon.getMajor(), minewBeacon.getMinor(), minewBeacon.getMacAddress(), true, minewBeacon.getDistance(), minewBeacon.getUuid());

                        beaconModelDetected.setRangeGood(minewBeacon.getDistance() <= beaconConfig.getRange());

                        //Update information
                        beaconModelDetected.setName(beaconConfig.getName());
                        beaconModelDetected.setRealRange(minewBeacon.getDistance());
                        beaconModelDetected.setRange(beaconConfig.getRange());

                        listModel.add(beaconModelDetected);
                        break;
                    }
                }
            }
        }

        return listModel;
    }

    /**
     * Returns the debounced in-range list. A beacon joins as soon as one update sees it within
     * range and leaves once its counter reaches MAX: a beacon at 0 that is absent from five
     * updates goes 1, 2, 3, 4, 5 and is dropped on the fifth. A key with no counter starts at MAX,
     * so a beacon never seen in range is never kept.
     */
    private ArrayList<BeaconModel> filterBeacon(List<BeaconModel> listBeaconConfig, ArrayList<BeaconModel> listFilter, List<MinewBeacon> listDetected) {
        // An empty non-null config resets everything. A null config falls through and matches
        // nothing, so every kept beacon counts as missing.
        if (listBeaconConfig!= null && listBeaconConfig.size() <= 0) {
            listFilter.clear();
            disapearBeacons.clear();
            return listFilter;
        }

        // With nothing detected, every tracked key counts a miss, even keys not in the list;
        // entries reaching MAX are removed in place and the same list object is returned.
        if (listDetected.size() <= 0) {
            for (String key: disapearBeacons.keySet()) {
                Integer count = disapearBeacons.get(key);
                if(count == null) {
                    count = MAX;
                } else {
                    count++;
                    if (count > MAX) count = MAX;
                }

                disapearBeacons.put(key, count);

                if (count >= MAX) {
                    removeBeaconFromList(listFilter, key);
                }
            }
            return listFilter;
        }

        // Only configured beacons take part; rangeGood tells whether each is within its configured
        // range.
        final List<BeaconModel> listInServer = filterBeaconInServer(listBeaconConfig, listDetected);

        //Update listFilter
        for (BeaconModel inServer : listInServer) {
            // In range resets the counter and adds the beacon if its key is new. An entry already
            // kept is not replaced, so its stored distance stays from when it was added.
            if(inServer.isRangeGood()) {
                disapearBeacons.put(inServer.getPrimaryKey(), 0);
                if (!isExist(listFilter, inServer.getPrimaryKey())) {
                    listFilter.add(inServer);
                }
            } else {
                // Matched but out of range counts as a miss, just like not being seen.
                Integer count = disapearBeacons.get(inServer.getPrimaryKey());
                if(count == null) {
                    count = MAX;
                } else {
                    count++;
                    if (count > MAX) count = MAX;
                }

                disapearBeacons.put(inServer.getPrimaryKey(), count);
            }
        }

        //Update disapearBeacons
        for (BeaconModel existInFilter: listFilter) {
            // Kept beacons absent from this update also count a miss; matched ones were already
            // counted in the loop above.
            boolean isExist = false;
            for (BeaconModel inServer: listInServer) {
                if (existInFilter.getPrimaryKey().equals(inServer.getPrimaryKey())) {
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                Integer count = disapearBeacons.get(existInFilter.getPrimaryKey());
                if(count == null) {
                    count = MAX;
                } else {
                    count++;
                    if (count > MAX) count = MAX;
                }

                disapearBeacons.put(existInFilter.getPrimaryKey(), count);
            }
        }

        //return
        ArrayList<BeaconModel> listResult = new ArrayList<>();
        // The result is a new list without entries at MAX; the caller stores it as
        // listBeaconFilter, so those entries are gone from later updates too.
        for (BeaconModel beaconInFilter : listFilter) {
            Integer count = disapearBeacons.get(beaconInFilter.getPrimaryKey());
            if (count != null && count >= MAX) {
               continue;
            }
            listResult.add(beaconInFilter);
        }
        return listResult;
    }

    /**
     * Calling this again while running replaces the config and repeats startScan without a second
     * loop. A null list still yields a non-null bundle, so the config becomes null.
     */
    public static void startBeaconService(Context context, ArrayList<BeaconModel> list) {
        final Intent intent = new Intent(context, BeaconService.class);
        final Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(BUNDLE_EXT_BEACON_SERVER, list);

        intent.setAction(BeaconService.ACTION_START_BEACON_SERVICE);
        intent.putExtras(bundle);
        context.startService(intent);
    }

    /**
     * Stopping goes through startService, so onStartCommand handles it and calls stopSelf; a
     * service that was not running is created first and then stops.
     */
    public static void stopBeaconService(Context context) {
        final Intent intent = new Intent(context, BeaconService.class);
        intent.setAction(BeaconService.ACTION_STOP_BEACON_SERVICE);
        context.startService(intent);
    }

    /**
     * Watches only adapter state changes; called once per instance from the first start action.
     */
    private void registerBlueToothBroadcastReceiver() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(receiver, intentFilter);
    }

    private void unregisterBlueToothBroadcastReceiver() {
        unregisterReceiver(receiver);
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Debug.d(TAG, "receiver :: " + action);

            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // A missing state extra reads as STATE_OFF.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);

                // Turning on empties the in-range list and restarts the scanning that the
                // STATE_OFF branch stopped; miss counters are kept.
                if (state == BluetoothAdapter.STATE_ON) {
                    synchronized (listLock) {
                        listBeaconFilter.clear();
                        MinewBeaconManager.getInstance(context).startScan();
                    }
                } else if (state == BluetoothAdapter.STATE_OFF) {
                    // Receivers get empty filter and convert lists plus a false Bluetooth state
                    // flag. No detected list is included. The kept lists are emptied too, so the
                    // loop sends no beacons while scanning is off.
                    synchronized (listLock) {
                        listBeaconFilter.clear();
                        listBeaconConvert = new ArrayList<>();
                        listBeaconDetected = new ArrayList<>();
                        final Intent localIntent = new Intent(ACTION_UPDATE_NEW_BEACON_LIST);
                        localIntent.putParcelableArrayListExtra(BUNDLE_EXT_BEACON_FILTER, new ArrayList<BeaconModel>());
                        localIntent.putParcelableArrayListExtra(BUNDLE_EXT_BEACON_CONVERT, new ArrayList<BeaconModel>());
                        localIntent.putExtra(BUNDLE_EXT_BLUETOOTH_STATE, false);
                        LocalBroadcastManager.getInstance(BeaconService.this).sendBroadcast(localIntent);
                        MinewBeaconManager.getInstance(context).stopScan();
                    }
                }
            }
        }
    };
}
