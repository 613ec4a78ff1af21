/*
 * Mutable holder of the signed-in account. Every field has a plain getter and setter with no
 * checks, and every field except regionId starts at Java's default value (0, null or false).
 */
package com.rendalin.object;

/**
 * The signed-in user's account. regionId is -1 while no region is chosen, as the server sends it.
 */
public class User {
	private int id;
	/**
	 * An int, not a boolean; it holds whatever value the setter is given.
	 */
	private int isPro;
	private String pseudo;
	private String email;
	private String adresse;
	private String tel;
	/**
	 * Also an int, with no values defined here.
	 */
	private int visibiliteTel;
	/**
	 * Stored exactly as passed to setPassword; this class does no hashing or encoding.
	 */
	private String password;
	private String raisonSocial;
	private String logo;
	private String site;
	private String tel2;
	private String fax;
	/**
	 * The only field with a non-default starting value; setRegionId can overwrite it with any int,
	 * -1 included.
	 */
	private int regionId = -1;
	/**
	 * The region's name, held apart from regionId; nothing here keeps the two in step.
	 */
	private String region;
	/**
	 * Stays false until setConnected(true) is called.
	 */
	private boolean connected;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getIsPro() {
		return isPro;
	}

	public void setIsPro(int isPro) {
		this.isPro = isPro;
	}

	public String getPseudo() {
		return pseudo;
	}

	public void setPseudo(String pseudo) {
		this.pseudo = pseudo;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAdresse() {
		return adresse;
	}

	public void setAdresse(String adresse) {
		this.adresse = adresse;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public int getVisibiliteTel() {
		return visibiliteTel;
	}

	public void setVisibiliteTel(int visibiliteTel) {
		this.visibiliteTel = visibiliteTel;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getRaisonSocial() {
		return raisonSocial;
	}

	public void setRaisonSocial(String raisonSocial) {
		this.raisonSocial = raisonSocial;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getSite() {
		return site;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public String getTel2() {
		return tel2;
	}

	public void setTel2(String tel2) {
		this.tel2 = tel2;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public int getRegionId() {
		return regionId;
	}

	public void setRegionId(int regionId) {
		this.regionId = regionId;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public boolean isConnected() {
		return connected;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}
}
