package com.miraria.globalhr;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageInfo;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The device the app runs on under Robolectric: Google Play services installed and the required
 * permissions granted, as on a phone where the user has set the app up.
 */
public final class HostDevice {

    public static final String[] REQUIRED_PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    private HostDevice() {
    }

    public static Application withPlayServices() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(playServices);
        return app;
    }

    public static Application ready() {
        Application app = withPlayServices();
        shadowOf(app).grantPermissions(REQUIRED_PERMISSIONS);
        return app;
    }

    /**
     * Android creates lifecycle-process's provider as the process starts, which tells
     * MainApplication when the app goes to the background; Robolectric creates no provider. The
     * one ProcessLifecycleOwner outlives each test's app, so its activity counts start again here,
     * as in a new process.
     */
    public static void startProcessLifecycle() {
        LifecycleOwner owner = ProcessLifecycleOwner.get();
        ReflectionHelpers.setField(owner, "mStartedCounter", 0);
        ReflectionHelpers.setField(owner, "mResumedCounter", 0);
        ReflectionHelpers.setField(owner, "mPauseSent", true);
        ReflectionHelpers.setField(owner, "mStopSent", true);
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
    }

    public static ReactContext reactContext() {
        return ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost()
                .getReactInstanceManager().getCurrentReactContext();
    }

    public static <T extends NativeModule> T module(Class<T> type) {
        return reactContext().getNativeModule(type);
    }

    /** What JavaScript has been sent through RCTDeviceEventEmitter. */
    public static DeviceEventManagerModule.EventEmitter events() {
        return (DeviceEventManagerModule.EventEmitter) reactContext()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
    }
}
