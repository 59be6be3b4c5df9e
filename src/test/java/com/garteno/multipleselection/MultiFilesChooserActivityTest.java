/*
 * Robolectric tests that drive the multiple-file chooser activity through its toolbar menu, its
 * list rows and the back key, then read the result it returns. setUp writes a small tree under the
 * activity's external base path, and each test launches the activity at a folder given by the
 * KEY_PATH extra. The list fills later through a loader, and searches filter it later too, so the
 * helpers poll with waitFor and read names straight from the list fragment's adapter. The tests
 * check that selections are kept across folder changes, reloads and activity recreation, and that
 * they come back as the "files" extra in the order they were checked.
 */
package com.garteno.multipleselection;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.ListFragment;
import androidx.loader.content.Loader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MultiFilesChooserActivityTest {

    /**
     * The order the list shows by default: both folders first, then the files by name regardless
     * of case, so Agenda.docx comes before budget.xlsx. Work/plan.txt is absent because only the
     * shown folder's direct children are listed.
     */
    private static final List<String> LISTED =
            asList("Photos", "Work", "Agenda.docx", "budget.xlsx", "notes.txt", "photo.png", "report.pdf");
    private File folder;

    @Before
    public void setUp() throws IOException {
        // The folder sits directly under EXTERNAL_BASE_PATH, which one test relies on when it
        // walks up one level past it.
        folder = new File(MultiFilesChooserActivity.EXTERNAL_BASE_PATH, "Chooser");
        new File(folder, "Photos").mkdirs();
        new File(folder, "Work").mkdirs();
        // The files are written in an order unlike LISTED, so any order the list shows comes from
        // the activity and not from when the files were created. Work/plan.txt only works because
        // the Work folder was made just above. Each file holds its own name, so none is empty.
        for (String name : asList("report.pdf", "budget.xlsx", "notes.txt", "Agenda.docx", "photo.png", "Work/plan.txt")) {
            try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
                out.write(name.getBytes());
            }
        }
    }

    @Test
    public void choosesFilesAcrossFoldersAndReturnsTheirPaths() {
        // The permission is granted before launch, so the activity lists the folder at once
        // without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        MultiFilesChooserActivity activity = start();
        assertEquals(folder.getPath(), path(activity));
        assertEquals(LISTED, names(activity));

        // Save with nothing checked shows the warning toast and leaves the screen open.
        menu(activity, R.id.menuSave);
        assertEquals(activity.getString(R.string.missing_selected_item_warning), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // The first sort press keeps the ascending order and the second press reverses the whole
        // list, folders included, so the folders end up last.
        menu(activity, R.id.menuSort);
        assertEquals(LISTED, names(activity));
        menu(activity, R.id.menuSort);
        List<String> descending = new ArrayList<>(LISTED);
        Collections.reverse(descending);
        assertEquals(descending, names(activity));

        // In the search "E" matches regardless of case: Agenda.docx, budget.xlsx, notes.txt and
        // report.pdf contain an e, while Photos, Work and photo.png do not. The filtered rows come
        // back ascending even though the list was last sorted descending.
        menu(activity, R.id.menuSearch);
        EditText search = activity.findViewById(R.id.edit_clear_view);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vg_search_active).getVisibility());
        search.setText("E");
        // The filter result is applied after setText returns, so the test polls for the expected
        // count before comparing.
        waitFor(() -> names(activity).size() == 4);
        assertEquals(asList("Agenda.docx", "budget.xlsx", "notes.txt", "report.pdf"), names(activity));
        search.setText("");
        waitFor(() -> names(activity).size() == 7);

        // Opening Work changes the path label and lists only its own file. plan.txt stays checked
        // after going back, which is why it leads the result list.
        tap(activity, "Work");
        assertEquals(new File(folder, "Work").getPath(), path(activity));
        assertEquals(asList("plan.txt"), names(activity));
        tap(activity, "plan.txt");
        assertTrue(checked(activity, "plan.txt"));
        // Back in a subfolder moves to its parent and does not close the screen.
        activity.onBackPressed();
        assertEquals(folder.getPath(), path(activity));
        assertEquals(LISTED, names(activity));
        tap(activity, "report.pdf");
        tap(activity, "notes.txt");
        tap(activity, "photo.png");
        // A second tap on a checked row unchecks it, so photo.png is missing from the result.
        tap(activity, "photo.png");
        assertTrue(checked(activity, "report.pdf") && checked(activity, "notes.txt"));
        assertFalse(checked(activity, "photo.png"));

        menu(activity, R.id.menuSave);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result holds full paths in the order they were checked, and it spans both folders.
        assertEquals(asList(new File(folder, "Work/plan.txt").getPath(), new File(folder, "report.pdf").getPath(),
                new File(folder, "notes.txt").getPath()), shadowOf(activity).getResultIntent().getStringArrayListExtra("files"));
    }

    @Test
    public void backWalksUpPastTheStartFolderWithSortAndSearchStillWorkingThenCloses() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // The activity starts inside Work, so its parent is above the start folder.
        MultiFilesChooserActivity activity = start(new File(folder, "Work"));
        assertEquals(asList("plan.txt"), names(activity));

        // Back goes up past the start folder, and the parent is loaded afresh, hence the wait for
        // all seven names.
        activity.onBackPressed();
        waitFor(() -> names(activity).size() == 7);
        assertEquals(folder.getPath(), path(activity));
        menu(activity, R.id.menuSort);
        menu(activity, R.id.menuSort);
        // After two presses the order is descending, and report.pdf leads because the folders have
        // moved to the end.
        assertEquals("report.pdf", names(activity).get(0));
        menu(activity, R.id.menuSearch);
        ((EditText) activity.findViewById(R.id.edit_clear_view)).setText("work");
        waitFor(() -> names(activity).size() == 1);
        assertEquals(asList("Work"), names(activity));

        // Back still walks up while a search is open, here to the base path itself, and only a
        // further back at the base closes the screen.
        activity.onBackPressed();
        assertEquals(MultiFilesChooserActivity.EXTERNAL_BASE_PATH, path(activity));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedStoragePermissionClosesTheScreenWithAWarning() {
        // No permission is granted, so the list stays empty, and launch is used because start
        // would wait for rows that never come.
        MultiFilesChooserActivity activity = launch(folder);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(FileListFragment.PERMISSION_STORAGE_REQUEST_CODE, request.requestCode);
        assertEquals(asList(WRITE_EXTERNAL_STORAGE), asList(request.requestedPermissions));

        // A denial shows the warning toast and finishes the activity.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.alert_selector_permission_not_granted), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rationaleDialogAsksForStorageAndAGrantListsTheFolder() {
        // With the rationale flag set, the activity first shows its own dialog instead of
        // requesting the permission at once.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        MultiFilesChooserActivity activity = launch(folder);
        // Runs the posted fragment transaction so that the dialog fragment can be found by its
        // tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("PermissionAlertDialog");
        View content = dialog.getView();
        assertEquals(activity.getString(R.string.alert_selector_permission_title),
                ((TextView) content.findViewById(com.garteno.android.painting.R.id.tv_permission_title)).getText().toString());

        // The dialog's OK button is what issues the actual permission request.
        content.findViewById(com.garteno.android.painting.R.id.tv_ok).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(FileListFragment.PERMISSION_STORAGE_REQUEST_CODE, request.requestCode);
        // The permission is granted in the shadow application as well as in the result, so a later
        // permission check agrees with the callback.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(() -> names(activity).size() == LISTED.size());
        assertEquals(LISTED, names(activity));
        assertEquals(folder.getPath(), path(activity));
    }

    @Test
    public void aReloadListsEachFileOnceAlsoAfterAClearedSearch() throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        MultiFilesChooserActivity activity = start();
        // Loader 0 of the explorer fragment is the one that fills the list, and onContentChanged
        // makes it load again.
        Loader<?> loader = activity.getSupportFragmentManager().findFragmentById(R.id.explorer_fragment).getLoaderManager().getLoader(0);
        File added = new File(folder, "zeta.txt");
        assertTrue(added.createNewFile());
        loader.onContentChanged();
        waitFor(() -> names(activity).contains("zeta.txt"));
        // Eight names mean the reload added zeta.txt once and listed no earlier file twice.
        assertEquals(LISTED.size() + 1, names(activity).size());

        menu(activity, R.id.menuSearch);
        EditText search = activity.findViewById(R.id.edit_clear_view);
        search.setText("E");
        // zeta.txt also contains an e, so the search now gives five matches instead of four.
        waitFor(() -> names(activity).size() == 5);
        search.setText("");
        // Clearing the search must give back exactly the eight files, not the filtered ones added
        // on top.
        waitFor(() -> names(activity).size() == 8);
        assertTrue(added.delete());
        loader.onContentChanged();
        waitFor(() -> !names(activity).contains("zeta.txt"));
        // After the file is deleted and the list reloaded, the names equal LISTED exactly, so no
        // duplicate has been left behind.
        assertEquals(LISTED, names(activity));
    }

    @Test
    public void selectionSurvivesRotation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // The controller is kept because recreate, which rebuilds the activity as a rotation does,
        // needs it.
        ActivityController<MultiFilesChooserActivity> controller = controller(folder);
        waitFor(() -> !names(controller.get()).isEmpty());
        tap(controller.get(), "report.pdf");
        // The new activity instance has to restore the checked row from saved state, because the
        // old one is gone.
        MultiFilesChooserActivity activity = controller.recreate().get();
        waitFor(() -> !names(activity).isEmpty());
        assertTrue(checked(activity, "report.pdf"));
        menu(activity, R.id.menuSave);
        // Only the one file checked before recreation is returned.
        assertEquals(asList(new File(folder, "report.pdf").getPath()), shadowOf(activity).getResultIntent().getStringArrayListExtra("files"));
    }

    private MultiFilesChooserActivity start() {
        return start(folder);
    }

    /**
     * Returns only once the first rows are shown, so the tests can read names at once.
     */
    private MultiFilesChooserActivity start(File at) {
        MultiFilesChooserActivity activity = launch(at);
        waitFor(() -> !names(activity).isEmpty());
        return activity;
    }

    /**
     * Does not wait for rows, for the cases where the list stays empty until a permission is
     * answered.
     */
    private static MultiFilesChooserActivity launch(File at) {
        return controller(at).get();
    }

    /**
     * setup takes the activity through create, start and resume, with KEY_PATH naming the folder
     * to open.
     */
    private static ActivityController<MultiFilesChooserActivity> controller(File at) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MultiFilesChooserActivity.class)
                .putExtra(MultiFilesChooserActivity.KEY_PATH, at.getPath());
        return Robolectric.buildActivity(MultiFilesChooserActivity.class, intent).setup();
    }

    /**
     * Polls up to 500 times. Each round advances the main looper by 20 ms and sleeps 10 ms of real
     * time, so the loader's background work can finish. When the condition never holds it returns
     * without failing, and the assertion that follows reports the failure. The final idle runs
     * whatever the last round posted.
     */
    private static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView list(MultiFilesChooserActivity activity) {
        ListFragment fragment = (ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.explorer_fragment);
        return fragment.getListView();
    }

    /**
     * Returns an empty list while the fragment has no adapter yet, which lets callers poll for the
     * first load.
     */
    private static List<String> names(MultiFilesChooserActivity activity) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = list(activity).getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            names.add(((ItemModel) adapter.getItem(i)).getFile().getName());
        }
        return names;
    }

    private static String path(MultiFilesChooserActivity activity) {
        return ((TextView) activity.findViewById(R.id.file_explorer_path)).getText().toString();
    }

    /**
     * A ListView only has child views for visible rows, so this scrolls the list to the item and
     * then turns the adapter position into a child index by subtracting the first visible
     * position. With position 5 and first visible 2, for example, it returns child 2.
     */
    private static View row(MultiFilesChooserActivity activity, String name) {
        waitFor(() -> names(activity).contains(name) && list(activity).getChildCount() > 0);
        ListView list = list(activity);
        int position = names(activity).indexOf(name);
        list.setSelection(position);
        waitFor(() -> list.getChildCount() > 0 && position <= list.getLastVisiblePosition() && position >= list.getFirstVisiblePosition());
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static void tap(MultiFilesChooserActivity activity, String name) {
        View row = row(activity, name);
        ListView list = list(activity);
        int position = names(activity).indexOf(name);
        // performItemClick calls the list's item click listener just as a real tap would, with the
        // row view, its position and its id.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the state of the row's CheckBox, so it depends on the row having been bound to the
     * item.
     */
    private static boolean checked(MultiFilesChooserActivity activity, String name) {
        return ((CheckBox) row(activity, name).findViewById(R.id.check)).isChecked();
    }

    /**
     * Fails early when the toolbar menu lacks the item, then runs its action and idles so the
     * posted UI work is done.
     */
    private static void menu(MultiFilesChooserActivity activity, int id) {
        Toolbar toolbar = activity.findViewById(R.id.multiple_selection_toolbar);
        assertNotNull(toolbar.getMenu().findItem(id));
        toolbar.getMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
