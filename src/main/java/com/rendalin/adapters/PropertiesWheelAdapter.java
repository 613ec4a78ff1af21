/*
 * Feeds a list of Propertie objects to a wheel view, using each item's name as its text;
 * out-of-range indexes yield null and the count follows the list's current size.
 */
package com.rendalin.adapters;

import android.content.Context;

import com.rendalin.object.Propertie;
import com.rendalin.widget.wheelview.AbstractWheelAdapter;

import java.util.ArrayList;

public class PropertiesWheelAdapter  extends AbstractWheelAdapter  {

	private ArrayList<Propertie> items;

	public PropertiesWheelAdapter(Context context, ArrayList<Propertie> items) {
		super(context);
		this.items = items;
	}

	public CharSequence getItemText(int index) {
		if (index >= 0 && index < items.size()) {
			Propertie item = items.get(index);
			return item.getName();
		}
		return null;
	}

	public int getItemsCount() {
		return items.size();
	}
}
