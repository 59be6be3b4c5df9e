/*
 * Runs the library file chooser with its base context first passed through the app's locale
 * manager, so its resources load in the language chosen in the app rather than the device's.
 */
package com.miraria.globalhr.attachment;

import android.content.Context;

import com.miraria.globalhr.MainApplication;
import com.garteno.multipleselection.MultiFilesChooserActivity;

/**
 * The file chooser in the app's selected language.
 */
public class MultiFilesChooserLangActivity extends MultiFilesChooserActivity {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(MainApplication.localeManager.setLocale(base));
    }
}
