/*
 * Exercises the painter activity under Robolectric with native graphics, so rendered pixels are
 * real. The tests cover pen, translucent brush, eraser and memo input, undo, and saving a note as
 * a PNG with an .hbr file beside it. They also cover reopening and replacing a saved note, the
 * confirmation before leaving unsaved work, grid backgrounds, memo placement while zoomed, and a
 * few custom views built alone. Each note starts with the notes folder as KEY_PATH and receives
 * synthetic touches on its PaintingWorld. Results are read by rendering a view into a bitmap or
 * decoding the saved PNG, after idling the main looper so posted work, dialogs and popups settle.
 */
package com.garteno.android.painting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.appcompat.app.AlertDialog;

import com.garteno.android.painting.imageview.EditTextMoverView;
import com.garteno.android.painting.imageview.PaintingWorld;
import com.garteno.android.painting.imageview.penstyle.PreviewLineView;
import com.garteno.android.painting.model.MemoShapeModel;
import com.garteno.android.painting.views.SwipeImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityPainterTest {
    /**
     * Opaque black and white in ARGB; whole pixels are compared with these, while the brush check
     * and darkPixels look only at the low byte, the blue channel.
     */
    private static final int BLACK = 0xFF000000, WHITE = 0xFFFFFFFF;
    private Application app;
    private File notes;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granted up front, so saving and loading notes proceed without answering a permission
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // Passed as KEY_PATH to each new note, so saved PNG and .hbr files are listed from this
        // folder.
        notes = new File(app.getFilesDir(), "notes");
        notes.mkdirs();
    }

    @Test
    public void newNoteTakesPenBrushEraserAndMemoUndoesTheLastAndSavesItsPngInTheNotesFolder() throws Exception {
        ActivityPainter painter = start(newNote());
        PaintingWorld world = world(painter);
        // A default pen line along y=50, checked as black at x=60.
        stroke(world, 20, 50, 300, 50);
        painter.findViewById(R.id.btBottomPen).performClick();
        View pens = latestPopup().getContentView();
        // btPenAlpha switches to the translucent brush used for the y=100 line.
        pens.findViewById(R.id.btPenAlpha).performClick();
        stroke(world, 20, 100, 300, 100);
        typeMemo(painter, world, 40, 200, "Buy milk");
        painter.findViewById(R.id.btBottomPen).performClick();
        pens.findViewById(R.id.btPenErase).performClick();
        latestPopup().dismiss();
        // The eraser crosses both lines at x=160 from y=20 to 130, so (160,50) renders white until
        // undone.
        stroke(world, 160, 20, 160, 130);

        Bitmap screen = render(world);
        assertEquals(BLACK, screen.getPixel(60, 50));
        // For translucent black over white, the blue byte falls between 0x40 and 0xC0 instead of
        // 0x00 or 0xFF.
        int brush = screen.getPixel(60, 100) & 0xFF;
        assertTrue("brush is translucent: " + brush, brush > 0x40 && brush < 0xC0);
        assertEquals(WHITE, screen.getPixel(160, 50));
        MemoShapeModel memo = world.getTexts().get(0);
        assertTrue(darkPixels(screen, memo) > 0);

        // Undo drops the last action, the eraser stroke, so the pen line shows again at (160,50).
        painter.findViewById(R.id.btBottomUndo).performClick();
        assertEquals(BLACK, render(world).getPixel(160, 50));

        shadowOf(painter).clickMenuItem(R.id.mnu_Save);
        idle();
        File[] saved = notes.listFiles((dir, name) -> name.endsWith(".png"));
        assertEquals(1, saved.length);
        // Each PNG gets an .hbr file with the same base name; the reopening tests load the note
        // from that file.
        assertTrue(new File(notes, saved[0].getName().replace(".png", ".hbr")).isFile());
        Bitmap png = decode(saved[0]);
        assertEquals(BLACK, png.getPixel(160, 50));
        // (10,300) was never drawn on, so the saved PNG must be white there.
        assertEquals(WHITE, png.getPixel(10, 300));
        assertTrue(darkPixels(png, memo) > 0);
        // Saving leaves the painter open.
        assertFalse(painter.isFinishing());

        // the eraser is still in hand after saving, and the note can be saved again
        stroke(world, 100, 20, 100, 130);
        // After the save the eraser is still the active tool, so a new stroke at x=100 clears the
        // line there.
        assertEquals(WHITE, render(world).getPixel(100, 50));
        shadowOf(painter).clickMenuItem(R.id.mnu_Save);
        idle();
        // A second save of the same new note adds a second PNG instead of overwriting the first.
        assertEquals(2, notes.listFiles((dir, name) -> name.endsWith(".png")).length);
    }

    @Test
    public void leavingUnsavedWorkAsksOnceAndConfirmingLeaves() {
        ActivityPainter blank = start(newNote());
        // A note with nothing drawn finishes on Back without asking.
        pressBack(blank);
        assertTrue(blank.isFinishing());

        ActivityPainter painter = start(newNote());
        stroke(world(painter), 20, 50, 300, 50);
        pressBack(painter);
        // With a stroke drawn, Back shows exactly one dialog, and the negative button keeps the
        // painter open.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(painter.isFinishing());
        // The toolbar's home item asks again, and the positive button leaves.
        shadowOf(painter).clickMenuItem(android.R.id.home);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(painter.isFinishing());
    }

    private static void pressBack(Activity activity) {
        // Both halves of a key press are sent, in the order a hardware Back key delivers them.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    @Test
    public void savedNoteOpensWithItsDrawingAndMemoBeyondUndoAndIsReplacedAfterConfirming() throws Exception {
        ActivityPainter first = start(newNote());
        PaintingWorld world = world(first);
        stroke(world, 20, 50, 300, 50);
        typeMemo(first, world, 40, 200, "Call Anna");
        shadowOf(first).clickMenuItem(R.id.mnu_Save);
        idle();
        // The .hbr written beside the PNG is what a note reopens from.
        File note = notes.listFiles((dir, name) -> name.endsWith(".hbr"))[0];

        // KEY_FILE reopens that note, and KEY_IS_REPLACED makes the next save overwrite its PNG
        // once confirmed.
        ActivityPainter painter = start(newNote().putExtra(ActivityPainter.KEY_FILE, note.getPath())
                .putExtra(ActivityPainter.KEY_IS_REPLACED, true));
        world = world(painter);
        assertEquals("Call Anna", world.getFistText());
        // Undo right after opening leaves the loaded line and memo in place, since they are not
        // actions of this session.
        painter.findViewById(R.id.btBottomUndo).performClick();
        Bitmap screen = render(world);
        assertEquals(BLACK, screen.getPixel(60, 50));
        assertTrue(darkPixels(screen, world.getTexts().get(0)) > 0);

        stroke(world, 20, 150, 300, 150);
        shadowOf(painter).clickMenuItem(R.id.mnu_Save);
        idle();
        File png = new File(notes, note.getName().replace(".hbr", ".png"));
        // Until the dialog is answered, the PNG still lacks the new y=150 line.
        assertNotEquals(BLACK, decode(png).getPixel(60, 150));
        // Confirming writes both lines into the same PNG; the count of 1 shows the note was
        // overwritten, not saved as a new file.
        answer(DialogInterface.BUTTON_POSITIVE);
        Bitmap replaced = decode(png);
        assertEquals(BLACK, replaced.getPixel(60, 50));
        assertEquals(BLACK, replaced.getPixel(60, 150));
        assertEquals(1, notes.listFiles((dir, name) -> name.endsWith(".png")).length);
    }

    @Test
    public void gridNoteReopensOnItsGridAndAMemoTappedWhileZoomedOpensWhereTapped() throws Exception {
        ActivityPainter first = start(newNote());
        // The blank grid note is rendered and kept for comparison after reopening.
        world(first).setPaintBackGround(R.drawable.bg_grid_pattern);
        Bitmap grid = render(world(first));
        shadowOf(first).clickMenuItem(R.id.mnu_Save);
        idle();
        File note = notes.listFiles((dir, name) -> name.endsWith(".hbr"))[0];
        ActivityPainter painter = start(newNote().putExtra(ActivityPainter.KEY_FILE, note.getPath()));
        PaintingWorld world = world(painter);
        // sameAs compares every pixel, so the reopened note must restore the grid background.
        assertTrue(render(world).sameAs(grid));

        // A 2x zoom around (100,100); the assertions below require the memo to open at the touched
        // screen point (200,300).
        world.startZoom();
        world.doZoom(new PointF(100, 100), 2);
        world.endZoom();
        painter.findViewById(R.id.btBottomMemo).performClick();
        latestPopup().dismiss();
        touch(world, MotionEvent.ACTION_DOWN, 200, 300);
        touch(world, MotionEvent.ACTION_UP, 200, 300);
        idle();
        // After the tap, the memo editor is the world's first child.
        View mover = world.getChildAt(0);
        int border = painter.getResources().getDimensionPixelSize(R.dimen.mover_view_border_width);
        // The editor's left margin is 200 − border and its top margin is 300 − 3 × border, placing
        // it one border width left of the tap and three above it.
        assertEquals(200, ((ViewGroup.MarginLayoutParams) mover.getLayoutParams()).leftMargin + border);
        assertEquals(300, ((ViewGroup.MarginLayoutParams) mover.getLayoutParams()).topMargin + 3 * border);
    }

    @Test
    public void painterViewsWorkFromLayoutAttributesAndReportOneDoubleTap() {
        // Built from an empty attribute set, as inflation from a layout would build it.
        EditTextMoverView memo = new EditTextMoverView(app, Robolectric.buildAttributeSet().build());
        memo.setText("Call Anna");
        assertEquals("Call Anna", memo.getString());

        int[] doubleTaps = {0};
        SwipeImageView image = new SwipeImageView(app);
        image.setDoubleTapListener(new SwipeImageView.SwipeImageViewDoubleTap() {
            public void onDoubleTap() { doubleTaps[0]++; }
            public void onSwipeLeft() { }
            public void onSwipeRight() { }
        });
        // Down, up, down, up at one point, 100 ms apart, make two taps, and the listener must fire
        // exactly once.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < 4; i++) {
            image.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i,
                    i % 2 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, 50, 50, 0));
        }
        assertEquals(1, doubleTaps[0]);
    }

    @Test
    public void brushPreviewIsDrawnAfreshAtEachLayoutAndFitsANewSize() {
        PreviewLineView preview = new PreviewLineView(app);
        Paint brush = new Paint();
        brush.setStyle(Paint.Style.STROKE);
        brush.setStrokeWidth(10);
        brush.setAlpha(0x80);
        preview.setPainBrush(brush, PreviewLineView.BRUSH_STYLE);
        // A zero-height layout comes first; the preview must still draw correctly after the later
        // layout at 60 px.
        preview.layout(0, 0, 300, 0);
        preview.layout(0, 0, 300, 60);
        // The alpha of a point on the line at y=35 is the reference; shifting the view by 10 px
        // keeps its size and must draw the same, and doubling the width must carry the line to
        // x=400.
        int alpha = render(preview).getPixel(100, 35) >>> 24;
        preview.layout(10, 0, 310, 60);
        assertEquals(alpha, render(preview).getPixel(100, 35) >>> 24);
        preview.layout(0, 0, 600, 60);
        assertEquals(alpha, render(preview).getPixel(400, 35) >>> 24);
    }

    private Intent newNote() {
        // Each new note saves into the test's notes folder.
        return new Intent(app, ActivityPainter.class).putExtra(ActivityPainter.KEY_PATH, notes.getPath());
    }

    public static ActivityPainter start(Intent intent) {
        // setup takes the activity to resumed, and idle then lets its first layout and posted work
        // run.
        ActivityPainter painter = Robolectric.buildActivity(ActivityPainter.class, intent).setup().get();
        idle();
        return painter;
    }

    /** Runs what is due on the main thread, frames included. */
    public static void idle() {
        // idleFor moves the looper clock 100 ms ahead and runs what falls due, so short delayed
        // posts also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    public static PaintingWorld world(Activity painter) {
        // The PaintingWorld is the first child of frameContainer.
        return (PaintingWorld) ((ViewGroup) painter.findViewById(R.id.frameContainer)).getChildAt(0);
    }

    public static PopupWindow latestPopup() {
        // The latest popup shown, here the tool options that the bottom buttons open.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    public static void stroke(View view, float x0, float y0, float x1, float y1) {
        touch(view, MotionEvent.ACTION_DOWN, x0, y0);
        // Ten moves split the segment evenly; for 20 to 300 that is steps of 28 px, so the view
        // sees a continuous path.
        for (int i = 1; i <= 10; i++) {
            touch(view, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
        }
        touch(view, MotionEvent.ACTION_UP, x1, y1);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now; the event is recycled after dispatch because
        // obtain takes it from a pool.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Picks the memo tool, taps the canvas, types the text and taps the action mode's Done.
     */
    public static void typeMemo(Activity painter, PaintingWorld world, float x, float y, String text) {
        painter.findViewById(R.id.btBottomMemo).performClick();
        latestPopup().dismiss();
        touch(world, MotionEvent.ACTION_DOWN, x, y);
        touch(world, MotionEvent.ACTION_UP, x, y);
        idle();
        // The memo editor is found by its type among the world's children, not by index.
        for (int i = 0; i < world.getChildCount(); i++) {
            if (world.getChildAt(i) instanceof EditTextMoverView) {
                ((EditTextMoverView) world.getChildAt(i)).getEditText().append(text);
            }
        }
        // Idles so the appended text reaches the editor before the action mode is closed.
        idle();
        painter.findViewById(androidx.appcompat.R.id.action_mode_close_button).performClick();
        idle();
    }

    public static Bitmap render(View view) {
        // Sized to the view's current layout; createBitmap throws for zero width or height, so
        // only laid-out views can be rendered.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static Bitmap decode(File png) throws Exception {
        byte[] bytes = Files.readAllBytes(png.toPath());
        // A null result here means the file is not a readable image.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Counts pixels in the memo's box whose blue byte is below 0x80; black text on white gives a
     * positive count, while an empty memo over white gives 0.
     */
    public static int darkPixels(Bitmap bitmap, MemoShapeModel memo) {
        int dark = 0;
        for (int x = memo.x; x < memo.x + memo.width; x++) {
            for (int y = memo.y; y < memo.y + memo.height; y++) {
                if ((bitmap.getPixel(x, y) & 0xFF) < 0x80) {
                    dark++;
                }
            }
        }
        return dark;
    }

    private static void answer(int button) {
        // Idles first so the dialog posted by the last action is showing before its button is
        // clicked.
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }
}
