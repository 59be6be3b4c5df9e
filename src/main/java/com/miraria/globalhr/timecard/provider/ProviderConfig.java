/*
 * Reads the PROVIDER_PACKAGE meta-data string from the application's manifest entry once and
 * caches it in a static field, for building content MIME types.
 */
package com.miraria.globalhr.timecard.provider;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class ProviderConfig {

    private static String PROVIDER_PACKAGE;

    /**
     * If the app has no meta-data bundle, metaData is null and the NullPointerException is caught;
     * that or a missing package prints and throws RuntimeException. If the key is absent,
     * getString returns null, which is returned but leaves the cache empty, so the next call reads
     * the manifest again.
     */
    public static String getPackageName(Context context) {
        if (TextUtils.isEmpty(PROVIDER_PACKAGE)) {
            try {
                PROVIDER_PACKAGE = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("PROVIDER_PACKAGE");
                return PROVIDER_PACKAGE;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            throw new RuntimeException() ;
        }

        return PROVIDER_PACKAGE;
    }

}
