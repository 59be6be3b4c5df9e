/*
 * Lists the video albums from MediaStore once storage can be read. A tap passes the tapped
 * BucketEntry to the host activity, which must implement BucketVideoFragmentFragmentDelegate, or
 * the cast throws ClassCastException.
 */
package com.garteno.android.mediachoice.fragment;

import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;

import com.garteno.android.mediachoice.base.BaseMediaChoiceFragment;
import com.garteno.android.mediachoice.utilities.BucketEntry;

/**
 * The albums of videos; a tap hands the album to the activity.
 */
public class BucketVideoFragment extends BaseMediaChoiceFragment {

    public interface BucketVideoFragmentFragmentDelegate {
        void BucketVideoFragment_DidTouchBucketEntry(BucketEntry bucketEntry);
    }

    @Override
    public void continueAfterCheckedPermission() {
        showBuckets(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new AdapterView.OnItemClickListener() {
            // The tile's position indexes the album list, so the cast to BucketEntry holds for
            // every tile.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((BucketVideoFragmentFragmentDelegate) requireActivity()).BucketVideoFragment_DidTouchBucketEntry((BucketEntry) parent.getItemAtPosition(position));
            }
        });
    }
}
