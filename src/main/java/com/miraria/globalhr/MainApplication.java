/*
 * Sets up the React Native host with its native module packages. Before any screen runs, it
 * prepares process-wide state: the locale manager in attachBaseContext, then native libraries,
 * preference stores and the four notification channels in onCreate. It also reports when the whole
 * app goes to the background. On each activity resume it may require fingerprint authentication
 * and re-allows background scheduling, both through GHRDigitalController.
 */
package com.miraria.globalhr;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.StrictMode;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDexApplication;

import com.RNFetchBlob.RNFetchBlobPackage;
import com.airbnb.android.react.maps.MapsPackage;
import com.azendoo.reactnativesnackbar.SnackbarPackage;
import com.betomorrow.rnfilelogger.FileLoggerPackage;
import com.codemotionapps.reactnativedarkmode.DarkModePackage;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.modules.network.OkHttpClientFactory;
import com.facebook.react.modules.network.OkHttpClientProvider;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.soloader.SoLoader;
import com.miraria.globalhr.finger.FingerAuthenticateActivity;
import com.miraria.globalhr.finger.GHRDigitalController;
import com.miraria.globalhr.modules.GlobalHRReactPackage;
import com.miraria.globalhr.timecard.model.LoginInformation;
import com.miraria.globalhr.utils.LocaleManager;
import com.miraria.globalhr.utils.Preferences;

import com.horcrux.svg.SvgPackage;
import com.imagepicker.ImagePickerPackage;
import com.module.hanbiro.punchsupport.utils.PunchPreferences;
import com.oblador.vectoricons.VectorIconsPackage;
import com.reactcommunity.rndatetimepicker.RNDateTimePickerPackage;
import com.reactnativecommunity.asyncstorage.AsyncStoragePackage;
import com.reactnativecommunity.viewpager.RNCViewPagerPackage;
import com.swmansion.gesturehandler.react.RNGestureHandlerPackage;
import com.swmansion.reanimated.ReanimatedPackage;
import com.th3rdwave.safeareacontext.SafeAreaContextPackage;

import java.util.Arrays;
import java.util.List;

import okhttp3.OkHttpClient;

import org.devio.rn.splashscreen.SplashScreenReactPackage;

public class MainApplication extends MultiDexApplication implements ReactApplication {

    /**
     * Static so other classes can reach it; GHRMessageNotification uses it to pick the
     * notification language. It is null until attachBaseContext runs.
     */
    public static LocaleManager localeManager;

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            // Developer support follows the build's DEBUG flag.
            return BuildConfig.DEBUG;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            // Each package registers its native modules and views with the React instance.
            // Arrays.asList gives a fixed-size list.
            @SuppressWarnings("UnnecessaryLocalVariable") List<ReactPackage> packages = Arrays.asList(new MainReactPackage(),
                    new FileLoggerPackage(),
                    new RNDateTimePickerPackage(),
                    new SnackbarPackage(),
                    new SafeAreaContextPackage(),
                    new AsyncStoragePackage(),
                    new ImagePickerPackage(),
                    new VectorIconsPackage(),
                    new MapsPackage(),
                    new SplashScreenReactPackage(),
                    new GlobalHRReactPackage(),
                    new RNFetchBlobPackage(),
                    new RNGestureHandlerPackage(),
                    new ReanimatedPackage(),
                    new RNCViewPagerPackage(),
                    new DarkModePackage(),
                    new SvgPackage()
            );
            return packages;
        }

        @Override
        protected String getJSMainModuleName() {
            // Names the JavaScript entry module the bundle loads from.
            return "index";
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // SoLoader must be initialized before React Native loads its native libraries.
        SoLoader.init(this, /* native exopackage */ false);
        initializeFlipper(this, getReactNativeHost().getReactInstanceManager());
        // Both preference stores are initialized here, before activities or notification code read
        // them.
        Preferences.init(this);
        PunchPreferences.init(this);
        // Installs a VM policy built with no checks enabled, replacing any earlier policy.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        // The channels are created before anything posts to them. Each create call throws if the
        // application meta-data bundle is missing.
        GHRMessageNotification.createSilentChannel(this);
        GHRMessageNotification.createAlarmEventChannel(this);
        GHRMessageNotification.createAlarmReportRangeEventChannel(this);
        GHRMessageNotification.createCommonPushNotificationEventChannel(this);
        //Detect background event
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new LifecycleObserver() {
            // ProcessLifecycleOwner sends ON_STOP after the last activity stops, so this fires
            // when the whole app leaves the foreground, not on each screen change.
            @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
            public void onEnterBackground() {
                GHRDigitalController.getInstance(MainApplication.this.getApplicationContext()).enterBackground();
            }
        });

        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityResumed(Activity activity) {
                // Skipping these screens stops the fingerprint screen from relaunching itself each
                // time it resumes. It also skips the background-scheduling call below for both
                // screens.
                if (activity instanceof FingerAuthenticateActivity || activity instanceof SplashActivity)
                    return;
                // The fingerprint screen starts only for an authenticated user, and only when the
                // controller says to show it.
                if (LoginInformation.loginInformation().isAuthenticated() && GHRDigitalController
                        .getInstance(MainApplication.this.getApplicationContext())
                        .isShowFingerPrint()) {
                    FingerAuthenticateActivity.startFingerScreen(activity);
                }
                // Runs for every other resumed activity, whether or not the fingerprint screen was
                // started.
                GHRDigitalController.getInstance(activity).allowScheduleBackground(true);
            }

            public void onActivityCreated(Activity activity, Bundle bundle) {
            }

            public void onActivityStarted(Activity activity) {
            }

            public void onActivityPaused(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    private static void initializeFlipper(Context context, ReactInstanceManager reactInstanceManager) {
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Runs before onCreate, so localeManager is ready for all later code. The base context is
        // wrapped with the locale LocaleManager applies before the application attaches to it.
        localeManager = new LocaleManager(base);
        super.attachBaseContext(localeManager.setLocale(base));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the locale after a configuration change, such as a system language switch.
        localeManager.setLocale(this);
    }
}
