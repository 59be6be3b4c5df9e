/*
 * Exposes the image picker to React Native and calls allowScheduleBackground(false) on the shared
 * GHRDigitalController after each of the three launch methods runs its inherited behaviour.
 */
package com.miraria.globalhr.modules;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.miraria.globalhr.finger.GHRDigitalController;
import com.imagepicker.ImagePickerModule;

public class GlobalHRImagePickerModule extends ImagePickerModule{

    public GlobalHRImagePickerModule(ReactApplicationContext reactContext, int minimumImageQuality) {
        super(reactContext, minimumImageQuality);
    }

    @Override
    @ReactMethod
    public void showImagePicker(ReadableMap options, Callback callback)
    {
        super.showImagePicker(options, callback);

        // The inherited callback field is read after the base call returns; background scheduling
        // is switched off only when that field is set.
        if (super.callback != null) {
            // getCurrentActivity only supplies a context here; the controller keeps the
            // application context from whichever call created it first.
            GHRDigitalController.getInstance(getCurrentActivity()).allowScheduleBackground(false);
        }
    }

    @Override
    @ReactMethod
    public void launchCamera(ReadableMap options, Callback callback)
    {
        super.launchCamera(options, callback);

        if (super.callback != null) {
            GHRDigitalController.getInstance(getCurrentActivity()).allowScheduleBackground(false);
        }
    }

    @Override
    @ReactMethod
    public void launchImageLibrary(ReadableMap options, Callback callback)
    {
        super.launchImageLibrary(options, callback);

        if (super.callback != null) {
            GHRDigitalController.getInstance(getCurrentActivity()).allowScheduleBackground(false);
        }
    }

    @Override
    public String getName() {
        // Name under which JavaScript reaches this module, used in place of the base module's
        // name.
        return "GlobalHRImagePickerManager";
    }
}
