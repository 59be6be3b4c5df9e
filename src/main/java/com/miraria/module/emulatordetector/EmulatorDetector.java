/*
 * Guesses whether the app runs on an emulator with three checks in order: Build fields, a list of
 * device files, and, when enabled, telephony values. with() returns a new instance, and the
 * chained setters configure it. detect(listener) then runs the checks on a new thread and calls
 * the listener on that thread, so listener code that touches views must move to the main thread
 * itself. The checks stop at the first one that reports true.
 */
package com.miraria.module.emulatordetector;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;

/**
 * Tells whether the app runs in an Android emulator, from the build's identity, the files and
 * properties an emulator image carries and, when asked for, the telephony values an emulator
 * reports. The result reaches the listener from a background thread.
 */
public class EmulatorDetector {

    public interface OnEmulatorDetectorListener {
        void onResult(boolean isEmulator);
    }

    private static final String TAG = "EmulatorDetector";

    private static final String[] EMULATOR_FILES = {
            "/dev/socket/qemud", "/dev/qemu_pipe", "/dev/goldfish_pipe",
            "/system/lib/libc_malloc_debug_qemu.so", "/sys/qemu_trace", "/system/bin/qemu-props",
            "/dev/socket/genyd", "/dev/socket/baseband_genyd",
            "/dev/vboxguest", "/dev/vboxuser", "/fstab.vbox86", "/init.vbox86.rc",
            "/fstab.goldfish", "/init.goldfish.rc", "/fstab.ranchu", "/init.ranchu.rc"};
    private static final String[] EMULATOR_HARDWARE = {"goldfish", "ranchu", "vbox86"};
    private static final String[] EMULATOR_PHONE_NUMBERS = {
            "15555215554", "15555215556", "15555215558", "15555215560", "15555215562",
            "15555215564", "15555215566", "15555215568", "15555215570", "15555215572",
            "15555215574", "15555215576", "15555215578", "15555215580", "15555215582",
            "15555215584"};
    private static final String EMULATOR_DEVICE_ID = "000000000000000";
    private static final String EMULATOR_OPERATOR = "android";

    private final Context context;
    private boolean checkTelephony = false;
    private boolean debug = false;

    private EmulatorDetector(Context context) {
        // Keeps the application context when there is one, so the background thread does not hold
        // on to an activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static EmulatorDetector with(Context context) {
        return new EmulatorDetector(context);
    }

    /**
     * Must be called before detect, because the thread that detect starts reads this field.
     */
    public EmulatorDetector setCheckTelephony(boolean checkTelephony) {
        this.checkTelephony = checkTelephony;
        return this;
    }

    public EmulatorDetector setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public void detect(final OnEmulatorDetectorListener listener) {
        // Every call starts a fresh thread, so two calls run the checks twice, side by side.
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isEmulator = detect();
                log("isEmulator = " + isEmulator);
                // With a null listener the checks still run and are logged, but the result goes
                // nowhere.
                if (listener != null) listener.onResult(isEmulator);
            }
        }).start();
    }

    private boolean detect() {
        // Short-circuits: the files are checked only when the Build check is false, and telephony
        // only when both are false and checkTelephony is set.
        return checkBuild() || checkFiles() || (checkTelephony && checkTelephony());
    }

    private boolean checkBuild() {
        // A single match is enough; for instance, a FINGERPRINT starting with "generic" alone
        // makes the result true.
        boolean result = Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.toLowerCase().contains("emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || Build.PRODUCT.contains("sdk_gphone")
                || "google_sdk".equals(Build.PRODUCT)
                || "sdk".equals(Build.PRODUCT);
        // Hardware names are matched as substrings and OR-ed into the result, so the log line
        // below shows the combined Build result.
        for (String hardware : EMULATOR_HARDWARE) {
            result |= Build.HARDWARE.contains(hardware);
        }
        log("build: " + result);
        return result;
    }

    private boolean checkFiles() {
        for (String path : EMULATOR_FILES) {
            // Returns on the first listed path that exists and logs which one matched.
            if (new File(path).exists()) {
                log("file: " + path);
                return true;
            }
        }
        return false;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    private boolean checkTelephony() {
        // Without READ_PHONE_STATE this check reports false instead of throwing, so
        // setCheckTelephony(true) without the permission adds nothing.
        if (context.checkCallingOrSelfPermission(android.Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony == null) return false;
        try {
            // A null line number equals none of the listed numbers, so it does not count as a
            // match.
            String number = telephony.getLine1Number();
            for (String emulatorNumber : EMULATOR_PHONE_NUMBERS) {
                if (emulatorNumber.equals(number)) return true;
            }
            if (EMULATOR_DEVICE_ID.equals(telephony.getDeviceId())) return true;
        } catch (SecurityException e) {
            log("telephony: " + e.getMessage());
        }
        // Compared ignoring case, so "Android" also counts.
        return EMULATOR_OPERATOR.equalsIgnoreCase(telephony.getNetworkOperatorName());
    }

    private void log(String message) {
        // Logs only after setDebug(true), always under TAG.
        if (debug) Log.d(TAG, message);
    }
}
