// Stand-in for React Native's DeviceEventManagerModule. No JavaScript runs on this host: the
// emitter logs each event and keeps its name and payload, where a caller playing JavaScript reads
// them.
package com.facebook.react.modules.core;

import android.util.Log;

import com.facebook.react.bridge.JavaScriptModule;

import java.util.ArrayList;
import java.util.List;

public class DeviceEventManagerModule {
    public interface RCTDeviceEventEmitter extends JavaScriptModule {
        void emit(String eventName, Object data);
    }

    public static class EventEmitter implements RCTDeviceEventEmitter {
        public final List<String> names = new ArrayList<>();
        public final List<Object> payloads = new ArrayList<>();

        @Override
        public void emit(String eventName, Object data) {
            Log.i("RCTDeviceEventEmitter", eventName + " " + data);
            names.add(eventName);
            payloads.add(data);
        }
    }
}
