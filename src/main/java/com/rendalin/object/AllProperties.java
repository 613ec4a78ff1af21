/*
 * Holds the pick lists of the forms. The lists that come from the server are plain fields filled
 * through setters, and isNotNull tells whether all of them have arrived. The seller list is built
 * once by the Context constructor from string resources. The numeric lists are rebuilt on every
 * getter call by values or range, which always put an entry with id 0 first.
 */
package com.rendalin.object;

import android.content.Context;

import com.rendalin.activities.R;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The pick lists of the forms. The nine lists below come from the web service; the others are
 * built here, each with "Indifférent" at index 0 and then the values in ascending order, with id
 * and name both the value itself.
 */
public class AllProperties {
	// Same text as R.string.indiff, which the no-argument constructor cannot read.
	private static final String INDIFF = "Indifférent";

	private ArrayList<Propertie> regions;
	private ArrayList<Propertie> categories;
	private ArrayList<Propertie> carburants;
	private ArrayList<Propertie> airbags;
	private ArrayList<Propertie> peintures;
	private ArrayList<Propertie> transmissions;
	private ArrayList<Propertie> typeInterieur;
	private ArrayList<Propertie> marque;
	private ArrayList<Propertie> couleurInterieur;
	/**
	 * Built only by the Context constructor.
	 */
	private ArrayList<Propertie> vendors;

	/**
	 * Leaves every list null, vendors included.
	 */
	public AllProperties() {
	}

	/**
	 * Also builds the seller types: agency (type 1) and private seller (type 0).
	 */
	public AllProperties(Context context) {
		vendors = new ArrayList<Propertie>();
		// The first entry and the private seller both carry id 0; only their position in the list
		// tells them apart.
		vendors.add(new Propertie(0, context.getString(R.string.indiff)));
		vendors.add(new Propertie(1, context.getString(R.string.vendor_agency)));
		vendors.add(new Propertie(0, context.getString(R.string.vendor_private)));
	}

	/**
	 * False while any of the nine lists of the web service is missing.
	 */
	public boolean isNotNull() {
		// vendors is not checked, since it does not come from the web service.
		return regions != null && categories != null && carburants != null && airbags != null
				&& peintures != null && transmissions != null && typeInterieur != null
				&& marque != null && couleurInterieur != null;
	}

	public ArrayList<Propertie> getRegions() {
		return regions;
	}

	public void setRegions(ArrayList<Propertie> regions) {
		this.regions = regions;
	}

	public ArrayList<Propertie> getCategories() {
		return categories;
	}

	public void setCategories(ArrayList<Propertie> categories) {
		this.categories = categories;
	}

	public ArrayList<Propertie> getCarburants() {
		return carburants;
	}

	public void setCarburants(ArrayList<Propertie> carburants) {
		this.carburants = carburants;
	}

	public ArrayList<Propertie> getAirbags() {
		return airbags;
	}

	public void setAirbags(ArrayList<Propertie> airbags) {
		this.airbags = airbags;
	}

	public ArrayList<Propertie> getPeintures() {
		return peintures;
	}

	public void setPeintures(ArrayList<Propertie> peintures) {
		this.peintures = peintures;
	}

	public ArrayList<Propertie> getTransmissions() {
		return transmissions;
	}

	public void setTransmissions(ArrayList<Propertie> transmissions) {
		this.transmissions = transmissions;
	}

	public ArrayList<Propertie> getTypeInterieur() {
		return typeInterieur;
	}

	public void setTypeInterieur(ArrayList<Propertie> typeInterieur) {
		this.typeInterieur = typeInterieur;
	}

	public ArrayList<Propertie> getMarque() {
		return marque;
	}

	public void setMarque(ArrayList<Propertie> marque) {
		this.marque = marque;
	}

	public ArrayList<Propertie> getCouleurInterieur() {
		return couleurInterieur;
	}

	public void setCouleurInterieur(ArrayList<Propertie> couleurInterieur) {
		this.couleurInterieur = couleurInterieur;
	}

	public ArrayList<Propertie> getVendors() {
		return vendors;
	}

	/**
	 * Each call builds a new list; here the ids are 0, 2, 3, 5, 7, 9, six entries in all.
	 */
	public ArrayList<Propertie> getPlaces() {
		return values(2, 3, 5, 7, 9);
	}

	public ArrayList<Propertie> getPortes() {
		return values(2, 3, 4, 5);
	}

	public ArrayList<Propertie> getDateImmatriculation() {
		// Years from 1950 to the current year, read at each call; if the current year is Y, the
		// list has Y - 1950 + 2 entries.
		return range(1950, Calendar.getInstance().get(Calendar.YEAR), 1);
	}

	public ArrayList<Propertie> getPuissance() {
		// Every whole value from 4 to 40: 37 values plus the first entry, 38 in all.
		return range(4, 40, 1);
	}

	public ArrayList<Propertie> getKm() {
		// 0, 5000, ..., 300000: 61 values, so 62 entries; the value 0 has the same id 0 as the
		// first entry.
		return range(0, 300000, 5000);
	}

	public ArrayList<Propertie> getPrix() {
		// Steps of 1000: 301 values, so 302 entries.
		return range(0, 300000, 1000);
	}

	private static ArrayList<Propertie> values(int... values) {
		ArrayList<Propertie> list = new ArrayList<Propertie>();
		list.add(new Propertie(0, INDIFF));
		for (int value : values) {
			list.add(new Propertie(value, "" + value));
		}
		return list;
	}

	/**
	 * to is included when from plus a whole number of steps reaches it; step must be positive, or
	 * the loop never ends.
	 */
	private static ArrayList<Propertie> range(int from, int to, int step) {
		ArrayList<Propertie> list = new ArrayList<Propertie>();
		list.add(new Propertie(0, INDIFF));
		for (int value = from; value <= to; value += step) {
			list.add(new Propertie(value, "" + value));
		}
		return list;
	}
}
