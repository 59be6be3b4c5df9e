/*
 * Backs a file list with two model lists: itemModelsOrg holds one model per loaded file, and
 * itemModelsFilter is what the list shows. setListItems rebuilds both, sorting reorders the shown
 * list, and the filter builds a new shown list from itemModelsOrg by name. getView binds each
 * row's name, date, size and icon, and ticks the checkbox when the hosting
 * MultiFilesChooserActivity has the file's absolute path in selected_files. The adapter must be
 * built with that activity as its context.
 */
package com.garteno.multipleselection;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garteno.multipleselection.utils.ExtMapping;
import com.garteno.multipleselection.utils.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * List adapter item for files.
 */
public class FileListAdapter extends BaseAdapter implements Filterable {

  private static final int ICON_FOLDER = R.drawable.etc_folder;
  private static final int ICON_FILE = R.drawable.etc_default;
  private List<File> mFiles = new ArrayList<>();
  private final Context mContext;
  private final LayoutInflater mInflater;
  private ArrayList<ItemModel> itemModelsOrg = new ArrayList<>();

  public ArrayList<File> getListItems() {
    return (ArrayList<File>) mFiles;
  }

  /**
   * Replaces the models of both lists with one per file, so a reload does not repeat entries.
   */
  public void setListItems(List<File> files) {
    mFiles = files;
    itemModelsOrg.clear();
    itemModelsFilter.clear();
    for (File file : mFiles) {
      itemModelsOrg.add(new ItemModel(file));
      itemModelsFilter.add(new ItemModel(file));
    }
    notifyDataSetChanged();
  }

  /**
   * True sorts the shown list by ItemModel's natural order; false reverses whatever order it has
   * now.
   */
  public void sortListItems(boolean asc) {
    if (asc) {
      Collections.sort(itemModelsFilter);
    }else{
      Collections.reverse(itemModelsFilter);
    }
    notifyDataSetChanged();
  }

  /**
   * The list the ListView shows; getCount, getItem and getView all read it, and publishResults
   * replaces it.
   */
  ArrayList<ItemModel> itemModelsFilter = new ArrayList<>();
  @Override
  public int getCount() {
    return itemModelsFilter.size();
  }

  public FileListAdapter(Context context) {
    this.mContext = context;
    this.mInflater = LayoutInflater.from(context);
  }

  public void add(File file) {
    mFiles.add(file);
  }

  public void clear() {
    mFiles.clear();
  }

  @Override
  public Object getItem(int i) {
    return itemModelsFilter.get(i);
  }

  @Override
  public long getItemId(int i) {
    // The id is the position in the shown list, so it changes when filtering or sorting moves
    // rows.
    return i;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder;
    if (convertView == null) {
      convertView = mInflater.inflate(R.layout.explorer_file_item, parent, false);
      holder = new ViewHolder(convertView);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    ItemModel itemModel = (ItemModel) getItem(position);
    File file = itemModel.getFile();

    holder.nameView.setText(file.getName());
    holder.timeView.setText(formatDate(itemModel.getLastModified()));
    // Made visible first because a recycled row may still have it hidden from a folder.
    holder.fileSize.setVisibility(View.VISIBLE);
    holder.fileSize.setText(FileUtils.getReadableFileSize(file.length()));

    // A recycled row may still have an image load pending; clear it so it cannot replace this icon.
    Glide.with(mContext).clear(holder.iconView);
    if (file.isDirectory()) {
      holder.iconView.setImageResource(ICON_FOLDER);
      holder.fileSize.setVisibility(View.GONE);
    } else {
      if (FileUtils.fileIsImage(mContext,file)) {
        Glide.with(mContext).load(file).into(holder.iconView);
      } else {
        holder.iconView.setImageResource(ExtMapping.getResourceExt(file.getName()));
      }
    }
    // The tick comes from the activity's selection set, not from ItemModel.isCheck.
    if (getMultiFilesActivity().selected_files.contains(itemModel.getFile().getAbsolutePath())) {
      holder.checkBox.setChecked(true);
    } else {
      holder.checkBox.setChecked(false);
    }
    return convertView;
  }

  private String formatDate(Calendar calendar) {
    // Abbreviated English month, two-digit day, four-digit year and 24-hour time.
    SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy HH:mm", Locale.ENGLISH);
    return sdf.format(calendar.getTime());
  }

  @Override
  public Filter getFilter() {
    return new Filter() {

      @Override
      protected void publishResults(CharSequence constraint, Filter.FilterResults filterResults) {

        // Runs on the UI thread. For an empty query the displayed list is a copy of itemModelsOrg.
        itemModelsFilter = (ArrayList<ItemModel>) filterResults.values;
        notifyDataSetChanged();
      }

      @Override
      protected FilterResults performFiltering(CharSequence constraint) {
        // Runs off the UI thread; matching is a case-insensitive substring test on the file name.
        // For example "IMG" becomes "img", so "img_01.jpg" is kept and "photo.png" is not.
        FilterResults filterResults = new FilterResults();
        ArrayList<ItemModel> filteredList = new ArrayList<ItemModel>();

        if (itemModelsOrg == null) {
          itemModelsOrg = new ArrayList<ItemModel>(itemModelsFilter);
        }

        if (constraint == null || constraint.length() == 0) {
          filterResults.count = itemModelsOrg.size();
          filterResults.values = new ArrayList<ItemModel>(itemModelsOrg);
        } else {
          constraint = constraint.toString().toLowerCase();
          for (int i = 0; i < itemModelsOrg.size(); i++) {
            String data = itemModelsOrg.get(i).getFile().getName();
            if (data.toLowerCase().contains(constraint.toString())) {
              // Each match is a new model carrying the file and its check state, so the shown list
              // never shares models with itemModelsOrg.
              filteredList.add( new ItemModel(itemModelsOrg.get(i).getFile(),itemModelsOrg.get(i).isCheck()));
            }
          }
          // set the Filtered result to return
          filterResults.count = filteredList.size();
          filterResults.values = filteredList;
        }
        return filterResults;
      }
    };
  }

  /**
   * Caches the row's child views and is kept as the row's tag, so recycled rows skip findViewById.
   */
  static class ViewHolder {
    TextView nameView;
    TextView timeView;
    TextView fileSize;
    ImageView iconView;
    CheckBox checkBox;

    ViewHolder(View convertView) {
      nameView = (TextView) convertView.findViewById(R.id.file_name);
      fileSize = (TextView) convertView.findViewById(R.id.file_size);
      timeView = (TextView) convertView.findViewById(R.id.file_time);
      iconView = (ImageView) convertView.findViewById(R.id.file_icon);
      checkBox = (CheckBox) convertView.findViewById(R.id.check);
    }
  }
  /**
   * Any other context type makes this cast, and so getView, throw ClassCastException.
   */
  private MultiFilesChooserActivity getMultiFilesActivity() {
    return (MultiFilesChooserActivity) mContext;
  }
}
