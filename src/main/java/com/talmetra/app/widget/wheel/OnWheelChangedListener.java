/*
 * Callback interface that receives a WheelView along with an old and a new int value.
 */
package com.talmetra.app.widget.wheel;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
