package com.garteno.android.painting.model;

/**
 * An eraser stroke.
 */
public class EraseShapeModel extends BaseShapeModel {
}
