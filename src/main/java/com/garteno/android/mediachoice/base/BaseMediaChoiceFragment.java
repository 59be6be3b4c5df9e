package com.garteno.android.mediachoice.base;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.garteno.android.mediachoice.R;
import com.garteno.android.mediachoice.activity.MediaChooserActivity;
import com.garteno.android.mediachoice.utilities.BucketEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * A grid of the albums or of the items of one album, read from MediaStore. It loads only once
 * storage can be read: without the permission it asks for it with request code 1, and
 * MediaChooserActivity calls continueAfterCheckedPermission after the grant.
 */
public abstract class BaseMediaChoiceFragment extends Fragment {

    private static final int PERMISSION_STORAGE_REQUEST_CODE = 1;

    protected GridView mGridView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_media_choice, container, false);
        mGridView = (GridView) view.findViewById(R.id.grid_media);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            continueAfterCheckedPermission();
        } else {
            // A single permission, asked through the activity: MediaChooserActivity continues only
            // on request code 1 with exactly one result.
            ActivityCompat.requestPermissions(requireActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_STORAGE_REQUEST_CODE);
        }
    }

    /**
     * Loads the grid from MediaStore; storage can be read by then.
     */
    public abstract void continueAfterCheckedPermission();

    /**
     * Shows the albums of contentUri, the one with the newest item first.
     */
    protected void showBuckets(Uri contentUri, AdapterView.OnItemClickListener listener) {
        LinkedHashMap<Long, BucketEntry> buckets = new LinkedHashMap<>();
        String[] projection = {MediaStore.Images.ImageColumns.BUCKET_ID, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.MediaColumns.DATA};
        try (Cursor cursor = requireContext().getContentResolver().query(contentUri, projection, null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                BucketEntry entry = buckets.get(cursor.getLong(0));
                if (entry == null) {
                    entry = new BucketEntry(cursor.getLong(0), cursor.getString(1), cursor.getString(2));
                    buckets.put(entry.bucketId, entry);
                }
                entry.count++;
            }
        }
        mGridView.setAdapter(new MediaGridAdapter(new ArrayList<>(buckets.values()), null));
        mGridView.setOnItemClickListener(listener);
    }

    /**
     * Shows the items of contentUri in the album given as argument, newest first. A tap selects or
     * unselects one, and the title counts the selected ones.
     */
    protected void showItems(Uri contentUri, final ArrayList<String> selectedItems) {
        BucketEntry entry = requireArguments().getParcelable(MediaChooserActivity.BUCKET_ENTRY);
        ArrayList<String> paths = new ArrayList<>();
        String[] projection = {MediaStore.MediaColumns.DATA};
        String[] selectionArgs = {String.valueOf(entry.bucketId)};
        try (Cursor cursor = requireContext().getContentResolver().query(contentUri, projection, MediaStore.Images.ImageColumns.BUCKET_ID + " = ?", selectionArgs, MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
        }
        final MediaGridAdapter adapter = new MediaGridAdapter(paths, selectedItems);
        mGridView.setAdapter(adapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = (String) adapter.getItem(position);
                if (!selectedItems.remove(path)) {
                    selectedItems.add(path);
                }
                adapter.notifyDataSetChanged();
                ((MediaChooserActivity) requireActivity()).setColorTitle(selectedItems.size());
            }
        });
    }

    /**
     * Albums (BucketEntry, with name and count) or items (paths, with a check box), each over its
     * thumbnail.
     */
    private static class MediaGridAdapter extends BaseAdapter {

        private final List<?> mItems;
        private final List<String> mSelectedItems;

        MediaGridAdapter(List<?> items, List<String> selectedItems) {
            mItems = items;
            mSelectedItems = selectedItems;
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_media_choice, parent, false);
            ImageView thumbnail = (ImageView) view.findViewById(R.id.imv_thumbnail);
            TextView name = (TextView) view.findViewById(R.id.tv_bucket_name);
            CheckBox check = (CheckBox) view.findViewById(R.id.cb_selected);
            Object item = mItems.get(position);
            String path;
            if (item instanceof BucketEntry) {
                BucketEntry entry = (BucketEntry) item;
                path = entry.bucketUrl;
                name.setText(String.format(Locale.ENGLISH, "%s (%d)", entry.bucketName, entry.count));
                name.setVisibility(View.VISIBLE);
                check.setVisibility(View.GONE);
            } else {
                path = (String) item;
                check.setChecked(mSelectedItems.contains(path));
                // A recycled tile shows its state at once rather than animating to it.
                check.jumpDrawablesToCurrentState();
                check.setVisibility(View.VISIBLE);
                name.setVisibility(View.GONE);
            }
            Glide.with(thumbnail).load(new File(path)).centerCrop().into(thumbnail);
            return view;
        }
    }
}
