package com.garteno.android.painting.model;

/**
 * A background change, kept with the background it replaced so undo can restore it.
 */
public class BGShapeModel implements IShapeModel {
    private int oldBgId;
    private int backgroudId;

    public int getOldBgId() {
        return oldBgId;
    }

    public void setOldBgId(int oldBgId) {
        this.oldBgId = oldBgId;
    }

    public void setBackgroudId(int backgroudId) {
        this.backgroudId = backgroudId;
    }
}
