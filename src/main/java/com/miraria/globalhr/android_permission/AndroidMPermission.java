package com.miraria.globalhr.android_permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import com.miraria.globalhr.R;
import com.miraria.globalhr.android_permission.model.PermissionSaveModelList;
import com.miraria.globalhr.utils.Preferences;
import com.garteno.utilities.utils.Compatible;

import java.util.Locale;

/**
 * Kiem tra va request permission theo android 6.0
 *
 */
public final class AndroidMPermission {
    public final static boolean USE_DEFAULT_PERMISSION_ANDROID = true; // set default enable permission is true

    /**
     * Request codes that callers match in onRequestPermissionsResult. Keep the values distinct.
     */
    public final static int REQUEST_CODE_PERMISSION_CAMERA_PHOTO = 1;
    public final static int REQUEST_CODE_PERMISSION_CAMERA_VIDEO = 2;
    public final static int REQUEST_CODE_PERMISSION_RECORD_AUDIO = 3;

    public final static int REQUEST_CODE_PERMISSION_CALL_PHONE = 4;
    public final static int REQUEST_CODE_PERMISSION_VOICE_CALL = 5;
    public final static int REQUEST_CODE_PERMISSION_VIDEO_CALL = 6;

    //permission to start voice call services background
    public final static int REQUEST_CODE_PERMISSION_FOR_START_SERVICE = 7;
    public final static int REQUEST_CODE_PERMISSION_VOICE_CALL_EXT = 8;
    public final static int REQUEST_CODE_PERMISSION_VIDEO_CALL_EXT = 9;
    public final static int REQUEST_CODE_PERMISSION_STORAGE = 10;
    public final static int REQUEST_CODE_PERMISSION_NOTE = 11;

    public final static int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 12;
    public final static int REQUEST_CODE_PERMISSION_OTHER = 13;

    /**
     * A key in the stored permission config, not an Android permission. It records the user's
     * overall agreement.
     */
    public final static String PERMISSION_KOREA_AGREE_ALL ="PERMISSION_KOREA_AGREE_ALL";


    private final static String[] PERMISSION_REQUIRED_LIST_SIMPLE =  new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};
    private final static String[] PERMISSION_REQUIRED_LIST_FULL =  new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * The set checked at startup and requested by requestPermission.
     */
    private final static String[] PERMISSION_REQUIRED = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};

    public final static String[] PERMISSION_TAKE_PHOTO_LIST=new String[]{
            Manifest.permission.CAMERA
    };

    public final static String[] PERMISSION_RECORD_AUDIO_LIST=new String[]{
            Manifest.permission.RECORD_AUDIO,
    };
    public final static String[] PERMISSION_TAKE_VIDEO_LIST=new String[]{
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
    };

    public final static String[] PERMISSION_STORAGE_LIST=new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };

    /**
     * Get list gom cac permission yeu cau user cho phep
     * @return mang cac permission
     */
    public static final String[] getListPermissionRequiredAll(){
        // Returns the internal array itself, so a caller that writes to it changes it for every
        // later caller.
        return PERMISSION_REQUIRED_LIST_FULL;
    }
    public static final String[] getListPermissionRequired(){
        return PERMISSION_REQUIRED;
    }

    /**
     * Check user agree all permission?
     * @param cfgPermission config permission
     * @return agreed or not
     */
    public static boolean isAllPermissionAgree(PermissionSaveModelList cfgPermission){
        String[] permissions = getListPermissionRequired();
        for (String permission : permissions) {
            boolean isAgreed = cfgPermission.hasAgreePermission(permission);
            if (!isAgreed) {
                return false;
            }
        }
        return true;
    }
    /**
     * True only if every required permission and the agree-all flag are stored as agreed.
     */
    public static boolean isUserAllowAllPermission(Context context) {
        PermissionSaveModelList cfgPermission = Preferences.getPermissionConfig();

        boolean isAgreedAll = isAllPermissionAgree(cfgPermission);
        boolean isAllowAll =  cfgPermission.hasAgreePermission(PERMISSION_KOREA_AGREE_ALL);

        return isAgreedAll && isAllowAll;
    }

    /**
     * Agreement is checked first, so the OS is not queried when the user has not agreed.
     */
    public static boolean isRequiredPermissionGranted(Context context) {
        boolean isUserAllowAllPermission=isUserAllowAllPermission(context);
        if(!isUserAllowAllPermission)return false;
        return isRequiredPermissionGrantedNotCheckAgree(context);
    }

    private static boolean isLocationPermission(String permission){
        return permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION) || permission.equals(Manifest.permission.ACCESS_FINE_LOCATION);
    }
    /**
     * Kiem tra danh sach co quyen location hay khong
     * @param listPermissions danh sach permission
     */
    private static boolean hasLocationPermission(String[] listPermissions){
        for (String permission : listPermissions) {
            if (isLocationPermission(permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Kiem tra xem quyen da duoc cap chua, ma khong phu thuoc vao cau hinh dong y cua user
     */
    public static boolean isRequiredPermissionGrantedNotCheckAgree(Context context) {
        String[] listPermissions = getListPermissionRequired();
        // Below API 23, permissions are granted at install time, so this is always true there.
        if (Compatible.isCompatible(23)) {
            /**
             * Khi Compatible.isCompatible(31) (android 12 hoac hon), chi can mot trong cac quyen location duoc cap
             */
            if (Compatible.isCompatible(31)) {
                // Starts true when the list holds no location permission; otherwise at least one
                // of coarse or fine must be granted. For example, with phone state granted, coarse
                // granted and fine denied, the result is true on API 31+ and false below.
                boolean isLocationGranted = !hasLocationPermission(listPermissions);
                for (String permission : listPermissions) {
                    if (isLocationPermission(permission)) {
                        if (ContextCompat.checkSelfPermission(context, permission)
                                == PackageManager.PERMISSION_GRANTED) {
                            isLocationGranted = true;
                        }
                    } else {
                        if (ContextCompat.checkSelfPermission(context, permission)
                                != PackageManager.PERMISSION_GRANTED){
                            // Any non-location permission that is denied fails at once.
                            return false;
                        }
                    }
                }
                return isLocationGranted;
            }else{//check binh thuong
                listPermissions = getListPermissionRequired();
                for (String permission : listPermissions) {
                    if (ContextCompat.checkSelfPermission(context, permission)
                            != PackageManager.PERMISSION_GRANTED){
                        return false;
                    }
                }
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Kiem tra danh sach permission co cho phep tat khong
     */
    public static boolean isPermissionGrantedWithPermissionList(Context context, String[] permissionlist) {
        // PermissionChecker also reports app-op denial, which counts as not granted here. An empty
        // list returns true.
        if (Compatible.isCompatible(23)) {
            for (String permission : permissionlist) {
                if (PermissionChecker.checkSelfPermission(context, permission)
                        != PackageManager.PERMISSION_GRANTED){
                    return false;
                }
            }
            return true;
        } else {
            return true;
        }
    }

    /**
     * Kiem tra permission co duoc cho phep hay khong
     * @param context holder
     * @param permission permision duoc xet
     * @return co cho phep hay khong (lien quan den SDK)
     */
    public static boolean isGrantedWithPermission(Context context, String permission) {
        if (Compatible.isCompatible(23)) {
            return (PermissionChecker.checkSelfPermission(context, permission)
                        == PackageManager.PERMISSION_GRANTED);
        } else {
            return true;
        }
    }

    /**
     * Yeu cau cac permission trong context
     * @param activity holder
     * @return co gui yeu cau hay khong
     */
    public static boolean requestPermission(Activity activity) {
        // Uses the same API 31 location relaxation, so no request is sent when only coarse
        // location is granted. Otherwise the whole required list is requested, and the result
        // arrives with REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS. Returns true only when a request was
        // sent.
        if (isRequiredPermissionGrantedNotCheckAgree(activity) == false) {
            ActivityCompat.requestPermissions(activity,
                    AndroidMPermission.getListPermissionRequired(),
                    AndroidMPermission.REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
            return true;
        } else {
            return false;
        }
    }


    /**
     * open settings activity to enable permission
     * @param activity holder
     */
    public static void startInstalledAppDetailsActivity(final Activity activity) {
        final Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.setData(Uri.parse("package:" + activity.getPackageName()));
        // NO_HISTORY and EXCLUDE_FROM_RECENTS keep the settings screen out of the back stack and
        // the recents list.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        activity.startActivity(i);
    }

    /**
     * Get message common permission
     * @param context holder
     * @return chuoi message string
     */
    public static String getCommonPermissionMessage(Context context) {
        String appName=context.getString(R.string.app_name);
        String noteFormatHTML = context.getString(R.string.common_permission_message_information);
        // The format receives appName twice; a format needing more arguments throws
        // MissingFormatArgumentException. A fixed locale keeps the formatting independent of the
        // device language.
        return String.format(Locale.ENGLISH, noteFormatHTML, appName, appName);
    }
    /**
     * Get message permission camera
     * @param context holder
     * @return chuoi message string
     */
    public static String getCameraPermissionMessage(Context context) {
        String appName=context.getString(R.string.app_name);
        String noteFormatHTML = context.getString(R.string.camera_permission_message_information);
        return String.format(Locale.ENGLISH, noteFormatHTML, appName);
    }
    /**
     * Get message microphone recorder permission
     * @param context holder
     * @return chuoi message string
     */
    public static String getRecorderPermissionMessage(Context context) {
        String appName=context.getString(R.string.app_name);
        String noteFormatHTML = context.getString(R.string.microphone_permission_message_information);
        return String.format(Locale.ENGLISH, noteFormatHTML, appName);
    }
    /**
     * Get message call phone permission
     * @param context holder
     * @return chuoi message string
     */
    public static String getCallPhonePermissionMessage(Context context) {
        String appName=context.getString(R.string.app_name);
        String noteFormatHTML = context.getString(R.string.call_phone_permission_message_information);
        return String.format(Locale.ENGLISH, noteFormatHTML, appName);
    }
    /**
     * Get message call voice permission
     * @param context holder
     * @return chuoi message string
     */
    public static String getVoiceCallPermissionMessage(Context context) {
        String appName=context.getString(R.string.app_name);
        String noteFormatHTML = context.getString(R.string.voice_call_permission_message_information);
        return String.format(Locale.ENGLISH, noteFormatHTML, appName);
    }
    /**
     * Get message video call permission
     * @param context holder
     * @return chuoi message string
     */
    public static String getVideoCallPermissionMessage(Context context) {
        String appName=context.getString(R.string.app_name);
        String noteFormatHTML = context.getString(R.string.video_call_permission_message_information);
        return String.format(Locale.ENGLISH, noteFormatHTML, appName);
    }
}
