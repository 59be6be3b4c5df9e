// Stand-in for react-native-image-picker's module: keeps the JavaScript callback in `callback`
// while the camera, the gallery or a chooser of both is open, and answers it with the uri that
// comes back, or with didCancel. The int of the constructor is kept and not used here.
package com.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

public class ImagePickerModule extends ReactContextBaseJavaModule implements ActivityEventListener {
    public static final int REQUEST_LAUNCH_IMAGE_CAPTURE = 13001;
    public static final int REQUEST_LAUNCH_IMAGE_LIBRARY = 13002;

    protected Callback callback;

    public ImagePickerModule(ReactApplicationContext reactContext, int minimumImageQuality) {
        super(reactContext);
        reactContext.addActivityEventListener(this);
    }

    @Override
    public String getName() {
        return "ImagePickerManager";
    }

    @ReactMethod
    public void showImagePicker(ReadableMap options, Callback callback) {
        // Here the options map goes unused and a system chooser opens, whereas
        // react-native-image-picker reads the options for title, size and quality and shows its
        // own dialog of choices.
        Intent chooser = Intent.createChooser(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), null)
                .putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{new Intent(MediaStore.ACTION_IMAGE_CAPTURE)});
        start(chooser, REQUEST_LAUNCH_IMAGE_LIBRARY, callback);
    }

    @ReactMethod
    public void launchCamera(ReadableMap options, Callback callback) {
        start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_LAUNCH_IMAGE_CAPTURE, callback);
    }

    @ReactMethod
    public void launchImageLibrary(ReadableMap options, Callback callback) {
        start(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_LAUNCH_IMAGE_LIBRARY, callback);
    }

    private void start(Intent intent, int requestCode, Callback callback) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            WritableMap response = Arguments.createMap();
            response.putString("error", "can't find current Activity");
            callback.invoke(response);
            return;
        }
        this.callback = callback;
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (callback == null || (requestCode != REQUEST_LAUNCH_IMAGE_CAPTURE && requestCode != REQUEST_LAUNCH_IMAGE_LIBRARY)) {
            return;
        }
        WritableMap response = Arguments.createMap();
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            response.putBoolean("didCancel", true);
        } else {
            // Only the uri is answered here, whereas the library also fills fields such as path,
            // width, height and base64 data.
            response.putString("uri", data.getData().toString());
        }
        Callback answer = callback;
        callback = null;
        answer.invoke(response);
    }
}
