/*
 * Runs a file browser that lists one directory at a time in a FileListFragment and collects
 * absolute paths of tapped files into selected_files, which the save action returns to the caller.
 * The current directory lives in mPath and is kept in step with the fragment back stack: opening a
 * folder pushes an entry named by its path, and onBackStackChanged reads the path back when
 * entries are popped. When the back stack is empty, Back climbs to the parent directory until the
 * external storage root is reached, then closes the activity. The toolbar search field and sort
 * item forward their input to the fragment tagged FILE_LIST_FRAGMENT_TAG, and mPath plus the
 * selection survive recreation through the saved-state bundle.
 */
package com.garteno.multipleselection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MultiFilesChooserActivity extends AppCompatActivity
        implements FragmentManager.OnBackStackChangedListener {
    /**
     * Intent extra keys read in onCreate: KEY_TYPE picks file or folder mode, KEY_PATH picks the
     * starting directory.
     */
    public static final String KEY_TYPE = "type";
    public static final String KEY_PATH = "key_path";
    /**
     * Evaluated once when the class loads; it is the default start directory and the level at
     * which Back stops climbing and closes the activity.
     */
    public static final String EXTERNAL_BASE_PATH = Environment.getExternalStorageDirectory()
            .getAbsolutePath();

    /**
     * Saved-state key for mPath; it is separate from the intent extra KEY_PATH.
     */
    public static final String PATH = "path";

    private TextView tvFileExplorerPath;
    /**
     * Holds TYPE_FILE_SELECTION or TYPE_FOLDER_SELECTION; in folder mode, taps on plain files are
     * ignored by onFileSelected.
     */
    private int type;
    private String mPath;
    public static final int TYPE_FILE_SELECTION = 1;
    public static final int TYPE_FOLDER_SELECTION = 2;
    /**
     * Result code for a selection returned when the action mode is destroyed, used in place of
     * RESULT_OK.
     */
    public static final int MULTI_SELECT = 9999;
    private FragmentManager mFragmentManager;
    private Toolbar searchToolBar;
    private ViewGroup vgSearchActive ;
    private EditText editTextClearView;
    private ImageView imvSearch;
    ActionMode actionMode;
    /**
     * Flipped before each sort request, so the first press of the sort item sorts with true and
     * the next with false.
     */
    private boolean isAsc = false ;
    /**
     * Only shows a toast when storage is removed; it is registered in onResume and unregistered in
     * onPause so the two calls always pair up.
     */
    private BroadcastReceiver mStorageListener = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Toast.makeText(context, R.string.storage_removed, Toast.LENGTH_LONG).show();
        }
    };
    /**
     * Holds absolute paths. onFileSelected toggles each path in and out, so a path appears at most
     * once.
     */
    public ArrayList<String> selected_files = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.explorer_file_chooser_layout);

        searchToolBar = findViewById(R.id.multiple_selection_toolbar);
        setSupportActionBar(searchToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        vgSearchActive = searchToolBar.findViewById(R.id.vg_search_active);
        editTextClearView = searchToolBar.findViewById(R.id.edit_clear_view);
        editTextClearView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(FileListFragment.FILE_LIST_FRAGMENT_TAG);
                if (fragment != null && fragment.isAdded()) {
                    ((FileListFragment) fragment).searchFileWithText(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        imvSearch = searchToolBar.findViewById(R.id.imv_search);
        imvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(FileListFragment.FILE_LIST_FRAGMENT_TAG);
                if (fragment != null && fragment.isAdded()) {
                    ((FileListFragment) fragment).searchFileWithText(editTextClearView.getText().toString());
                }
            }
        });
        tvFileExplorerPath = findViewById(R.id.file_explorer_path);
        mFragmentManager = getSupportFragmentManager();
        mFragmentManager.addOnBackStackChangedListener(this);

        // mPath is always null here on a fresh instance, so the ternary below takes KEY_PATH from
        // the extras; the external root is used only when the intent has no extras at all.
        Bundle extras = getIntent().getExtras();
        // On a fresh start the first list is added without a back-stack entry. On recreation the
        // fragment manager restores the fragments itself, and mPath and the selected files come back
        // from the saved bundle.
        if (savedInstanceState == null) {
            type = TYPE_FILE_SELECTION;
            if (extras != null) {
                type = extras.getInt(KEY_TYPE, TYPE_FILE_SELECTION);
                mPath = mPath == null ? extras.getString(KEY_PATH) : mPath;
            } else if (mPath == null) {
                mPath = EXTERNAL_BASE_PATH;
            }
            addFragment(mPath);
        } else {
            if (extras != null)
                type = extras.getInt(KEY_TYPE, TYPE_FILE_SELECTION);
            mPath = savedInstanceState.getString(PATH);
            // The restored list replaces the field's initial empty list, so a selection made
            // before rotation is kept.
            selected_files = savedInstanceState.getStringArrayList(Constant.FILES_KEY);
        }

        tvFileExplorerPath.setText(mPath);
    }

    public void showSearchBarEdit() {
        vgSearchActive.setVisibility(View.VISIBLE);

    }
    public void hideSearchBarEdit(){
        vgSearchActive.setVisibility(View.GONE);
    }
    private boolean allowCommit = false;

    @Override
    protected void onPause() {
        super.onPause();
        unregisterStorageListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        allowCommit = true;
        registerStorageListener();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // From here until the next onResume, replaceFragment skips its commit, because a fragment
        // transaction committed after state is saved throws IllegalStateException.
        allowCommit = false;
        outState.putString(PATH, mPath);
        outState.putStringArrayList(Constant.FILES_KEY, selected_files);
    }

    /**
     * Does nothing if either argument is null; the window token of the given view identifies which
     * input to hide.
     */
    public static void hideKeyboard(Context context, View editText){
        if(context!=null && editText!=null){
            InputMethodManager imm= (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(),0);
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.multi_files_chooser_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow first closes an open search bar and restores the sort and search items;
        // only when no search is open does it act as Back.
        if (item.getItemId() == android.R.id.home) {
           hideKeyboard(this,editTextClearView);
            if(vgSearchActive.getVisibility() == View.VISIBLE){
                vgSearchActive.setVisibility(View.GONE);
                searchToolBar.getMenu().findItem(R.id.menuSort).setVisible(true);
                searchToolBar.getMenu().findItem(R.id.menuSearch).setVisible(true);
                searchToolBar.setTitle(R.string.choose_file_title);
            } else {
                onBackPressed();
            }

        } else if (item.getItemId() == R.id.menuSave) {
            // Saving with nothing selected only warns; otherwise the list goes back on the
            // launching intent with RESULT_OK.
            if(selected_files == null || selected_files.size() == 0 ){
                Toast.makeText(MultiFilesChooserActivity.this,R.string.missing_selected_item_warning,Toast.LENGTH_LONG).show();
            } else {
                Intent resultIntent = getIntent();
                resultIntent.putStringArrayListExtra(Constant.FILES_KEY, selected_files);
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        } else if(item.getItemId() == R.id.menuSort){
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(FileListFragment.FILE_LIST_FRAGMENT_TAG);
            if(fragment!=null){
                isAsc =!isAsc ;
                ((FileListFragment) fragment).sortListData(isAsc);
            }
        } else if(item.getItemId() == R.id.menuSearch){
            // The sort and search items are hidden while the search bar is open, and the Up branch
            // above makes them visible again.
            vgSearchActive.setVisibility(View.VISIBLE);
            searchToolBar.getMenu().findItem(R.id.menuSort).setVisible(false);
            searchToolBar.getMenu().findItem(R.id.menuSearch).setVisible(false);
            requestFocusAndKeyboard();
        }

        return super.onOptionsItemSelected(item);
    }
    View.OnClickListener exit = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }

};

    public void requestFocusAndKeyboard(){
        editTextClearView.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editTextClearView,InputMethodManager.SHOW_IMPLICIT);
    }
    @Override
    public void onBackPressed() {
        mFragmentManager = getSupportFragmentManager();
        if (mFragmentManager.getBackStackEntryCount() == 0) {
            if (TextUtils.isEmpty(mPath)) {
                super.onBackPressed();
                return;
            }
            File currentDirectory = new File(mPath);
            File parentDirectory = currentDirectory.getParentFile();

            File externalDirectory = new File(EXTERNAL_BASE_PATH);

            if (parentDirectory != null
                    && !currentDirectory.getPath().equals(externalDirectory.getPath())) {

                mPath = parentDirectory.getAbsolutePath();

                FileListFragment fragment = FileListFragment.newInstance(mPath);

                mFragmentManager.beginTransaction()
                        .replace(R.id.explorer_fragment, fragment, FileListFragment.FILE_LIST_FRAGMENT_TAG)
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .commit();
            } else {
                super.onBackPressed();
            }

        } else {
            super.onBackPressed();
        }

        tvFileExplorerPath.setText(mPath);
    }

    @Override
    public void onBackStackChanged() {
        int backCount = mFragmentManager.getBackStackEntryCount();
        if (backCount > 0) {
            mPath = mFragmentManager.getBackStackEntryAt(backCount - 1).getName();
        } else if (!TextUtils.isEmpty(mPath)) {
            File currentDirectory = new File(mPath);
            if (currentDirectory.getParent() != null) {
                mPath = currentDirectory.getParent();
            }
        } else {
            mPath = EXTERNAL_BASE_PATH;
        }
    }

    /**
     * Lists mPath rather than the path argument. The fragment is added without a back-stack entry,
     * so Back at this level goes through the parent-climbing branch of onBackPressed.
     */
    private void addFragment(String path) {
        FileListFragment fragment = FileListFragment.newInstance(mPath);
        mFragmentManager.beginTransaction()
                .add(R.id.explorer_fragment, fragment, FileListFragment.FILE_LIST_FRAGMENT_TAG)
                .commit();
    }

    private void replaceFragment(String path) {
        // A tap that arrives after onSaveInstanceState is dropped here, and no transaction is
        // made.
        if (allowCommit) {
            FileListFragment fragment = FileListFragment.newInstance(path);
            mFragmentManager.beginTransaction()
                    .replace(R.id.explorer_fragment, fragment, FileListFragment.FILE_LIST_FRAGMENT_TAG)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .addToBackStack(path)
                    .commit();
        }
    }

    /**
     * Returns a single file as a file Uri in the result data, or RESULT_CANCELED for null. mPath
     * moves to the file's parent only when the browser is not at the external root.
     */
    private void finishWithResult(File file) {
        if (file != null) {
            Uri fileUri = Uri.fromFile(file);
            setResult(RESULT_OK, new Intent().setData(fileUri));
            if (!EXTERNAL_BASE_PATH.equals(mPath)) {
                if (!file.isDirectory() && file.getParent() != null) {
                    mPath = file.getParent();
                }
            }
            finish();
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    public void onFileSelected(File file, View view) {
        if (file != null) {

            // In file mode, a tapped file sets mPath to its folder by cutting off the last "/"
            // segment. For example, "/storage/emulated/0/Download/a.txt" splits into 6 parts, the
            // last being "a.txt" (5 chars), which leaves "/storage/emulated/0/Download/" with its
            // trailing slash.
            if (type == TYPE_FILE_SELECTION) {
                String file_absolute_path = file.getAbsolutePath();
                if (file.isDirectory()) {
                    mPath = file_absolute_path;
                } else {
                    int leng = file_absolute_path.split("/").length;
                    mPath = file_absolute_path.substring(0, file_absolute_path.length() - file_absolute_path.split("/")[(leng - 1)].length());
                }
            }
            // A folder tap always opens that folder and pushes it on the back stack, whatever the
            // mode.
            if (file.isDirectory()) {
                mPath = file.getAbsolutePath();
                replaceFragment(mPath);
            } else {
                if (type != TYPE_FOLDER_SELECTION) {
                    ShowActionMode();
                    // The checkbox is looked up inside the tapped row, so view must be the list
                    // item that holds R.id.check.
                    CheckBox chkbox = (CheckBox) view.findViewById(R.id.check);
                    if (selected_files.contains(file.getAbsolutePath())) {
                        selected_files.remove(file.getAbsolutePath());
                        chkbox.setChecked(false);
                    } else {
                        selected_files.add(file.getAbsolutePath());
                        chkbox.setChecked(true);
                    }
                }
            }
        } else {
            Toast.makeText(this, R.string.error_selecting_file, Toast.LENGTH_SHORT).show();
        }

        tvFileExplorerPath.setText(mPath);
    }

    /**
     * The "file" data scheme is needed because media-removed broadcasts carry a file Uri, and a
     * filter without a data scheme does not match intents that carry data.
     */
    private void registerStorageListener() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addDataScheme("file");
        registerReceiver(mStorageListener, filter);
    }

    private void unregisterStorageListener() {
        unregisterReceiver(mStorageListener);
    }

    public void ShowActionMode() {
        if (actionMode != null) {
            return;
        }
    }

    public void closeActionMode() {
        if (actionMode != null) {
            actionMode.finish();
            actionMode = null;
        }
    }
    /**
     * Set only by the cancel item, so onDestroyActionMode can tell a cancel from any other way the
     * mode ends.
     */
    boolean isClose = false ;
    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Inflate a menu resource providing context menu items
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.contextual_actions, menu);
            return true;
        }

        // Called each time the action mode is shown. Always called after onCreateActionMode, but
        // may be called multiple times if the mode is invalidated.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        // Called when the user selects a contextual menu item
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Cancel clears actionMode itself, because onDestroyActionMode then skips its result
            // branch.
            if (item.getItemId() == R.id.action_bar_cancel) {
                isClose = true;
                actionMode.finish();
                actionMode = null;
                return true;
            } else {
                return true;
            }
        }

        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Any exit other than cancel returns the selection with result code MULTI_SELECT and
            // finishes. The flag is then reset so the next action mode starts as not cancelled.
            if(isClose == false) {
                Intent resultIntent = getIntent();
                resultIntent.putStringArrayListExtra(Constant.FILES_KEY, selected_files);
                setResult(MULTI_SELECT, resultIntent);
                finish();
                actionMode = null;
            }
            isClose = false;
        }
    };

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == FileListFragment.PERMISSION_STORAGE_REQUEST_CODE) {
            // Only a single granted result counts as success. Each visible list fragment then
            // resumes loading, and the path label takes that fragment's own path.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
                if ( fragmentList != null) {
                    for ( Fragment frag : fragmentList) {
                        if ( frag != null && frag.isVisible() && ( frag instanceof FileListFragment) ) {
                            FileListFragment fileListFragment = (FileListFragment) frag;
                            fileListFragment.continueAfterCheckPermission();
                            tvFileExplorerPath.setText(fileListFragment.mPath);
                        }
                    }
                }
            } else {
                Toast.makeText(this, R.string.alert_selector_permission_not_granted, Toast.LENGTH_SHORT).show();
                finish();
            }
        } else {
            Toast.makeText(this, R.string.alert_selector_permission_not_granted, Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
