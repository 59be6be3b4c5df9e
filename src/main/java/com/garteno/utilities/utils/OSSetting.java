package com.garteno.utilities.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.Locale;

public class OSSetting {

    /**
     * Applies the language to the context's resources and to the default locale. An empty code
     * leaves both as they are.
     */
    public static void setConfigurationLanguage(Context context, String languageCode) {
        if (TextUtils.isEmpty(languageCode)) return;
        Locale locale = new Locale(languageCode);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
