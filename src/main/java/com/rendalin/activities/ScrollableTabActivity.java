/*
 * Hosts several activities as tabs. addTab only records a label, an icon and an intent in three
 * parallel lists. commit turns those lists into a content frame above a scrollable row of buttons,
 * then shows tab 0. showTab swaps the started activity's window into the frame. A tap on a button
 * and the ACTION_CHANGE_TAB broadcast both end in showTab, which recolours every button and then
 * tells the delegate. So the delegate must be set and at least one tab added before commit, and a
 * broadcast only works once commit has created the frame.
 */
package com.rendalin.activities;

import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Tab host: a content area above a horizontally scrollable bar of tab buttons. Each tab runs its
 * activity inside this one. addTab collects the tabs, commit builds the screen and shows tab 0.
 * Any screen can switch tab by sending ACTION_CHANGE_TAB with the tab index in CURRENT_TAB_INDEX.
 */
public class ScrollableTabActivity extends ActivityGroup {

	public static final String ACTION_CHANGE_TAB = "com.rendalin.activities.CHANGE_TAB";
	/**
	 * Extra read by the receiver; a broadcast without it shows tab 0.
	 */
	public static final String CURRENT_TAB_INDEX = "current_tab_index";

	// Background shades of the tab buttons, from dark to light.
	private static final int[] SHADES = { 0xFF1A1A1A, 0xFF262626, 0xFF333333, 0xFF404040,
			0xFF4D4D4D, 0xFF5A5A5A, 0xFF666666, 0xFF737373 };

	/**
	 * labels, icons and intents are parallel lists: index i of each describes tab i, and tabs
	 * holds the button commit builds for it.
	 */
	private ArrayList<String> labels = new ArrayList<String>();
	private ArrayList<Integer> icons = new ArrayList<Integer>();
	private ArrayList<Intent> intents = new ArrayList<Intent>();
	private ArrayList<TextView> tabs = new ArrayList<TextView>();
	private FrameLayout content;
	private SliderBarActivityDelegate delegate;
	/**
	 * Both are indexes into SHADES, so each must be between 0 and 7.
	 */
	private int normalShade = 0;
	private int selectedShade = 7;

	/**
	 * Registered for the whole life of the activity, from onCreate to onDestroy; the index it
	 * receives must be a tab that was added.
	 */
	private BroadcastReceiver changeTabReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showTab(intent.getIntExtra(CURRENT_TAB_INDEX, 0));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerReceiver(changeTabReceiver, new IntentFilter(ACTION_CHANGE_TAB));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(changeTabReceiver);
		super.onDestroy();
	}

	public void setDelegate(SliderBarActivityDelegate delegate) {
		this.delegate = delegate;
	}

	/**
	 * normal and selected are indexes in SHADES: the background of the tabs not shown and of the
	 * tab shown.
	 */
	public void setDefaultShade(int normal, int selected) {
		normalShade = normal;
		selectedShade = selected;
	}

	public void addTab(String label, int iconRes, Intent intent) {
		labels.add(label);
		icons.add(iconRes);
		intents.add(intent);
	}

	public void commit() {
		float density = getResources().getDisplayMetrics().density;
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		content = new FrameLayout(this);
		// Height 0 with weight 1 gives the content all the height the tab bar leaves.
		root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		HorizontalScrollView scroll = new HorizontalScrollView(this);
		// Fill viewport plus weight 1 on each tab stretches a few tabs across the full width,
		// while many tabs overflow and scroll.
		scroll.setFillViewport(true);
		scroll.setHorizontalScrollBarEnabled(false);
		LinearLayout bar = new LinearLayout(this);
		for (int i = 0; i < labels.size(); i++) {
			// A final copy of the loop index, for the click listener to capture.
			final int index = i;
			TextView tab = new TextView(this);
			tab.setText(labels.get(i));
			tab.setTextColor(Color.WHITE);
			tab.setGravity(Gravity.CENTER);
			// The icon goes above the label.
			tab.setCompoundDrawablesWithIntrinsicBounds(0, icons.get(i), 0, 0);
			// 80 dp in pixels, e.g. 160 at density 2.
			tab.setMinWidth((int) (80 * density));
			int padding = (int) (4 * density);
			tab.setPadding(padding, padding, padding, padding);
			tab.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showTab(index);
				}
			});
			bar.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			tabs.add(tab);
		}
		scroll.addView(bar);
		root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(root);
		showTab(0);
	}

	private void showTab(int index) {
		// Each tab gets its own id (tab0, tab1...), under which the activity manager keeps that
		// tab's activity; intents.get throws for an index that was never added.
		View view = getLocalActivityManager().startActivity("tab" + index, intents.get(index)).getDecorView();
		content.removeAllViews();
		content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// Focus goes into the tab's activity, so it gets the keys (Back) first.
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		for (int i = 0; i < tabs.size(); i++) {
			// Only the shown tab gets the selected shade; e.g. with the defaults and tab 2 of 4
			// shown, tab 2 is SHADES[7] and the others SHADES[0].
			tabs.get(i).setBackgroundColor(SHADES[i == index ? selectedShade : normalShade]);
		}
		// Reached on every show, including the first one from commit, so the delegate must already
		// be set.
		delegate.onTabChanged(index);
	}
}
