package com.garteno.android.painting.model;

import android.graphics.Paint;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/**
 * A pen stroke: its points in bitmap coordinates, the paint it was drawn with and the pen style.
 */
public class BaseShapeModel implements IShapeModel {
    public Paint mPaint;
    public int style;
    public List<PointF> points = new ArrayList<PointF>();
}
