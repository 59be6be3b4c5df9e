/*
 * Gives React Native the app's native modules: createNativeModules builds one GlobalHRReactModule
 * and one GlobalHRImagePickerModule for the given React context. Both modules share that context.
 */
package com.miraria.globalhr.modules;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The app's own native modules, reachable from JavaScript as GlobalHRReactModule and
 * GlobalHRImagePickerManager.
 */
public class GlobalHRReactPackage implements ReactPackage {

    /**
     * Handed to GlobalHRImagePickerModule as its second constructor argument.
     */
    private static final int NO_MINIMUM_IMAGE_QUALITY = 0;

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Arrays.<NativeModule>asList(new GlobalHRReactModule(reactContext),
                new GlobalHRImagePickerModule(reactContext, NO_MINIMUM_IMAGE_QUALITY));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // The package adds no native UI components, so no view managers are returned.
        return Collections.emptyList();
    }
}
