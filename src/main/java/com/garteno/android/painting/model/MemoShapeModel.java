package com.garteno.android.painting.model;

/**
 * A text memo: its text, colour and size, and the id, place and size of the bitmap it is drawn
 * as.
 */
public class MemoShapeModel implements IShapeModel {
    public String bitmap;
    public int x, y;
    public int width, height;
    public int color;
    public int textSize;
    public String text;
}
