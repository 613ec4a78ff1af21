/*
 * Called once per step, so a fast scroll past three rows gives three calls.
 */
package com.rendalin.widget.wheelview;

/**
 * Told of each change of a wheel's current item, whether by touch or by setCurrentItem.
 */
public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
