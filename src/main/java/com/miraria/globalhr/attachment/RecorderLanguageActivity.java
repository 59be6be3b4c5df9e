/*
 * Runs the recorder activity with its base context wrapped by the application's locale manager, so
 * the recorder's resources follow the locale that manager sets.
 */
package com.miraria.globalhr.attachment;

import android.content.Context;
import android.os.Bundle;

import com.miraria.globalhr.MainApplication;
import com.recorderactivity.RecorderActivity;

public class RecorderLanguageActivity extends RecorderActivity {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(MainApplication.localeManager.setLocale(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
