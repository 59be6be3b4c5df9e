package com.garteno.multipleselection;

import java.io.File;
import java.util.Calendar;

/**
 * One row of the file list: a file or folder and whether it is checked. The natural order, used
 * by the ascending sort, puts folders before files and then orders by name, ignoring case.
 */
public class ItemModel implements Comparable<ItemModel> {

    private final File mFile;
    private boolean mCheck;

    public ItemModel(File file) {
        this(file, false);
    }

    public ItemModel(File file, boolean check) {
        mFile = file;
        mCheck = check;
    }

    public File getFile() {
        return mFile;
    }

    public void setCheck(boolean check) {
        mCheck = check;
    }

    public boolean isCheck() {
        return mCheck;
    }

    public Calendar getLastModified() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(mFile.lastModified());
        return calendar;
    }

    @Override
    public int compareTo(ItemModel other) {
        if (mFile.isDirectory() != other.mFile.isDirectory()) {
            return mFile.isDirectory() ? -1 : 1;
        }
        return mFile.getName().compareToIgnoreCase(other.mFile.getName());
    }
}
