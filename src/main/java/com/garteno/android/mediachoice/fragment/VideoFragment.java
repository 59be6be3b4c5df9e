package com.garteno.android.mediachoice.fragment;

import android.provider.MediaStore;

import com.garteno.android.mediachoice.base.BaseMediaChoiceFragment;

import java.util.ArrayList;

/**
 * The videos of one album, to select from.
 */
public class VideoFragment extends BaseMediaChoiceFragment {

    private final ArrayList<String> mSelectedItems = new ArrayList<>();

    @Override
    public void continueAfterCheckedPermission() {
        showItems(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mSelectedItems);
    }

    /**
     * The absolute paths of the selected videos, in the order they were selected.
     */
    public ArrayList<String> getSelectedItems() {
        return mSelectedItems;
    }
}
