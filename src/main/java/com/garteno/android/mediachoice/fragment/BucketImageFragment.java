/*
 * Lists the image albums from MediaStore once storage can be read. A tap passes the tapped
 * BucketEntry to the host activity, which must implement BucketImageFragmentDelegate, or the cast
 * throws ClassCastException.
 */
package com.garteno.android.mediachoice.fragment;

import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;

import com.garteno.android.mediachoice.base.BaseMediaChoiceFragment;
import com.garteno.android.mediachoice.utilities.BucketEntry;

/**
 * The albums of images; a tap hands the album to the activity.
 */
public class BucketImageFragment extends BaseMediaChoiceFragment {

    public interface BucketImageFragmentDelegate {
        void BucketImageFragment_DidTouchBucketEntry(BucketEntry entry);
    }

    @Override
    public void continueAfterCheckedPermission() {
        showBuckets(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new AdapterView.OnItemClickListener() {
            // getItemAtPosition returns the adapter's item for that tile, which here is always a
            // BucketEntry.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((BucketImageFragmentDelegate) requireActivity()).BucketImageFragment_DidTouchBucketEntry((BucketEntry) parent.getItemAtPosition(position));
            }
        });
    }
}
