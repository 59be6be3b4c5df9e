// Stand-in for React Native's ReactInstanceManager. No JavaScript runs here: it builds the
// ReactApplicationContext with the native modules of every package and passes the host
// activity's lifecycle on to it.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

public class ReactInstanceManager {
    private final Application application;
    private final List<ReactPackage> packages;
    private final String jsMainModuleName;
    private ReactApplicationContext currentReactContext;

    ReactInstanceManager(Application application, List<ReactPackage> packages, String jsMainModuleName) {
        this.application = application;
        this.packages = packages;
        this.jsMainModuleName = jsMainModuleName;
    }

    /**
     * Builds the context at once on the calling thread and runs no JS bundle, unlike React Native,
     * which loads the bundle and creates the context on a background thread.
     */
    public void createReactContextInBackground() {
        if (currentReactContext != null) return;
        ReactApplicationContext context = new ReactApplicationContext(application);
        for (ReactPackage reactPackage : packages) {
            for (NativeModule module : reactPackage.createNativeModules(context)) {
                context.registerNativeModule(module);
            }
        }
        Log.i("ReactNative", "JS bundle '" + jsMainModuleName + "' is not run on this host; modules: " + context.getNativeModuleNames());
        currentReactContext = context;
    }

    public ReactApplicationContext getCurrentReactContext() {
        return currentReactContext;
    }

    public void onHostResume(Activity activity) {
        if (currentReactContext != null) currentReactContext.onHostResume(activity);
    }

    public void onHostPause(Activity activity) {
        if (currentReactContext != null) currentReactContext.onHostPause();
    }

    public void onHostDestroy(Activity activity) {
        if (currentReactContext != null) currentReactContext.onHostDestroy(activity);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (currentReactContext != null) currentReactContext.onActivityResult(activity, requestCode, resultCode, data);
    }
}
