/*
 * A frame holding one column pinned to its bottom: a hidden column of item icons above a main
 * button that toggles the column. addItems appends one icon per item. Each icon closes the column
 * and reports the item's id to the one listener, which must be set before any item is tapped.
 * Items can be added over several calls and stack in the order given.
 */
package com.rendalin.widget.menusatellite;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rendalin.activities.R;

import java.util.List;

/**
 * A main button that opens and closes a column of item icons above it. A tap on an item closes
 * the menu and gives the item's id to the listener.
 */
public class SatelliteMenu extends FrameLayout {

	public interface SateliteClickedListener {
		void eventOccured(int id);
	}

	private LinearLayout itemsLayout;
	private ImageView mainButton;
	private SateliteClickedListener itemClickedListener;

	/**
	 * Only the constructor used when inflating from a layout is provided.
	 */
	public SatelliteMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		LinearLayout column = new LinearLayout(context);
		column.setOrientation(LinearLayout.VERTICAL);
		column.setGravity(Gravity.CENTER_HORIZONTAL);

		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
		itemsLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		// GONE rather than INVISIBLE, so the closed menu takes no space and the column shrinks to
		// the main button.
		itemsLayout.setVisibility(View.GONE);
		column.addView(itemsLayout);

		mainButton = new ImageView(context);
		mainButton.setImageResource(R.drawable.satellite_main);
		mainButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Any state other than VISIBLE counts as closed, so a tap then opens the column.
				itemsLayout.setVisibility(itemsLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
		column.addView(mainButton);

		addView(column, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
	}

	public void addItems(List<SatelliteMenuItem> items) {
		// 4 dp around each item icon.
		int pad = (int) (4 * getResources().getDisplayMetrics().density);
		for (final SatelliteMenuItem item : items) {
			ImageView img = new ImageView(getContext());
			img.setImageResource(item.getDrawableResId());
			img.setPadding(pad, pad, pad, pad);
			img.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					itemsLayout.setVisibility(View.GONE);
					// The column is hidden before the listener runs, so the listener can reopen
					// it.
					itemClickedListener.eventOccured(item.getId());
				}
			});
			itemsLayout.addView(img);
		}
	}

	public void setOnItemClickedListener(SateliteClickedListener listener) {
		itemClickedListener = listener;
	}
}
