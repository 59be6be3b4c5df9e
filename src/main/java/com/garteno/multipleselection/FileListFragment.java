/*
 * Lists a directory's files and hands clicks to MultiFilesChooserActivity. Setup waits for storage
 * permission: once it is granted, continueAfterCheckPermission builds the adapter, takes the start
 * path from the "path" argument or the external storage root, and starts the loader. The loader
 * reads mPath through FileLoader, and onLoadFinished passes the result to the adapter. Search and
 * sort requests go straight to the adapter.
 */
package com.garteno.multipleselection;

import android.Manifest;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.garteno.android.painting.dialog.PermissionAlertDialog;

import java.io.File;
import java.util.List;

public class FileListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<List<File>> {

  private static final int LOADER_ID = 0;
  private FileListAdapter mAdapter;
  public String mPath;
  public static final int PERMISSION_STORAGE_REQUEST_CODE = 1;
  public static final String FILE_LIST_FRAGMENT_TAG = "FILE_LIST_FRAGMENT_TAG";

  /**
   * Stores the start path under "path", which continueAfterCheckPermission reads back.
   */
  public static FileListFragment newInstance(String defaultSDPath) {
    FileListFragment fragment = new FileListFragment();
    Bundle args = new Bundle();
    args.putString("path", defaultSDPath);
    fragment.setArguments(args);
    return fragment;
  }

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    // Without permission, nothing is loaded here; the adapter and loader are set up only by
    // continueAfterCheckPermission.
    if (!checkStoragePermission()) {
      requestStoragePermission();
    } else {
      continueAfterCheckPermission();
    }
    super.onActivityCreated(savedInstanceState);
  }

  @Override public void onListItemClick(ListView l, View v, int position, long id) {
    FileListAdapter adapter = (FileListAdapter) l.getAdapter();
    if (adapter != null) {
      ItemModel itemModel = (ItemModel) adapter.getItem(position);
      File file = itemModel.getFile();
      // Only files are marked checked; folders are passed on unmarked.
      if (!file.isDirectory()) {
        itemModel.setCheck(true);
      }
      // Set before the activity callback, so the activity sees the clicked path in mPath.
      mPath = file.getAbsolutePath();
      ((MultiFilesChooserActivity) getActivity()).onFileSelected(file, v);
    }
  }

  @Override public Loader<List<File>> onCreateLoader(int id, Bundle args) {
    // mPath is read only here, and initLoader reuses an existing loader with the same id, so a
    // later mPath change does not reload by itself.
    return new FileLoader(getActivity(), mPath);
  }

  @Override public void onLoadFinished(Loader<List<File>> loader, List<File> data) {
    mAdapter.setListItems(data);
    // Animates the list in while resumed; otherwise shows it at once.
    if (isResumed()) {
      setListShown(true);
    } else {
      setListShownNoAnimation(true);
    }
  }

  public void sortListData(boolean isSort) {
    mAdapter.sortListItems(isSort);
  }

  @Override public void onLoaderReset(Loader<List<File>> loader) {
    // Empties the adapter's file list.
    mAdapter.clear();
  }

  public void continueAfterCheckPermission() {
    // runOnUiThread runs the block at once when already on the UI thread, else posts it there.
    getActivity().runOnUiThread(new Runnable() {
      @Override public void run() {
        mAdapter = new FileListAdapter(getActivity());
        // Falls back to the external storage root only when the fragment has no arguments.
        mPath = (getArguments() != null) ? getArguments().getString("path") : Environment.getExternalStorageDirectory().getAbsolutePath();
        setEmptyText(getString(R.string.empty_directory));
        setListAdapter(mAdapter);
        // Hides the list behind the progress view until onLoadFinished shows it.
        setListShown(false);
        getLoaderManager().initLoader(LOADER_ID, null, FileListFragment.this);
      }
    });
  }

  public void searchFileWithText(String s) {
    if (mAdapter != null) {
      // Does nothing before the adapter exists; an empty string restores the full list.
      mAdapter.getFilter().filter(s);
    }
  }

  private boolean checkStoragePermission() {
    return PermissionChecker.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PermissionChecker.PERMISSION_GRANTED;
  }

  private void requestStoragePermission() {
    // When a rationale is due, shows an explanation dialog with request code 1; otherwise asks the
    // system directly with the same code.
    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
      PermissionAlertDialog materialDialog = PermissionAlertDialog.createInstance(getActivity().getResources().getString(R.string.alert_selector_permission_title),
          getActivity().getResources().getString(R.string.alert_selector_writer_storage_permission_content), PERMISSION_STORAGE_REQUEST_CODE);
      materialDialog.show(getFragmentManager());
    } else {
      ActivityCompat.requestPermissions(getActivity(), new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, PERMISSION_STORAGE_REQUEST_CODE);
    }
  }
}
