/*
 * Base for the app's screens. It tracks a flag between onResume and onStop, rechecks permissions
 * on each start except on the splash screen, and resolves drawables from the theme.
 */
package com.miraria.globalhr;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.miraria.globalhr.android_permission.AndroidMPermission;

public class BaseActivity extends AppCompatActivity {

  protected boolean isStateSaved;

  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  protected void onResume() {
    super.onResume();
    isStateSaved = true;
  }

  @Override protected void onStart() {
    super.onStart();
    if (this instanceof SplashActivity) return;
    // When this check is true, the permission screen is shown from whatever activity is starting.
    if (AndroidMPermission.isRequiredPermissionGrantedNotCheckAgree(BaseActivity.this)){
      MainActivity.showPermission(BaseActivity.this);
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    isStateSaved = false;
  }

  public static Drawable getDrawable(Context context, int attribute) {
    int[] attrs = new int[] { attribute };
    // The attribute is resolved against the current theme. The array comes from a pool, so recycle
    // must follow the read.
    TypedArray ta = context.obtainStyledAttributes(attrs);
    Drawable drawableFromTheme = ta.getDrawable(0);
    ta.recycle();
    return drawableFromTheme;
  }
}
