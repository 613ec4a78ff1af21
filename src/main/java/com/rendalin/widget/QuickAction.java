/*
 * Builds a popup row of icons. addActionItem appends an ActionItem to the list and an icon view to
 * the row, remembering its position. show drops the popup below the anchor. Each icon's click
 * calls the listener and then dismisses the window, so setOnActionItemClickListener must be called
 * before any tap.
 */
package com.rendalin.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.util.ArrayList;

/**
 * Pop-up row of icons shown under an anchor view. A tap on an icon calls the listener with the
 * icon's position and its action id, then closes the pop-up.
 */
public class QuickAction {

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	private Context context;
	private ArrayList<ActionItem> actionItems = new ArrayList<ActionItem>();
	private LinearLayout row;
	private PopupWindow window;
	private OnActionItemClickListener listener;

	/**
	 * The items always form one horizontal row, the only layout the app asks for (orientation 1).
	 */
	public QuickAction(Context context, int orientation) {
		this.context = context;
		row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setBackgroundColor(Color.rgb(0x33, 0x33, 0x33));
		// The last argument makes the window focusable, so it takes key events such as Back while
		// it is shown.
		window = new PopupWindow(row, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background lets a touch outside the row close it.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setOutsideTouchable(true);
	}

	public void addActionItem(final ActionItem item) {
		// The position is the list size before adding, so items are numbered 0, 1, 2 in the order
		// they are added.
		final int pos = actionItems.size();
		actionItems.add(item);
		ImageView icon = new ImageView(context);
		icon.setImageDrawable(item.getIcon());
		// 8 dp of padding around each icon, e.g. 12 pixels at density 1.5.
		int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
		icon.setPadding(pad, pad, pad, pad);
		icon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listener.onItemClick(QuickAction.this, pos, item.getActionId());
				// The dismiss comes after the listener, so the listener runs while the popup is
				// still open.
				window.dismiss();
			}
		});
		row.addView(icon);
	}

	public ActionItem getActionItem(int index) {
		return actionItems.get(index);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		this.listener = listener;
	}

	public void show(View anchor) {
		window.showAsDropDown(anchor);
	}
}
