/*
 * Immutable pair of an item id and a drawable resource; SatelliteMenu draws the icon from the
 * resource and passes the id to its listener on a tap.
 */
package com.rendalin.widget.menusatellite;

/**
 * One entry of the SatelliteMenu: the id given back to the listener and the icon's drawable.
 */
public class SatelliteMenuItem {
	private int id;
	private int drawableResId;

	public SatelliteMenuItem(int id, int drawableResId) {
		this.id = id;
		this.drawableResId = drawableResId;
	}

	public int getId() {
		return id;
	}

	public int getDrawableResId() {
		return drawableResId;
	}
}
