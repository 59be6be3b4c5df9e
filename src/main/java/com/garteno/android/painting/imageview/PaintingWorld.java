/*
 * Renders and edits a zoomable note made of three stacked ARGB bitmaps: an image layer (background
 * paint, delegate backgrounds, inserted images and memo bitmaps), a stroke layer for pen and
 * eraser strokes, and a temporary layer that holds an alpha-pen stroke until the finger lifts.
 * Touch events enter touchHandler, which records strokes in bitmap coordinates and draws them as
 * midpoint-smoothed quadratic segments, opens or creates memos through the delegate, or, in zoom
 * mode, pinches through startZoom, doZoom and endZoom and pans through the GestureDetector into
 * onScroll and doScroll. Every action is appended to the vShapes history, and undo pops it and
 * rebuilds the affected layer from what remains. One Matrix maps all three layers to the screen,
 * and the coordinate helpers invert it. The buffers exist only after the first onSizeChanged, and
 * the delegate and the pen, eraser and text paints must be set before layout and touch reach the
 * code that uses them.
 */
package com.garteno.android.painting.imageview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.garteno.android.painting.R;
import com.garteno.android.painting.imageview.penstyle.PenStyleContentView;
import com.garteno.android.painting.model.BGShapeModel;
import com.garteno.android.painting.model.BaseShapeModel;
import com.garteno.android.painting.model.BitmapShapeModel;
import com.garteno.android.painting.model.EraseShapeModel;
import com.garteno.android.painting.model.FileSaveValue;
import com.garteno.android.painting.model.IShapeModel;
import com.garteno.android.painting.model.MemoShapeModel;
import com.garteno.android.painting.utils.BitmapUtils;
import com.garteno.android.painting.utils.OSUtil;
import com.garteno.android.painting.utils.PaintUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A FrameLayout so that image movers and gray filler views can be laid over the painted layers; it
 * implements OnGestureListener so that single-finger scrolling in zoom mode arrives at onScroll.
 */
public class PaintingWorld extends FrameLayout implements GestureDetector.OnGestureListener
{

    public static final String TAG = "PaintingWorld";
    /**
     * The buffer drawing.
     */
    private Bitmap bmpBufferDrawing;
    /**
     * The canvas buffer drawing.
     */
    private Canvas canvasBufferDrawing;
    /**
     * The buffer drawing image.
     */
    private Bitmap bmpBufferDrawingImage;
    /**
     * The canvas buffer drawing image.
     */
    private Canvas canvasBufferDrawingImage;

    /**
     * Gray filler views placed left and right of a horizontally centred bitmap by addSpaceView;
     * removeMover removes them and clears these references, and onSizeChanged rebuilds them.
     */
    private View leftView, rightView;
    /**
     * The buffer drawing temp.
     * This layer holds the stroke in progress of the alpha pen.
     */
    private Bitmap bmpBufferDrawingTemp;
    /**
     * The canvas buffer drawing temp based on {@link #bmpBufferDrawingTemp}
     */
    private Canvas canvasBufferDrawingTemp;
    /**
     * The view size from the latest onSizeChanged; the clamping in checkImageConstraintsNoAnimate
     * and doScroll measures the scaled bitmap against it.
     */
    private int containerWidth, containerHeight;
    /**
     * -1 means not yet measured. It is set once, at the first landscape size, to half the
     * horizontal gap around the bitmap, and addSpaceView uses it as the filler width.
     */
    private int landScapeSpace = -1;

    /**
     * Ordered history of every action: strokes, erasers, inserted images, memos and background
     * changes. undo pops the last entry, drawDrawing and drawImage replay it in order, and
     * needSave, export and getImage treat an empty list as nothing to save.
     */
    private List<IShapeModel> vShapes;
    /**
     * Memos currently on the page, kept apart from the history so that drawTexts can repaint them
     * over the images; a memo may sit in both lists, and onTextClicked removes it from both.
     */
    private List<MemoShapeModel> texts;
    /**
     * Holds one of the *_MODE constants. setCurrentState copies the previous value into lastState,
     * and backState and clearAll restore it from there.
     */
    private int currentState;
    private int lastState;
    /**
     * Pen style constant from PenStyleContentView, chosen through setStyle; each new stroke copies
     * it so that replay can pick the drawing branch.
     */
    private int style;

    private boolean isZooming = false;
    /**
     * Paints arrive through the setters, and touch drawing reads mPaintPen, mPaintPenAlpha,
     * mPaintErase and mPaintText without null checks. mPaintBackground is built by PaintUtils from
     * backGroundId.
     */
    private Paint mPaintPen, mPaintPencil, mPaintPenBlur, mPaintPenPattern, mPaintPenAlpha, mPaintErase, mPaintText,
            mPaintBackground;
    /**
     * One path shared by live drawing and replay; each stroke resets it when it ends, so no two
     * strokes share path data.
     */
    private Path mPath;
    /**
     * Sliding window over the last three sampled points in bitmap coordinates: startPoint is the
     * oldest and currentPoint the newest. The smoothing helpers join the midpoints of neighbouring
     * pairs.
     */
    private PointF currentPoint, lastPoint, startPoint;
    /**
     * Cached translation of the matrix. Most methods reload it from the matrix values (index 2 and
     * 5) before use, and addSpaceView reads it as the horizontal offset.
     */
    private float curX, curY;

    /**
     * The stroke or eraser being recorded between ACTION_DOWN and ACTION_UP; it is added to the
     * history only on ACTION_UP or ACTION_CANCEL.
     */
    private BaseShapeModel currentShape;
    /** determine current scale of canvas */
    private float currentScale;
    /** whether canvas is animating. */
    private boolean isAnimating = false;
    /**
     * matrix maps bitmap pixels to view pixels, with the scale at value index 0 and the
     * translation at indices 2 and 5. savedMatrix is the snapshot taken at pinch start, so that
     * each doZoom scales from the same base instead of compounding ratios.
     */
    private Matrix matrix = new Matrix(), savedMatrix = new Matrix();

    public static final int MEMO_MODE = 1;
    public static final int PEN_MODE = 2;
    public static final int ERASE_MODE = 3;
    /**
     * Values returned by getBackgroundID; they form their own set and are not modes, although they
     * share numbers with the mode constants.
     */
    public static final int BG_ID_GRID = 1;
    public static final int BG_ID_LINE = 2;
    public static final int BG_ID_BLANK = 3;
    public static final int IMAGE_MODE = 4;
    public static final int ADDING_MEMO_MODE = 5;
    public static final int ADDING_IMAGE_MODE = 6;
    public static final int ZOOM_MODE = 7;

    /**
     * Supplies the bitmaps for images and memos and optional background layers, and receives memo
     * edits. onSizeChanged, drawImage, drawDrawing, drawTexts and onOpenNote call it without a
     * null check, so it must be set before the first layout.
     */
    private PaintingWorldDelegate delegate;

    /**
     * Zoom limits: doZoom clamps to them, and a double tap toggles between them.
     */
    private static final float MAX_SCALE = 10.0f;
    private static final float MIN_SCALE = 1.0f;
    /**
     * Translation recorded by the coordinate helpers; convertPointOnSizeChange subtracts the value
     * from its previous call.
     */
    private float lastMatrixX, lastMatrixY;
    /**
     * A second detector built around MyGestureDetector, whose double tap toggles the zoom.
     */
    GestureDetector doubleTapDetector = new GestureDetector(new MyGestureDetector());

    /** target translation of the canvas */
    private float targetX, targetY;
    /** target point of scaling */
    private float targetScale, targetScaleX, targetScaleY, targetRatio;

    private Matrix localmatrix;
    /** 对应的背景ID */
    private int backGroundId = 0;

    /**
     * Maps the drawable resource id back to a BG_ID constant: 0 means blank, and any unrecognised
     * id reports grid.
     */
    public int getBackgroundID()
    {
        if (backGroundId == R.drawable.bg_grid_pattern)
        {
            return BG_ID_GRID;
        } else if (backGroundId == R.drawable.bg_lines_pattern)
        {
            return BG_ID_LINE;
        } else if (backGroundId == 0)
        {
            return BG_ID_BLANK;
        }
        return BG_ID_GRID;
    }

    public PaintingWorld(Context context)
    {
        super(context);
        init(context);
    }

    public PaintingWorld(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs);
    }

    @SuppressLint("NewApi")
    public PaintingWorld(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs)
    {
        init(context);
    }

    /**
     * Bitmaps are not created here because the size is unknown until onSizeChanged.
     * setWillNotDraw(false) is required because a ViewGroup skips onDraw by default, and without
     * it the layers would never be painted.
     */
    private void init(Context context)
    {
        setFocusable(true);
        setFocusableInTouchMode(true);
        this.setWillNotDraw(false);

        vShapes = new ArrayList<IShapeModel>();
        texts = new ArrayList<MemoShapeModel>();
        mPath = new Path();

        // Feeding this detector single-finger events in zoom mode makes it call this class's
        // onScroll.
        gesture = new GestureDetector(this);
        localmatrix = new Matrix();
    }

    /**
     * Rebuilds the image layer for a new background in three steps: fill with the background
     * paint, draw the images, then draw the memos. It records nothing, so undo can call it to
     * restore the old id without adding to the history.
     */
    private void changeBackground(int id)
    {
        backGroundId = id;
        mPaintBackground = PaintUtils.generatePaint(backGroundId, getContext());
        drawImage(true);
        drawTexts();
        invalidate();
    }

    /**
     * -------------------------------------------------- Setup
     *
     * @param id
     *         背景ID.
     */
    public void setPaintBackGround(int id)
    {
        // The old id is kept in the model so that undo can return to it through changeBackground.
        BGShapeModel s = new BGShapeModel();// 把更换背景动作看作是一个绘图,所以存放在vShapes
        s.setOldBgId(backGroundId);
        s.setBackgroudId(id);
        vShapes.add(s);
        changeBackground(id);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // Paints the three layers through the current matrix.
        drawingBuffer(canvas);
    }

    @Override
    protected void onSizeChanged(final int w, final int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // The buffers are created only once, at the first size, so they keep that size for the
        // life of the view, and later size changes only re-centre them. The cast requires the
        // context to be an Activity.
        if (bmpBufferDrawing == null)
        {
            ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
            bmpBufferDrawing = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            canvasBufferDrawing = new Canvas(bmpBufferDrawing);
            bmpBufferDrawingImage = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            canvasBufferDrawingImage = new Canvas(bmpBufferDrawingImage);

            mPaintBackground = PaintUtils.generatePaint(backGroundId, getContext());
            // The image layer starts filled with the background paint; the stroke and temp layers
            // start transparent.
            canvasBufferDrawingImage.drawPaint(mPaintBackground);

            bmpBufferDrawingTemp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            canvasBufferDrawingTemp = new Canvas(bmpBufferDrawingTemp);

            // Called without a null check, so setDelegate must come before the view is first laid
            // out.
            this.delegate.onInitFinished(w, h);
        }

        // Example: a 720-wide bitmap created in portrait, then a 1280-wide landscape size, gives
        // (1280 - 720) / 2 = 280. If the first size is already landscape, the bitmap matches w and
        // the space is 0.
        if (landScapeSpace == -1 && w > h)
        {
            landScapeSpace = (w - bmpBufferDrawing.getWidth()) / 2;
        }
        // Any zoom or pan is discarded, and the bitmap is placed again at scale 1.
        matrix.reset();
        containerWidth = w;
        containerHeight = h;
        int dx = 0, dy = 0;
        // If the bitmap is wider than the container it is centred vertically, otherwise
        // horizontally. Example: 720 in 1280 gives dx = 280.
        int oriH = bmpBufferDrawing.getHeight();
        int oriW = bmpBufferDrawing.getWidth();
        if (oriW > containerWidth)
        {
            dy = (containerHeight - oriH) / 2;
            matrix.postTranslate(0, dy);
        } else
        {
            dx = (containerWidth - oriW) / 2;
            matrix.postTranslate(dx, 0);
        }

        // Keeps the cached translation in step with the new matrix, because addSpaceView decides
        // from curX.
        curX = dx;
        curY = dy;
        currentScale = 1;

        // When movers are present, the fillers are rebuilt for the new centring, and a layout pass
        // is requested 100 ms later.
        if (getChildCount() > 0)
        {
            removeView(leftView);
            removeView(rightView);
            addSpaceView();
            postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    requestLayout();
                }
            }, 100);
        }
        if (delegate != null)
        {
            delegate.onSizeChanged(w, h);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        return touchHandler(event);// let canvas handle touch first
    }

    /**
     * Divides the bitmap size by the cached scale: a 720-wide bitmap at scale 2 reports 360.
     */
    public PointF getGraphicSize()
    {
        PointF p = new PointF();
        p.x = bmpBufferDrawing.getWidth();
        p.y = bmpBufferDrawing.getHeight();
        p.x = p.x / currentScale;
        p.y = p.y / currentScale;
        return p;
    }

    /**
     * Clears the history and recycles the image and stroke bitmaps. With bmpBufferDrawing null
     * afterwards, drawingBuffer paints nothing.
     */
    public void releaseAllMemory()
    {
        vShapes.clear();
        bmpBufferDrawingImage.recycle();
        bmpBufferDrawingImage = null;
        bmpBufferDrawing.recycle();
        bmpBufferDrawing = null;
    }

    /**
     * ---------------------------------- 获得bitmap 相关函数---------------------------------------------。
     *
     * @return {@link #bmpBufferDrawingImage} 's bitmap size.
     */
    public int[] getBitmapWithSize()
    {
        // Index 0 holds the width and index 1 the height of the image layer, in bitmap pixels.
        int[] rect = new int[2];
        rect[0] = canvasBufferDrawingImage.getWidth();
        rect[1] = canvasBufferDrawingImage.getHeight();
        return rect;
    }

    /**
     * 为图片层添加一个Mover<br/>
     * --------------------- 有关图片层的相关函数 -------------------
     *
     * @param view
     *         image mover on screen
     */
    public void addMover(final View view)
    {
        // The mover is added first and the fillers after it; the delegate is sent the container
        // size only for ImageMoverView instances.
        addView(view);
        addSpaceView();
        if (view instanceof ImageMoverView)
        {
            if (delegate != null)
            {
                delegate.onSizeChanged(containerWidth, containerHeight);
            }
        }
    }

    public void removeMover(final View view)
    {
        removeView(view);
        removeView(leftView);
        removeView(rightView);
        rightView = null;
        leftView = null;
    }

    /**
     * Fillers are added only when the bitmap is offset right by more than 20 px. With a space of
     * 280 and a 720-wide bitmap, the left view covers 0 to 280 and the right view starts at 1000
     * and is 380 wide.
     */
    private void addSpaceView()
    {
        if (curX > 20)
        {
            // left
            leftView = new View(getContext());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(landScapeSpace, LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.NO_GRAVITY;
            params.leftMargin = 0;
            leftView.setLayoutParams(params);
            leftView.setBackgroundResource(android.R.color.darker_gray);
            // right
            rightView = new View(getContext());
            params = new FrameLayout.LayoutParams(landScapeSpace + 100, LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.NO_GRAVITY;
            params.leftMargin = landScapeSpace + bmpBufferDrawing.getWidth();
            rightView.setLayoutParams(params);
            rightView.setBackgroundResource(android.R.color.darker_gray);

            addView(leftView);
            addView(rightView);
        }
    }

    /**
     * A null bitmap is ignored. When isInsertBitmap is false the model is not added to the
     * history. A memo is added to texts and its bitmap drawn directly at the memo's position; an
     * image instead causes a rebuild from the history, so its bitmap comes from the delegate by
     * id, not from bmp.
     */
    public void onInsertBitmap(Bitmap bmp, IShapeModel m, boolean isInsertBitmap)
    {
        if (bmp == null)
        {
            return;
        }
        if (isInsertBitmap)
        {
            vShapes.add(m);
        }
        if (m instanceof MemoShapeModel)
        {
            MemoShapeModel memo = (MemoShapeModel) m;
            texts.add(memo);
            canvasBufferDrawingImage.drawBitmap(bmp, memo.x, memo.y, null);
        } else if (m instanceof BitmapShapeModel)// adding image mode
        {
            drawImage(true);
            drawTexts();
        }
        invalidate();
    }

    /**
     * Any history entry counts, including a background change.
     */
    public boolean needSave()
    {
        return vShapes.size() != 0;
    }

    /**
     * Called when start export.
     *
     * @return storage bitmaps id list.
     */
    public List<MemoShapeModel> onStartExport()
    {
        // Redraws the image layer over a transparent clear instead of the background paint, so an
        // export holds only the images. onExportCompled must follow to restore the background and
        // the memos. The returned list is the live texts list.
        drawImage(false);
        return texts;
    }

    /**
     * Called when exporting completed.
     */
    public void onExportCompled()
    {
        drawImage(true);
        drawTexts();
    }

    /**
     * Gets the image.
     *
     * @return the image
     */
    public Bitmap getImage()
    {
        // Sets the state to zoom directly, without the toast or the lastState update of
        // setCurrentState. The result composites the image layer under the stroke layer; the temp
        // layer is not included. It returns null when the history is empty or the buffers are
        // missing.
        currentState = ZOOM_MODE;
        Bitmap b = null;
        if (vShapes.size() > 0)// 至少有一个笔迹才导出文件
        {
            if (bmpBufferDrawing == null || bmpBufferDrawingImage == null)
            {
                return null;
            }
            b = Bitmap.createBitmap(bmpBufferDrawingImage.getWidth(), bmpBufferDrawingImage.getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            c.drawBitmap(bmpBufferDrawingImage, 0, 0, null);
            c.drawBitmap(bmpBufferDrawing, 0, 0, null);
        }
        return b;
    }

    /**
     * Clears both lists, and a background id of -1 keeps the current one. With an empty history,
     * drawDrawing leaves only the delegate's drawing background on the stroke layer. The saved
     * memos go to the delegate through insertExistText rather than into texts here.
     */
    public void onOpenNote(FileSaveValue v)
    {
        texts.clear();
        vShapes.clear();
        if (v.getBackGroundId() != -1)
        {
            backGroundId = v.getBackGroundId();
            mPaintBackground = PaintUtils.generatePaint(backGroundId, getContext());
        }
        drawDrawing();
        drawImage(true);
        for (MemoShapeModel m : v.getTexts())
        {
            delegate.insertExistText(m);
        }
        invalidate();
    }

    /**
     * -------------------------------------------------- Import and Export
     */
    public FileSaveValue export(Bitmap bmp)
    {
        // Returns null when the history is empty. Otherwise the icon is resized to 100 dp square,
        // and the layer bitmaps, memo list and background id are passed to FileSaveValue.
        currentState = ZOOM_MODE;
        if (vShapes.size() > 0)// 至少有一个笔迹才导出文件
        {
            if (bmpBufferDrawing == null || bmpBufferDrawingImage == null)
            {
                return null;
            }
            FileSaveValue v = new FileSaveValue();
            bmp = BitmapUtils.getResizedBitmap(bmp, OSUtil.convertDipToPixels(100, getContext()),
                    OSUtil.convertDipToPixels(100, getContext()));
            v.setBmpIcon(bmp);
            v.setBmpBufferDrawing(bmpBufferDrawing);
            v.setBmpBufferDrawingImage(bmpBufferDrawingImage);
            v.setTexts(texts);
            v.setBackGroundId(backGroundId);
            return v;
        }
        return null;
    }

    /**
     * The history is cleared too, so undo cannot bring anything back. The image layer is cleared
     * before the background is painted again, and the state returns to lastState.
     */
    public void clearAll()
    {
        texts.clear();
        vShapes.clear();
        canvasBufferDrawingImage.drawColor(0, PorterDuff.Mode.CLEAR);
        canvasBufferDrawingImage.drawPaint(mPaintBackground);
        canvasBufferDrawing.drawColor(0, PorterDuff.Mode.CLEAR);
        canvasBufferDrawingTemp.drawColor(0, PorterDuff.Mode.CLEAR);
        currentState = lastState;
        invalidate();
    }

    /**
     * Pops only the last entry and rebuilds just the layer it touched. An image or memo rebuilds
     * the image layer from the remaining history, a memo is also dropped from texts, a background
     * change restores the old id without recording it, and any stroke or eraser replays the whole
     * stroke layer.
     */
    public void undo()
    {
        if (vShapes.size() <= 0)
        {
            return;
        }
        IShapeModel m = vShapes.remove(vShapes.size() - 1);
        if (m instanceof BitmapShapeModel)// 图片或者文字,则只是从canvasBufferDrawingImage上擦除,并重新画上之前的
        {
            drawImage(true);
            drawTexts();
        } else if (m instanceof MemoShapeModel)// 文字
        {
            drawImage(true);
            texts.remove(m);
            drawTexts();
        } else if (m instanceof BGShapeModel)// 背景图的替换
        {
            BGShapeModel s = (BGShapeModel) m;
            changeBackground(s.getOldBgId());
        } else// 笔迹,橡皮
        {
            drawDrawing();
        }
        invalidate();
    }

    /**
     * 重新画上所有文字
     */
    private void drawTexts()
    {
        // Draws each memo's delegate bitmap at the memo's position; memos whose bitmap the
        // delegate cannot supply are skipped. It draws over the existing layer, so callers run
        // drawImage(true) first.
        for (MemoShapeModel m : texts)
        {
            Bitmap bmp = delegate.getBitmap(m.bitmap);
            if (bmp != null)
            {
                canvasBufferDrawingImage.drawBitmap(bmp, m.x, m.y, null);
            }
        }
    }

    /**
     * true fills the layer with the background paint, and false clears it to transparent for
     * export. The delegate's image background comes next, then each BitmapShapeModel in history
     * order, so later images cover earlier ones. Memos are left to drawTexts.
     */
    private void drawImage(boolean hasBackGround)
    {
        if (hasBackGround)
        {
            canvasBufferDrawingImage.drawPaint(mPaintBackground);
        } else
        {
            canvasBufferDrawingImage.drawColor(0, PorterDuff.Mode.CLEAR);
        }
        if (delegate.hasBackground())
        {
            canvasBufferDrawingImage.drawBitmap(delegate.getImagesBackground(), 0, 0, null);
        }
        for (IShapeModel m : vShapes)
        {
            if (m instanceof BitmapShapeModel)
            {
                BitmapShapeModel image = (BitmapShapeModel) m;
                Bitmap bmp = delegate.getBitmap(image.bitmap);
                if (bmp != null)
                {
                    canvasBufferDrawingImage.drawBitmap(bmp, image.x, image.y, null);
                }
            }
        }
    }

    /**
     * Clears the stroke layer, draws the delegate's drawing background, then replays strokes and
     * erasers in history order, so an eraser removes only what came before it.
     */
    private void drawDrawing()
    {
        canvasBufferDrawing.drawColor(0, PorterDuff.Mode.CLEAR);
        if (delegate.hasBackground())
        {
            canvasBufferDrawing.drawBitmap(delegate.getDrawingBackground(), 0, 0, null);
        }
        for (int i = 0; i < vShapes.size(); i++)
        {
            IShapeModel m = vShapes.get(i);
            if (m instanceof EraseShapeModel)// 橡皮
            {
                EraseShapeModel base = (EraseShapeModel) m;
                if (base.points.size() > 0)
                {
                    // Seeds the three-point window with the first point, so the first segment
                    // starts exactly on it.
                    currentPoint = base.points.get(0);
                    lastPoint = currentPoint;
                    startPoint = lastPoint;
                }
                mPath.moveTo(currentPoint.x, currentPoint.y);
                // Example for (0,0), (10,0), (20,10): the first step adds a curve from (0,0) to
                // (5,0); the second adds one from (5,0) with control (10,0) to (15,5), so the
                // segments meet at the shared midpoint.
                for (int k = 1; k < base.points.size(); k++)
                {
                    PointF patch = base.points.get(k);
                    startPoint = lastPoint;
                    lastPoint = currentPoint;
                    currentPoint = patch;
                    // 实现平滑曲线
                    applyToPathForUndo(mPath, lastPoint, currentPoint, lastPoint, startPoint);
                }
                canvasBufferDrawing.drawPath(mPath, mPaintErase);
                // A one-point stroke has an empty path, so a 0.1 px segment gives the paint
                // something to draw as a dot.
                if (base.points.size() == 1)
                {
                    mPath.lineTo(lastPoint.x + 0.1f, lastPoint.y + 0.1f);
                    canvasBufferDrawing.drawPath(mPath, base.mPaint);
                }
                mPath.reset();
            } else if (m instanceof BaseShapeModel)// 笔迹
            {
                BaseShapeModel base = (BaseShapeModel) m;
                if (base.points.size() > 0)
                {
                    currentPoint = base.points.get(0);
                    lastPoint = currentPoint;
                    startPoint = lastPoint;
                }

                // base.style holds the pen style from setStyle, so both pen styles replay through
                // this case.
                switch (base.style)
                {
                    // Eraser-styled base shapes draw nothing here; only the one-point dot below
                    // can still apply.
                    case PenStyleContentView.STYLE_ERASE:

                        break;
                    case PenStyleContentView.STYLE_ALPHA:
                    case PenStyleContentView.STYLE_PEN:
                        mPath.moveTo(currentPoint.x, currentPoint.y);
                        for (int k = 1; k < base.points.size(); k++)
                        {
                            PointF patch = base.points.get(k);
                            startPoint = lastPoint;
                            lastPoint = currentPoint;
                            currentPoint = patch;
                            // 实现平滑曲线
                            applyToPathForUndo(mPath, lastPoint, currentPoint, lastPoint, startPoint);
                        }
                        canvasBufferDrawing.drawPath(mPath, base.mPaint);
                        break;

                    default:
                        break;
                }

                if (base.points.size() == 1)
                {
                    mPath.lineTo(lastPoint.x + 0.1f, lastPoint.y + 0.1f);
                    canvasBufferDrawing.drawPath(mPath, base.mPaint);
                }

                mPath.reset();
            }
        }
    }

    /**
     * The tap is converted to bitmap coordinates, and edges are excluded by the strict
     * comparisons. The first memo hit is removed from both lists and handed to the delegate for
     * editing, and the break stops the for-each loop before the next iteration, which would
     * otherwise throw a ConcurrentModificationException after the removal. The image layer is then
     * rebuilt without that memo.
     */
    private boolean onTextClicked(int x, int y)
    {
        boolean flag = false;
        PointF pf = coordinateScreenToGraphics(x, y);
        x = (int) pf.x;
        y = (int) pf.y;
        for (MemoShapeModel m : texts)
        {
            if ((x > m.x && y > m.y && x < m.x + m.width && y < m.y + m.height))
            {
                if (delegate != null)
                {
                    texts.remove(m);
                    vShapes.remove(m);
                    delegate.insertNewText(m);
                }
                flag = true;
                break;
            }
        }
        if (flag)
        {
            drawImage(true);
            drawTexts();
            invalidate();
        }
        return flag;
    }

    /**
     * Drawing buffer.
     *
     * @param canvas
     *         the canvas
     */
    private void drawingBuffer(Canvas canvas)
    {
        // Order matters: images at the bottom, the committed strokes, then the alpha stroke in
        // progress on top, all through one matrix so the layers stay aligned.
        if (bmpBufferDrawing != null)
        {
            canvas.drawBitmap(bmpBufferDrawingImage, matrix, null);
            canvas.drawBitmap(bmpBufferDrawing, matrix, null);
            canvas.drawBitmap(bmpBufferDrawingTemp, matrix, null);
        }
    }

    /**
     * Copies the finished alpha stroke onto the stroke layer with an identity matrix, because both
     * bitmaps share the same pixel grid, then empties the temp layer for the next stroke.
     */
    private void mergeWithTempBitmap()
    {
        canvasBufferDrawing.drawBitmap(bmpBufferDrawingTemp, new Matrix(), null);
        canvasBufferDrawingTemp.drawColor(0, PorterDuff.Mode.CLEAR);
    }

    /**
     * Screen = bitmap point * scale + translation. Example: scale 2 and translation (280, 0) map
     * (10, 5) to (300, 10). It also refreshes the cached scale and translation and records
     * lastMatrixX and lastMatrixY.
     */
    public PointF coordinateGraphicsToScreen(float x, float y)
    {
        /**
         *
         * [m00 m01 m02 tx] [x] [ m00x + m01y + tx ] [m10 m11 m12 ty] [y] = [
         * m10x + m11y + ty ] [m20 m21 m22 tz] [1] [ m20x + m21y + tz ]
         */
        PointF p = new PointF();
        float[] m = new float[9];
        matrix.getValues(m);
        currentScale = m[0];
        curX = m[2];
        curY = m[5];
        float dx = curX;
        float dy = curY;
        float scale = currentScale;
        lastMatrixX = dx;
        lastMatrixY = dy;
        p.x = x * scale + dx;
        p.y = y * scale + dy;
        return p;
    }

    /**
     * When the cached x translation is below 10, the previous call's translation is subtracted;
     * otherwise the current one is added. The sum is then divided by the scale. Example:
     * translation (280, 0), scale 1 and x 20 give 300. The current translation is stored for the
     * next call.
     */
    public PointF convertPointOnSizeChange(float x, float y)
    {
        PointF p = new PointF();
        float dx, dy;
        float[] m = new float[9];
        matrix.getValues(m);
        currentScale = m[0];
        curX = m[2];
        curY = m[5];
        if (curX < 10)
        {
            dx = x - lastMatrixX;
            dy = y - lastMatrixY;
        } else
        {
            dx = x + curX;
            dy = y + curY;
        }
        lastMatrixX = curX;
        lastMatrixY = curY;
        float scale = currentScale;
        p.x = dx / scale;
        p.y = dy / scale;
        return p;
    }

    /**
     * Inverse of coordinateGraphicsToScreen: (screen - translation) / scale. Example: scale 2 and
     * translation (280, 0) map (300, 10) back to (10, 5). Strokes are stored in these coordinates,
     * so they survive zoom and pan.
     */
    public PointF coordinateScreenToGraphics(float x, float y)
    {
        PointF p = new PointF();
        float[] m = new float[9];
        matrix.getValues(m);
        currentScale = m[0];
        curX = m[2];
        curY = m[5];
        float dx = curX;
        float dy = curY;
        x -= dx;
        y -= dy;
        float scale = currentScale;
        lastMatrixX = dx;
        lastMatrixY = dy;
        p.x = x / scale;
        p.y = y / scale;
        return p;
    }

    /**
     * Appends one smoothed segment without resetting the path, so a replayed stroke builds up as a
     * single path before it is drawn.
     */
    private void applyToPathForUndo(Path path, PointF lastPoint, PointF currentPoint, PointF afterLastPoint,
                                    PointF afterBeforeLastPoint)
    {
        PointF c = midPoint(afterLastPoint, afterBeforeLastPoint);
        PointF d = midPoint(currentPoint, lastPoint);
        path.moveTo(c.x, c.y);
        path.quadTo(afterLastPoint.x, afterLastPoint.y, d.x, d.y);
    }

    /**
     * Appends the segment, then clears the temp layer and draws the whole accumulated path, so the
     * alpha paint covers the stroke once instead of darkening where segments overlap.
     */
    private void drawLineOnTempCanvas(Path path, Paint paint, PointF lastPoint, PointF currentPoint,
                                      PointF afterLastPoint, PointF afterBeforeLastPoint)
    {
        PointF c = midPoint(afterLastPoint, afterBeforeLastPoint);
        PointF d = midPoint(currentPoint, lastPoint);
        path.moveTo(c.x, c.y);
        path.quadTo(afterLastPoint.x, afterLastPoint.y, d.x, d.y);
        canvasBufferDrawingTemp.drawColor(0, PorterDuff.Mode.CLEAR);
        canvasBufferDrawingTemp.drawPath(path, paint);

    }

    /**
     * Resets the path and draws only the newest segment onto the given canvas; used for the opaque
     * pen and for the clearing eraser, where overlapping segments change nothing.
     */
    private void drawLine(Canvas c, Path p, Paint paint, PointF lastPoint, PointF currentPoint, PointF afterLastPoint,
                          PointF afterBeforeLastPoint)
    {
        PointF a = midPoint(afterLastPoint, afterBeforeLastPoint);
        PointF b = midPoint(currentPoint, lastPoint);
        p.reset();
        p.moveTo(a.x, a.y);
        p.quadTo(afterLastPoint.x, afterLastPoint.y, b.x, b.y);
        c.drawPath(p, paint);
    }

    /**
     * Averages each coordinate: (0,0) and (10,4) give (5,2).
     */
    private PointF midPoint(PointF p1, PointF p2)
    {
        return new PointF((p1.x + p2.x) / 2, (p1.y + p2.y) * 0.5f);
    }

    /**
     * Moves the canvas back so that the scaled bitmap stays within the container: centered when it is smaller
     * than the container, otherwise without blank space at the borders.
     */
    public void checkImageConstraintsNoAnimate()
    {
        // Example: a 720-wide bitmap at scale 2 in a 720-wide view gives widthDiff -720, so x must
        // stay between -720 and 0, and an x of 100 is moved back to 0. A bitmap narrower than the
        // view is centred with integer halving.
        if (bmpBufferDrawing == null)
        {
            return;
        }
        boolean needCheckInX = false;
        boolean needCheckInY = false;

        float[] m = new float[9];
        matrix.getValues(m);
        currentScale = m[0];
        curX = m[2];
        curY = m[5];

        // checking canvas' height
        int vH = containerHeight;
        int bH = bmpBufferDrawing.getHeight();
        int heightDiff = vH - (int) (bH * currentScale);

        // checking canvas' width
        int vW = containerWidth;
        int bW = bmpBufferDrawing.getWidth();
        int widthDiff = vW - (int) (bW * currentScale);

        if (widthDiff < 0)// scaled bmp's width > screen width
        {
            if (curX > 0)
            {
                targetX = 0;
                needCheckInX = true;
            } else if (curX < widthDiff)
            {
                targetX = widthDiff;
                needCheckInX = true;
            }
        } else
        {
            targetX = widthDiff / 2;
            needCheckInX = true;
        }

        if (heightDiff < 0)// scaled bmp's height > screen height
        {
            if (curY > 0)// 顶边出现了空白
            {
                targetY = 0;
                needCheckInY = true;
            } else if (curY < heightDiff)// 底边出现了空白
            {
                targetY = heightDiff;
                needCheckInY = true;
            }
        } else
        {
            targetY = heightDiff / 2;
            needCheckInY = true;
        }

        // An axis that is already within bounds keeps its current offset, so postTranslate moves
        // it by zero.
        if (needCheckInX || needCheckInY)
        {
            if (!needCheckInY)
            {
                targetY = curY;
            }
            if (!needCheckInX)
            {
                targetX = curX;
            }
            float trueX = targetX - curX;
            float trueY = targetY - curY;
            matrix.postTranslate(trueX, trueY);
        }
    }

    /**
     * Sets the start zoom.
     */
    public void startZoom()
    {
        // Snapshots the matrix so that doZoom can rescale from the pinch's starting state each
        // time.
        isZooming = true;
        savedMatrix.set(matrix);
    }

    /**
     * Sets the scale.
     *
     * @param center
     *         the zoom center
     * @param scale
     *         the scale
     */
    public void doZoom(PointF center, float scale)
    {
        // Each call restores the snapshot, so scale is the total ratio since the pinch began, and
        // the clamp applies to the result. Example: a saved scale of 4 and a ratio of 3 would give
        // 12, so the code scales by 10 / 4 = 2.5 to land on 10. The center stays fixed on screen.
        if (bmpBufferDrawing == null)
        {
            return;
        }
        if (isAnimating)
        {
            return;
        }

        matrix.set(savedMatrix);
        float[] m = new float[9];
        matrix.getValues(m);
        currentScale = m[0];
        targetScaleX = center.x;// 把zoom到的中心点,转换为矩阵中的点位
        targetScaleY = center.y;

        if (currentScale * scale <= MIN_SCALE)
        {
            matrix.postScale(MIN_SCALE / currentScale, MIN_SCALE / currentScale, targetScaleX, targetScaleY);
        } else if (currentScale * scale >= MAX_SCALE)
        {
            matrix.postScale(MAX_SCALE / currentScale, MAX_SCALE / currentScale, targetScaleX, targetScaleY);
        } else
        {
            matrix.postScale(scale, scale, targetScaleX, targetScaleY);
        }
        matrix.getValues(m);
        currentScale = m[0];
    }

    /**
     * Ends zooming and keeps the canvas inside the container.
     */
    public void endZoom()
    {
        // Reloads the cached values from the matrix, clamps the translation, then clears the
        // zooming flag.
        float[] m = new float[9];
        matrix.getValues(m);
        curX = m[2];
        curY = m[5];
        currentScale = m[0];

        checkImageConstraintsNoAnimate();
        isZooming = false;
    }

    public boolean isZooming()
    {
        return isZooming;
    }

    /**
     * Entering zoom shows a toast. Entering an adding mode from zoom first runs endZoomMode, whose
     * nested call changes both fields. Example: in zoom with lastState pen, asking for the
     * memo-adding mode ends with lastState pen and currentState the requested mode. Setting the
     * same state twice makes lastState equal to it.
     */
    public void setCurrentState(int state)
    {
        switch (state)
        {
            case ZOOM_MODE:
                Toast.makeText(getContext(), R.string.painter_start_zoom_msg, Toast.LENGTH_SHORT).show();
                break;
            case ADDING_MEMO_MODE:
            case ADDING_IMAGE_MODE:
                if (currentState == ZOOM_MODE)
                {
                    endZoomMode();
                }
                break;
            default:
                break;
        }
        lastState = currentState;
        currentState = state;
    }

    /**
     * 结束缩放模式
     */
    private void endZoomMode()
    {
        // Both matrices go back to identity, dropping the zoom and the centring translation before
        // the previous mode is restored.
        matrix.reset();
        savedMatrix.reset();
        setCurrentState(lastState);
        Toast.makeText(getContext(), R.string.painter_end_zoom_msg, Toast.LENGTH_SHORT).show();
        invalidate();
    }

    // ==========================================手势操作=====================================================

    private float distancePinZoom;
    /**
     * before end, the mid point on the gesture's line.
     */
    private PointF pointPinZoom = new PointF();
    private long timeLastPinZoom;
    /**
     * Integer division gives 45 ms, which limits pinch and scroll updates to about 22 per second.
     */
    private static final long ANIMATION_CIRCLE_DURATION = 1000 / 22;
    private long timeLastScroll;

    /**
     * Callers pass the first pointer's x and y, then the second's. Example: (0,0) and (30,40)
     * give 50.
     */
    private float calculateSpace(float x1, float y1, float x2, float y2)
    {
        float a = x1 - x2;
        float b = y1 - y2;
        return (float) Math.sqrt(a * a + b * b);
    }

    /**
     * Fixes the zoom center and the starting finger distance. Fingers that start 100 px apart and
     * move to 200 px apart give a ratio of 2.
     */
    private void calculateStartPinZoom(float x1, float y1, float x2, float y2)
    {
        pointPinZoom.x = (x1 + x2) / 2;
        pointPinZoom.y = (y1 + y2) / 2;
        distancePinZoom = calculateSpace(x1, y1, x2, y2);
        startZoom();
    }

    private void doPinZoom(float x1, float y1, float x2, float y2)
    {
        float d = calculateSpace(x1, y1, x2, y2);
        doZoom(pointPinZoom, d / distancePinZoom);// distance 此刻为初始值
        invalidate();
    }

    private void endPinZoom()
    {
        endZoom();
        invalidate();
    }

    /**
     * A second finger switches to zoom unless a memo or image is being added. Once in zoom mode,
     * every event goes to the zoom branch and returns early, so drawing resumes only after the
     * state is changed elsewhere.
     */
    private boolean touchHandler(MotionEvent event)
    {
        float x = 0, x2 = 0, y = 0, y2 = 0;
        if (event.getPointerCount() == 2)
        {
            // 是双指就是缩放了
            if (currentState != ZOOM_MODE && currentState != ADDING_MEMO_MODE && currentState != ADDING_IMAGE_MODE)
            {
                setCurrentState(ZOOM_MODE);
            }
        }
        if (currentState == ZOOM_MODE)
        {
            // A single finger in zoom mode pans through the gesture detector; ACTION_DOWN clears
            // the overscroll tally so that each drag starts fresh.
            if (event.getPointerCount() < 2)
            {
                if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN)
                {
                    distanceShifted = 0;
                }
                gesture.onTouchEvent(event);
                return true;
            }

            switch (event.getAction() & MotionEvent.ACTION_MASK)
            {
                case MotionEvent.ACTION_MOVE:

                    // Moves that arrive within the throttle window are dropped and report false.
                    if (System.currentTimeMillis() - timeLastPinZoom < ANIMATION_CIRCLE_DURATION)
                    {
                        return false;
                    }
                    timeLastPinZoom = System.currentTimeMillis();
                    x = event.getX(0);
                    y = event.getY(0);
                    x2 = event.getX(1);
                    y2 = event.getY(1);
                    doPinZoom(x, y, x2, y2);
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:
                    x = event.getX(0);
                    y = event.getY(0);
                    x2 = event.getX(1);
                    y2 = event.getY(1);
                    calculateStartPinZoom(x, y, x2, y2);
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    endPinZoom();
                    break;
                default:
                    break;
            }
            return true;
        }

        switch (event.getAction() & MotionEvent.ACTION_MASK)
        {
            // A tap in memo mode is handled on ACTION_UP, so nothing starts here.
            case MotionEvent.ACTION_DOWN:
                if (currentState == MEMO_MODE)
                {
                    break;
                }
                if (currentState == PEN_MODE || currentState == ERASE_MODE)
                {
                    // Each paint is copied so that later changes to the shared paints do not alter
                    // recorded strokes. The eraser copy gets a CLEAR transfer mode, so it makes
                    // stroke-layer pixels transparent and shows the image layer beneath.
                    currentShape = new BaseShapeModel();
                    if (currentState == PEN_MODE)
                    {
                        switch (style)
                        {
                            case PenStyleContentView.STYLE_PEN:
                                currentShape.mPaint = new Paint(mPaintPen);
                                break;
                            case PenStyleContentView.STYLE_ALPHA:
                                currentShape.mPaint = new Paint(mPaintPenAlpha);
                                break;
                        }
                    } else
                    {
                        currentShape = new EraseShapeModel();
                        currentShape.mPaint = new Paint(mPaintErase);
                        currentShape.mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                    }
                    currentShape.style = style;
                    // Stored in bitmap coordinates so that replay is independent of zoom and pan.
                    currentPoint = coordinateScreenToGraphics(event.getX(), event.getY());
                    lastPoint = currentPoint;
                    startPoint = lastPoint;
                    currentShape.points.add(currentPoint);
                    mPath.reset();
                    mPath.moveTo(lastPoint.x, lastPoint.y);

                }
                break;
            // Slides the three-point window. The pen and the eraser draw the new segment directly
            // onto the stroke layer; the alpha pen redraws the whole path on the temp layer. A
            // point is recorded only in these three cases.
            case MotionEvent.ACTION_MOVE:
                if (currentState == PEN_MODE || currentState == ERASE_MODE)
                {
                    startPoint = lastPoint;
                    lastPoint = currentPoint;
                    currentPoint = coordinateScreenToGraphics(event.getX(), event.getY());
                    if (currentState == ERASE_MODE)
                    {
                        drawLine(canvasBufferDrawing, mPath, currentShape.mPaint, lastPoint, currentPoint, lastPoint,
                                startPoint);
                        currentShape.points.add(currentPoint);
                    } else
                    {
                        switch (style)
                        {
                            case PenStyleContentView.STYLE_ALPHA:
                                drawLineOnTempCanvas(mPath, mPaintPenAlpha, lastPoint, currentPoint, lastPoint,
                                        startPoint);
                                currentShape.points.add(currentPoint);
                                break;

                            case PenStyleContentView.STYLE_PEN:
                                drawLine(canvasBufferDrawing, mPath, mPaintPen, lastPoint, currentPoint, lastPoint,
                                        startPoint);
                                currentShape.points.add(currentPoint);
                                break;
                        }
                    }
                }
                break;
            // A cancelled gesture also commits the stroke. A one-point stroke gets the 0.1 px dot,
            // and an alpha stroke is merged from the temp layer before the path is reset.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (currentState == PEN_MODE)
                {
                    if (currentShape != null)
                    {
                        vShapes.add(currentShape);
                        if (currentShape.points.size() == 1)
                        {
                            switch (style)
                            {
                                case PenStyleContentView.STYLE_ALPHA:
                                    mPath.lineTo(lastPoint.x + 0.1f, lastPoint.y + 0.1f);
                                    canvasBufferDrawing.drawPath(mPath, mPaintPenAlpha);
                                    break;
                                case PenStyleContentView.STYLE_PEN:
                                    mPath.lineTo(lastPoint.x + 0.1f, lastPoint.y + 0.1f);
                                    canvasBufferDrawing.drawPath(mPath, mPaintPen);
                                    break;
                            }
                        }
                    }
                    switch (style)
                    {
                        case PenStyleContentView.STYLE_ALPHA:
                            mergeWithTempBitmap();
                            break;
                    }
                    mPath.reset();
                } else if (currentState == ERASE_MODE)
                {
                    if (currentShape != null)
                    {
                        vShapes.add(currentShape);

                        if (currentShape.points.size() == 1)
                        {
                            mPath.lineTo(lastPoint.x + 0.1f, lastPoint.y + 0.1f);
                            canvasBufferDrawing.drawPath(mPath, mPaintErase);
                        }
                    }
                    mPath.reset();
                } else if (currentState == MEMO_MODE)
                {
                    // A tap on an existing memo opens it for editing; elsewhere a new memo is
                    // created at the tapped bitmap point, with the text paint's color and its
                    // stroke width as the text size, and passed to the delegate.
                    if (event.getPointerCount() == 1)
                    {
                        float[] m = new float[9];
                        matrix.getValues(m);
                        curX = m[2];
                        curY = m[5];
                        currentScale = m[0];
                        if (delegate != null && !onTextClicked((int) event.getX(), (int) event.getY()))
                        {
                            MemoShapeModel text = new MemoShapeModel();
                            PointF b = coordinateScreenToGraphics(event.getX(), event.getY());
                            text.x = (int) b.x;
                            text.y = (int) b.y;
                            text.color = mPaintText.getColor();
                            text.textSize = (int) mPaintText.getStrokeWidth();
                            delegate.insertNewText(text);
                        }
                    }
                }
                break;
        }

        // Only the drawing modes repaint here; memo changes repaint through the delegate and
        // onTextClicked.
        if (currentState == PEN_MODE || currentState == ERASE_MODE)
        {
            invalidate();
        }

        return true;
    }

    private GestureDetector gesture;

    /**
     * Running horizontal overscroll past a bitmap edge during the current drag: positive beyond
     * the right edge, negative beyond the left. ACTION_DOWN in zoom mode resets it.
     */
    private float distanceShifted;
    /**
     * Scroll distances accumulated between throttled updates; doScroll writes its leftover x back
     * into it.
     */
    private PointF pointDrag = new PointF();

    /**
     * p is a scroll distance in the GestureDetector sense, so the matrix moves by -p. A move that
     * would open a gap is cut to align the edge, and the unused x is returned. Example: x at -30
     * and p.x -50 moves by 30 and returns -20; a right edge at 740 in a 720 view with p.x 50 moves
     * by -20 and returns 30. The y value is always set to 0.
     */
    public PointF doScroll(PointF p)
    {
        if (bmpBufferDrawing == null)
        {
            p.y = 0;
            return p;
        }
        if (isAnimating)
        {
            p.x = 0;
            p.y = 0;
            return p;
        }

        float[] m = new float[9];
        float leftoverX = 0;
        matrix.getValues(m);
        currentScale = m[0];
        curX = m[2];
        curY = m[5];

        int vH = containerHeight;
        int bH = bmpBufferDrawing.getHeight();
        int heightDiff = vH - (int) (bH * currentScale);
        // checking canvas' width
        int vW = containerWidth;
        int bW = bmpBufferDrawing.getWidth();
        int widthDiff = vW - (int) (bW * currentScale);

        float deltaX, deltaY;
        // When the scaled width fits the view, nothing moves horizontally and the whole x distance
        // is leftover.
        if (widthDiff >= 0)
        {
            leftoverX = p.x;
            deltaX = 0;
            // 说明 缩放时的宽度可以容纳一个屏幕宽度,左右都不会有超出边界的问题
        } else
        {
            if (p.x < 0)
            {
                if (curX - p.x >= 0)
                {// when 已经到了最左端,还要往左滑
                    deltaX = -curX;
                    leftoverX = p.x + deltaX;

                } else
                {// when 往右滑
                    deltaX = -p.x;
                    leftoverX = 0;
                }
            } else
            {
                float maxWidth = curX + bmpBufferDrawing.getWidth() * currentScale;
                if (maxWidth - p.x <= vW)
                {// when 滑到了最右端,基础上还要往右滑
                    deltaX = vW - maxWidth;// 超出边界的补足值,右正左负
                    leftoverX = -deltaX + p.x;
                } else
                {// when 往左滑
                    deltaX = -p.x;
                    leftoverX = 0;
                }
            }
        }
        if (heightDiff >= 0)
        {
            // 说明 缩放时的高度可以容纳一个屏幕高度,上下都不会有超出边界的问题
            deltaY = 0;
        } else
        {
            if (p.y < 0)
            {
                if (curY - p.y >= 0)
                {
                    deltaY = -curY;
                } else
                {
                    deltaY = -p.y;
                }
            } else
            {
                float maxHeight = curY + bmpBufferDrawing.getHeight() * currentScale;
                if (maxHeight - p.y <= vH)
                {
                    deltaY = vH - maxHeight;
                } else
                {
                    deltaY = -p.y;
                }
            }
        }
        // Both axes are applied in one translation; the vertical remainder is discarded.
        matrix.postTranslate(deltaX, deltaY);
        p.x = leftoverX;
        p.y = 0;
        return p;
    }

    /**
     * Only x is set here; the vertical distance is whatever pointDrag.y holds from onScroll, and
     * doScroll resets it to 0.
     */
    private void doChildScroll(float x, float y)
    {
        pointDrag.x = x;
        doScroll(pointDrag);
        invalidate();
    }

    public void backState()
    {
        currentState = lastState;
    }

    public PaintingWorldDelegate getDelegate()
    {
        return delegate;
    }

    public void setDelegate(PaintingWorldDelegate delegate)
    {
        this.delegate = delegate;
    }

    public void setStyle(int style)
    {
        this.style = style;
    }

    public void setPaintPen(Paint paint)
    {
        mPaintPen = paint;
    }

    public void setPaintPencil(Paint paint)
    {
        mPaintPencil = paint;
    }

    public void setPaintBlur(Paint paint)
    {
        mPaintPenBlur = paint;
    }

    public void setPaintPenPattern(Paint paint)
    {
        mPaintPenPattern = paint;
    }

    public void setPaintPenAlpha(Paint paint)
    {
        mPaintPenAlpha = paint;
    }

    public void setPaintErase(Paint paint)
    {
        mPaintErase = paint;
    }

    public void setPaintText(Paint paint)
    {
        mPaintText = paint;
    }

    public int getDrawingWidth()
    {
        if (bmpBufferDrawing != null)
        {
            return bmpBufferDrawing.getWidth();
        }
        return 0;
    }

    public int getDrawingHeight()
    {
        if (bmpBufferDrawing != null)
        {
            return bmpBufferDrawing.getHeight();
        }
        return 0;
    }

    public String getFistText()
    {
        if (texts != null)
        {
            if (texts.size() > 0)
            {
                return texts.get(0).text;
            }
        }
        return null;
    }

    public List<MemoShapeModel> getTexts()
    {
        return texts;
    }

    public Paint getPaintText()
    {
        return mPaintText;
    }

    public int getLastState()
    {
        return lastState;
    }

    public int getCurrentState()
    {
        return currentState;
    }

    @Override
    public boolean onDown(MotionEvent e)
    {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        return false;

    }

    @Override
    public void onLongPress(MotionEvent e)
    {

    }

    /**
     * Distances accumulate across throttled calls. While no overscroll is pending, the drag is
     * applied and any leftover starts the tally. Once an edge has been passed, horizontal motion
     * waits until the drag comes back past that edge. Example: a tally of 30 and a new x of -50
     * scrolls by -20 and clears the tally.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        pointDrag.x += distanceX;
        pointDrag.y += distanceY;
        if (System.currentTimeMillis() - timeLastScroll < ANIMATION_CIRCLE_DURATION)
        {
            return false;
        }
        timeLastScroll = System.currentTimeMillis();
        if (distanceShifted == 0)// 初次触屏
        {
            doChildScroll(pointDrag.x, pointDrag.y);
            if (pointDrag.x != 0)
            {
                // pointDrag.x now holds the leftover that doScroll returned, so only the
                // overscroll part is tallied.
                distanceShifted += pointDrag.x;
                pointDrag.x = pointDrag.y = 0;
                return true;
            } else
            {
                pointDrag.x = pointDrag.y = 0;
                return true;
            }
        } else
        {
            if (distanceShifted > 0)// 有向右超出边界
            {
                if (distanceShifted + pointDrag.x < 0)// 如果本次滑动就能抵消右边界
                {
                    doChildScroll(distanceShifted + pointDrag.x, pointDrag.y);// 优先处理掉右边界
                    distanceShifted = 0;
                    pointDrag.x = pointDrag.y = 0;
                    return true;
                } else// 超出的区域,本次滑动无法抵消,那继续累加这段区域
                {
                    distanceShifted += pointDrag.x;
                    pointDrag.x = 0;
                    doChildScroll(pointDrag.x, pointDrag.y);
                    pointDrag.x = pointDrag.y = 0;
                    return true;
                }
            } else// 有向左超出边界
            {
                if (distanceShifted + pointDrag.x > 0)// 如果本次滑动就能抵消左边界
                {
                    doChildScroll(distanceShifted + pointDrag.x, pointDrag.y);// 优先处理掉左边界
                    distanceShifted = 0;
                    pointDrag.x = pointDrag.y = 0;
                    return true;
                } else// 超出的区域,本次滑动无法抵消,那继续累加这段区域
                {
                    distanceShifted += pointDrag.x;
                    pointDrag.x = 0;
                    doChildScroll(pointDrag.x, pointDrag.y);
                    pointDrag.x = pointDrag.y = 0;
                    return true;
                }
            }
        }
    }

    @Override
    public void onShowPress(MotionEvent e)
    {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e)
    {
        return false;
    }

    /**
     * The double tap goes to 10 unless the scale is within 0.1 of 10, in which case it returns to
     * 1. The ratio uses the cached scale, so from 2 it scales by 5 about the tap point, and the
     * result is then clamped to the view.
     */
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener
    {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e)
        {
            if (bmpBufferDrawing == null)
            {
                return true;
            }
            targetScaleX = e.getX();
            targetScaleY = e.getY();
            if (Math.abs(currentScale - MAX_SCALE) > 0.1)
            {
                targetScale = MAX_SCALE;
            } else
            {
                targetScale = MIN_SCALE;
            }
            targetRatio = targetScale / currentScale;
            matrix.postScale(targetRatio, targetRatio, targetScaleX, targetScaleY);
            currentScale = targetScale;
            checkImageConstraintsNoAnimate();
            invalidate();
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e)
        {
            return false;
        }

    }

    /**
     * Callbacks the view needs from its host: bitmaps for images and memos by id, optional
     * background layers for the image and stroke layers, memo editing and insertion, and size
     * notifications.
     */
    public interface PaintingWorldDelegate
    {
        void onInitFinished(int w, int h);

        /**
         * Receives each memo of an opened note; onOpenNote does not add these memos to texts.
         */
        void insertExistText(MemoShapeModel m);

        void insertNewText(MemoShapeModel m);

        /**
         * When true, drawImage and drawDrawing draw getImagesBackground and getDrawingBackground
         * at the origin of their layers.
         */
        boolean hasBackground();

        Bitmap getDrawingBackground();

        Bitmap getImagesBackground();

        /**
         * May return null; drawImage and drawTexts then skip that entry.
         */
        Bitmap getBitmap(String bmpId);

        void onSizeChanged(int w, int h);
    }

}
