/*
 * Creating an instance is the whole effect; the object keeps nothing afterwards.
 */
package com.rendalin.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows the text as a toast as soon as it is created.
 */
public class MyToast {

	public MyToast(Context context, String text, int duration) {
		Toast.makeText(context, text, duration).show();
	}
}
