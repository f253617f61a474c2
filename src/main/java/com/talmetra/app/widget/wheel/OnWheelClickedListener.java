/*
 * Callback interface that receives a WheelView and the index of one of its items.
 */
package com.talmetra.app.widget.wheel;

/**
 * Wheel item click listener interface
 */
public interface OnWheelClickedListener {
    void onItemClicked(WheelView wheel, int itemIndex);
}
