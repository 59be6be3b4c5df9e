package com.garteno.multipleselection;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Loads the entries of one folder off the main thread, in ItemModel's order (folders first, then
 * by name). A folder that cannot be read gives an empty list.
 */
public class FileLoader extends AsyncTaskLoader<List<File>> {

    private final String mPath;
    private List<File> mData;

    public FileLoader(Context context, String path) {
        super(context);
        mPath = path;
    }

    @Override
    public List<File> loadInBackground() {
        ArrayList<File> files = new ArrayList<>();
        File[] entries = new File(mPath).listFiles();
        if (entries != null) {
            Collections.addAll(files, entries);
            Collections.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    return new ItemModel(a).compareTo(new ItemModel(b));
                }
            });
        }
        return files;
    }

    @Override
    public void deliverResult(List<File> data) {
        mData = data;
        super.deliverResult(data);
    }

    @Override
    protected void onStartLoading() {
        // Loads once; the list keeps what it was handed when the screen comes back.
        if (mData == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        onStopLoading();
        mData = null;
    }
}
