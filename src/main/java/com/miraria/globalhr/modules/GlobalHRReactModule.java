/*
 * Bridges the React Native JavaScript layer to native Android features: notification payloads,
 * device info, opening and sharing files, settings pages, punch-tracking modes, string encryption,
 * time-card alarms, login state and fingerprint login. Most @ReactMethod entry points fetch the
 * current Activity and either return early or answer with a fallback when it is null or not
 * MainActivity. Replies go through a Callback, usually with null first and the result or error
 * text second. Notification data reaches JS either as an emitted event, sent only while the React
 * context is RESUMED, or as a map handed back on request. The fingerprint flows park the JS
 * callback in a field until a scan outcome answers it.
 */
package com.miraria.globalhr.modules;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.miraria.globalhr.GHRMessageNotification;
import com.miraria.globalhr.MainActivity;
import com.miraria.globalhr.MainApplication;
import com.miraria.globalhr.R;
import com.miraria.globalhr.attachment.AttachmentDialog;
import com.miraria.globalhr.attachment.AttachmentUtil;
import com.miraria.globalhr.finger.GHRDigitalController;
import com.miraria.globalhr.timecard.TimeCardManager;
import com.miraria.globalhr.timecard.model.LoginInformation;
import com.miraria.globalhr.timecard.model.NotificationData;
import com.miraria.globalhr.timecard.model.TimeCardSetting;
import com.miraria.globalhr.timecard.model.WorkTimeWeek;
import com.miraria.globalhr.utils.Preferences;
import com.miraria.globalhr.utils.Util;
import com.garteno.digital_authentication.ErrorObject;
import com.garteno.digital_authentication.IDigitalLoginManager;
import com.garteno.digital_authentication.ResultObject;
import com.garteno.digital_authentication.provider.DigitalItem;
import com.garteno.digital_authentication.toolbox.FingerDialogMessage.FingerAlertDialogSimple;
import com.garteno.digital_authentication.toolbox.FingerDialogMessage.SimpleFingerDialogDelegate;
import com.garteno.utilities.utils.Debug;
import com.garteno.utilities.utils.OSSetting;
import com.module.hanbiro.punchsupport.utils.WifiUtil;

import java.io.File;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The constructor registers this module as a lifecycle listener, so the host resume events below
 * drive notification delivery to JS.
 */
public class GlobalHRReactModule extends ReactContextBaseJavaModule implements LifecycleEventListener {

    /**
     * Pending JS callback for biometric login, set by onLoginWithBiometric and nulled right after
     * its single invocation in the login dialog callbacks.
     */
    private Callback callBackLogin;
    /**
     * Pending JS callback for biometric registration, set by onBeginRegisterBiometric and nulled
     * right after its single invocation in the registration dialog callbacks.
     */
    private Callback callbackRegister;

    /**
     * Doubles as the module name returned by getName, so JS looks the module up under this string;
     * changing it renames the module for JS as well as the log tag.
     */
    private static final String TAG = "GlobalHRReactModule";

    public GlobalHRReactModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // Without this registration onHostResume would never run, and a notification tap that
        // resumes the app would not be forwarded to JS.
        reactContext.addLifecycleEventListener(this);
    }

    @Override
    public void onHostResume() {
        Debug.d(TAG, "--------onHostResume-------- : ");
        // Delegates to the overload, which reads the current activity from the application
        // context.
        onHostResume(getReactApplicationContext());
    }

    @Override
    public void onHostPause() {
        Debug.d(TAG, "--------onHostPause-------- : ");
    }

    @Override
    public void onHostDestroy() {
        Debug.d(TAG, "--------onHostDestroy-------- : ");
    }

    @Override
    public String getName() {
        return TAG;
    }

    /**
     * Forwards a notification-tap intent to JS at most once per intent: the MainActivity flag
     * isUsedIntent is checked and then set, so later resumes with the same intent do not emit it
     * again. Other activities and other intent actions are ignored.
     */
    public void onHostResume(ReactContext context) {
        Activity resumeActivity = context.getCurrentActivity();
        if (resumeActivity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) resumeActivity;
            Intent intent = mainActivity.getIntent();
            String action = intent.getAction();
            if (GHRMessageNotification.ACTION_SERVER_NOTIFICATION_TOUCH.equals(action)) {
                if(!mainActivity.isUsedIntent()){
                    sendNotificationInfoToReact(context, intent);
                    mainActivity.setUsedIntent(true);
                }
            }
        }
    }

    /**
     * Copies five string extras (sender, content, type, title, msg) into a map and emits it as
     * SEND_NOTIFICATION_INFO_EVENT. An absent extra becomes a null value in the map. A null
     * context or an intent without extras sends nothing, and exceptions are only logged.
     */
    private static void sendNotificationInfoToReact(ReactContext context, Intent intent) {
        Debug.d(TAG, "--------sendNotificationInfoToReact--------");
        Bundle extras = intent.getExtras();
        if (context != null && extras != null) {
            try {
                WritableMap params = Arguments.createMap();
                params.putString("sender", extras.getString("sender"));
                params.putString("content", extras.getString("content"));
                params.putString("type", extras.getString("type"));
                params.putString("title", extras.getString("title"));
                params.putString("msg", extras.getString("msg"));
                sendEvent(context, MainActivity.SEND_NOTIFICATION_INFO_EVENT, params);
            } catch (Exception exception) {
                Debug.d(TAG, "--------sendNotificationInfoToReact FAILED--------");
                exception.printStackTrace();
            }
        }
        Debug.d(TAG, "--------reactDone--------");
    }

    /**
     * JS-callable pull of the current MainActivity intent. Unlike onHostResume it checks neither
     * the action nor the used flag, so it emits whatever extras the launch intent carries, each
     * time it is called.
     */
    @ReactMethod
    public void onGetNotificationData() {
        Debug.d(TAG, "--------onGetNotificationData-------- : ");
        try {
            Activity currentActivity = getReactApplicationContext().getCurrentActivity();
            if (currentActivity instanceof MainActivity) {
                Intent intent = ((MainActivity) currentActivity).getIntent();
                sendNotificationInfoToReact(getReactApplicationContext(),intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static variant that returns the map instead of emitting it. The map is filled only for an
     * unused notification-tap intent that has extras; otherwise the returned map is empty. Its
     * keys differ from sendNotificationInfoToReact: it reads schedule where that method reads
     * content.
     */
    public static WritableMap onGetNotificationData(Activity currentActivity) {
        WritableMap map = Arguments.createMap();
        if (currentActivity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) currentActivity;
            Intent intent = mainActivity.getIntent();
            Bundle extras = intent.getExtras();
            String action = intent.getAction();
            if (GHRMessageNotification.ACTION_SERVER_NOTIFICATION_TOUCH.equals(action) && !mainActivity.isUsedIntent() && extras != null) {
                map.putString("sender", extras.getString("sender"));
                map.putString("schedule", extras.getString("schedule"));
                map.putString("type", extras.getString("type"));
                map.putString("title", extras.getString("title"));
                map.putString("msg", extras.getString("msg"));
                // Marking the intent used here means a later onHostResume will not emit the same
                // notification again.
                mainActivity.setUsedIntent(true);
            }
        }
        return map;
    }

    /**
     * Answers (null, token) from Preferences, or (null, null) when no activity is attached. On
     * exception the exception itself goes in the first slot and its message in the second.
     */
    @ReactMethod
    public void getPushToken(Callback callback) {
        Debug.d(TAG, "--------getPushToken-------- : ");
        try {
            Activity activity = getCurrentActivity();
            String pushToken = activity != null ? Preferences.getPushToken() : null;
            callback.invoke(null, pushToken);
        } catch (Exception e) {
            callback.invoke(e, e.getLocalizedMessage());
        }
    }

    /**
     * current_language comes from the default Locale and is present in every successful reply;
     * device_id and model are added only when an activity is attached, since Util.getUniqueId
     * takes it.
     */
    @ReactMethod
    public void getDeviceInfo(Callback callback) {
        Debug.d(TAG, "--------getDeviceInfo-------- : ");
        try {
            Activity activity = getCurrentActivity();
            WritableMap data = Arguments.createMap();
            String currentLanguage = Locale.getDefault().getLanguage();
            data.putString("current_language", currentLanguage);
            if (activity != null) {
                data.putString("device_id", Util.getUniqueId(activity));
                data.putString("model", getDeviceName());
            }

            Debug.d(TAG, "--------getDeviceInfo-------- : " + data.toString());
            callback.invoke(null, data);
        } catch (Exception e) {
            callback.invoke(e, e.getLocalizedMessage());
        }
    }

    /**
     * Consumes a notification stored as JSON in Preferences: Gson parses it into NotificationData,
     * seven fields are copied into the map, and the stored value is reset to empty. An empty or
     * absent stored string yields an empty map.
     */
    @ReactMethod
    public void getCurrentNotification(Callback callback) {
        Debug.d(TAG, "--------getCurrentNotification-------- : ");
        try {
            Activity activity = getCurrentActivity();
            WritableMap data = Arguments.createMap();
            Gson gson = new Gson();
            String notificationDataObject = Preferences.getNotificationData();
            if (!TextUtils.isEmpty(notificationDataObject)) {
                NotificationData notificationData = gson.fromJson(notificationDataObject, NotificationData.class);
                data.putString("action", notificationData.getAction());
                data.putString("sender", notificationData.getSender());
                data.putString("msg", notificationData.getMsg());
                data.putString("content", notificationData.getContent());
                data.putString("title", notificationData.getTitle());
                data.putString("type", notificationData.getType());
                data.putString("data", notificationData.getData());
                // Clearing after the copy makes this a read-once handoff, so a second call returns
                // an empty map; if parsing throws first, the stored value stays and the callback
                // receives the exception.
                Preferences.setNotificationData("");
            }

            Debug.d(TAG, "--------getCurrentNotification-------- : " + data.toString());
            callback.invoke(null, data);
        } catch (Exception e) {
            callback.invoke(e, e.getLocalizedMessage());
        }
    }

    /**
     * Builds a display name and avoids naming the brand twice when the model already starts with
     * the manufacturer. Example: manufacturer "acme" with model "X1" gives "Acme X1"; model "acme
     * X1" gives "Acme X1". The prefix test is case-sensitive.
     */
    private String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Uppercases only the first character and leaves the rest unchanged; input already starting in
     * uppercase is returned as is, and null or empty input returns an empty string.
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }


    /**
     * Hands the JS callback to AttachmentDialog; this method itself invokes it only when an
     * exception is thrown, and not at all when no activity is attached.
     */
    @ReactMethod
    public void showAttachmentOptionPage(Callback callback) {
        Debug.d(TAG, "--------showAttachmentOptionPage--------");
        try {
            Activity activity = getCurrentActivity();
            if (activity != null) {
                AttachmentDialog dialog = new AttachmentDialog(activity, callback);
                dialog.show();
            }
        } catch (Exception e) {
            callback.invoke(e, e.getLocalizedMessage());
        }
    }

    /**
     * Opens a local file in an external viewer and answers "success" or "error", with null as the
     * first argument in every case. On Android N and later the URL-decoded path is wrapped in a
     * FileProvider content URI; below N a file URI is built from the raw path with a MIME type
     * from AttachmentUtil. A missing activity or any exception falls through to the final "error"
     * reply.
     */
    @ReactMethod
    public void openFileWithInfo(String fileInfo, Callback callback) {
        Debug.d(TAG, "--------openFileWithInfo--------: " + fileInfo);
        Activity activity = getCurrentActivity();
        if (activity != null) {
            try {
                // An empty path answers "error" at once and returns before any intent is started.
                if (TextUtils.isEmpty(fileInfo)) {
                    callback.invoke(null, "error");
                    return;
                }
                Uri uri;
                Intent openFileIntent = new Intent(Intent.ACTION_VIEW);
                openFileIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                openFileIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                String mimeType;
                // From Android N on, passing file URIs to other apps throws, so a content URI from
                // FileProvider is used instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    String filePath = URLDecoder.decode(fileInfo, "UTF-8");
                    // The authority must match a FileProvider declared for the app, otherwise
                    // getUriForFile throws and the call ends in the trailing "error" reply.
                    uri = FileProvider.getUriForFile(getReactApplicationContext(), "com.miraria.hanbirohrm.provider", new File(filePath));
                    // On this branch only the data is set, not the type; the guessed MIME type
                    // below serves only as a gate for whether to start the viewer.
                    openFileIntent.setData(uri);
                    // The MIME type is guessed from the raw, still-encoded fileInfo, while the
                    // file path uses the decoded form. When no type is found, the snackbar is
                    // shown and the callback gets "error".
                    mimeType = URLConnection.guessContentTypeFromName(fileInfo);
                    if(TextUtils.isEmpty(mimeType)){
                        View view = activity.findViewById(android.R.id.content);
                        showSnackbar(view,activity.getString(R.string.rn_module_cannot_open_file),Snackbar.LENGTH_SHORT);
                        callback.invoke(null, "error");
                    } else {
                        // Grants read permission on the content URI to the app's own package
                        // before starting the viewer.
                        activity.grantUriPermission(activity.getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        activity.startActivity(openFileIntent);
                        callback.invoke(null, "success");
                    }
                } else {
                    // Below N the raw fileInfo is used as the path without URL decoding.
                    mimeType = AttachmentUtil.mimeTypeFromName(fileInfo);
                    if(TextUtils.isEmpty(mimeType)) {
                        View view = activity.findViewById(android.R.id.content);
                        showSnackbar(view,activity.getString(R.string.rn_module_cannot_open_file),Snackbar.LENGTH_SHORT);
                        callback.invoke(null, "error");
                    } else {
                        openFileIntent.setDataAndType(Uri.fromFile(new File(fileInfo)), mimeType);
                        activity.startActivity(openFileIntent);
                        callback.invoke(null, "success");
                    }
                }
                // Returning here stops the trailing "error" reply from firing after the success or
                // handled-error replies above.
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached only when no activity is attached or an exception was caught.
        callback.invoke(null, "error");
    }

    /**
     * Opens the app's notification settings on O and later, pointing at the common push channel
     * id, or the app details page on older versions. Nothing happens without an activity. The
     * intent is started from the application context, which is why FLAG_ACTIVITY_NEW_TASK is added
     * on both branches.
     */
    @ReactMethod
    public void openPermissionAccessPage() {
        Debug.d(TAG, "--------openPermissionAccessPage-------- : ");
        Activity activity = getReactApplicationContext().getCurrentActivity();
        if (activity != null) {
            Intent intent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, GHRMessageNotification.getCommonPushNotificationChannel(getReactApplicationContext()));
            } else {
                intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
            }
            getReactApplicationContext().startActivity(intent);
        }
    }

    @ReactMethod
    public void shareFileWithInfo(String fileInfo, String documentTypeUTI, boolean showOpenPageTemp) {
        Debug.d(TAG, "--------shareFileWithInfo-------- : " + fileInfo);
        // Shares a local file through the system chooser; an empty path shows a toast instead, and
        // any exception is only logged.
        Activity activity = getReactApplicationContext().getCurrentActivity();
        if (activity != null) {
            try {
                if (TextUtils.isEmpty(fileInfo)) {
                    Toast.makeText(activity, R.string.cannot_share_file, Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                // The path is decoded as openFileWithInfo decodes it. A missing file ends the call
                // with no feedback.
                String filePath = URLDecoder.decode(fileInfo, "UTF-8");
                File mediaFile = new File(filePath);
                if (mediaFile.exists()) {
                    Uri contentUri = FileProvider.getUriForFile(getReactApplicationContext(),
                            "com.miraria.hanbirohrm.provider", mediaFile);
                    // The MIME type is guessed from the decoded path; a name whose extension gives
                    // no type, such as one with no suffix, falls back to text/plain.
                    String type = URLConnection.guessContentTypeFromName(filePath);
                    if (TextUtils.isEmpty(type)) {
                        type = "text/plain";
                    }

                    shareIntent.setType(type);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                    activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.rn_module_share_file)));
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Answers "1" when both external-storage read and write are granted. Otherwise it opens the
     * settings page through openPermissionAccessPage and answers "0". With no activity attached
     * the callback is not invoked.
     */
    @ReactMethod
    public void checkPhotoLibraryAccessPermission(Callback callback) {
        Debug.d(TAG, "--------checkPhotoLibraryAccessPermission-------- : ");
        Activity activity = getReactApplicationContext().getCurrentActivity();
        if (activity != null) {
            try {
                if (checkPermissions(activity)) {
                    callback.invoke(null, "1");
                } else {
                    openPermissionAccessPage();
                    callback.invoke(null, "0");
                }
            } catch (Exception e) {
                e.printStackTrace();
                callback.invoke(null, "0");
            }
        }
    }

    /**
     * Both permissions must be granted; if either is denied the result is false.
     */
    private boolean checkPermissions(Activity activity) {
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    /**
     * If languageCode equals the locale manager's language ignoring case, the locale is only
     * reapplied to the activity; otherwise the new locale is stored and the app restarted.
     * Example: current "EN" and code "en" reapply without a restart. OSSetting is updated in both
     * cases, and a null code throws and is caught.
     */
    @ReactMethod
    public void onLanguageChanged(String languageCode) {
        Debug.d(TAG, "--------onLanguageChanged-------- : " + languageCode);
        try {
            Activity activity = getCurrentActivity();
            if (MainApplication.localeManager.getLanguage().toLowerCase().equals(languageCode.toLowerCase())) {
                MainApplication.localeManager.setLocale(activity);
            } else {
                MainApplication.localeManager.setNewLocale(activity, languageCode);
                MainActivity.restartApplication(activity);
            }
            OSSetting.setConfigurationLanguage(activity, languageCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches the active punch-tracking mode. Every tracker on MainActivity is stopped first, the
     * type string is saved, then the starter matching the punch-type constants below runs; for
     * example "1" starts Wi-Fi tracking with data. NFC and unknown types stop tracking and start
     * nothing. The callback is invoked only with no MainActivity (null, null) or on exception
     * (null, message); a successful switch sends no reply.
     */
    @ReactMethod
    public void onChangeTimePunch(String type, String data, Callback callback) {
        Debug.d(TAG, "--------onChangeTimePunch-------- : type = " + type + " data = " + data);
        try {
            Activity activity = getReactApplicationContext().getCurrentActivity();
            if (activity != null && activity instanceof MainActivity) {
                final MainActivity mainActivity = (MainActivity) activity;
                // Stopping before any starter runs keeps the previous mode's tracking from
                // continuing alongside the new one.
                mainActivity.stopAllTimeTrack();
                Preferences.setTypePunch(type);
                if (GPS.equals(type)) {
                    onChangeTabGps();
                } else if (WIFI.equals(type)) {
                    onChangeTabWifi(data);
                } else if (BEACON.equals(type)) {
                    // The beacon start is posted 500 ms later on the activity's handler;
                    // onChangeTabBeacon re-reads the current activity then, so if it is no longer
                    // MainActivity nothing starts.
                    mainActivity.getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onChangeTabBeacon(data);
                        }
                    }, 500);
                } else if (ADMIN_WIFI.equals(type)) {
                    onChangeTabAdminWifi(data);
                } else if (ADMIN_BEACON.equals(type)) {
                    onChangeTabAdminBeacon();
                } else if (ADMIN_GPS.equals(type)) {
                    onChangeTabAdminGps();
                }
            } else {
                callback.invoke(null, null);
            }
        } catch (Exception e) {
            callback.invoke(null, e.getLocalizedMessage());
        }
    }

    /**
     * Passes one string through WifiUtil.encryptWifiString. Success and failure both answer with
     * null first; a failure carries the exception message as the second value.
     */
    @ReactMethod
    public void encrypt(String stringNeedToEncrypt, Callback callback) {
        if (callback != null) {
            try {
                callback.invoke(null, WifiUtil.encryptWifiString(stringNeedToEncrypt));
            } catch (Exception e) {
                callback.invoke(null, e.getLocalizedMessage());
            }
        }
    }

    /**
     * Counterpart of encrypt using WifiUtil.decryptWifiString, with the same reply shape.
     */
    @ReactMethod
    public void decrypt(String stringNeedToDecrypt, Callback callback) {
        if (callback != null) {
            try {
                callback.invoke(null, WifiUtil.decryptWifiString(stringNeedToDecrypt));
            } catch (Exception e) {
                callback.invoke(null, e.getLocalizedMessage());
            }
        }
    }

    /**
     * Encrypts each element in order into a new array; a null input array gives an empty array.
     * Unlike encrypt, an exception answers with "error" first, and the first failing element fails
     * the whole batch, so partial results are not returned.
     */
    @ReactMethod
    public void encryptWithArray(ReadableArray stringNeedToEncryptArr, Callback callback) {
        if (callback != null) {
            try {
                WritableArray array = new WritableNativeArray();
                if (stringNeedToEncryptArr != null) {
                    for (int i = 0; i < stringNeedToEncryptArr.size(); i++) {
                        array.pushString(WifiUtil.encryptWifiString(stringNeedToEncryptArr.getString(i)));
                    }
                }
                callback.invoke(null, array);
            } catch (Exception e) {
                callback.invoke("error", e.getLocalizedMessage());
            }
        }
    }

    /**
     * Element-wise counterpart of decrypt, with the same empty-array and "error" rules as
     * encryptWithArray.
     */
    @ReactMethod
    public void decryptWithArray(ReadableArray stringNeedToDecryptArr, Callback callback) {
        if (callback != null) {
            try {
                WritableArray array = new WritableNativeArray();
                if (stringNeedToDecryptArr != null) {
                    for (int i = 0; i < stringNeedToDecryptArr.size(); i++) {
                        array.pushString(WifiUtil.decryptWifiString(stringNeedToDecryptArr.getString(i)));
                    }
                }
                callback.invoke(null, array);
            } catch (Exception e) {
                callback.invoke("error", e.getLocalizedMessage());
            }
        }
    }

    /**
     * Each element is a map with string keys id and data; id is copied unchanged and only data is
     * encrypted, so JS can pair results by id. Example: [{id:"a", data:s}] becomes [{id:"a",
     * data:encrypted s}]. A null element throws and the callback gets ("error", message).
     */
    @ReactMethod
    public void encryptWithArrayObject(ReadableArray stringNeedToEncryptArr, Callback callback) {
        if (callback != null) {
            try {
                WritableArray array = new WritableNativeArray();
                if (stringNeedToEncryptArr != null) {
                    for (int i = 0; i < stringNeedToEncryptArr.size(); i++) {
                        ReadableMap readableMap = stringNeedToEncryptArr.getMap(i);
                        WritableMap writableMap = new WritableNativeMap();
                        writableMap.putString("id", readableMap.getString("id"));
                        writableMap.putString("data", WifiUtil.encryptWifiString(readableMap.getString("data")));
                        array.pushMap(writableMap);
                    }
                }
                callback.invoke(null, array);
            } catch (Exception e) {
                callback.invoke("error", e.getLocalizedMessage());
            }
        }
    }

    /**
     * Decrypting counterpart of encryptWithArrayObject; id passes through and only data is
     * decrypted.
     */
    @ReactMethod
    public void decryptWithArrayObject(ReadableArray stringNeedToDecryptArr, Callback callback) {
        if (callback != null) {
            try {
                WritableArray array = new WritableNativeArray();
                if (stringNeedToDecryptArr != null) {
                    for (int i = 0; i < stringNeedToDecryptArr.size(); i++) {
                        ReadableMap readableMap = stringNeedToDecryptArr.getMap(i);
                        WritableMap writableMap = new WritableNativeMap();
                        writableMap.putString("id", readableMap.getString("id"));
                        writableMap.putString("data", WifiUtil.decryptWifiString(readableMap.getString("data")));
                        array.pushMap(writableMap);
                    }
                }
                callback.invoke(null, array);
            } catch (Exception e) {
                callback.invoke("error", e.getLocalizedMessage());
            }
        }
    }

    //region TIME CARD
    @ReactMethod
    public void onReceivedSettingChanged(ReadableMap settingData, Callback callback) {
        // Persists new time-card settings, then re-registers the work-time alarms and answers with
        // whatever restartWorkTimeManagerToAlarm returns, or -1 without an activity or on
        // exception.
        Debug.d(TAG, "--------onReceivedSettingChanged-------- : data = " + settingData.toString());
        try {
            Activity activity = getReactApplicationContext().getCurrentActivity();
            if (activity != null) {
                TimeCardSetting timeCardSetting = new TimeCardSetting(settingData);
                timeCardSetting.saveToDisk();
                callback.invoke(null, TimeCardManager.restartWorkTimeManagerToAlarm(activity));
            } else {
                callback.invoke(null, -1);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            callback.invoke(null, -1);
        }
    }

    @ReactMethod
    public void onSetupApplicationCompletedWithData(ReadableArray workTimeData, ReadableMap settingData, ReadableMap punchStatusData, Callback callback) {
        // Initial setup once the app has its data: stores punch status from the keys date, in and
        // out into LoginInformation, stores the settings, then registers alarms built from the
        // weekly work-time list. Answers the register result, or -1 without an activity or on
        // exception.
        Debug.d(TAG, "--------onSetupApplicationCompletedWithData-------- : workTimeData = " + workTimeData.toString() +
                " settingData = " + settingData.toString() +
                " punchStatusData = " + punchStatusData.toString());
        try {
            // The in-range flag is reset before anything else, even when no activity is attached.
            GHRMessageNotification.SHOW_IN_RANGE = false;
            Activity activity = getReactApplicationContext().getCurrentActivity();
            if (activity != null) {
                LoginInformation loginInformation = LoginInformation.loginInformation();
                // A missing or wrongly typed key in punchStatusData throws, which ends in the -1
                // reply.
                loginInformation.setDatePunch(punchStatusData.getString("date"));
                loginInformation.setAlreadyPunchIn(punchStatusData.getBoolean("in"));
                loginInformation.setAlreadyPunchOut(punchStatusData.getBoolean("out"));
                loginInformation.saveToDisk();
                TimeCardSetting timeCardSetting = new TimeCardSetting(settingData);
                timeCardSetting.saveToDisk();
                callback.invoke(null, TimeCardManager.registerWorkTimeManagerToAlarm(activity, WorkTimeWeek.getWorkTimeListFromData(workTimeData)));
            } else {
                callback.invoke(null, -1);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            callback.invoke(null, -1);
        }
    }

    @ReactMethod
    public void onPunchStatusChanged(ReadableMap punchStatusData) {
        // Same punch-status save as during setup, followed by an alarm restart; no reply is sent
        // and errors are only logged.
        Debug.d(TAG, "--------onPunchStatusChanged-------- : punchStatusData = " + punchStatusData.toString());
        try {
            Activity activity = getReactApplicationContext().getCurrentActivity();
            LoginInformation loginInformation = LoginInformation.loginInformation();
            if (activity != null) {
                loginInformation.setDatePunch(punchStatusData.getString("date"));
                loginInformation.setAlreadyPunchIn(punchStatusData.getBoolean("in"));
                loginInformation.setAlreadyPunchOut(punchStatusData.getBoolean("out"));
                loginInformation.saveToDisk();
                TimeCardManager.restartWorkTimeManagerToAlarm(activity);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @ReactMethod
    public void onYourLocationInRange(String type, boolean inRange) {
        // Decides whether to post a local notification when JS reports entering or leaving a punch
        // range of the given type, and only for an authenticated user. Example: already punched
        // in, punch-out auto-notify on and punch-out time reached gives punch-in false and
        // punch-out true, so the notification is shown with false, marking it as a punch-out case.
        Debug.d(TAG, "--------onYourLocationInRange-------- : type = " + type + " inRange = " + inRange);
        try {
            Activity activity = getReactApplicationContext().getCurrentActivity();
            if (activity != null) {
                LoginInformation loginInformation = LoginInformation.loginInformation();
                TimeCardSetting timeCardSetting = TimeCardSetting.getDefaultTimeCardSetting();
                if (loginInformation.isAuthenticated()) {
                    boolean showPunchInNotification = false;
                    boolean showPunchOutNotification = false;
                    if (!loginInformation.isAlreadyPunchIn() && timeCardSetting.getAdvanceSettingItem().isUseAutoNotifyCanPunchIn()) {
                        showPunchInNotification = true;
                    }

                    if (!loginInformation.isAlreadyPunchOut() && timeCardSetting.getAdvanceSettingItem().isUseAutoNotifyCanPunchOut()) {
                        // The punch-out time check runs only after the punch state and setting
                        // checks have passed.
                        if (TimeCardManager.isReachPunchOutTimeToday(activity)) {
                            showPunchOutNotification = true;
                        }
                    }
                    if (showPunchInNotification || showPunchOutNotification) {
                        GHRMessageNotification.showLocalAlarmInRangeMessage(activity, showPunchInNotification, type, inRange);
                    }
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
    //endregion

    @ReactMethod
    public void onLoginFinished(boolean canSendPushToken, String accessUrl, String username, String password, String userId, String hMail) {
        // Stores the login fields and saves them, with userId stored through setToken, then
        // updates the fingerprint token with the password, checks fingerprint status and marks
        // login success on the controller.
        Debug.d(TAG, "--------onLoginFinished-------- : ");
        try {
            Activity activity = getReactApplicationContext().getCurrentActivity();
            if (activity != null) {
                LoginInformation loginInformation = LoginInformation.loginInformation();
                loginInformation.setAccessUrl(accessUrl);
                loginInformation.setUserName(username);
                loginInformation.setToken(userId);
                loginInformation.sethMail(hMail);
                loginInformation.setPassword(password);
                loginInformation.saveToDisk();
                GHRDigitalController.getInstance(activity).updateTokenAfterChanged(password);
                // A failed status check clears the stored fingerprint, passing true.
                GHRDigitalController.getInstance(activity).getFingerLoginManager().checkStatusWithCallBack(new IDigitalLoginManager.FingerCallback() {
                    @Override
                    public void onCallback(boolean isTouchSuccess, ErrorObject error, ResultObject result) {
                        if (!isTouchSuccess) {
                            GHRDigitalController.getInstance(activity).clearFingerPrint(true);
                        }
                    }
                });
                GHRDigitalController.getInstance(activity).loginSuccess();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void onLogoutApp() {
        // Tears down the session: an empty work-time list is registered, settings and login data
        // are cleared, trackers stop and the punch type is reset when on MainActivity, and
        // notifications are cleared. Language and stored notification data are reset even without
        // an activity.
        Debug.d(TAG, "--------onLogout-------- : ");
        try {
            Activity activity = getReactApplicationContext().getCurrentActivity();
            if (activity != null) {
                TimeCardManager.registerWorkTimeManagerToAlarm(activity, new ArrayList<>());
                TimeCardSetting.getDefaultTimeCardSetting().clearAllSetting();
                LoginInformation.loginInformation().clearLoginInformation();
                if (activity instanceof MainActivity) {
                    MainActivity mainActivity = (MainActivity) activity;
                    mainActivity.stopAllTimeTrack();
                    Preferences.setTypePunch("");
                }
                GHRMessageNotification.clearAllNotification(activity);
            }
            Preferences.setLanguage("");
            Preferences.setNotificationData("");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Callers pass the activity's content root view, found through android.R.id.content.
     */
    private void showSnackbar(View view, String message, int length) {
        Snackbar.make(view, message, length).show();
    }


    /*
     * ====================================
     * REACT SUPPORT
     * =====================================
     * */
    private static void sendEvent(ReactContext reactContext, String eventName, @Nullable WritableMap params) {
        // Emits through RCTDeviceEventEmitter only while the context is RESUMED; in any other
        // state the event is dropped, not queued.
        if (reactContext != null && isReactResumed(reactContext)) {
            Debug.e(eventName, params != null ? params.toString() : "NOTHING");
            reactContext
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(eventName, params);
            Debug.d(TAG, "--------SendEventSuccessfully--------");
        }
    }


    /**
     * Null-safe: a null context counts as not resumed.
     */
    private static boolean isReactResumed(ReactContext reactContext) {
        return reactContext != null && reactContext.getLifecycleState() == LifecycleState.RESUMED;
    }


    /*
     * ALL PUNCH TYPES
     * */
    public static final String GPS = "0";
    /**
     * Punch types arrive from JS as these string codes and are compared with equals in
     * onChangeTimePunch; NFC has no branch there.
     */
    public static final String WIFI = "1";
    public static final String BEACON = "2";
    public static final String NFC = "3";

    /**
     * The admin codes are declared out of numeric order; only the string values matter for
     * matching.
     */
    public static final String ADMIN_GPS = "6";
    public static final String ADMIN_WIFI = "5";
    public static final String ADMIN_BEACON = "7";


    /**
     * Each tab helper re-fetches the current activity and does nothing unless it is MainActivity.
     * The GPS and admin GPS helpers start the same GPS tracking.
     */
    private void onChangeTabGps() {
        Activity activity = getReactApplicationContext().getCurrentActivity();
        if (activity != null && activity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) activity;
            mainActivity.startGetGPSInformation();
        }
    }

    private void onChangeTabWifi(String data) {
        Activity activity = getReactApplicationContext().getCurrentActivity();
        if (activity != null && activity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) activity;
            mainActivity.startGetWifiInformation(data);
        }
    }

    /**
     * The beacon list is loaded from data before tracking starts.
     */
    private void onChangeTabBeacon(String data) {
        Activity activity = getReactApplicationContext().getCurrentActivity();
        if (activity != null && activity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) activity;
            mainActivity.getBeaconPunchSupport().getListBeaconModels(data);
            mainActivity.startGetBeaconInformation();
        }
    }

    private void onChangeTabAdminGps() {
        Activity activity = getReactApplicationContext().getCurrentActivity();
        if (activity != null && activity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) activity;
            mainActivity.startGetGPSInformation();
        }
    }

    /**
     * Passes the Wi-Fi data to the admin variant of Wi-Fi tracking.
     */
    private void onChangeTabAdminWifi(String data) {
        Activity activity = getReactApplicationContext().getCurrentActivity();
        if (activity != null && activity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) activity;
            mainActivity.startAdminGetWifiInformation(data);
        }
    }

    /**
     * Admin beacon tracking takes no data, unlike the user beacon path.
     */
    private void onChangeTabAdminBeacon() {
        Activity activity = getReactApplicationContext().getCurrentActivity();
        if (activity != null && activity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) activity;
            mainActivity.startAdminGetBeaconInformation();
        }
    }

    // ====================> FINGER LOGIN <===================


    @ReactMethod
    public void hideLockScreenPage(){
        // Clears login information and restarts the app; with no activity attached nothing
        // happens.
        Activity activity = getReactApplicationContext().getCurrentActivity();
        if(activity != null){
            LoginInformation.loginInformation().clearLoginInformation();
            MainActivity.restartApplication(activity);
        }
    }

    @ReactMethod
    public void onBeginRegisterBiometric(boolean oldFinger, Callback callbackRegister) {
        // Starts fingerprint registration. The callback is stored in callbackRegister and answered
        // later from the dialog flow with "1" or "0"; with no activity or on an exception it
        // answers "0" at once. A second call before the first finishes replaces the stored
        // callback.
        Debug.d(TAG, "--------onBeginRegisterBiometric-------- : ");
        try {
            Activity activity = getReactApplicationContext().getCurrentActivity();
            if (activity != null) {
                this.callbackRegister = callbackRegister;
                showAndCheckStatusFingerDialogSimple(activity, oldFinger);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        callbackRegister.invoke(null, "0");
    }

    @ReactMethod
    public void onLoginWithBiometric(Callback callBackLogin) {
        // Login counterpart of onBeginRegisterBiometric, storing the callback in callBackLogin.
        Debug.d(TAG, "--------onLoginWithBiometric-------- : ");
        try {
            Activity activity = getReactApplicationContext().getCurrentActivity();
            if (activity != null) {
                this.callBackLogin = callBackLogin;
                showAndCheckStatusFingerDialogSimpleLogin(activity);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        callBackLogin.invoke(null, "0");
    }

    @ReactMethod
    public void onSaveBiometricInfo(boolean isUseFinger, double autoLockTime) {
        // autoLockTime arrives as a JS number and is truncated to long, so 300.9 becomes 300.
        // Enabling registers the fingerprint; disabling clears it, passing true.
        Debug.d(TAG, "--------onSaveBiometricInfo-------- : " + isUseFinger + "_" + autoLockTime);
        try {
            Activity activity = getReactApplicationContext().getCurrentActivity();
            if (activity != null) {
                GHRDigitalController.getInstance(activity).saveAutoLockAppTime((long) autoLockTime);
                if (isUseFinger) {
                    GHRDigitalController.getInstance(activity).registerFingerPrint();
                } else {
                    GHRDigitalController.getInstance(activity).clearFingerPrint(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void getBiometricInfo(Callback callback) {
        // Answers with fingerprint data when an item is stored: password from the item's token
        // key, isUseBiometric true, periodTime, userID and domain. With no item, no activity or an
        // exception the reply is an empty map, never an error.
        Debug.d(TAG, "--------getBiometricInfo--------");
        WritableMap writableMap = Arguments.createMap();
        try {
            Activity activity = getReactApplicationContext().getCurrentActivity();
            if (activity != null) {
                DigitalItem fingerItem = GHRDigitalController.getInstance(activity).getFingerPrintItem();
                if (fingerItem != null) {
                    writableMap.putString("password", fingerItem.getTokenKey());
                    writableMap.putBoolean("isUseBiometric", true);
                    writableMap.putDouble("periodTime", GHRDigitalController.getInstance(activity).getAutoLockAppTime());
                    writableMap.putString("userID", fingerItem.getUserId());
                    writableMap.putString("domain", fingerItem.getDomain());
                    callback.invoke(null, writableMap);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        callback.invoke(null, writableMap);
    }

    @ReactMethod
    public void getBiometricInfoWithDomain(String domain, String userName, Callback callback) {
        // Same reply as getBiometricInfo, but the item is looked up for the given domain and user
        // name.
        Debug.d(TAG, "--------getBiometricInfoWithDomain-------- : " + domain + " " + userName);
        WritableMap writableMap = Arguments.createMap();
        try {
            Activity activity = getReactApplicationContext().getCurrentActivity();
            if (activity != null) {
                DigitalItem digitalItem = GHRDigitalController.getInstance(activity).getFingerPrintItem(domain, userName);
                if (digitalItem != null) {
                    writableMap.putString("password", digitalItem.getTokenKey());
                    writableMap.putBoolean("isUseBiometric", true);
                    writableMap.putDouble("periodTime", GHRDigitalController.getInstance(activity).getAutoLockAppTime());
                    writableMap.putString("userID", digitalItem.getUserId());
                    writableMap.putString("domain", digitalItem.getDomain());
                    Debug.d(TAG, "--------getBiometricInfoWithDomain-------- : " + domain + " - " + userName);
                    callback.invoke(null, writableMap);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        callback.invoke(null, writableMap);
    }

    @ReactMethod
    public void getBiometricType(Callback callback) {
        // Answers "3" when the finger login manager reports fingerprint support, and "0" otherwise
        // or on any exception.
        Debug.v(TAG, "--------getBiometricType--------");
        try {
            Activity activity = getReactApplicationContext().getCurrentActivity();
            if (GHRDigitalController.getInstance(activity).getFingerLoginManager().isSupportFingerPrint()) {
                Debug.v(TAG, "--------getBiometricType: Biometrics Hardware Detected--------");
                callback.invoke(null, String.valueOf(3));
            } else {
                callback.invoke(null, String.valueOf(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.invoke(null, String.valueOf(0));
        }
    }


    /**
     * Registration step one, a status check. On failure a toast shows the error and
     * callbackRegister gets "0". On success the dialog is shown and scanning begins; cancelling
     * the dialog clears the fingerprint with isOldFinger and answers "0". The scan receives the
     * negation of isOldFinger, so an old finger registers on success and a new one is cleared.
     */
    private void showAndCheckStatusFingerDialogSimple(final Context mContext, final boolean isOldFinger) {
        GHRDigitalController.getInstance(mContext).getFingerLoginManager().checkStatusWithCallBack(new IDigitalLoginManager.FingerCallback() {
            @Override
            public void onCallback(boolean isSuccess, ErrorObject error, ResultObject result) {
                if (!isSuccess) {
                    Toast.makeText(mContext, error.getErrorString(), Toast.LENGTH_SHORT).show();
                    // Each terminal path invokes and then nulls the field; a React Native callback
                    // may be invoked only once, and the null check keeps later outcomes from
                    // reusing it.
                    if (callbackRegister != null) {
                        callbackRegister.invoke(null, "0");
                        callbackRegister = null;
                    }
                } else {
                    FingerAlertDialogSimple alertDialog = new FingerAlertDialogSimple(mContext, new SimpleFingerDialogDelegate() {
                        @Override
                        public void onCancel() {
                            GHRDigitalController.getInstance(mContext).clearFingerPrint(isOldFinger);
                            if (callbackRegister != null) {
                                callbackRegister.invoke(null, "0");
                                callbackRegister = null;
                            }
                        }
                    });
                    alertDialog.show();
                    showFingerDialogSimple(mContext, alertDialog, !isOldFinger);
                }
            }
        });
    }

    /**
     * Clears the fingerprint with false before scanning. On success the dialog closes; when
     * isClearFinger is false it clears, registers and marks login success, otherwise it clears
     * with true, and in both cases callbackRegister gets "1". Failures toast help text, vibrating
     * for non-custom codes; only a cancel error closes the dialog, clears and answers "0", while
     * other failures leave the dialog open and the callback pending.
     */
    private void showFingerDialogSimple(final Context mContext, final FingerAlertDialogSimple alertDialog, final boolean isClearFinger) {
        GHRDigitalController.getInstance(mContext).clearFingerPrint(false);
        GHRDigitalController.getInstance(mContext).getFingerLoginManager().loginWithCallBack(new IDigitalLoginManager.FingerCallback() {
            @Override
            public void onCallback(boolean isSuccess, ErrorObject error, ResultObject result) {
                if (isSuccess) {
                    alertDialog.dismiss();
                    if (!isClearFinger) {
                        GHRDigitalController.getInstance(mContext).clearFingerPrint(false);
                        GHRDigitalController.getInstance(mContext).registerFingerPrint();
                        GHRDigitalController.getInstance(mContext).loginSuccess();
                    } else {
                        GHRDigitalController.getInstance(mContext).clearFingerPrint(true);
                    }
                    if (callbackRegister != null) {
                        callbackRegister.invoke(null, "1");
                        callbackRegister = null;
                    }
                } else {
                    if (error.isShowHelpCode()) {
                        if (alertDialog != null && !error.isCustomErrorCode()) {
                            alertDialog.vibrate();
                        }
                        Toast.makeText(mContext, error.getErrorString(), Toast.LENGTH_SHORT).show();
                    }
                    if (error.isCanceled()) {
                        if (alertDialog != null && alertDialog.isShowing()) {
                            alertDialog.dismiss();
                        }
                        GHRDigitalController.getInstance(mContext).clearFingerPrint(false);
                        if (callbackRegister != null) {
                            callbackRegister.invoke(null, "0");
                            callbackRegister = null;
                        }
                    }
                }
            }
        });
    }

    /**
     * Login step one: a failed status check toasts and answers "0"; success shows the dialog,
     * whose cancel clears with false and answers "0", and starts the scan.
     */
    private void showAndCheckStatusFingerDialogSimpleLogin(Context mContext) {
        GHRDigitalController.getInstance(mContext).getFingerLoginManager().checkStatusWithCallBack(new IDigitalLoginManager.FingerCallback() {
            @Override
            public void onCallback(boolean isSuccess, ErrorObject error, ResultObject result) {
                if (!isSuccess) {
                    Toast.makeText(mContext, error.getErrorString(), Toast.LENGTH_SHORT).show();
                    if (callBackLogin != null) {
                        callBackLogin.invoke(null, "0");
                        callBackLogin = null;
                    }
                } else {
                    FingerAlertDialogSimple alertDialog = new FingerAlertDialogSimple(mContext, new SimpleFingerDialogDelegate() {
                        @Override
                        public void onCancel() {
                            GHRDigitalController.getInstance(mContext).clearFingerPrint(false);
                            if (callBackLogin != null) {
                                callBackLogin.invoke(null, "0");
                                callBackLogin = null;
                            }
                        }
                    });
                    alertDialog.show();
                    showFingerDialogSimpleLogin(mContext, alertDialog);
                }
            }
        });
    }

    /**
     * Same scan handling as showFingerDialogSimple, but a successful scan only marks login success
     * before answering "1"; nothing is registered or cleared afterwards.
     */
    private void showFingerDialogSimpleLogin(final Context mContext, final FingerAlertDialogSimple alertDialog) {
        GHRDigitalController.getInstance(mContext).clearFingerPrint(false);
        GHRDigitalController.getInstance(mContext).getFingerLoginManager().loginWithCallBack(new IDigitalLoginManager.FingerCallback() {
            @Override
            public void onCallback(boolean isSuccess, ErrorObject error, ResultObject result) {
                if (isSuccess) {
                    alertDialog.dismiss();

                    GHRDigitalController.getInstance(mContext).loginSuccess();


                    if (callBackLogin != null) {
                        callBackLogin.invoke(null, "1");
                        callBackLogin = null;
                    }
                } else {
                    if (error.isShowHelpCode()) {
                        if (alertDialog != null && !error.isCustomErrorCode()) {
                            alertDialog.vibrate();
                        }
                        Toast.makeText(mContext, error.getErrorString(), Toast.LENGTH_SHORT).show();
                    }
                    if (error.isCanceled()) {
                        if (alertDialog != null && alertDialog.isShowing()) {
                            alertDialog.dismiss();
                        }
                        GHRDigitalController.getInstance(mContext).clearFingerPrint(false);
                        if (callBackLogin != null) {
                            callBackLogin.invoke(null, "0");
                            callBackLogin = null;
                        }
                    }
                }
            }
        });
    }
}
