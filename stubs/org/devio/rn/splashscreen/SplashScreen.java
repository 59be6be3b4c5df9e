// Stand-in for react-native-splash-screen: shows a dialog in the given theme over the activity
// until hide is called.
package org.devio.rn.splashscreen;

import android.app.Activity;
import android.app.Dialog;
import android.view.WindowManager;

import java.lang.ref.WeakReference;

public class SplashScreen {
    private static Dialog mSplashDialog;
    private static WeakReference<Activity> mActivity;

    public static void show(Activity activity, int themeResId, boolean fullScreen) {
        mActivity = new WeakReference<>(activity);
        // The dialog gets no content view here, unlike the library, which fills it with its
        // launch_screen layout.
        mSplashDialog = new Dialog(activity, themeResId);
        mSplashDialog.setCancelable(false);
        if (fullScreen) {
            mSplashDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        mSplashDialog.show();
    }

    public static void hide(Activity activity) {
        if (mSplashDialog != null && mSplashDialog.isShowing()
                && (activity == null || mActivity.get() == activity)) {
            mSplashDialog.dismiss();
        }
        mSplashDialog = null;
    }
}
