/*
 * Plain holder of one pick-list entry. id and name are set by the two-argument constructor or by
 * the setters; dataBaseName can be set but has no getter here.
 */
package com.rendalin.object;

/**
 * One entry of a pick list: the id sent to the server and the name shown in the wheel.
 * dataBaseName is the column the id belongs to (region_id, marque_id...).
 */
public class Propertie {
	private int id;
	private String name;
	private String dataBaseName;

	public Propertie() {
	}

	public Propertie(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDataBaseName(String dataBaseName) {
		this.dataBaseName = dataBaseName;
	}
}
