package com.garteno.android.painting.model;

/**
 * An inserted image: the id of its bitmap and its top left corner in bitmap coordinates.
 */
public class BitmapShapeModel implements IShapeModel {
    public String bitmap;
    public int x, y;
}
