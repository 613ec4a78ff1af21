/*
 * Adapts a fixed array, kept by reference, to the wheel.
 */
package com.rendalin.widget.wheelview;

import android.content.Context;

/**
 * Wheel adapter over an array; each row shows its item's toString().
 */
public class ArrayWheelAdapter<T> extends AbstractWheelAdapter {

	private T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		super(context);
		this.items = items;
	}

	public CharSequence getItemText(int index) {
		// Out-of-range indexes give null, which WheelView draws as an empty row above the first
		// item or below the last.
		if (index >= 0 && index < items.length) {
			return items[index].toString();
		}
		return null;
	}

	public int getItemsCount() {
		return items.length;
	}
}
