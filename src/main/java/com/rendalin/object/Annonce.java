/*
 * Holds one vehicle listing as a serializable bean of mostly int and String fields. Its int option
 * flags and reference ids use 0 to mean "no filter" when a search clause is built. The two
 * constructors give either Java defaults or a publish form prefilled with -1 references and 0
 * flags. setOption and setListPhoto(String) unpack packed strings into the flags and the photo
 * array, and getListPhotoForPublish reorders that array into six numbered slots. getQuery reads
 * the current field values into a where-clause fragment, so callers set the search fields first
 * and call it last.
 */
package com.rendalin.object;

import com.rendalin.global.constants.Constants;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * Has no custom serialization hooks, so default serialization writes every non-static field,
 * including the ListPhoto array and the Date in delai.
 */
public class Annonce implements Serializable {

	/**
	 * Fixed at 1L, so serialized instances stay readable after recompiling as long as this value
	 * is left unchanged.
	 */
	private static final long serialVersionUID = 1L;
	private int idAnnonce;
	private String titre;
	private String description;
	private Date delai;
	private int dateImmatriculation;
	private String urlPhoto;
	private int nbPhoto;
	private String marque;
	private String model;
	private int refMarque;
	private int refModel;
	/**
	 * getQuery never reads this field; price filtering there uses Price, MinPrice and MaxPrice
	 * instead.
	 */
	private int prix;
	/**
	 * Together with MinPrice and MaxPrice, getQuery reads this only to choose the price clause,
	 * and a 0 in all three means no price filter at all.
	 */
	private int Price;
	private int MinPrice;
	private int MaxPrice;
	private int typeAnnonce;
	private int Km;
	private String Carburant;
	private String Puissance;
	private String Transmission;
	private int carnetEntretien;
	private String Couleur;
	private int NbPorte;
	private int NbPlace;
	/**
	 * DirectionAssiste, FermetureCentrale, Climatisation, VitreElectrique, ToitOuvrant and Gps are
	 * among the flags setOption fills from one digit each, and getQuery adds an equality filter
	 * for each only when it is non-zero.
	 */
	private int DirectionAssiste;
	private int FermetureCentrale;
	private int Climatisation;
	private int ControlTechnique;
	private int abs;
	private int VitreElectrique;
	private int ToitOuvrant;
	private int Gps;
	private String Email;
	private String Tel;
	private double Longitude;
	private double Latitude;
	private int NbVisiteur;
	private String natureAnnonce;
	/**
	 * getQuery emits neuve= 1 only when this is exactly 1 and neuve = 0 for every other value,
	 * including -1 or 2.
	 */
	private int Neuve;
	private String couleurInterieur;
	private String Airbag;
	private int refCarburant;
	private int refTransmission;
	private int refCouleur;
	private int refCouleurInterieur;
	private int refAirbag;
	private String Ville;
	private String RaisonSociale;
	private String Logo;
	private String UrlSite;
	private String Adresse;
	private String Pseudo;
	private String Categorie;
	private int refRegion;
	private int refTypeInterieur;
	private int refCategorie;
	private String region;
	private String fax;
	private int NbPropriete;
	/**
	 * Raw digit string as last passed to setOption; calling an individual flag setter afterwards
	 * changes the flag but leaves this string as it was.
	 */
	private String option;
	private String sDateImmat;
	private String sDateDebut;
	private String sDateModif;
	private String typeInterieur;
	private String Tel2;
	private int withPhoto;
	private int radarRecul;
	private int chauffage;
	private int regulateur;
	private int attacheRemaorque;
	private int jantesalliages;
	private int quatFoisQuat;
	private int acidente;
	private int phareXenon;
	private int accesHandicape;
	private int garantie;
	private int taxi;
	private int visibiliteTel;
	private int userId;
	private int cellule;

	/**
	 * Null until one of the two setListPhoto overloads assigns it, and getListPhotoForPublish
	 * needs it non-null.
	 */
	private String[] ListPhoto;

	public int getVisibiliteTel() {
		return visibiliteTel;
	}

	public void setVisibiliteTel(int visibiliteTel) {
		this.visibiliteTel = visibiliteTel;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getTypeAnnonce() {
		return typeAnnonce;
	}

	public void setTypeAnnonce(int typeAnnonce) {
		this.typeAnnonce = typeAnnonce;
	}

	public int getCarnetEntretien() {
		return carnetEntretien;
	}

	public void setCarnetEntretien(int carnetEntretien) {
		this.carnetEntretien = carnetEntretien;
	}

	/**
	 * Sets the make, model and category ids to 0, the value getQuery treats as unset. Puissance
	 * stays null, so a fresh instance adds only the neuve condition to the query.
	 */
	public Annonce() {
		refCategorie = 0;
		refMarque = 0;
		refModel = 0;
	}

	/**
	 * With true, fills a blank form state: empty strings for the text inputs, the free listing
	 * nature, -1 for every reference id and for Km and prix, and 0 for counts and option flags.
	 * With false, every field keeps its Java default, and even the three ids are not set.
	 */
	public Annonce(boolean isForPublish) {
		if (isForPublish) {
			setTitre("");
			setNatureAnnonce(Constants.ANNONCE_GRATUITE);
			setTypeAnnonce(0);
			setDescription("");
			setRefRegion(-1);
			setRefCategorie(-1);
			setRefMarque(-1);
			setRefModel(-1);
			setRefTransmission(-1);
			setRefTypeInterieur(-1);
			setRefAirbag(-1);
			setRefCouleurInterieur(-1);
			setRefCarburant(-1);
			setRefCouleur(-1);
			setKm(-1);
			setPrix(-1);
			setNbPlace(0);
			setNbPorte(0);
			// getQuery skips the puissance clause only for null, so this "0" yields puissance = 0
			// if an instance built this way is queried.
			setPuissance("0");

			setNeuve(0);
			setWithPhoto(0);

			setClimatisation(0);
			setGps(0);
			setAbs(0);
			setChauffage(0);
			setRadarRecul(0);
			setDirectionAssiste(0);
			setRegulateur(0);
			setFermetureCentrale(0);
			setAcidente(0);
			setVitreElectrique(0);
			setToitOuvrant(0);
			setAttacheRemaorque(0);
			setJantesalliages(0);
			setQuatFoisQuat(0);
			setPhareXenon(0);
			setAccesHandicape(0);

			setPseudo("");
			setTel("");
			setAdresse("");
		}

	}

	/**
	 * garantie, like taxi and carnetEntretien, is not part of the setOption digit string, so only
	 * its own setter changes it.
	 */
	public int getGarantie() {
		return garantie;
	}

	public int getAbs() {
		return abs;
	}

	public void setAbs(int abs) {
		this.abs = abs;
	}

	public int getTaxi() {
		return taxi;
	}

	public void setTaxi(int taxi) {
		this.taxi = taxi;
	}

	public void setGarantie(int garantie) {
		this.garantie = garantie;
	}

	public int getAccesHandicape() {
		return accesHandicape;
	}

	public void setAccesHandicape(int accesHandicape) {
		this.accesHandicape = accesHandicape;
	}

	public int getPhareXenon() {
		return phareXenon;
	}

	public void setPhareXenon(int phareXenon) {
		this.phareXenon = phareXenon;
	}

	public int getAcidente() {
		return acidente;
	}

	public void setAcidente(int acidente) {
		this.acidente = acidente;
	}

	public int getQuatFoisQuat() {
		return quatFoisQuat;
	}

	public void setQuatFoisQuat(int quatFoisQuat) {
		this.quatFoisQuat = quatFoisQuat;
	}

	public int getAttacheRemaorque() {
		return attacheRemaorque;
	}

	public int getJantesalliages() {
		return jantesalliages;
	}

	public void setJantesalliages(int jantesalliages) {
		this.jantesalliages = jantesalliages;
	}

	public void setAttacheRemaorque(int attacheRemaorque) {
		this.attacheRemaorque = attacheRemaorque;
	}

	public int getRegulateur() {
		return regulateur;
	}

	public void setRegulateur(int regulateur) {
		this.regulateur = regulateur;
	}

	public int getChauffage() {
		return chauffage;
	}

	public void setChauffage(int chauffage) {
		this.chauffage = chauffage;
	}

	public int getRadarRecul() {
		return radarRecul;
	}

	public void setRadarRecul(int radarracul) {
		this.radarRecul = radarracul;
	}

	public String getTel2() {
		return Tel2;
	}

	public int getWithPhoto() {
		return withPhoto;
	}

	public void setWithPhoto(int withPhoto) {
		this.withPhoto = withPhoto;
	}

	public int getPrice() {
		return Price;
	}

	public void setPrice(int price) {
		Price = price;
	}

	public int getMinPrice() {
		return MinPrice;
	}

	public void setMinPrice(int minPrice) {
		MinPrice = minPrice;
	}

	public int getMaxPrice() {
		return MaxPrice;
	}

	public void setMaxPrice(int maxPrice) {
		MaxPrice = maxPrice;
	}

	public void setTel2(String tel2) {
		Tel2 = tel2;
	}

	public String getPseudo() {
		return Pseudo;

	}

	public void setPseudo(String pseudo) {
		this.Pseudo = pseudo;
	}

	public String getAirbag() {
		return Airbag;
	}

	public void setAirbag(String airbag) {
		this.Airbag = airbag;
	}

	public int getNeuve() {
		return Neuve;
	}

	public void setNeuve(int neuve) {
		this.Neuve = neuve;
	}

	/**
	 * Drops the first character and splits the rest on '#'. For example, "#a.jpg#b.jpg" gives
	 * {"a.jpg", "b.jpg"}, and "#" alone gives one empty name. A null or empty argument leaves any
	 * earlier list in place.
	 */
	public void setListPhoto(String photos) {
		if (photos != null) {
			if (photos.length() > 0)
				this.ListPhoto = photos.substring(1).split("#");
		}

	}

	/**
	 * Returns the internal array itself, so any change the caller makes to its elements also shows
	 * up in getListPhotoForPublish.
	 */
	public String[] getListPhoto() {
		return this.ListPhoto;
	}

	/**
	 * Places each photo name in a fixed six-slot array indexed by the digit embedded in the name,
	 * so the result keeps slot positions even when some photos are missing.
	 */
	public String[] getListPhotoForPublish() {

		// One slot per photo number from 1 to 6; a slot with no matching photo stays an empty
		// string.
		String[] listPhotos = { "", "", "", "", "", "" };
		String photo;
		int numphoto;
		for (int i = 0; i < ListPhoto.length; i++) {
			photo = ListPhoto[i];
			// The seventh character of each name is taken as its 1-based slot number, so a name
			// whose seventh character is '4' lands in listPhotos[3]. A later name with the same
			// digit overwrites the earlier one. A name shorter than seven characters, a non-digit,
			// or a digit outside 1 to 6 throws.
			numphoto = Integer.parseInt("" + photo.charAt(6));
			listPhotos[numphoto - 1] = photo;
		}

		return listPhotos;
	}

	public String getAdresse() {
		return Adresse;
	}

	public int getRefTransmission() {
		return refTransmission;
	}

	public void setRefTransmission(int refTransmission) {
		this.refTransmission = refTransmission;
	}

	public int getRefRegion() {
		return refRegion;
	}

	public void setRefRegion(int refRegion) {
		this.refRegion = refRegion;
	}

	public void setAdresse(String adresse) {
		Adresse = adresse;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getCouleurInterieur() {
		return couleurInterieur;
	}

	public void setCouleurInterieur(String couleurInterieur) {
		this.couleurInterieur = couleurInterieur;
	}

	public String getsDateImmat() {
		return sDateImmat;
	}

	public void setsDateImmat(String sDateImmat) {
		this.sDateImmat = sDateImmat;
	}

	public int getRefMarque() {
		return refMarque;
	}

	public int getNbPropriete() {
		return NbPropriete;
	}

	public void setNbPropriete(int nbPropriete) {
		NbPropriete = nbPropriete;
	}

	public String getCategorie() {
		return Categorie;
	}

	public void setCategorie(String categorie) {
		Categorie = categorie;
	}

	public void setRefMarque(int refMarque) {
		this.refMarque = refMarque;
	}

	public int getRefModel() {
		return refModel;
	}

	public void setRefModel(int refModel) {
		this.refModel = refModel;
	}

	public String getsDateDebut() {
		return sDateDebut;
	}

	public void setsDateDebut(String sDateDebut) {
		this.sDateDebut = sDateDebut;
	}

	public String getsDateModif() {
		return sDateModif;
	}

	public void setsDateModif(String sDateModif) {
		this.sDateModif = sDateModif;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getOption() {
		return option;
	}

	/**
	 * Stores the raw string and then unpacks its first 16 characters, one digit per flag,
	 * overwriting those flags. Characters after position 15 are ignored.
	 */
	public void setOption(String option) {
		this.option = option;

		// Position i maps to a fixed flag in the order below. For example, "1010000000000000" sets
		// Climatisation and VitreElectrique to 1 and the other 14 to 0. A digit such as 2 is
		// stored as 2. A shorter or non-digit string throws midway, leaving option and the flags
		// before the bad position already set.
		Climatisation = Integer.parseInt("" + option.charAt(0));
		radarRecul = Integer.parseInt("" + option.charAt(1));
		VitreElectrique = Integer.parseInt("" + option.charAt(2));
		Gps = Integer.parseInt("" + option.charAt(3));
		ToitOuvrant = Integer.parseInt("" + option.charAt(4));
		DirectionAssiste = Integer.parseInt("" + option.charAt(5));
		chauffage = Integer.parseInt("" + option.charAt(6));
		regulateur = Integer.parseInt("" + option.charAt(7));
		FermetureCentrale = Integer.parseInt("" + option.charAt(8));
		attacheRemaorque = Integer.parseInt("" + option.charAt(9));
		jantesalliages = Integer.parseInt("" + option.charAt(10));
		abs = Integer.parseInt("" + option.charAt(11));
		quatFoisQuat = Integer.parseInt("" + option.charAt(12));
		phareXenon = Integer.parseInt("" + option.charAt(13));
		accesHandicape = Integer.parseInt("" + option.charAt(14));
		acidente = Integer.parseInt("" + option.charAt(15));

	}

	public int getCellule() {
		return cellule;
	}

	public void setCellule(int cellule) {
		this.cellule = cellule;
	}

	public String getUrlSite() {
		return UrlSite;
	}

	public void setUrlSite(String urlSite) {
		UrlSite = urlSite;
	}

	public String getLogo() {
		return Logo;
	}

	public void setLogo(String logo) {
		Logo = logo;
	}

	public String getRaisonSociale() {
		return RaisonSociale;
	}

	public void setRaisonSociale(String raisonSociale) {
		RaisonSociale = raisonSociale;
	}

	/**
	 * Stores the given array reference directly and replaces any list parsed by the string
	 * overload; a null argument here does clear the list.
	 */
	public void setListPhoto(String[] listPhoto) {
		ListPhoto = listPhoto;
	}

	public int getIdAnnonce() {
		return idAnnonce;
	}

	public void setIdAnnonce(int _idAnnonce) {
		idAnnonce = _idAnnonce;
	}

	public String getTitre() {
		return titre;
	}

	public void setTitre(String _titre) {
		titre = _titre;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String _description) {
		description = _description;
	}

	public Date getDelai() {
		return delai;
	}

	public void setDelai(Date _delai) {
		delai = _delai;
	}

	public int getDateImmatriculation() {
		return dateImmatriculation;
	}

	public void setDateImmatriculation(int _dateImmatriculation) {
		dateImmatriculation = _dateImmatriculation;
	}

	public String getUrlPhoto() {
		return urlPhoto;
	}

	public void setUrlPhoto(String _urlPhoto) {
		urlPhoto = _urlPhoto;
	}

	public int getNbPhoto() {
		return nbPhoto;
	}

	public void setNbPhoto(int _nbPhoto) {
		nbPhoto = _nbPhoto;
	}

	public String getMarque() {
		return marque;
	}

	public void setMarque(String _marque) {
		marque = _marque;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String _model) {
		model = _model;
	}

	public int getPrix() {
		return prix;
	}

	public void setPrix(int _prix) {
		prix = _prix;
	}

	public int getKm() {
		return Km;
	}

	public void setKm(int _km) {
		Km = _km;
	}

	public String getCarburant() {
		return Carburant;
	}

	public void setCarburant(String _carburant) {
		Carburant = _carburant;
	}

	public String getPuissance() {
		return Puissance;
	}

	public void setPuissance(String _puissance) {
		Puissance = _puissance;
	}

	public String getTransmission() {
		return Transmission;
	}

	public void setTransmission(String _transmission) {
		Transmission = _transmission;
	}

	public String getCouleur() {
		return Couleur;
	}

	public void setCouleur(String _couleur) {
		Couleur = _couleur;
	}

	public int getNbPorte() {
		return NbPorte;
	}

	public void setNbPorte(int _nbPorte) {
		NbPorte = _nbPorte;
	}

	public int getNbPlace() {
		return NbPlace;
	}

	public void setNbPlace(int _nbPlace) {
		NbPlace = _nbPlace;
	}

	public int getDirectionAssiste() {
		return DirectionAssiste;
	}

	public void setDirectionAssiste(int _directionAssisté) {
		DirectionAssiste = _directionAssisté;
	}

	public int getFermetureCentrale() {
		return FermetureCentrale;
	}

	public void setFermetureCentrale(int _fermetureCentrale) {
		FermetureCentrale = _fermetureCentrale;
	}

	public int getClimatisation() {
		return Climatisation;
	}

	public void setClimatisation(int climatisation) {
		Climatisation = climatisation;
	}

	public int getControlTechnique() {
		return ControlTechnique;
	}

	public void setControlTechnique(int controlTechnique) {
		ControlTechnique = controlTechnique;
	}

	public int getVitreElectrique() {
		return VitreElectrique;
	}

	public void setVitreElectrique(int vitreElectrique) {
		VitreElectrique = vitreElectrique;
	}

	public int getToitOuvrant() {
		return ToitOuvrant;
	}

	public void setToitOuvrant(int toitOuvrant) {
		ToitOuvrant = toitOuvrant;
	}

	public int getGps() {
		return Gps;
	}

	public void setGps(int gps) {
		Gps = gps;
	}

	public String getEmail() {
		return Email;
	}

	public void setEmail(String email) {
		Email = email;
	}

	public String getTel() {
		return Tel;
	}

	public void setTel(String tel) {
		Tel = tel;
	}

	public String getVille() {
		return Ville;
	}

	public void setVille(String ville) {
		Ville = ville;
	}

	public double getLongitude() {
		return Longitude;
	}

	public void setLongitude(double longitude) {
		Longitude = longitude;
	}

	public double getLatitude() {
		return Latitude;
	}

	public void setLatitude(double latitude) {
		Latitude = latitude;
	}

	public int getNbVisiteur() {
		return NbVisiteur;
	}

	public void setNbVisiteur(int nbVisiteur) {
		NbVisiteur = nbVisiteur;
	}

	public String getNatureAnnonce() {
		return natureAnnonce;
	}

	public void setNatureAnnonce(String natureAnnonce) {
		this.natureAnnonce = natureAnnonce;
	}

	public int getRefCarburant() {
		return refCarburant;
	}

	public void setRefCarburant(int refCarburant) {
		this.refCarburant = refCarburant;
	}

	public int getRefCouleur() {
		return refCouleur;
	}

	public void setRefCouleur(int refCouleur) {
		this.refCouleur = refCouleur;
	}

	public int getRefCouleurInterieur() {
		return refCouleurInterieur;
	}

	public void setRefCouleurInterieur(int refCouleurInterieur) {
		this.refCouleurInterieur = refCouleurInterieur;
	}

	public int getRefAirbag() {
		return refAirbag;
	}

	public void setRefAirbag(int refAirbag) {
		this.refAirbag = refAirbag;
	}

	public String getTypeInterieur() {
		return typeInterieur;
	}

	public void setTypeInterieur(String typeInterieur) {
		this.typeInterieur = typeInterieur;
	}

	public int getRefTypeInterieur() {
		return refTypeInterieur;
	}

	public void setRefTypeInterieur(int refTypeInterieur) {
		this.refTypeInterieur = refTypeInterieur;
	}

	public int getRefCategorie() {
		return refCategorie;
	}

	public void setRefCategorie(int refCategorie) {
		this.refCategorie = refCategorie;
	}

	/**
	 * Builds the fragment by appending one " and column = value" condition per search field that
	 * is non-zero, always after the neuve condition, with values joined straight into the text. Km
	 * is an upper bound, and dateImmatriculation is quoted. Puissance is checked for null rather
	 * than 0, then trimmed and normalised with BigDecimal.toPlainString, so " 90 " becomes 90 and
	 * a non-numeric string throws NumberFormatException.
	 */
	public String getQuery() {

		// Every later condition begins with "and", so this prefix plus the always-present neuve
		// condition keeps the fragment well formed whatever else is set.
		String query = "  where ";
		String prixClause;
		// Precedence: an exact Price wins. Otherwise MinPrice alone gives a lower bound, MaxPrice
		// alone gives an upper bound, and both give the range. For example, MinPrice=5000 and
		// MaxPrice=0 give " and prix >= 5000". The clause is appended further down only when at
		// least one of the three is non-zero.
		if (Price != 0) {
			prixClause = " and prix = " + Price;
		} else if (MinPrice != 0 && MaxPrice == 0) {
			prixClause = " and prix >= " + MinPrice;
		} else if (MinPrice == 0 && MaxPrice != 0) {
			prixClause = " and prix <= " + MaxPrice;
		} else {
			// With MinPrice=5000 and MaxPrice=20000 this yields " and prix >= 5000 and prix <=
			// 20000". A MinPrice above MaxPrice is passed through as it is.
			prixClause = " and prix >= " + MinPrice + " and prix <= " + MaxPrice;
		}
		// filter by neuf, occasion

		if (getNeuve() == 1)
			query += "neuve= 1 ";
		else {
			// Any Neuve other than 1 falls here, so the fragment never ends with a bare where.
			query += "neuve = 0 ";
		}
		// filter by categorie
		if (getRefCategorie() != 0)
			query += " and categorie_id = " + getRefCategorie();
		// filter by marque
		if (getRefMarque() != 0)
			query += "  and marque_id = " + getRefMarque();
		// filter by modele

		if (getRefModel() != 0)
			query += "  and modele_id = " + getRefModel();

		// filter by prix
		if (getMaxPrice() != 0 || getMinPrice() != 0 || getPrice() != 0)
			query += prixClause;

		// filter by date_immatriculation
		if (getDateImmatriculation() != 0)
			query += "  and date_immatriculation = '"
					+ getDateImmatriculation() + "'";

		// filter by kilo_metre
		if (getKm() != 0)
			query += " and km  <= " + getKm();

		// filter by puissance
		if (getPuissance() != null)
			query += " and puissance = "
					+ new BigDecimal(getPuissance().trim()).toPlainString();

		// filter by carburant Id
		if (getRefCarburant() != 0)
			query += "  and carburant_id = " + getRefCarburant();

		// filter by transmission Id
		if (getRefTransmission() != 0)
			query += " and transmision_id = " + getRefTransmission();

		// filter by regionId
		if (getRefRegion() != 0)
			query += "  and region_id = " + getRefRegion();

		// withPhoto is copied as given, so a value such as 2 filters on existe_photo = 2 and not
		// merely on a non-zero value.
		if (getWithPhoto() != 0)
			query += " and existe_photo = " + getWithPhoto();

		// filter by typeInteriure
		if (getRefTypeInterieur() != 0)
			query += "  and type_interieur_id = " + getRefTypeInterieur();

		// filter by nombre place
		if (getNbPlace() != 0)
			query += "  and nb_place = " + getNbPlace();

		// filter by nombre porte
		if (getNbPorte() != 0)
			query += " and nb_portes = " + getNbPorte();

		// filter by Climatisation
		if (getClimatisation() != 0)
			query += " and climatisation = " + getClimatisation();

		// filter by Radar Recul
		if (getRadarRecul() != 0)
			query += " and radar_recule = " + getRadarRecul();

		// filter by Vitre Electirique
		if (getVitreElectrique() != 0)
			query += " and vitre_elec = " + getVitreElectrique();

		// filter by GPS
		if (getGps() != 0)
			query += " and gps = " + getGps();

		// filter by toit ouvrant
		if (getToitOuvrant() != 0)
			query += " and toit_ouvrant = " + getToitOuvrant();

		// filter by Direction Assiste
		if (getDirectionAssiste() != 0)
			query += " and direction_assiste = " + getDirectionAssiste();

		// filter by chauffage
		if (getChauffage() != 0)
			query += " and chauffage = " + getChauffage();

		// filter by regulateur
		if (getRegulateur() != 0)
			query += " and regulateur = " + getRegulateur();

		// filter by fermeture Central
		if (getFermetureCentrale() != 0)
			query += " and fermeture_central = " + getFermetureCentrale();

		// filter by peinture
		if (getRefCouleur() != 0)
			query += " and peinture_id = " + getRefCouleur();

		// filter by couleur_interieur
		if (getRefCouleurInterieur() != 0)
			query += " and couleur_interieur_id = " + getRefCouleurInterieur();

		// filter by attache remorque
		if (getAttacheRemaorque() != 0)
			query += " and attache_remorque = " + getAttacheRemaorque();

		// filter by jante_alliage
		if (getJantesalliages() != 0)
			query += " and jante_alliage = " + getJantesalliages();

		// filter by 4X4
		if (getQuatFoisQuat() != 0)
			query += "  and 4x4 = " + getQuatFoisQuat();

		// filter by voiture accidente
		if (getAcidente() != 0)
			query += "  and voiture_accidente = " + getAcidente();

		// filter by phare xenon
		if (getPhareXenon() != 0)
			query += "  and phare_xenon = " + getPhareXenon();

		// filter by acccé handicap
		if (getAccesHandicape() != 0)
			query += "  and accee_handicap = " + getAccesHandicape();

		// filter by garantie
		if (getGarantie() != 0)
			query += "  and garantie = " + getGarantie();

		// filter by taxi
		if (getTaxi() != 0)
			query += "  and taxi = " + getTaxi();

		// filter by carnet entretien
		if (getCarnetEntretien() != 0)
			query += "  and carnet_entretien = " + getCarnetEntretien();

		// For example, with Neuve=1, refMarque=3, Km=50000 and every other search field 0 or null,
		// the result is "  where neuve= 1   and marque_id = 3 and km  <= 50000".
		return query;
	}

	/**
	 * Lists the reference ids, option flags and contact fields used for form and search state, but
	 * leaves out title, description, prices, dates and photos.
	 */
	@Override
	public String toString() {
		return "Annonce [refMarque=" + refMarque + ", refModel=" + refModel
				+ ", refCarburant=" + refCarburant + ", refTransmission="
				+ refTransmission + ", refCouleur=" + refCouleur + ", NbPorte="
				+ NbPorte + ", NbPlace=" + NbPlace + ", DirectionAssiste="
				+ DirectionAssiste + ", FermetureCentrale="
				+ FermetureCentrale + ", Climatisation=" + Climatisation
				+ ", abs=" + abs + ", VitreElectrique=" + VitreElectrique
				+ ", ToitOuvrant=" + ToitOuvrant + ", Gps=" + Gps + ", Email="
				+ Email + ", Tel=" + Tel + ", refRegion=" + refRegion
				+ ", natureAnnonce=" + natureAnnonce + ", Neuve=" + Neuve
				+ ", refCouleurInterieur=" + refCouleurInterieur
				+ ", refAirbag=" + refAirbag + ", Pseudo=" + Pseudo
				+ ", refTypeInterieur=" + refTypeInterieur
				+ ", refCategorie=" + refCategorie + ", withPhoto="
				+ withPhoto + ", radarRecul=" + radarRecul + ", chauffage="
				+ chauffage + ", regulateur=" + regulateur
				+ ", attacheRemaorque=" + attacheRemaorque
				+ ", jantesalliages=" + jantesalliages + ", quatFoisQuat="
				+ quatFoisQuat + ", acidente=" + acidente + ", phareXenon="
				+ phareXenon + ", accesHandicape=" + accesHandicape
				+ ", typeAnnonce=" + typeAnnonce + "]";
	}

}
