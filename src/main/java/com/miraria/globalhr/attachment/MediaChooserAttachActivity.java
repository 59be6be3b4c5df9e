/*
 * Runs the library media chooser with its base context first passed through the app's locale
 * manager, so its resources load in the language chosen in the app rather than the device's.
 */
package com.miraria.globalhr.attachment;

import android.content.Context;

import com.miraria.globalhr.MainApplication;
import com.garteno.android.mediachoice.activity.MediaChooserActivity;

/**
 * The media chooser in the app's selected language.
 */
public class MediaChooserAttachActivity extends MediaChooserActivity {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(MainApplication.localeManager.setLocale(base));
    }
}
