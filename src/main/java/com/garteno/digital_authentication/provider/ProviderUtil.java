/*
 * Looks up the provider package name from the MIRARIA_PROVIDER_PACKAGE meta-data entry and caches
 * it in a static field for later calls.
 */
package com.garteno.digital_authentication.provider;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class ProviderUtil {

    private static String PROVIDER_PACKAGE;

    public static String getPackageName(Context context) {
        if (TextUtils.isEmpty(PROVIDER_PACKAGE)) {
            try {
                // A failed lookup throws RuntimeException, as does missing application meta-data.
                // A missing key returns null and is not cached, so the next call tries again.
                PROVIDER_PACKAGE = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("MIRARIA_PROVIDER_PACKAGE");
                return PROVIDER_PACKAGE;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            throw new RuntimeException();
        }
        return PROVIDER_PACKAGE;
    }
}
