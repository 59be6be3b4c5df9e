package com.garteno.android.painting.model;

/**
 * One entry of the painter's undo history: a stroke, an eraser mark, a background change, an
 * inserted image or a memo.
 */
public interface IShapeModel {
}
