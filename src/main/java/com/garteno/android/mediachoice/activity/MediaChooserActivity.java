/*
 * Runs a two-level media picker that returns the chosen file paths to its caller. The launching
 * intent's MIME type picks either an image or a video bucket list as the base fragment. Touching a
 * bucket stacks an item fragment for that bucket on top, and the save menu reads that fragment's
 * selection into the result. The title can show a yellow selection count, and permission results
 * are passed on to whichever picker fragments are visible.
 */
package com.garteno.android.mediachoice.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.garteno.android.mediachoice.R;
import com.garteno.android.mediachoice.base.BaseMediaChoiceFragment;
import com.garteno.android.mediachoice.fragment.BucketImageFragment;
import com.garteno.android.mediachoice.fragment.BucketVideoFragment;
import com.garteno.android.mediachoice.fragment.ImageFragment;
import com.garteno.android.mediachoice.fragment.VideoFragment;
import com.garteno.android.mediachoice.utilities.BucketEntry;

import java.util.List;
import java.util.Locale;

public class MediaChooserActivity extends AppCompatActivity implements BucketImageFragment.BucketImageFragmentDelegate, BucketVideoFragment.BucketVideoFragmentFragmentDelegate {

    /**
     * Tag of the base bucket fragment; onCreate checks it so a fragment restored after recreation
     * is reused rather than a second one being added.
     */
    private static final String TAG_FRAGMENT = "tag_fragment";

    /**
     * Both item fragments share this tag, so the save action finds whichever one is currently
     * stacked with a single lookup.
     */
    private static final String TAG_CHILD_FRAGMENT = "tag_child_fragment";

    /**
     * Argument key under which the touched bucket is handed to the item fragment.
     */
    public static final String BUCKET_ENTRY = "bucket_entry";

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_media_chooser);

        setTitle(R.string.groupware_gallery);

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        toolbar.setNavigationIcon(getDrawerToggleDelegate().getThemeUpIndicator());
        // Navigation clicks go through onBackPressed so popping the item fragment also resets the
        // title.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        if (isImagePicker()) {
            // Null only on a fresh start; after a configuration change the fragment manager has
            // already restored the tagged fragment.
            if (getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT) == null) {
                BucketImageFragment fragment = new BucketImageFragment();
                getSupportFragmentManager().beginTransaction().add(R.id.frame_content, fragment, TAG_FRAGMENT).commit();
            }
        } else {
            if (getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT) == null) {
                BucketVideoFragment fragment = new BucketVideoFragment();
                getSupportFragmentManager().beginTransaction().add(R.id.frame_content, fragment, TAG_FRAGMENT).commit();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_media_chooser, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // With an item fragment present, its selection becomes the result; while only the bucket
        // list is showing, there is no child fragment and the result is canceled.
        if (item.getItemId() == R.id.mnu_save) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG_CHILD_FRAGMENT);
            if (fragment != null && fragment instanceof ImageFragment) {
                ImageFragment imageFragment = (ImageFragment) fragment;
                Intent intent = getIntent();
                // The launching intent is reused as result data, so any extras it came with go
                // back to the caller alongside the "files" list.
                intent.putStringArrayListExtra("files", imageFragment.getSelectedItems());
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else if (fragment != null && fragment instanceof VideoFragment) {
                VideoFragment videoFragment = (VideoFragment) fragment;
                Intent intent = getIntent();
                intent.putStringArrayListExtra("files", videoFragment.getSelectedItems());
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private boolean isImagePicker() {
        String intentType = getIntent().getType();
        return TextUtils.isEmpty(intentType) || intentType.contains("image");
    }

    @Override
    public void BucketImageFragment_DidTouchBucketEntry(BucketEntry entry) {
        ImageFragment fragment = new ImageFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(BUCKET_ENTRY, entry);
        fragment.setArguments(bundle);
        // The item fragment is added over the bucket list rather than replacing it, and the
        // back-stack entry lets back remove it and reveal the list again.
        getSupportFragmentManager().beginTransaction().add(R.id.frame_content, fragment, TAG_CHILD_FRAGMENT).addToBackStack(null).commit();
    }

    @Override
    public void BucketVideoFragment_DidTouchBucketEntry(BucketEntry bucketEntry) {
        VideoFragment fragment = new VideoFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(BUCKET_ENTRY, bucketEntry);
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().add(R.id.frame_content, fragment, TAG_CHILD_FRAGMENT).addToBackStack(null).commit();
    }

    /**
     * Example: with counted 3 and a base title T, the title becomes "T (3)" with " (3)", leading
     * space included, colored yellow; zero or a negative count shows only T.
     */
    public void setColorTitle(int counted) {
        StringBuilder title = new StringBuilder(getString(R.string.groupware_gallery));
        if (counted > 0) {
            String countText = String.format(Locale.ENGLISH, " (%d)", counted);

            title.append(countText);

            SpannableString spannableString = new SpannableString(title);
            // The span's start is found by searching the built title for the appended count text.
            int index = title.indexOf(countText);
            // Color
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.YELLOW);
            spannableString.setSpan(foregroundColorSpan, index, index + countText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            setTitle(spannableString);
        } else {
            setTitle(title);
        }
    }

    public void onBackPressed() {
        super.onBackPressed();
        // Clears any count from the title once the item fragment has been popped.
        setColorTitle(0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 is acted on, and it counts as granted only when exactly one result
        // is present and it is granted.
        if (requestCode == 1) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                List<Fragment> fragments = getSupportFragmentManager().getFragments();
                if (fragments != null) {
                    for (Fragment fragment : fragments) {
                        // Only visible fragments are resumed, so a bucket list hidden under an
                        // item fragment is not restarted.
                        if (fragment != null && fragment.isVisible() && fragment instanceof BaseMediaChoiceFragment) {
                            BaseMediaChoiceFragment mediaChoiceFrg = (BaseMediaChoiceFragment)fragment;
                            mediaChoiceFrg.continueAfterCheckedPermission();
                        }
                    }
                }
            } else {
                // A denied or partial result closes the picker with a toast.
                Toast.makeText(this, R.string.alert_permission_granted, Toast.LENGTH_SHORT).show();
                finish();
            }
        } else {
            // Any other request code is handled the same way, with a toast and the activity
            // finishing.
            Toast.makeText(this, R.string.alert_permission_granted, Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
