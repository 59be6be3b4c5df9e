package com.garteno.android.painting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;

import com.garteno.android.painting.imageview.EditTextMoverView;
import com.garteno.android.painting.imageview.ImageMoverView;
import com.garteno.android.painting.imageview.PaintingWorld;
import com.garteno.android.painting.imageview.penstyle.PenStyleContentView;
import com.garteno.android.painting.model.BitmapShapeModel;
import com.garteno.android.painting.model.FileSaveValue;
import com.garteno.android.painting.model.MemoShapeModel;
import com.garteno.utilities.utils.Debug;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Hosts the canvas ({@link PaintingWorld}) and is its delegate. It applies the tools picked in
 * the popups, shows a memo or a picked image in a mover while it is placed (the action mode, ended
 * with its Done button), opens a saved note, and saves the note with its PNG.
 * <p>
 * A note file (.hbr) holds, in order: the background id, the icon, the drawing layer and the image
 * layer as PNGs, then each memo's place, size, colour, text size, text and PNG.
 */
public class PaintingFragment extends Fragment implements PaintingWorld.PaintingWorldDelegate {
    private static final String TAG = "PaintingFragment";
    private static final String KEY_FILE_PATH = "file_path";
    private static final String KEY_VIRTUAL_NAME = "virtual_name";
    private static final int REQUEST_PICK_IMAGE = 301;

    private PaintingWorld world;
    private PaintingFragmentDelegate delegate;
    private int penStyle;
    /** The memo and image bitmaps by id, as the canvas asks for them. */
    private final Map<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();
    /** The layers of the opened note, under everything drawn since. */
    private Bitmap drawingBackground, imagesBackground;
    private ActionMode actionMode;
    private View mover;
    private MemoShapeModel editedMemo;

    public static PaintingFragment createInstance(String filePath, String virtualName) {
        Bundle args = new Bundle();
        args.putString(KEY_FILE_PATH, filePath);
        args.putString(KEY_VIRTUAL_NAME, virtualName);
        PaintingFragment fragment = new PaintingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        delegate = (PaintingFragmentDelegate) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The canvas needs the activity as its context.
        world = new PaintingWorld(requireActivity());
        world.setDelegate(this);
        penStyle = delegate.getDefaultStyle();
        world.setStyle(penStyle);
        world.setPaintPen(delegate.getDefaultPaint());
        world.setCurrentState(PaintingWorld.PEN_MODE);
        return world;
    }

    public boolean isActionModeOpenning() {
        return actionMode != null;
    }

    public boolean needSave() {
        return world != null && world.needSave();
    }

    /**
     * Save is hidden while a memo or image is still in its mover, as it is not on the canvas yet.
     */
    public void prepareOptionMenu(Menu menu) {
        menu.findItem(R.id.mnu_Save).setVisible(!isActionModeOpenning());
    }

    /**
     * Style 1 is the pen, 2 the translucent brush, 3 the eraser. A null paint keeps the tool's
     * paint.
     */
    public void onSelectStyle(Paint p, int style) {
        penStyle = style;
        if (style == PenStyleContentView.STYLE_ERASE) {
            onSelectedEraseStyle(p);
            return;
        }
        if (p != null) {
            if (style == PenStyleContentView.STYLE_ALPHA) {
                world.setPaintPenAlpha(p);
            } else {
                world.setPaintPen(p);
            }
        }
        world.setStyle(style);
        world.setCurrentState(PaintingWorld.PEN_MODE);
    }

    public void onSelectedEraseStyle(Paint p) {
        if (p != null) {
            world.setPaintErase(p);
        }
        world.setCurrentState(PaintingWorld.ERASE_MODE);
    }

    public void onSelectTextStyle(Paint p) {
        world.setPaintText(p);
    }

    public void onClearAll() {
        finishActionMode();
        world.clearAll();
    }

    public void onOpenPenSelector(View v) {
        finishActionMode();
        world.setCurrentState(penStyle == PenStyleContentView.STYLE_ERASE
                ? PaintingWorld.ERASE_MODE : PaintingWorld.PEN_MODE);
    }

    public void onOpenMemoSelector(View v) {
        finishActionMode();
        world.setCurrentState(PaintingWorld.MEMO_MODE);
    }

    public void onUndo(View v) {
        finishActionMode();
        world.undo();
    }

    public void onOpenImageSelector(View v) {
        finishActionMode();
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == Activity.RESULT_OK
                && data != null && data.getData() != null) {
            onOpen(data.getData().toString());
        }
    }

    /**
     * Shows the image at the uri in a mover in the middle of the canvas, scaled down to half the
     * canvas when it is larger.
     */
    public void onOpen(String uri) {
        Bitmap bmp = null;
        try (InputStream in = requireContext().getContentResolver().openInputStream(Uri.parse(uri))) {
            bmp = BitmapFactory.decodeStream(in);
        } catch (IOException | RuntimeException e) {
            Debug.e(TAG, "cannot open " + uri, e);
        }
        if (bmp == null) {
            return;
        }
        float scale = Math.min(1f, Math.min(world.getDrawingWidth() / 2f / bmp.getWidth(),
                world.getDrawingHeight() / 2f / bmp.getHeight()));
        if (scale < 1f) {
            bmp = Bitmap.createScaledBitmap(bmp, Math.max(1, (int) (bmp.getWidth() * scale)),
                    Math.max(1, (int) (bmp.getHeight() * scale)), true);
        }
        finishActionMode();
        ImageMoverView view = new ImageMoverView(requireActivity(), bmp);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = (world.getWidth() - bmp.getWidth()) / 2 - view.getBorderWidth();
        params.topMargin = (world.getHeight() - bmp.getHeight()) / 2 - view.getBorderWidth();
        view.setLayoutParams(params);
        world.setCurrentState(PaintingWorld.ADDING_IMAGE_MODE);
        showMover(view);
    }

    /**
     * A name for a new note: the one it was opened with, else its first memo's text, else null.
     */
    public String getName() {
        String name = getArguments().getString(KEY_VIRTUAL_NAME);
        return !TextUtils.isEmpty(name) ? name : world.getFistText();
    }

    /**
     * Writes the canvas, background and memos included, as a PNG at the given path, and the note
     * beside it under the same name with the .hbr extension. Nothing is written for an empty
     * canvas.
     */
    public void onExportImage(String png) {
        finishActionMode();
        int state = world.getCurrentState();
        Bitmap image = world.getImage();
        if (image != null) {
            world.onStartExport();
            FileSaveValue note = world.export(image);
            String hbr = png.substring(0, png.length() - ".png".length()) + ".hbr";
            try {
                writeNote(note, hbr);
            } catch (IOException e) {
                Debug.e(TAG, "cannot write " + hbr, e);
            }
            world.onExportCompled();
            try (FileOutputStream out = new FileOutputStream(png)) {
                image.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                Debug.e(TAG, "cannot write " + png, e);
            }
        }
        // Export leaves the canvas in zoom mode: the tool in use comes back. The menu made again
        // lets the painter save once more.
        world.setCurrentState(state);
        requireActivity().invalidateOptionsMenu();
    }

    private void writeNote(FileSaveValue note, String path) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(path))) {
            out.writeInt(note.getBackGroundId());
            writeBitmap(out, note.getBmpIcon());
            writeBitmap(out, note.getBmpBufferDrawing());
            writeBitmap(out, note.getBmpBufferDrawingImage());
            out.writeInt(note.getTexts().size());
            for (MemoShapeModel m : note.getTexts()) {
                out.writeInt(m.x);
                out.writeInt(m.y);
                out.writeInt(m.width);
                out.writeInt(m.height);
                out.writeInt(m.color);
                out.writeInt(m.textSize);
                out.writeUTF(m.text == null ? "" : m.text);
                writeBitmap(out, bitmaps.get(m.bitmap));
            }
        }
    }

    private static void writeBitmap(DataOutputStream out, Bitmap bmp) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        out.writeInt(bytes.size());
        bytes.writeTo(out);
    }

    private FileSaveValue readNote(String path) throws IOException {
        try (DataInputStream in = new DataInputStream(new FileInputStream(path))) {
            FileSaveValue note = new FileSaveValue();
            note.setBackGroundId(in.readInt());
            note.setBmpIcon(readBitmap(in));
            note.setBmpBufferDrawing(readBitmap(in));
            note.setBmpBufferDrawingImage(readBitmap(in));
            for (int i = in.readInt(); i > 0; i--) {
                MemoShapeModel m = new MemoShapeModel();
                m.x = in.readInt();
                m.y = in.readInt();
                m.width = in.readInt();
                m.height = in.readInt();
                m.color = in.readInt();
                m.textSize = in.readInt();
                m.text = in.readUTF();
                m.bitmap = String.valueOf(bitmaps.size());
                bitmaps.put(m.bitmap, readBitmap(in));
                note.getTexts().add(m);
            }
            return note;
        }
    }

    private static Bitmap readBitmap(DataInputStream in) throws IOException {
        byte[] bytes = new byte[in.readInt()];
        in.readFully(bytes);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * The canvas has its layers: a note given as a file is opened onto them.
     */
    @Override
    public void onInitFinished(int w, int h) {
        String path = getArguments().getString(KEY_FILE_PATH);
        if (path == null || !new File(path).isFile()) {
            return;
        }
        try {
            FileSaveValue note = readNote(path);
            drawingBackground = note.getBmpBufferDrawing();
            imagesBackground = note.getBmpBufferDrawingImage();
            world.onOpenNote(note);
        } catch (IOException | RuntimeException e) {
            Debug.e(TAG, "cannot open note " + path, e);
        }
    }

    /**
     * A saved memo is drawn as it was, and undo does not reach it.
     */
    @Override
    public void insertExistText(MemoShapeModel m) {
        world.onInsertBitmap(bitmaps.get(m.bitmap), m, false);
    }

    /**
     * Opens a memo for editing in a mover: a new one at the tapped place, or a tapped one that the
     * canvas has taken off.
     */
    @Override
    public void insertNewText(MemoShapeModel m) {
        EditTextMoverView view = new EditTextMoverView(requireActivity());
        view.setTextColor(m.color);
        view.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_PX, m.textSize);
        if (m.text != null) {
            view.setText(m.text);
        }
        int border = (int) getResources().getDimension(R.dimen.mover_view_border_width);
        Point size = view.getEditTextSize();
        PointF p = world.coordinateGraphicsToScreen(m.x, m.y);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size.x + 2 * border, size.y + 4 * border);
        params.leftMargin = (int) p.x - border;
        params.topMargin = (int) p.y - 3 * border;
        view.setLayoutParams(params);
        editedMemo = m;
        world.setCurrentState(PaintingWorld.ADDING_MEMO_MODE);
        showMover(view);
        view.getEditText().requestFocus();
    }

    private void showMover(View view) {
        mover = view;
        world.addMover(view);
        actionMode = ((AppCompatActivity) requireActivity()).startSupportActionMode(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                actionMode = null;
                applyMover();
            }
        });
        requireActivity().invalidateOptionsMenu();
    }

    private void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    /**
     * Puts the mover's memo or image onto the canvas where the mover stands. An emptied memo is
     * dropped.
     */
    private void applyMover() {
        View view = mover;
        mover = null;
        if (view == null) {
            return;
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        world.removeMover(view);
        world.backState();
        if (view instanceof EditTextMoverView) {
            EditTextMoverView memoView = (EditTextMoverView) view;
            MemoShapeModel m = editedMemo;
            editedMemo = null;
            m.text = memoView.getString();
            Bitmap cache = memoView.getImageBitMap();
            if (!TextUtils.isEmpty(m.text) && cache != null) {
                Bitmap bmp = cache.copy(Bitmap.Config.ARGB_8888, false);
                View edit = memoView.getEditText();
                PointF p = world.coordinateScreenToGraphics(params.leftMargin + edit.getLeft(),
                        params.topMargin + edit.getTop());
                m.x = (int) p.x;
                m.y = (int) p.y;
                m.width = bmp.getWidth();
                m.height = bmp.getHeight();
                m.bitmap = String.valueOf(bitmaps.size());
                bitmaps.put(m.bitmap, bmp);
                world.onInsertBitmap(bmp, m, true);
            }
        } else {
            ImageMoverView imageView = (ImageMoverView) view;
            BitmapShapeModel m = new BitmapShapeModel();
            PointF p = world.coordinateScreenToGraphics(params.leftMargin + imageView.getBorderWidth(),
                    params.topMargin + imageView.getBorderWidth());
            m.x = (int) p.x;
            m.y = (int) p.y;
            m.bitmap = String.valueOf(bitmaps.size());
            bitmaps.put(m.bitmap, imageView.getBitmap());
            world.onInsertBitmap(imageView.getBitmap(), m, true);
        }
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    @Override
    public boolean hasBackground() {
        return drawingBackground != null;
    }

    @Override
    public Bitmap getDrawingBackground() {
        return drawingBackground;
    }

    @Override
    public Bitmap getImagesBackground() {
        return imagesBackground;
    }

    @Override
    public Bitmap getBitmap(String bmpId) {
        return bitmaps.get(bmpId);
    }

    @Override
    public void onSizeChanged(int w, int h) {
    }

    /**
     * What the painter activity tells the fragment: the pen style and paint to start with.
     */
    public interface PaintingFragmentDelegate {
        int getDefaultStyle();

        Paint getDefaultPaint();
    }
}
