/*
 * Hosts the React Native screen and feeds it time-punch data from GPS, Wi-Fi or Bluetooth beacons,
 * picking the source from the punch type string in Preferences. onStart starts the matching source
 * and onStop stops it. Beacon and location updates return through local broadcasts, Wi-Fi is
 * polled by two Handler runnables, and system state changes arrive through a receiver registered
 * in onCreate. Each result is packed into a WritableMap and passed to sendEvent, which emits it to
 * JavaScript only while the React context is resumed. The activity also forwards permission and
 * activity results to the attachment actions, stores notification-touch extras, and obeys the exit
 * and show-permission intents.
 */
package com.miraria.globalhr;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.gson.Gson;
import com.miraria.globalhr.android_permission.AlertConfirmDialog;
import com.miraria.globalhr.android_permission.AndroidMPermission;
import com.miraria.globalhr.android_permission.PermissionSplashScreenActivity;
import com.miraria.globalhr.attachment.CameraAction;
import com.miraria.globalhr.attachment.NoteAction;
import com.miraria.globalhr.attachment.OtherAction;
import com.miraria.globalhr.attachment.PickPhotoVideoAction;
import com.miraria.globalhr.attachment.RecordAction;
import com.miraria.globalhr.attachment.VideoAction;
import com.miraria.globalhr.finger.FingerAuthenticateActivity;
import com.miraria.globalhr.timecard.model.LoginInformation;
import com.miraria.globalhr.timecard.model.NotificationData;
import com.miraria.globalhr.timecard.model.TimeCardSetting;
import com.miraria.globalhr.utils.Preferences;
import com.miraria.globalhr.utils.Util;
import com.garteno.utilities.utils.Debug;
import com.garteno.utilities.utils.OSSetting;
import com.module.hanbiro.punchsupport.BeaconPunchSupport;
import com.module.hanbiro.punchsupport.GPSPunchSupport;
import com.module.hanbiro.punchsupport.WifiPunchSupport;
import com.module.hanbiro.punchsupport.model.BeaconModel;
import com.module.hanbiro.punchsupport.model.ListWifiModel;
import com.module.hanbiro.punchsupport.model.WifiModel;
import com.module.hanbiro.punchsupport.service.BeaconService;
import com.module.hanbiro.punchsupport.utils.BluetoothUtils;
import com.module.hanbiro.punchsupport.utils.PunchPreferences;
import com.module.hanbiro.punchsupport.utils.WifiUtil;
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.devio.rn.splashscreen.SplashScreen;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the dialog delegate so that the settings dialog shown by onRequestPermissionsResult
 * reports its answer back to AlertConfirmDialog_onConfirmed.
 */
public class MainActivity extends ReactActivity implements AlertConfirmDialog.AlertConfirmDialogDelegate {

  /**
   * True while the user Wi-Fi poll should keep running; WifiRunnable reposts itself only while
   * this is set, so clearing it ends the chain after the current run.
   */
  private boolean isStartedGetWifi = false;
  /**
   * Created in a field initializer, so it is bound to the looper of the thread that builds the
   * activity; both Wi-Fi runnables are posted here, which is why onDestroy removes both from this
   * one handler.
   */
  private Handler wifiHandler = new Handler();
  /**
   * Built once per activity and reused, so removeCallbacks can always find and cancel a pending
   * post of this exact instance.
   */
  private WifiRunnable wifiRunnable = new WifiRunnable(this);
  /**
   * Same role as isStartedGetWifi, but for the scan loop in WifiAdminRunnable.
   */
  private boolean isStartedWifiAdmin = false;
  private WifiAdminRunnable wifiAdminRunnable = new WifiAdminRunnable(this);
  private WifiPunchSupport wifiPunchSupport;
  private GPSPunchSupport gpsPunchSupport;
  private BeaconPunchSupport beaconPunchSupport;
  private WifiManager wifiManager;
  /**
   * Main-looper handler; onCreate assigns it and getHandler creates it lazily if it is still null.
   */
  private Handler handler;
  /**
   * Cleared by handleIntent each time a notification-touch intent arrives; read and set from
   * elsewhere through the public accessors.
   */
  private boolean usedIntent;
  /**
   * Event names passed to RCTDeviceEventEmitter.emit; each must match the name the JavaScript side
   * subscribes to, or its events are silently lost.
   */
  public static final String SEND_NOTIFICATION_INFO_EVENT = "SEND_NOTIFICATION_INFO_EVENT";
  public static final String SEND_TIME_PUNCH_INFO_EVENT = "SEND_TIME_PUNCH_INFO_EVENT";
  public static final String SEND_TIME_PUNCH_INFO_ADMIN_EVENT = "SEND_TIME_PUNCH_INFO_ADMIN_EVENT";
  public static final String SEND_TIME_PUNCH_INFO_FOR_CHECK_RANGE_EVENT = "SEND_TIME_PUNCH_INFO_FOR_CHECK_RANGE_EVENT";
  public static final String SEND_MODE_CHANGED_EVENT = "currentModeChanged";

  public static final String SEND_RESULT_OF_BIOMETRIC = "SEND_RESULT_OF_BIOMETRIC";

  private static final String TAG = "MainActivity";

  /**
   * Keys for the current Wi-Fi in the range-check event; PARAM_SSID_CURRENT_WIFI actually carries
   * the encrypted "mac|ssid" string built in sendPunchInfoForCheckRangeToReact.
   */
  public static final String PARAM_MAC_CURRENT_WIFI = "wifiMac";
  public static final String PARAM_NAME_CURRENT_WIFI = "wifiName";
  public static final String PARAM_SSID_CURRENT_WIFI = "wifiEncrypt";

  /* Custom action */
  public static final String ACTION_HOME_EXIT = "ACTION_HOME_EXIT";
  /**
   * Both actions are caught in handleHomeExitAndPermissionWithIntent before any other intent
   * handling, and each ends with finish().
   */
  public static final String ACTION_HOME_SHOW_PERMISSION = "ACTION_HOME_SHOW_PERMISSION";

  /**
   * Lazily creates a main-looper handler, so callers get one even if onCreate has not run yet.
   */
  public Handler getHandler() {
    if (handler == null) {
      handler = new Handler(getMainLooper());
    }
    return handler;
  }

  @Override
  public void AlertConfirmDialog_onConfirmed(boolean yes, int why, Object data) {
    // Only the settings-permission dialog is handled; a "yes" opens the app details screen so the
    // user can grant permissions by hand, and every other reason or a "no" does nothing.
    switch (why) {
      case PermissionSplashScreenActivity.GRANT_PERMISSION_ON_SETTING_APP:
        if (yes) {
          AndroidMPermission.startInstalledAppDetailsActivity(this);
        }
        break;
    }
  }

  @Override
  protected void attachBaseContext(Context newBase) {
    // Wraps the base context with the saved locale before the activity uses any resources, so
    // strings load in the chosen language from the first frame.
    super.attachBaseContext(MainApplication.localeManager.setLocale(newBase));
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The splash is shown and the language applied before super.onCreate so the React root view is
    // created with both already in place; onDestroy hides the splash.
    SplashScreen.show(this, R.style.SplashTheme, true);
    OSSetting.setConfigurationLanguage(this,
        MainApplication.localeManager.getLanguage());
    super.onCreate(savedInstanceState);

    // Overwrites any handler made earlier by getHandler, so later calls get this instance.
    handler = new Handler(getMainLooper());
    initService();

    // Each of these four registrations has a matching unregister in onDestroy; removing a receiver
    // that was never registered throws, so registration and unregistration must stay paired.
    registerBeaconService();
    registerGPSReceiver();
    registerBroadcastStateChange();
    registerAdminReceiver();

    /* handle intent */
    handleIntent(getIntent());
  }

  @Override
  public void onConfigurationChanged(@NonNull Configuration newConfiguration) {
    super.onConfigurationChanged(newConfiguration);

    // Masks out every uiMode bit except night mode; for example uiMode 0x21 masked with 0x30 gives
    // 0x20, which is UI_MODE_NIGHT_YES and so sends "dark".
    int currentMode = newConfiguration.uiMode & Configuration.UI_MODE_NIGHT_MASK;
    Log.d("DarkModeModule", "onConfigurationChanged: currentNightMode = " + currentMode);
    String darkMode = "light";
    if (currentMode == Configuration.UI_MODE_NIGHT_YES) {
      darkMode = "dark";
    }

    try {
      // Emits straight through the React context instead of sendEvent, so the mode change reaches
      // JavaScript even when the React lifecycle is not RESUMED.
      ReactContext reactContext = getReactInstanceManager().getCurrentReactContext();
      if (reactContext != null) {
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(SEND_MODE_CHANGED_EVENT, darkMode);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }

  }

  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);

    // Reuses the onCreate path, so intents delivered to an existing instance by the single-top
    // flags below get the same exit, permission and notification handling.
    handleIntent(intent);
  }


  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Removes pending Wi-Fi polls so the runnables stop touching this activity once it is
    // destroyed.
    wifiHandler.removeCallbacks(wifiRunnable);
    wifiHandler.removeCallbacks(wifiAdminRunnable);
    SplashScreen.hide(this);
    unregisterAdminReceiver();
    unRegisterBeaconService();
    unRegisterGPSReceiver();
    unRegisterBroadcastStateChange();
    // Closes GPS dialogs and stops location updates before the service stop; this runs whatever
    // the punch type is, unlike onStop.
    getGpsPunchSupport().closeAllDialog();
    getGpsPunchSupport().stopGetLocation();
    BeaconService.stopBeaconService(this);
  }

  @Override
  protected void onStart() {
    super.onStart();

    // When required permissions are missing, the permission screen replaces this activity and the
    // early return keeps any tracking from starting.
    if (!AndroidMPermission.isRequiredPermissionGrantedNotCheckAgree(this)) {
      PermissionSplashScreenActivity.showSplashScreenPermission(this);
      finish();
      return;
    }

    // Chooses the source from the punch type: "0" and "6" use GPS, "2" and "7" use beacons, "1"
    // uses the Wi-Fi poll, and "5" uses the Wi-Fi scan loop.
    if (Preferences.getTypePunch().equals("0") || Preferences.getTypePunch().equals("6")) {
      startGetGPSInformation();
    }

    if (Preferences.getTypePunch().equals("2") || Preferences.getTypePunch().equals("7")) {
      startGetBeaconInformation();
    }

    if (Preferences.getTypePunch().equals("1")) {
      // Passes false so the stored server Wi-Fi list is kept; only the one-argument overload
      // replaces it.
      startGetWifiInformation(null, false);
    }

    if (Preferences.getTypePunch().equals("5")) {
      startAdminGetWifiInformation(null);
    }
  }

  @Override
  protected void onStop() {
    // Mirrors onStart type by type, so each source started there is stopped here.
    super.onStop();
    if (Preferences.getTypePunch().equals("0") || Preferences.getTypePunch().equals("6")) {
      stopGetGPSInformation();
    }
    if (Preferences.getTypePunch().equals("1")) {
      stopGetWifiInformation();
    }
    if (Preferences.getTypePunch().equals("2") || Preferences.getTypePunch().equals("7")) {
      stopGetBeaconInformation();
    }
    if (Preferences.getTypePunch().equals("5")) {
      stopAdminGetWifiInformation();
    }
  }

  /**
   * Returns the name of the main component registered from JavaScript. This is
   * used to schedule rendering of the component.
   */
  @Override
  protected String getMainComponentName() {
    // Must equal the component name registered on the JavaScript side, or no screen renders.
    return "GlobalHR";
  }

  @Override
  protected ReactActivityDelegate createReactActivityDelegate() {
    return new ReactActivityDelegate(this, getMainComponentName()) {
      @Override
      protected ReactRootView createRootView() {
        // Uses the gesture-handler root view so gesture events from that library reach the React
        // tree.
        return new RNGestureHandlerEnabledRootView(MainActivity.this);
      }
    };
  }

  // method for bring up the Dialog
  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    // For the first five request codes every entry of grantResults must be granted; an empty array
    // leaves granted true and reruns the action, whereas the camera-photo branch needs at least
    // one granted entry.
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (requestCode == AndroidMPermission.REQUEST_CODE_PERMISSION_CAMERA_VIDEO) {
      boolean granted = true;
      for (int result : grantResults) {
        if (result != PackageManager.PERMISSION_GRANTED) {
          granted = false;
          break;
        }
      }
      if (granted) {
        VideoAction.getInstance(this).takeVideo();
        return;
      }
    }else if (requestCode == AndroidMPermission.REQUEST_CODE_PERMISSION_STORAGE) {
      boolean granted = true;
      for (int result : grantResults) {
        if (result != PackageManager.PERMISSION_GRANTED) {
          granted = false;
          break;
        }
      }
      if (granted) {
        PickPhotoVideoAction.getInstance(this).pickPhotoVideo();
        return;
      }
    }else if (requestCode == AndroidMPermission.REQUEST_CODE_PERMISSION_NOTE) {
      boolean granted = true;
      for (int result : grantResults) {
        if (result != PackageManager.PERMISSION_GRANTED) {
          granted = false;
          break;
        }
      }
      if (granted) {
        NoteAction.getInstance(this).drawNote();
        return;
      }
    }else if (requestCode == AndroidMPermission.REQUEST_CODE_PERMISSION_RECORD_AUDIO) {
      boolean granted = true;
      for (int result : grantResults) {
        if (result != PackageManager.PERMISSION_GRANTED) {
          granted = false;
          break;
        }
      }
      if (granted) {
        RecordAction.getInstance(this).record();
        return;
      }
    }else if (requestCode == AndroidMPermission.REQUEST_CODE_PERMISSION_OTHER) {
      boolean granted = true;
      for (int result : grantResults) {
        if (result != PackageManager.PERMISSION_GRANTED) {
          granted = false;
          break;
        }
      }
      if (granted) {
        OtherAction.getInstance(this).pickOther();
        return;
      }
    }else if (requestCode == AndroidMPermission.REQUEST_CODE_PERMISSION_CAMERA_PHOTO && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      CameraAction.getInstance(this).takePhoto();
      return;
    }

    // Reached when any permission was denied, and also for any request code not listed above; the
    // dialog's answer returns to AlertConfirmDialog_onConfirmed with
    // GRANT_PERMISSION_ON_SETTING_APP.
    AlertConfirmDialog.createInstance(R.string.grant_permission,
        R.string.grant_permission_description, PermissionSplashScreenActivity.GRANT_PERMISSION_ON_SETTING_APP, null).show(getSupportFragmentManager());
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Every result is passed to all six attachment action singletons, in this order, whatever its
    // request code.
    CameraAction.getInstance(this).activityResult(requestCode, resultCode, data);
    VideoAction.getInstance(this).activityResult(requestCode, resultCode, data);
    PickPhotoVideoAction.getInstance(this).activityResult(requestCode, resultCode, data);
    OtherAction.getInstance(this).activityResult(requestCode, resultCode, data);
    RecordAction.getInstance(this).activityResult(requestCode, resultCode, data);
    NoteAction.getInstance(this).activityResult(requestCode, resultCode, data);

    // User bluetooth selection when enable bluetooth
    if (requestCode == BeaconPunchSupport.REQUEST_ENABLE_BT && resultCode == Activity.RESULT_CANCELED) {
      // currentBTState is 0 until the first Bluetooth broadcast sets it, so an unknown state
      // counts the same as STATE_OFF.
      if (currentBTState == 0 || currentBTState == BluetoothAdapter.STATE_OFF) {
        isBTDisconnected = true;
      }
    } else if (requestCode == BeaconPunchSupport.REQUEST_ENABLE_BT && resultCode == Activity.RESULT_OK) {
      isBTDisconnected = false;
    }

  }

  /**
   * Either asks the user to turn on location or starts updates; after the user turns it on, the
   * PROVIDERS_CHANGED branch of receiver restarts location for types "0" and "6".
   */
  public void startGetGPSInformation() {
    GPSPunchSupport gpsPunchSupport = getGpsPunchSupport();
    if (!gpsPunchSupport.isGPSEnabled()) {
      gpsPunchSupport.requireEnableGPSSetting();
    } else {
      gpsPunchSupport.startGetLocation();
    }
  }

  /**
   * Prompts for location first, then installs the given server Wi-Fi list; polling starts even if
   * location is still off, and the poll then reports REQUIRE_ENABLE_GPS.
   */
  public void startGetWifiInformation(String wifiInfo) {
    GPSPunchSupport gpsPunchSupport = getGpsPunchSupport();
    if (!gpsPunchSupport.isGPSEnabled()) {
      gpsPunchSupport.requireEnableGPSSetting();
    }

    startGetWifiInformation(wifiInfo, true);
  }

  /**
   * Removing before posting keeps a single poll chain: calling this twice in a row still yields
   * one run after 1000 ms, then one every 10000 ms while isStartedGetWifi holds, for example at 1
   * s, 11 s and 21 s.
   */
  public void startGetWifiInformation(String wifiInfo, boolean shouldSetListWifiServer) {
    if (shouldSetListWifiServer) {
      getWifiPunchSupport().setListWifiServer(wifiInfo);
    }
    isStartedGetWifi = true;
    wifiHandler.removeCallbacks(wifiRunnable);
    wifiHandler.postDelayed(wifiRunnable, 1000);
  }

  public void startGetBeaconInformation() {
    BeaconPunchSupport beaconPunchSupport = getBeaconPunchSupport();
    // check bluetooth is grant to get list beacon
    if (!BluetoothUtils.isBluetoothEnable(this)) {
      beaconPunchSupport.showBLEDialog();
    }

    // Starts the service with the server beacon list; its results come back as
    // ACTION_UPDATE_NEW_BEACON_LIST broadcasts to mBeaconReceiver.
    BeaconService.startBeaconService(this, beaconPunchSupport.getBeaconModelsServer());
  }

  /**
   * Starts the scan loop in WifiAdminRunnable; a null wifiInfo keeps the current server list,
   * which matters because checkWifiRegistered reads that list when scan results are converted.
   */
  public void startAdminGetWifiInformation(String wifiInfo) {
    GPSPunchSupport gpsPunchSupport = getGpsPunchSupport();
    if (!gpsPunchSupport.isGPSEnabled()) {
      gpsPunchSupport.requireEnableGPSSetting();
    }

    if (wifiInfo != null) getWifiPunchSupport().setListWifiServer(wifiInfo);
    isStartedWifiAdmin = true;
    wifiHandler.removeCallbacks(wifiAdminRunnable);
    wifiHandler.postDelayed(wifiAdminRunnable, 1000);
  }

  /**
   * Runs the same steps as startGetBeaconInformation; the punch type decides which event
   * mBeaconReceiver emits.
   */
  public void startAdminGetBeaconInformation() {
    BeaconPunchSupport beaconPunchSupport = getBeaconPunchSupport();

    // check bluetooth is grant to get list beacon
    if (!BluetoothUtils.isBluetoothEnable(this)) {
      beaconPunchSupport.showBLEDialog();
    }

    BeaconService.startBeaconService(this, beaconPunchSupport.getBeaconModelsServer());
  }

  private void stopGetGPSInformation() {
    getGpsPunchSupport().stopGetLocation();
  }

  private void stopGetBeaconInformation() {
    BeaconService.stopBeaconService(this);
  }

  private void stopGetWifiInformation() {
    // Clearing the flag before removing callbacks also stops a run in progress from reposting
    // itself.
    isStartedGetWifi = false;
    wifiHandler.removeCallbacks(wifiRunnable);
  }

  private void stopAdminGetWifiInformation() {
    isStartedWifiAdmin = false;
    wifiHandler.removeCallbacks(wifiAdminRunnable);
  }

  /**
   * Stops every source at once whatever the punch type; each stop call is harmless when its source
   * was not running.
   */
  public void stopAllTimeTrack() {
    stopGetBeaconInformation();
    stopGetGPSInformation();
    stopGetWifiInformation();
    stopAdminGetWifiInformation();
  }

  /**
   * The three support objects are created on first use and then reused for the life of the
   * activity, so state they hold, such as the server Wi-Fi list, persists across start and stop
   * cycles.
   */
  public WifiPunchSupport getWifiPunchSupport() {
    if (wifiPunchSupport == null) {
      wifiPunchSupport = new WifiPunchSupport(this);
    }
    return wifiPunchSupport;
  }

  public GPSPunchSupport getGpsPunchSupport() {
    if (gpsPunchSupport == null) {
      gpsPunchSupport = new GPSPunchSupport(this);
    }
    return gpsPunchSupport;
  }

  public BeaconPunchSupport getBeaconPunchSupport() {
    if (beaconPunchSupport == null) {
      beaconPunchSupport = new BeaconPunchSupport(this);
    }
    return beaconPunchSupport;
  }

  private void initService() {
    // Taken from the application context; WifiAdminRunnable skips scanning while this is still
    // null.
    wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
  }

  /**
   * Builds the type "1" Wi-Fi result; it returns true whenever the user is authenticated and no
   * exception occurs, even if the event is not emitted because the punch type is not "1".
   */
  private boolean sendWifiFilterToReact() {
    if (LoginInformation.loginInformation().isAuthenticated()) {
      WifiPunchSupport wifiPunchSupport = getWifiPunchSupport();
      WritableMap params = Arguments.createMap();
      params.putString("type", "1");
      try {
        boolean success = false;
        String error = "";
        // Trace: network on, GPS on, list parsed but checkCanPunch false gives success "1",
        // canpunch "0", error "CANNOT_PUNCH"; network off gives success "0" with the same error.
        if (getGpsPunchSupport().isNetworkConnected()) {

          if (!getGpsPunchSupport().isGPSEnabled()) {
            params.putArray("data", null);
            params.putString("canpunch", "0");
            params.putString("error", "REQUIRE_ENABLE_GPS");
            params.putString("success", success ? "1" : "0");
          } else {
            // A null list means the data could not be parsed; canpunch is then left unset and
            // success stays "0".
            ListWifiModel listWifiModel = wifiPunchSupport.getListWifiModel();
            if (listWifiModel != null) {
              success = true;
              params.putArray("data", getListWifiSendToReact(listWifiModel));
              if (wifiPunchSupport.checkCanPunch(listWifiModel)) {
                params.putString("canpunch", "1");
                params.putString("error", "");
              } else {
                params.putString("canpunch", "0");
                error = "CANNOT_PUNCH";
                params.putString("error", error);
              }
            } else {
              error = "CANNOT_PARSE_LIST_DATA";
              params.putString("error", error);
              params.putArray("data", null);
            }
            params.putString("success", success ? "1" : "0");
          }
        } else {
          params.putArray("data", null);
          params.putString("canpunch", "0");
          error = "CANNOT_PUNCH";
          params.putString("error", error);
          params.putString("success", success ? "1" : "0");
        }

        // Checked again here because the punch type can change between scheduling the poll and
        // running it.
        if (Preferences.getTypePunch().equals("1")) {
          sendEvent(SEND_TIME_PUNCH_INFO_EVENT, params);
        }
        return true;
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
    return false;
  }

  //region ====================================== Admin time card
  //-------------------- Init to get list wifi for Admin
  private void registerAdminReceiver() {
    // Registered in onCreate for every punch type; scan results reach onReceivedWifiList, which
    // decides by punch type what to emit.
    IntentFilter intentFilter = WifiPunchSupport.getWifiScanIntentFilter();
    registerReceiver(wifiScanReceiver, intentFilter);
  }

  private void unregisterAdminReceiver() {
    unregisterReceiver(wifiScanReceiver);
  }

  /**
   * Handles the system broadcasts listed in registerBroadcastStateChange and turns each into
   * events based on the current punch type.
   */
  private final BroadcastReceiver receiver = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      // Any Wi-Fi or connectivity change under type "1" pushes a fresh Wi-Fi result and the
      // current connection for range checking at once, without waiting for the next poll.
      if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action) || ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
        if (Preferences.getTypePunch().equals("1")) {
          sendWifiFilterToReact();

          sendPunchInfoForCheckRangeToReact(null, null, "1", true);
        }

      } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
        // Stored for onActivityResult; a missing extra counts as STATE_OFF.
        currentBTState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
        if (currentBTState == BluetoothAdapter.STATE_OFF) {

          // Type "2" gets the user beacon event with an empty list; every other type gets the
          // SEND_TIME_PUNCH_INFO_ADMIN_EVENT beacon event with no beacons.
          if (Preferences.getTypePunch().equals("2")) {
            sendListBeaconToReact(false, "Bluetooth OFF", null);
          } else {
            sendAllBeaconDetectToReact(null);
          }

        } else if (currentBTState == BluetoothAdapter.STATE_ON) {

          if (Preferences.getTypePunch().equals("2")) {
            sendListBeaconToReact(true, "", null);
          } else {
            sendAllBeaconDetectToReact(null);
          }

        }

      } else if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(action)) {
        // Resets the mock-location flag on every provider change before deciding what to restart.
        PunchPreferences.setPreviousMockLocation(false);
        if (Preferences.getTypePunch().equals("0")) {
          if (getGpsPunchSupport().isGPSEnabled()) {
            getGpsPunchSupport().startGetLocation();
          } else {
            // With location off under type "0", sends a blank Location flagged unsuccessful so
            // JavaScript can treat the range check as failed.
            Location location = new Location(LocationManager.GPS_PROVIDER);
            sendPunchInfoForCheckRangeToReact(null, location,null, false);
          }
        } else if (Preferences.getTypePunch().equals("6")) {
          if (getGpsPunchSupport().isGPSEnabled()) {
            getGpsPunchSupport().startGetLocation();
          }
        }
      }else if (FingerAuthenticateActivity.ACTION_REACT_ENTER_LOGIN_PAGE.equals(action)){
        // Tells JavaScript biometric login did not succeed; if emitting throws, the app is closed
        // through exitApp.
        try {
          ReactContext reactContext = getReactInstanceManager().getCurrentReactContext();
          if (reactContext != null) {
            WritableMap params = Arguments.createMap();
            params.putString("success", "0");
            Debug.e(SEND_RESULT_OF_BIOMETRIC, params.toString());
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(SEND_RESULT_OF_BIOMETRIC, params);
          }
        }catch (Exception e){
          e.printStackTrace();
          exitApp(MainActivity.this);
        }
      }
    }
  };
  /**
   * Receives the scan results started by WifiAdminRunnable's startScan calls.
   */
  private final WifiPunchSupport.WifiScanReceiver wifiScanReceiver = new WifiPunchSupport.WifiScanReceiver() {

    @Override
    protected void onReceivedWifiList(ListWifiModel listWifiAdmin) {
      BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
      if (Preferences.getTypePunch().equals("5")) {
        sendAllWifiDetectToReact(listWifiAdmin);
      } else {
        // Outside type "5", a finished scan also re-sends an empty beacon result while Bluetooth
        // stays off after the user refused to enable it.
        if (isBTDisconnected) {
          if (!mBluetoothAdapter.isEnabled()) {
            sendAllBeaconDetectToReact(null);
          }
        }
      }
    }
  };

  //region ====================================== Beacon
  private BroadcastReceiver mBeaconReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if ("ACTION_UPDATE_NEW_BEACON_LIST".equals(action)) {
        // Three lists come from the service: the filtered list feeds the user event, the converted
        // list feeds the range check and Bluetooth-off case, and the detected list feeds the admin
        // event.
        ArrayList<BeaconModel> listFilter = intent.getParcelableArrayListExtra("BUNDLE_EXT_BEACON_FILTER");
        ArrayList<BeaconModel> listConvert = intent.getParcelableArrayListExtra("BUNDLE_EXT_BEACON_CONVERT");
        ArrayList<BeaconModel> listADMIN = intent.getParcelableArrayListExtra("BUNDLE_EXT_BEACON_DETECTED");

        // send to react native
        if ("2".equals(Preferences.getTypePunch())) {
          boolean isBluetoothEnable = intent.getBooleanExtra("BUNDLE_EXT_BLUETOOTH_STATE", true);
          // An empty filtered list is reported as success with "No Beacon available" and null data
          // rather than an empty array.
          if(isBluetoothEnable) {
            if (listFilter.size() > 0) {
              sendListBeaconToReact(true, "", listFilter);
            } else {
              sendListBeaconToReact(true, "No Beacon available", null);
            }
          }else{
            sendListBeaconToReact(false, "Bluetooth OFF", listConvert);
          }

          // Sent after the list event in every type "2" case, using the converted list.
          sendPunchInfoForCheckRangeToReact(listConvert, null, null, true);

        } else {
          sendAllBeaconDetectToReact(listADMIN);
        }
      }
    }
  };

  /**
   * Picks one payload in priority order: a beacon list (type "2"), then a location (type "0"),
   * then a non-empty tagType for the current Wi-Fi (type "1"); if all three are absent the event
   * is sent with an empty map.
   */
  public void sendPunchInfoForCheckRangeToReact(ArrayList<BeaconModel> listBeacon, Location location, String tagType, boolean success) {
    if (LoginInformation.loginInformation().isAuthenticated()) {
      TimeCardSetting.getDefaultTimeCardSetting();
      try {
        WritableMap params = Arguments.createMap();
        if (listBeacon != null) {
          params.putString("success", success ? "1" : "0");
          params.putString("type", "2");
          params.putArray("data", modelToReactData(listBeacon));
        } else if (location != null) {
          params.putString("type", "0");
          WritableMap gpsMap = Arguments.createMap();
          params.putString("success", success ? "1" : "0");
          gpsMap.putDouble("latitude", location.getLatitude());
          gpsMap.putDouble("longitude", location.getLongitude());
          params.putMap("data", gpsMap);
        } else if (!TextUtils.isEmpty(tagType)) {
          params.putString("success", success ? "1" : "0");
          params.putString("type", "1");
          params.putString(PARAM_MAC_CURRENT_WIFI, WifiUtil.getCurrentMac(this));
          params.putString(PARAM_NAME_CURRENT_WIFI, WifiUtil.getCurrentSsid(this));
          // The encrypted value is built from "mac|ssid"; for example mac M and ssid S give the
          // input string "M|S", matching wifiModelToReactData so JavaScript can compare the two.
          params.putString(PARAM_SSID_CURRENT_WIFI, WifiUtil.encryptWifiString(WifiUtil.getCurrentMac(this) + "|" + WifiUtil.getCurrentSsid(this)));
        }
        sendEvent(SEND_TIME_PUNCH_INFO_FOR_CHECK_RANGE_EVENT, params);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * A disabled adapter gives success "0" with an empty array; otherwise success "1" with the given
   * beacons, where a null list also becomes an empty array.
   */
  private void sendAllBeaconDetectToReact(ArrayList<BeaconModel> listAll) {
    BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
      WritableMap params = Arguments.createMap();
      params.putString("success", "0");
      params.putString("type", "7");
      params.putArray("data", beaconModelToReactData(null));
      sendEvent(SEND_TIME_PUNCH_INFO_ADMIN_EVENT, params);
    } else {
      WritableMap params = Arguments.createMap();
      params.putString("success", "1");
      params.putString("type", "7");
      params.putArray("data", beaconModelToReactData(listAll));
      sendEvent(SEND_TIME_PUNCH_INFO_ADMIN_EVENT, params);
    }
  }

  /**
   * Latest Bluetooth state from receiver; it stays 0 until the first ACTION_STATE_CHANGED
   * broadcast arrives.
   */
  int currentBTState;
  /**
   * Set when the user cancels the enable-Bluetooth request while Bluetooth is off, and cleared
   * when they accept it.
   */
  boolean isBTDisconnected = false;

  /**
   * Unlike the admin events, data here is null rather than an empty array when listData is null.
   */
  private void sendListBeaconToReact(boolean success, String error, ArrayList<BeaconModel> listData) {
    try {
      if (LoginInformation.loginInformation().isAuthenticated()) {
        WritableMap params = Arguments.createMap();
        params.putString("success", success ? "1" : "0");
        params.putString("error", error);
        params.putString("type", "2");
        params.putArray("data", modelToReactData(listData));

        if (Preferences.getTypePunch().equals("2")) {
          sendEvent(SEND_TIME_PUNCH_INFO_EVENT, params);
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }
  //endregion

  //region ====================================== GPS
  private BroadcastReceiver mGpsReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      // Location updates are split by punch type: "0" gets the user event plus a range check, "6"
      // gets the admin event; other types ignore them.
      if ("ACTION_UPDATE_NEW_LOCATION".equals(action)) {
        Location location = intent.getParcelableExtra("BUNDLE_EXT_LOCATION");
        if ("0".equals(Preferences.getTypePunch())) {
          sendLocationToReact(true, "", location);
          sendPunchInfoForCheckRangeToReact(null, location, null, true);
        } else if ("6".equals(Preferences.getTypePunch())) {
          sendCurrentGPSToReact(location);
        }
      } else if ("ACTION_SHOW_MOCK_SETTING".equals(action)) {
        getGpsPunchSupport().showMockSettings();
      } else if ("ACTION_REQUIRE_ENABLE_GPS".equals(action)) {
        getGpsPunchSupport().requireEnableGPSSetting();
      }
    }
  };

  //-------------------- Admin sendCurrentGPSToReact
  private void sendCurrentGPSToReact(Location location) {
    WritableMap params = Arguments.createMap();
    params.putString("success", "1");
    params.putString("type", "6");

    WritableMap gpsMap = Arguments.createMap();
    gpsMap.putDouble("latitude", location.getLatitude());
    gpsMap.putDouble("longitude", location.getLongitude());

    params.putMap("data", gpsMap);

    sendEvent(SEND_TIME_PUNCH_INFO_ADMIN_EVENT, params);
  }

  /**
   * Type "5" result: network off gives success "0" with an empty error, location off gives success
   * "0" with REQUIRE_ENABLE_GPS, and otherwise every scanned network is listed.
   */
  private void sendAllWifiDetectToReact(ListWifiModel listAll) {
    WritableMap params = Arguments.createMap();
    params.putString("type", "5");
    if (getGpsPunchSupport().isNetworkConnected()) {
      if (!getGpsPunchSupport().isGPSEnabled()) {
        params.putString("success", "0");
        params.putArray("data",  null);
        params.putString("error", "REQUIRE_ENABLE_GPS");
      } else {
        params.putString("success", "1");
        params.putArray("data", wifiModelToReactData(listAll));
        params.putString("error", "");
      }
    } else {
      params.putString("success", "0");
      params.putArray("data", null);
      params.putString("error", "");
    }
    sendEvent(SEND_TIME_PUNCH_INFO_ADMIN_EVENT, params);
  }

  private void registerGPSReceiver() {
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("ACTION_UPDATE_NEW_LOCATION");
    intentFilter.addAction("ACTION_SHOW_MOCK_SETTING");
    intentFilter.addAction("ACTION_REQUIRE_ENABLE_GPS");
    // Local broadcasts stay inside this app, so these action strings only have to match what the
    // location support code sends.
    LocalBroadcastManager.getInstance(this).registerReceiver(mGpsReceiver, intentFilter);
  }

  private void unRegisterGPSReceiver() {
    LocalBroadcastManager.getInstance(this).unregisterReceiver(mGpsReceiver);
  }

  /**
   * Sends the user GPS event only under type "0"; a null location is sent as null data with the
   * given success flag.
   */
  private void sendLocationToReact(boolean success, String error, Location location) {
    try {
      if (LoginInformation.loginInformation().isAuthenticated()) {
        WritableMap params = Arguments.createMap();
        params.putString("success", success ? "1" : "0");
        params.putString("error", error);
        params.putString("type", "0");

        if (location != null) {
          WritableMap gpsMap = Arguments.createMap();
          gpsMap.putDouble("latitude", location.getLatitude());
          gpsMap.putDouble("longitude", location.getLongitude());

          // For network-based fixes the current SSID and MAC are attached, but only when both are
          // non-empty.
          if (location.getProvider().equals(LocationManager.NETWORK_PROVIDER)) {
            if (!TextUtils.isEmpty(WifiUtil.getCurrentSsid(this)) && !TextUtils.isEmpty(WifiUtil.getCurrentMac(this))) {
              gpsMap.putString("wifi", WifiUtil.getCurrentSsid(this));
              gpsMap.putString("mac", WifiUtil.getCurrentMac(this));
            }
          }
          params.putMap("data", gpsMap);
        } else {
          params.putMap("data", null);
        }

        if (Preferences.getTypePunch().equals("0")) {
          sendEvent(SEND_TIME_PUNCH_INFO_EVENT, params);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Checks that the React context is RESUMED; sendEvent drops events while the JS side is paused
   * or not yet loaded.
   */
  private boolean isReactResumed() {
    ReactContext reactContext = getReactInstanceManager().getCurrentReactContext();
    return reactContext != null && reactContext.getLifecycleState() == LifecycleState.RESUMED;
  }

  /**
   * Returns false and drops the event when there is no React context or it is not resumed; nothing
   * is queued for later.
   */
  private boolean sendEvent(String eventName, @Nullable WritableMap params) {
    ReactContext reactContext = getReactInstanceManager().getCurrentReactContext();
    if (reactContext != null && isReactResumed()) {
      Debug.e(eventName, params.toString());
      reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
          .emit(eventName, params);
      return true;
    }

    return false;
  }
  //endregion

  //region ====================================== Parse to React data
  private WritableArray getListWifiSendToReact(ListWifiModel listWifiModel) throws JSONException {
    if (listWifiModel != null) {
      WritableArray wifiArray = new WritableNativeArray();
      for (WifiModel model : listWifiModel.getList()) {
        WritableMap item = Util.convertJsonToMap(new JSONObject(model.toJsonString()));
        wifiArray.pushMap(item);
      }
      return wifiArray;
    }
    return null;
  }

  /**
   * Builds each item by hand and tags it with whether its encrypted "mac|name" string is in the
   * server list, so the server list must be set before scans are converted.
   */
  private WritableArray wifiModelToReactData(ListWifiModel listWifiModel){
    WritableArray wifiArray = new WritableNativeArray();
    for (WifiModel model : listWifiModel.getList()) {
      WritableMap map = new WritableNativeMap();

      String encryptString = WifiUtil.encryptWifiString(model.getWifiMac() + "|" + model.getWifiName());
      map.putString("wifiEncrypt", encryptString);
      map.putString("wifiName", model.getWifiName());
      map.putString("wifiMac", model.getWifiMac());
      map.putBoolean("wifiConnected", model.isConnected());
      map.putBoolean("isRegister", getWifiPunchSupport().checkWifiRegistered(encryptString));
      wifiArray.pushMap(map);
    }
    return wifiArray;
  }

  /**
   * Maps beacon fields to fixed keys and always returns an array, which is empty for null input.
   */
  private WritableArray beaconModelToReactData(ArrayList<BeaconModel> listBeacon) {
    WritableArray beaconArray = new WritableNativeArray();
    if (listBeacon != null) {
      for (BeaconModel model : listBeacon) {
        WritableMap map = new WritableNativeMap();
        map.putString("beacon_name_default", model.getName_default());
        map.putString("beacon_name", model.getName());
        map.putString("beacon_uuid", model.getUuid());
        map.putString("beacon_major", model.getMajor());
        map.putDouble("beacon_range", model.getRange());
        map.putString("beacon_mac_address", model.getMacAddress());
        map.putString("beacon_mac_minor", model.getMinor());
        beaconArray.pushMap(map);
      }
    }
    return beaconArray;
  }

  /**
   * Like getListWifiSendToReact, keys come from the model's JSON; null input gives null data, not
   * an empty array.
   */
  private WritableArray modelToReactData(ArrayList<BeaconModel> beaconModels) throws JSONException {
    if (beaconModels != null) {
      WritableArray beaconArray = new WritableNativeArray();
      for (BeaconModel model : beaconModels) {
        WritableMap item = Util.convertJsonToMap(new JSONObject(model.toJsonString()));
        beaconArray.pushMap(item);
      }
      return beaconArray;
    }
    return null;
  }
  //endregion

  //region Receiver Broadcast
  private void registerBeaconService() {
    IntentFilter intentFilter = new IntentFilter();
    // The service broadcasts this action over LocalBroadcastManager; a system-wide broadcast would
    // not reach this receiver.
    intentFilter.addAction("ACTION_UPDATE_NEW_BEACON_LIST");
    LocalBroadcastManager.getInstance(this).registerReceiver(mBeaconReceiver, intentFilter);
  }

  private void unRegisterBeaconService() {
    LocalBroadcastManager.getInstance(this).unregisterReceiver(mBeaconReceiver);
  }

  /**
   * Uses a context receiver, not LocalBroadcastManager, because these actions come from the
   * system; the biometric action is included so receiver also gets it.
   */
  private void registerBroadcastStateChange() {
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
    intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
    intentFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
    intentFilter.addAction(FingerAuthenticateActivity.ACTION_REACT_ENTER_LOGIN_PAGE);

    registerReceiver(receiver, intentFilter);
  }

  private void unRegisterBroadcastStateChange() {
    unregisterReceiver(receiver);
  }
  //endregion

  //region ====================================== Util
  private static class WifiRunnable implements Runnable {

    /**
     * Holds the activity weakly so a pending post does not keep a destroyed activity in memory.
     */
    private WeakReference<MainActivity> weakReference;

    WifiRunnable(MainActivity activity) {
      this.weakReference = new WeakReference<>(activity);
    }

    @Override
    public void run() {
      // Sends the current connection for range checking before the filtered Wi-Fi list, then
      // reposts itself 10000 ms later while polling is on.
      MainActivity activity = weakReference.get();
      if (activity != null) {
        activity.sendPunchInfoForCheckRangeToReact(null, null,"1", true);

        activity.sendWifiFilterToReact();

        if (activity.isStartedGetWifi)
          activity.wifiHandler.postDelayed(activity.wifiRunnable, 10000);
      }
    }
  }

  /**
   * Triggers a Wi-Fi scan every 10000 ms while isStartedWifiAdmin holds; the results reach
   * wifiScanReceiver asynchronously.
   */
  private static class WifiAdminRunnable implements Runnable {

    private WeakReference<MainActivity> weakReference;

    WifiAdminRunnable(MainActivity activity) {
      this.weakReference = new WeakReference<>(activity);
    }

    @Override
    public void run() {
      MainActivity activity = weakReference.get();
      // Skips the scan and stops rescheduling when the activity is gone or wifiManager has not
      // been set by initService.
      if (activity != null && activity.wifiManager != null) {
        activity.wifiManager.startScan();

        if (activity.isStartedWifiAdmin)
          activity.wifiHandler.postDelayed(activity.wifiAdminRunnable, 10000);
      }
    }
  }

  /**
   * Reads the target SDK from this package's info and returns 0 if the package lookup fails.
   */
  private int currentTargetSDK() {
    try {
      ApplicationInfo info = getPackageManager().getPackageInfo(getPackageName(), 0).applicationInfo;
      return info.targetSdkVersion;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return 0;
  }

  /**
   * Accessors for usedIntent, which handleIntent clears for each notification-touch intent.
   */
  public boolean isUsedIntent() {
    return usedIntent;
  }

  public void setUsedIntent(boolean usedIntent) {
    this.usedIntent = usedIntent;
  }

  //region ----------------------- Handle intent
  private void handleIntent(Intent intent) {
    // Exit and permission actions finish the activity and skip the notification handling below.
    Debug.v(TAG, "handle intent");
    if (handleHomeExitAndPermissionWithIntent(intent)) return;
    String action = intent.getAction();
    // Copies seven notification extras, defaulting each to an empty string, and saves them as JSON
    // in Preferences for later reading; a touch intent without extras skips saving but still
    // clears the flag.
    if (GHRMessageNotification.ACTION_SERVER_NOTIFICATION_TOUCH.equals(action)) {
      Bundle bundle = intent.getExtras();
      if (bundle != null) {
        NotificationData noti = new NotificationData();
        noti.setAction(bundle.getString("action", ""));
        noti.setSender(bundle.getString("sender", ""));
        noti.setMsg(bundle.getString("msg", ""));
        noti.setContent(bundle.getString("content", ""));
        noti.setTitle(bundle.getString("title", ""));
        noti.setType(bundle.getString("type", ""));
        noti.setData(bundle.getString("data", ""));
        Preferences.setNotificationData(new Gson().toJson(noti));
      }
      setUsedIntent(false);
      // Replaces the activity's intent so later getIntent calls see this notification touch rather
      // than the launch intent.
      setIntent(intent);
    }
  }

  /**
   * Returns true when the intent finished the activity, so handleIntent stops; the permission
   * action opens the permission screen first.
   */
  private boolean handleHomeExitAndPermissionWithIntent(Intent intent) {
    String action = intent.getAction();
    if (ACTION_HOME_EXIT.equals(action)) {
      finish();
      return true;
    }
    if (ACTION_HOME_SHOW_PERMISSION.equals(action)) {
      PermissionSplashScreenActivity.showSplashScreenPermission(MainActivity.this);
      finish();
      return true;
    }
    return false;
  }
  //endregion

  public static void restartApplication(Activity mainActivity) {
    // With no action, handleIntent does nothing special; the flags only bring this activity to the
    // front on a fresh task stack.
    Intent i = new Intent(mainActivity, MainActivity.class);
    // CLEAR_TOP with SINGLE_TOP reuses an existing instance and delivers the intent through
    // onNewIntent, after removing activities above it.
    i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    mainActivity.startActivity(i);
  }

  public static void exitApp(Activity mainActivity) {
    // Routes the exit through an intent so the running instance finishes itself in
    // handleHomeExitAndPermissionWithIntent.
    Intent i = new Intent(mainActivity, MainActivity.class);
    i.setAction(MainActivity.ACTION_HOME_EXIT);
    i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    mainActivity.startActivity(i);
  }

  public static void showPermission(Activity mainActivity) {
    // Same routing as exitApp, but the receiving instance opens the permission screen before
    // finishing.
    Intent i = new Intent(mainActivity, MainActivity.class);
    i.setAction(MainActivity.ACTION_HOME_SHOW_PERMISSION);
    i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    mainActivity.startActivity(i);
  }
}
