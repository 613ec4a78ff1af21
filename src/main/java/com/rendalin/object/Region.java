/*
 * Holder of a region's id and name; only the name can be read back.
 */
package com.rendalin.object;

public class Region {
	private int id;
	private String name;

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
