/*
 * Immutable pair of an action id and its icon; QuickAction shows the icon and reports the id when
 * the icon is tapped.
 */
package com.rendalin.widget;

import android.graphics.drawable.Drawable;

/**
 * One icon of a QuickAction; the id is what the listener receives as actionId.
 */
public class ActionItem {
	private int actionId;
	private Drawable icon;

	public ActionItem(int actionId, Drawable icon) {
		this.actionId = actionId;
		this.icon = icon;
	}

	public int getActionId() {
		return actionId;
	}

	public Drawable getIcon() {
		return icon;
	}
}
