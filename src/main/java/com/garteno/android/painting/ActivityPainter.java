/*
 * Hosts a single PaintingFragment under the tag "painting" and wires the bottom tool buttons,
 * three style popups and confirm dialogs to it. Style, undo, clear and save actions reach the
 * fragment by looking it up by tag each time. Launch extras decide the title, the save target and
 * whether a finished save returns the exported PNG path to the caller as a result. Saving runs
 * through a storage permission check, an optional replace confirmation and onExport, which asks
 * the fragment to write a PNG. The back key and the toolbar home button both consult the
 * fragment's needSave state and can show an exit confirmation, whose positive answer arrives in
 * onConfirmed.
 */
package com.garteno.android.painting;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.garteno.android.painting.base.BaseNoteActivity;
import com.garteno.android.painting.model.NoteInfo;
import com.garteno.android.painting.note.dialog.ConfirmDialog;
import com.garteno.android.painting.note.dialog.OnConfirmed;
import com.garteno.android.painting.popup.EraseStyleWindows;
import com.garteno.android.painting.popup.PenStyleWindows;
import com.garteno.android.painting.popup.TextStyleWindows;
import com.garteno.android.painting.utils.FileName;
import com.garteno.android.painting.utils.StorageHelper;
import com.garteno.android.painting.utils.UniqueId;
import com.garteno.android.painting.views.SwipeImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Painting activity.
 */

public class ActivityPainter extends BaseNoteActivity implements View.OnClickListener, 
PenStyleWindows.OnPenStyleWindowsListener, EraseStyleWindows.OnEraseStyleWindowsListener, 
TextStyleWindows.OnTextStyleWindowsListener, OnConfirmed, PaintingFragment.PaintingFragmentDelegate {

    private final static String TAG = "ActivityPainter";
    /**
     * Dialog id for the replace confirmation; onConfirmed answers it by exporting over filePath or
     * under a new name.
     */
    public static final int NOTE_REPLACE_ID = 11114;

    /**
     * key value for private path storage
     */
    public static final String KEY_PATH = "p";
    
    /**
     * key value for the note file path
     */
    public static final String KEY_FILE = "file";
    
    /**
     * key value whether the note is replaced
     */
    public static final String KEY_IS_REPLACED = "ir";
    
    /**
     * key value whether call from another application
     */
    public static final String KEY_IS_ANOTHER_APP = "another_app";
    
    /**
     * key value for note result
     */
    public static final String KEY_RESULT = "r";
    /**
     * Ids handed to ConfirmDialog so that onConfirmed can tell which question the user answered.
     */
    private static final int BACK_CONFIRM_ID = 1;
    private static final int BACK_ACTION_MODE_ID = 2;
    private static final int ACTION_DELETE = 3;
    public static final String PAINTING_FRAGMENT_TAG = "painting";
    public static final String DIALOG_TAG = "d";
    private PenStyleWindows penStyleWindows;
    private EraseStyleWindows eraseStyleWindows;
    private TextStyleWindows textStyleWindows;
    /**
     * Folder for new notes, from KEY_PATH; it gives the title when filePath is null and is the
     * parent folder for timestamp-named exports.
     */
    private String dirPath;
    /**
     * Existing note path from KEY_FILE; when set, saves export next to it instead of creating a
     * new name.
     */
    private String filePath;
    private boolean isReplaced;
    private boolean isAnotherApplication;
    /**
     * Name from the "key_virtual_name" extra; it is handed to the fragment and preferred over a
     * generated name when saving a new note.
     */
    private String virtualName;
    /**
     * Bottom button currently drawn as selected; pen, memo and btPen clicks move the selection to
     * themselves.
     */
    private View lastSelected;
    /**
     * Guards onSaveNote against a second export; it is set before exporting and cleared only when
     * nothing needed saving or when the options menu is created again.
     */
    private boolean isSaving = false;
    private TextView tvPageState;
    public RelativeLayout container;
    public SwipeImageView imv_preview;
    /**
     * Note files shown as a set, from "file_list"; only used for the page counter.
     */
    private ArrayList<String> listFileDrawingNote;
    /**
     * Position of this note in listFileDrawingNote, 0 when the extra is missing.
     */
    private int currentIndex;

    @SuppressLint("InlinedApi")
	@Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        // get activity parameter.
        dirPath = getIntent().getStringExtra(KEY_PATH);
        filePath = getIntent().getStringExtra(KEY_FILE);
        isReplaced = getIntent().getBooleanExtra(KEY_IS_REPLACED, false);
        isAnotherApplication = getIntent().getBooleanExtra(KEY_IS_ANOTHER_APP, false);
        virtualName = getIntent().getStringExtra("key_virtual_name");
        listFileDrawingNote = getIntent().getStringArrayListExtra("file_list");
        currentIndex = getIntent().getIntExtra("file_index", 0);
        // Callers from another app get a fixed title; otherwise the title is the folder name,
        // taken from dirPath for a new note or from the file's parent for an existing one, e.g.
        // filePath "/sd/notes/a.hbr" gives "notes". dirPath must be set when filePath is null.
        if (!isAnotherApplication) {
            if (filePath == null) {
                setTitle(new File(dirPath).getName());
            } else {
                setTitle(new File(filePath).getParentFile().getName());
            }
        } else {
            setTitle(getString(R.string.note_name));
        }

        // Sensor portrait lets the screen flip upside down while staying portrait; it exists only
        // from Gingerbread, so older versions are locked to plain portrait.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
	         setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.painter_activity_layout);
        tvPageState = (TextView) findViewById(R.id.tv_page_state);
        container = (RelativeLayout) findViewById(R.id.container);
        imv_preview = (SwipeImageView) findViewById(R.id.imv_preview);
        // init PaintingFragment.
        PaintingFragment paintingFragment = PaintingFragment.createInstance(
                filePath, virtualName);
        paintingFragment.setHasOptionsMenu(true);
        // The fragment is registered under PAINTING_FRAGMENT_TAG, which every later
        // findFragmentByTag lookup in this class depends on.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frameContainer, paintingFragment, PAINTING_FRAGMENT_TAG)
                .commit();
        // init Actionbar.
        Toolbar toobar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toobar);
        // setting the button back.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // init source style.
        View btn = findViewById(R.id.btBottomPen);
        // Pen starts as the selected tool and is recorded as lastSelected, so the first memo click
        // can unselect it.
        btn.setOnClickListener(this);
        btn.setSelected(true);
        lastSelected = btn;
        btn = findViewById(R.id.btBottomMemo);
        btn.setOnClickListener(this);
        btn.setSelected(false);
        btn = findViewById(R.id.btBottomUndo);
        btn.setOnClickListener(this);
        btn.setSelected(false);
        btn = findViewById(R.id.btBottomAddImage);
        btn.setOnClickListener(this);
        btn.setSelected(false);
        
        // Popups must exist before onConfigurationChanged or a button click uses them; the
        // default-style getters return 0 or null until then.
        initPopUp();
        
        startPageStateAnimate();
    }

    @Override
    protected  void onResume() {
    	super.onResume();
    	
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the visible pen or text popup is resized, and pen is checked first; the erase popup
        // is not resized here.
        if (penStyleWindows.isShowing()) {
            penStyleWindows.onSizeChanged();
        } else if (textStyleWindows.isShowing()) {
            textStyleWindows.onSizeChanged();
        }
    }

    private void initPopUp() {
        
        // init Pen Style dialog.
        penStyleWindows = new PenStyleWindows(this);
        penStyleWindows.setListener(this);
        // init Erase Style dialog.
        eraseStyleWindows = new EraseStyleWindows(this);
        eraseStyleWindows.setListener(this);
        // init TextStyle dialog.
        textStyleWindows = new TextStyleWindows(this);
        textStyleWindows.setListener(this);
    }
    
    /**
     * Lets other components ask whether the painter was launched for another app, in which case a
     * save finishes with a result.
     */
    public boolean isAnotherApplicationActive(){
    	
    	return isAnotherApplication;
    }
    
    @SuppressLint("InlinedApi")
	private int getScreenOrientation()
    {
    	    // Maps the display rotation to an ActivityInfo orientation constant, using the current
    	    // width and height to tell whether the device's natural orientation is portrait.
    	    int rotation = getWindowManager().getDefaultDisplay().getRotation();
    	    DisplayMetrics dm = new DisplayMetrics();
    	    getWindowManager().getDefaultDisplay().getMetrics(dm);
    	    int width = dm.widthPixels;
    	    int height = dm.heightPixels;
    	    int orientation;
    	    // if the device's natural orientation is portrait:
    	    if ((rotation == Surface.ROTATION_0
    	            || rotation == Surface.ROTATION_180) && height > width ||
    	        (rotation == Surface.ROTATION_90
    	            || rotation == Surface.ROTATION_270) && width > height) {
    	        // Natural portrait: rotation 90 with width 1920 and height 1080 reaches here and
    	        // yields LANDSCAPE.
    	        switch(rotation) {
    	            case Surface.ROTATION_0:
    	                orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    	                break;
    	            case Surface.ROTATION_90:
    	                orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    	                break;
    	            case Surface.ROTATION_180:
    	                orientation =
    	                    ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
    	                break;
    	            case Surface.ROTATION_270:
    	                orientation =
    	                    ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
    	                break;
    	            default:
    	                Log.v(
    	                    "Unknown screen orientation. Defaulting to portrait.");
    	                orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    	                break;              
    	        }
    	    }
    	    // if the device's natural orientation is landscape or if the device
    	    // is square:
    	    else {
    	        // Natural landscape: rotation 0 with width 1280 and height 800 yields LANDSCAPE,
    	        // and rotation 90 yields REVERSE_PORTRAIT. A square screen always lands here,
    	        // since neither strict comparison holds.
    	        switch(rotation) {
    	            case Surface.ROTATION_0:
    	                orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    	                break;
    	            case Surface.ROTATION_90:
    	                orientation =
    	                    ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
    	                break;
    	            case Surface.ROTATION_180:
    	                orientation =
    	                    ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
    	                break;
    	            case Surface.ROTATION_270:
    	                orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    	                break;
    	            default:
    	                Log.v(
    	                    "Unknown screen orientation. Defaulting to landscape.");
    	                orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    	                break;              
    	        }
    	    }
    	
    	    return orientation;
    }

    @Override
    public int getDefaultStyle() {
        // Pen style comes from the pen popup; 0 before initPopUp has run.
        if (null != penStyleWindows) {
            return penStyleWindows.getDefaultStyle();
        }
        return 0;
    }

    @Override
    public Paint getDefaultPaint() {
        if (null != penStyleWindows) {
            return penStyleWindows.getDefaultPaint();
        }
        return null;
    }

    /**
     * Erase paint from the erase popup, or null before initPopUp has run.
     */
    public Paint getDefaultErasePaint() {
        if (null != eraseStyleWindows) {
            return eraseStyleWindows.getDefaultPaint();
        }
        return null;
    }

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key's release is handled, so one press opens one dialog.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
        	
            PaintingFragment fragment = (PaintingFragment) getSupportFragmentManager()
                    .findFragmentByTag(PAINTING_FRAGMENT_TAG);
            // The action-mode check comes first, so an open action mode asks to apply its changes
            // before any unsaved-work prompt.
            if (fragment.isActionModeOpenning()) {
                ConfirmDialog
                        .createInstance(R.string.dialog_confirm_title,
                                R.string.painting_apply_msg,
                                BACK_ACTION_MODE_ID)
                        .show(getSupportFragmentManager(), DIALOG_TAG);
                return true;
            } else if (fragment.needSave()) {
                // Any dialog already shown under DIALOG_TAG is removed first, so the exit
                // confirmation is the only one with that tag.
                DialogFragment dialog = (DialogFragment) getSupportFragmentManager()
                        .findFragmentByTag(DIALOG_TAG);
                if (null != dialog) {
                    getSupportFragmentManager().beginTransaction()
                            .remove(dialog).commit();
                }
                ConfirmDialog
                        .createInstance(R.string.note_dialog_exit_title,
                                R.string.note_dialog_exit_msg, BACK_CONFIRM_ID)
                        .show(getSupportFragmentManager(), DIALOG_TAG);
                return true;
            } else {
                // Nothing to save: the release falls through to the normal back handling.
                return super.dispatchKeyEvent(event);
            }
        }
        return super.dispatchKeyEvent(event);
	}

	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
		// Lets the fragment adjust the menu each time it is prepared; skipped if the fragment is
		// not found.
		PaintingFragment f = (PaintingFragment)getSupportFragmentManager().findFragmentByTag(PAINTING_FRAGMENT_TAG);
	    if(f != null){
	    	
	    	f.prepareOptionMenu(menu);
	    }

		return super.onPrepareOptionsMenu(menu);
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Creating the menu again clears isSaving, which re-enables saving after an export.
        isSaving = false;
        getMenuInflater().inflate(R.menu.painter_menu, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Save needs storage permission; without it, the permission result re-enters onSaveNote
        // from onRequestPermissionsResult.
        if (itemId == R.id.mnu_Save) {
            if (checkStoragePermission()) {
                onSaveNote();
            } else {
                // request code 1: save the note
                requestStoragePermission(PERMISSION_STORAGE_SAVE_REQUEST_CODE);
            }
        } else if (itemId == android.R.id.home) {
            // The toolbar up arrow behaves like the back key, including the unsaved-changes
            // prompt, and consumes the event.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Returns the NoteInfo to the calling activity under KEY_RESULT with RESULT_OK and closes the
     * painter.
     */
    private void onResult(NoteInfo result) {
        Intent intent = new Intent();
        Bundle res = new Bundle();
        res.putParcelable(KEY_RESULT, result);
        intent.putExtras(res);
        setResult(RESULT_OK, intent);
        finish();
    }
    
    @Override
    protected void onDestroy() {
        // delete temp folder.
        StorageHelper.deleteTempDir(this);
        super.onDestroy();
    }

    @Override
    public void onSelectTextStyle(Paint p) {
        // Popup callbacks are forwarded to the fragment found by tag and dropped if it is absent.
        PaintingFragment f = (PaintingFragment) getSupportFragmentManager()
                .findFragmentByTag(PAINTING_FRAGMENT_TAG);
        if (null != f) {
            f.onSelectTextStyle(p);
        }
    }

    @Override
    public void onSelectEraseStyle(Paint p) {
        PaintingFragment f = (PaintingFragment) getSupportFragmentManager()
                .findFragmentByTag(PAINTING_FRAGMENT_TAG);
        if (null != f) {
            f.onSelectedEraseStyle(p);
        }
    }

    @Override
    public void onClearAll() {
        PaintingFragment f = (PaintingFragment) getSupportFragmentManager()
                .findFragmentByTag(PAINTING_FRAGMENT_TAG);
        if (null != f) {
            f.onClearAll();
        }
    }

    @Override
    public void onSelectStyle(Paint p, int style) {
        PaintingFragment f = (PaintingFragment) getSupportFragmentManager()
                .findFragmentByTag(PAINTING_FRAGMENT_TAG);
        if (null != f) {
            f.onSelectStyle(p, style);
        }
    }

	/**
	 * Exports the canvas as a PNG. With isTimeStampFile the bare name becomes a path under
	 * dirPath, e.g. dirPath "/notes" and name "1700" give "/notes/1700.hbr"; otherwise name is
	 * already a full path. The PNG path is then rebuilt from FileName's path() and filename() with
	 * a ".png" suffix.
	 */
	private void onExport(String name, boolean isTimeStampFile) {
        PaintingFragment f = (PaintingFragment) getSupportFragmentManager()
                .findFragmentByTag(PAINTING_FRAGMENT_TAG);
        if (null != f) {
            if (isTimeStampFile) {
                name = dirPath + "/" + name + ".hbr";
            }
            
            FileName fileName = new FileName(name);
            String png = fileName.path() + "/" + fileName.filename() + ".png";
            f.onExportImage(png);
            // For a caller app the PNG path goes back as the result and the activity finishes;
            // otherwise the painter stays open.
            if (isAnotherApplication) {
                NoteInfo info = new NoteInfo();
                info.setFilePath(png);
                onResult(info);
            }
        }
    }
    
    public void onOpen(String uri) {
        PaintingFragment f = (PaintingFragment) getSupportFragmentManager()
                .findFragmentByTag(PAINTING_FRAGMENT_TAG);
        if (null != f) {
            f.onOpen(uri);
        }
    }
    
    @Override
    public void onBackPressed() {
        PaintingFragment fragment = (PaintingFragment) getSupportFragmentManager()
                .findFragmentByTag(PAINTING_FRAGMENT_TAG);
        // Same unsaved-changes prompt as the back key; confirming it reaches onConfirmed with
        // BACK_CONFIRM_ID, which leaves without exporting.
        if (fragment.needSave()) {
            DialogFragment dialog = (DialogFragment) getSupportFragmentManager()
                    .findFragmentByTag(DIALOG_TAG);
            if (null != dialog) {
                getSupportFragmentManager().beginTransaction().remove(dialog)
                        .commit();
            }
            ConfirmDialog
                    .createInstance(R.string.note_dialog_exit_title,
                            R.string.note_dialog_exit_msg, BACK_CONFIRM_ID)
                    .show(getSupportFragmentManager(), DIALOG_TAG);
        } else {
            super.onBackPressed();
        }
        
        
    }
    
    @Override
    public void onClick(View v) {
        PaintingFragment fragment = (PaintingFragment) getSupportFragmentManager()
                .findFragmentByTag(PAINTING_FRAGMENT_TAG);
        int id = v.getId();
        // btPen and btBottomPen behave the same: the fragment switches to pen mode, the pen popup
        // shows under the button, and the selection highlight moves to it.
        if (id == R.id.btPen) {
            fragment.onOpenPenSelector(v);
            penStyleWindows.show(v);
            v.setSelected(true);
            if (null != lastSelected && lastSelected != v) {
                lastSelected.setSelected(false);
            }
            lastSelected = v;
        } else if (id == R.id.btBottomUndo) {
            fragment.onUndo(v);
        } else if (id == R.id.btBottomPen) {
            fragment.onOpenPenSelector(v);
            penStyleWindows.show(v);
            v.setSelected(true);
            if (null != lastSelected && lastSelected != v) {
                lastSelected.setSelected(false);
            }
            lastSelected = v;
        } else if (id == R.id.btBottomMemo) {
            // Memo opens the text style popup and takes the selection like the pen buttons.
            fragment.onOpenMemoSelector(v);
            textStyleWindows.show(v);
            v.setSelected(true);
            if (null != lastSelected && lastSelected != v) {
                lastSelected.setSelected(false);
            }
            lastSelected = v;
        } else if (id == R.id.btBottomAddImage) {
            // Adding an image also needs storage permission; a granted result reopens the image
            // selector.
            if (checkStoragePermission()) {
                fragment.onOpenImageSelector(null);
            } else {
                // request code 2: open the image selector
                requestStoragePermission(PERMISSION_STORAGE_ADD_IMAGE_REQUEST_CODE);
            }
        }
    }
    
    @Override
    public void onConfirmed(boolean pressPos, int id) {
        // Negative answers are ignored for every id.
        if (pressPos) {
            switch (id) {
                case BACK_CONFIRM_ID:
                    // Calling super skips this class's onBackPressed, so the needSave prompt is
                    // not shown again.
                    super.onBackPressed();
                    break;
                case NOTE_REPLACE_ID:
                    PaintingFragment f = (PaintingFragment) getSupportFragmentManager()
                    .findFragmentByTag(PAINTING_FRAGMENT_TAG);
                    // Replacement exports only when there are unsaved changes. It writes over
                    // filePath when editing an existing file; otherwise it uses the fragment's
                    // name or, failing that, the current time in milliseconds, placed under
                    // dirPath.
                    if (null != f && f.needSave()) {
                        if (null != filePath) {
                            onExport(filePath, false);
                        } else {
                            String source = f.getName();
                            if (null == source) {
                                source = "" + System.currentTimeMillis();
                            }
                            onExport(source, true);
                        }
                    }
                    break;
                // Confirming the apply prompt from the back key takes no action here.
                case BACK_ACTION_MODE_ID:
                    break;
                default:
                    break;
            }
        }
    }
    
    private void startPageStateAnimate() {
        // Shows a counter such as "(1/2)" for currentIndex 1 in a three-file list, since the total
        // printed is size minus one. The counter then fades out over one second and is hidden;
        // with no list or an empty one it stays hidden.
        if (listFileDrawingNote != null && listFileDrawingNote.size() != 0) {
            tvPageState.setText(String.format(Locale.ENGLISH,
                    "(%d/%d)", currentIndex, listFileDrawingNote.size() - 1));
            Animation anim = new AlphaAnimation(1.0f, 0.0f);
            anim.setDuration(1000);
            anim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    tvPageState.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
                
                @Override
                public void onAnimationEnd(Animation animation) {
                    tvPageState.setVisibility(View.GONE);
                }
            });
            tvPageState.startAnimation(anim);
        } else {
            tvPageState.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces any dialog under DIALOG_TAG with the replace confirmation; the export waits for
     * onConfirmed with NOTE_REPLACE_ID.
     */
    private void onReplacedNote() {
        DialogFragment dialog = (DialogFragment) getSupportFragmentManager()
                .findFragmentByTag(DIALOG_TAG);
        if (null != dialog) {
            getSupportFragmentManager().beginTransaction().remove(dialog)
                    .commit();
        }
        ConfirmDialog
                .createInstance(R.string.dialog_confirm_title,
                        R.string.note_replace_confirm_msg, NOTE_REPLACE_ID)
                .show(getSupportFragmentManager(), DIALOG_TAG);
    }

    private void onSaveNote() {
        // A note marked as replaced always asks first, and that path does not check isSaving.
        if (isReplaced) {
            onReplacedNote();
        } else {
            if (!isSaving) {
                isSaving = true;
                PaintingFragment f = (PaintingFragment) getSupportFragmentManager()
                        .findFragmentByTag(PAINTING_FRAGMENT_TAG);
                // Existing notes export next to filePath. New notes export under dirPath, using
                // virtualName when it is non-empty, else a name from UniqueId.
                if (null != f && f.needSave()) {
                    if (null != filePath) {
                        onExport(filePath, false);
                    } else {
                        onExport(
                                !TextUtils.isEmpty(virtualName) ? virtualName
                                        : UniqueId.generateNoteName(), true);
                    }
                } else {
                    // Nothing to save, so the guard is released at once.
                    isSaving = false;
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_STORAGE_SAVE_REQUEST_CODE:
                // A grant counts only when exactly one result came back and it is granted;
                // otherwise a toast is shown and nothing else happens.
                if (grantResults.length == 1
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onSaveNote();
                } else {
                    showToastMessage(R.string.alert_permission_granted);
                }
                break;
            case PERMISSION_STORAGE_ADD_IMAGE_REQUEST_CODE:
                if (grantResults.length == 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    PaintingFragment fragment = (PaintingFragment) getSupportFragmentManager()
                            .findFragmentByTag(PAINTING_FRAGMENT_TAG);
                    fragment.onOpenImageSelector(null);
                } else {
                    showToastMessage(R.string.alert_permission_granted);
                }
                break;
            // An unknown request code shows the toast and closes the activity.
            default:
                showToastMessage(R.string.alert_permission_granted);
                finish();
                break;
        }
    }
}
