/*
 * Callback base class with one hook, which receives the index of the tab just shown.
 */
package com.rendalin.activities;

/**
 * Told by ScrollableTabActivity each time a tab is shown, by a tap or by the ACTION_CHANGE_TAB
 * broadcast.
 */
public abstract class SliderBarActivityDelegate {

	protected abstract void onTabChanged(int tabIndex);
}
