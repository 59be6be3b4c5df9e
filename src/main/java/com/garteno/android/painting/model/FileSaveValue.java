/*
 * Holds a note's icon, its two layer bitmaps, its memos and its background id as plain fields, and
 * the getters and setters hand over the very objects given.
 */
package com.garteno.android.painting.model;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * The content of a note file: its icon, the drawing and image layers, the memos and the
 * background id (-1 for none).
 */
public class FileSaveValue {
    private Bitmap bmpIcon;
    private Bitmap bmpBufferDrawing;
    private Bitmap bmpBufferDrawingImage;
    /**
     * Starts as an empty list, so getTexts returns a list rather than null until setTexts passes
     * something else.
     */
    private List<MemoShapeModel> texts = new ArrayList<MemoShapeModel>();
    /**
     * -1 stands for no background until setBackGroundId is called.
     */
    private int backGroundId = -1;

    public Bitmap getBmpIcon() {
        return bmpIcon;
    }

    public void setBmpIcon(Bitmap bmpIcon) {
        this.bmpIcon = bmpIcon;
    }

    public Bitmap getBmpBufferDrawing() {
        return bmpBufferDrawing;
    }

    public void setBmpBufferDrawing(Bitmap bmpBufferDrawing) {
        this.bmpBufferDrawing = bmpBufferDrawing;
    }

    public Bitmap getBmpBufferDrawingImage() {
        return bmpBufferDrawingImage;
    }

    public void setBmpBufferDrawingImage(Bitmap bmpBufferDrawingImage) {
        this.bmpBufferDrawingImage = bmpBufferDrawingImage;
    }

    public List<MemoShapeModel> getTexts() {
        return texts;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show up here.
     */
    public void setTexts(List<MemoShapeModel> texts) {
        this.texts = texts;
    }

    public int getBackGroundId() {
        return backGroundId;
    }

    public void setBackGroundId(int backGroundId) {
        this.backGroundId = backGroundId;
    }
}
