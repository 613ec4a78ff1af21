/*
 * Base of the wheel adapters: subclasses supply the count and the texts, and this class holds the
 * context and a text size that WheelView reads on every draw.
 */
package com.rendalin.widget.wheelview;

import android.content.Context;

/**
 * Gives a WheelView its item texts and the size (in sp) they are drawn at.
 */
public abstract class AbstractWheelAdapter {

	protected Context context;
	/**
	 * 18 sp until setTextSize is called.
	 */
	private int textSize = 18;

	protected AbstractWheelAdapter(Context context) {
		this.context = context;
	}

	/**
	 * The text of the row at index, or null when there is none.
	 */
	public abstract CharSequence getItemText(int index);

	public abstract int getItemsCount();

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public int getTextSize() {
		return textSize;
	}
}
