/*
 * Wraps every call the app makes to one remote SOAP service: each public method builds a request
 * with ksoap2, sends it over HTTP, and either returns the raw reply text or parses a JSON reply
 * into app objects. All calls follow the same steps. The namespace is the GLOBAL_URL resource plus
 * the operation name, the endpoint is GLOBAL_URL plus WS_FILE, and the SOAP action is GLOBAL_URL
 * itself. The parse helpers store their results in instance fields (annonces, regions, models,
 * proprietes), and the calling method then returns that field. Concurrent calls on one instance
 * therefore share and overwrite the same fields. Every call performs blocking network I/O, so it
 * has to run off the Android main thread.
 */
package com.rendalin.webservice;

import android.content.Context;

import com.rendalin.activities.R;
import com.rendalin.object.AllProperties;
import com.rendalin.object.Annonce;
import com.rendalin.object.Propertie;
import com.rendalin.object.Region;
import com.rendalin.object.User;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds no connection state between calls: each method creates a fresh envelope and transport, and
 * only the parsed-result fields outlive a call.
 */
public class WebService  {

	/**
	 * Last list of Annonce built by ParseAnnonce; the annonce-returning methods hand this same
	 * reference back to their caller.
	 */
	private ArrayList<Annonce> annonces;
	/**
	 * Last list built by ParseRegion and returned by getRegion; it stays null until a region reply
	 * has been parsed at least once.
	 */
	private ArrayList<Region> regions;
	/**
	 * Used only to read string resources (URLs, operation names) on every call; it is never used
	 * for UI work here.
	 */
	private Context mContext;
	/**
	 * Last list built by ParseModel and returned by getModel.
	 */
	private ArrayList<Propertie> models;
	/**
	 * Filled by getProperties and then by setProperties, one category at a time; setProperties
	 * writes into it, so it must already be non-null when setProperties runs.
	 */
	AllProperties proprietes;
	
	/**
	 * The context must stay valid while calls are made, because every request reads its URLs and
	 * operation names from the context's resources at call time.
	 */
	public WebService(Context context) {
		this.mContext=context;
	}
	
	/**
	 * Fetches the listing with the given id and returns it as a list, normally with one element,
	 * built by ParseAnnonce. It returns null if the request fails or the server replies with the
	 * text "null".
	 */
	public ArrayList<Annonce> getSingleAnnonce(int id){
		// Resetting the shared field first means a failed call returns null instead of the result
		// of an earlier request.
		annonces=null;
		Object response = null;
		try {
			// ksoap2 takes (namespace, method name); the namespace here is GLOBAL_URL followed by
			// the operation name, so both must match the server's WSDL.
			SoapObject request = new SoapObject(mContext.getString(R.string.GLOBAL_URL)+mContext.getString(R.string.GET_SINGLE_ANNONCE), mContext.getString(R.string.GET_SINGLE_ANNONCE));
			request.addProperty("id", id);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.setOutputSoapObject(request);
			// The endpoint is the base URL plus the service file name; the same transport setup is
			// repeated in every method below.
			HttpTransportSE androidHttpTransport = new HttpTransportSE(mContext.getString(R.string.GLOBAL_URL)+mContext.getString(R.string.WS_FILE));
			// Sends the envelope and blocks until the reply arrives; network or SOAP faults throw
			// and are caught below.
			androidHttpTransport.call(mContext.getString(R.string.GLOBAL_URL), envelope);
			// getResponse gives the first body element of the reply; its toString is taken as the
			// JSON text.
			response = envelope.getResponse();
			String annonce_ws = response.toString();
			// ParseAnnonce fills the annonces field as a side effect rather than returning a list,
			// which is why the method returns the field afterwards.
			ParseAnnonce(annonce_ws);
		} catch (Exception e) {
			// All failures, including JSON parse errors, end here, so the caller cannot tell a
			// network failure from an empty result except by the null return.
			e.printStackTrace();
		}   
		return annonces;
	}
	
	/**
	 * Sends the search text and a maximum count, and returns the parsed listings. As with
	 * getSingleAnnonce, the field is cleared first, so failure or a "null" reply yields null.
	 */
	public ArrayList<Annonce> getSearchedAnnonces(int limit,String critere){
		annonces=null;
		Object response = null;
		try {
			SoapObject request = new SoapObject(mContext.getString(R.string.GLOBAL_URL)+mContext.getString(R.string.GET_SEARCHED_ANNONCES), mContext.getString(R.string.GET_SEARCHED_ANNONCES));
			request.addProperty("critere", critere);
			request.addProperty("limit", limit);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.setOutputSoapObject(request);
			HttpTransportSE androidHttpTransport = new HttpTransportSE(mContext.getString(R.string.GLOBAL_URL)+mContext.getString(R.string.WS_FILE));
			androidHttpTransport.call(mContext.getString(R.string.GLOBAL_URL), envelope);
			response = envelope.getResponse();
			String annonce_ws = response.toString();
			ParseAnnonce(annonce_ws);
		} catch (Exception e) {
			e.printStackTrace();
		}   
		return annonces;
	}	
	
	
	
	
/**
 * Asks the server for its top listings and parses them into the shared annonces list; it returns
 * null when the call or the parsing fails.
 */
public ArrayList<Annonce> getTop10(){
		annonces=null;
		Object response = null;
		try {
			SoapObject request = new SoapObject(mContext.getString(R.string.GLOBAL_URL)+mContext.getString(R.string.GET_TOP_10), mContext.getString(R.string.GET_TOP_10));
			// The operation takes a single "cle" parameter, which this call always fills with an
			// empty string.
			request.addProperty("cle", "");
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.setOutputSoapObject(request);
			HttpTransportSE androidHttpTransport = new HttpTransportSE(mContext.getString(R.string.GLOBAL_URL)+mContext.getString(R.string.WS_FILE));
			androidHttpTransport.call(mContext.getString(R.string.GLOBAL_URL), envelope);
			response = envelope.getResponse();
			String annonce_ws = response.toString();
			ParseAnnonce(annonce_ws);
		} catch (Exception e) {
			e.printStackTrace();
		}   
		return annonces;
	}


	
/**
 * Sends the email to the password operation and returns the server's reply text unchanged. It
 * returns null on any exception, and the reply is not interpreted here.
 */
public String getPassword(String email){
		String annonce_ws = null;
		Object response = null;
		// The reply body is converted with toString, so whatever the server returns (status word,
		// JSON or message) reaches the caller as plain text.
		try {
			SoapObject request = new SoapObject(mContext.getString(R.string.GLOBAL_URL)+mContext.getString(R.string.GET_PASSWORD), mContext.getString(R.string.GET_PASSWORD));
			request.addProperty("email", email);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.setOutputSoapObject(request);
			HttpTransportSE androidHttpTransport = new HttpTransportSE(mContext.getString(R.string.GLOBAL_URL)+mContext.getString(R.string.WS_FILE));
			androidHttpTransport.call(mContext.getString(R.string.GLOBAL_URL), envelope);
			response = envelope.getResponse();
			annonce_ws = response.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}   
		return annonce_ws;
	}
	

/**
 * Links a listing to a user's favourites on the server and returns the raw reply text, or null if
 * the call throws.
 */
public String addToFavourite(int userId,int annonce_id){
	String annonce_ws = null;
	Object response = null;
	try {
		SoapObject request = new SoapObject(mContext.getString(R.string.GLOBAL_URL)+mContext.getString(R.string.ADD_FAVOURITE), mContext.getString(R.string.ADD_FAVOURITE));
		request.addProperty("user_id", userId);
		request.addProperty("annonce_id", annonce_id);
		SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(mContext.getString(R.string.GLOBAL_URL)+mContext.getString(R.string.WS_FILE));
		androidHttpTransport.call(mContext.getString(R.string.GLOBAL_URL), envelope);
		response = envelope.getResponse();
		
		annonce_ws = response.toString();
	} catch (Exception e) {
		e.printStackTrace();
	}   
	return annonce_ws;
}

/**
 * Removes a listing from a user's favourites; it has the same parameters and return convention as
 * addToFavourite, only the operation name differs.
 */
public String deleteFavourite(int userId,int annonce_id){
	String annonce_ws = null;
	Object response = null;
	try {
		SoapObject request = new SoapObject(mContext.getString(R.string.GLOBAL_URL)+mContext.getString(R.string.DELETE_FAVOURITE), mContext.getString(R.string.DELETE_FAVOURITE));
		request.addProperty("user_id", userId);
		request.addProperty("annonce_id", annonce_id);
		SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(mContext.getString(R.string.GLOBAL_URL)+mContext.getString(R.string.WS_FILE));
		androidHttpTransport.call(mContext.getString(R.string.GLOBAL_URL), envelope);
		response = envelope.getResponse();
		annonce_ws = response.toString();
	} catch (Exception e) {
		e.printStackTrace();
	}   
	return annonce_ws;
}



/**
 * Asks the server to delete a listing, passing both the user id and the listing id; the reply text
 * is returned unparsed, or null on failure.
 */
public String deleteAnnonce(int userId,int annonce_id){
	String annonce_ws = null;
	Object response = null;
	try {
		SoapObject request = new SoapObject(mContext.getString(R.string.GLOBAL_URL)+mContext.getString(R.string.DELETE_ANNONCE), mContext.getString(R.string.DELETE_ANNONCE));
		request.addProperty("user_id", userId);
		request.addProperty("annonce_id", annonce_id);
		SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(mContext.getString(R.string.GLOBAL_URL)+mContext.getString(R.string.WS_FILE));
		androidHttpTransport.call(mContext.getString(R.string.GLOBAL_URL), envelope);
		response = envelope.getResponse();
		annonce_ws = response.toString();
	} catch (Exception e) {
		e.printStackTrace();
	}   
	return annonce_ws;
}

/**
 * Sends the new password for a user id and returns the reply text. The id parameter is named
 * "id_user" here, while other operations use "user_id" or "idUser".
 */
public String changePassword(int id,String password){
	String annonce_ws = null;
	Object response = null;
	try {
		SoapObject request = new SoapObject(mContext.getString(R.string.GLOBAL_URL)+mContext.getString(R.string.SET_PASSWORD), mContext.getString(R.string.SET_PASSWORD));
		request.addProperty("id_user", id);
		request.addProperty("password", password);
		SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(mContext.getString(R.string.GLOBAL_URL)+mContext.getString(R.string.WS_FILE));
		androidHttpTransport.call(mContext.getString(R.string.GLOBAL_URL), envelope);
		response = envelope.getResponse();
		annonce_ws = response.toString();
	} catch (Exception e) {
		e.printStackTrace();
	}   
	return annonce_ws;
}

/**
 * Registers a private user by sending the User's profile fields one by one. The returned reply
 * text, or null on failure, is left for the caller to interpret.
 */
public String subscribe(User user){
	String annonce_ws = null;
	Object response = null;
	try {
		SoapObject request = new SoapObject(mContext.getString(R.string.GLOBAL_URL)+mContext.getString(R.string.SUBSCRIBE_PARTICULIER), mContext.getString(R.string.SUBSCRIBE_PARTICULIER));
		request.addProperty("pseudo", user.getPseudo());
		request.addProperty("email", user.getEmail());
		request.addProperty("adresse", user.getAdresse());
		request.addProperty("tel", user.getTel());
		// Phone visibility is sent as a separate field, as it is in publish and the profile
		// updates.
		request.addProperty("visibilite_tel", user.getVisibiliteTel());
		request.addProperty("mdp",user.getPassword());
		request.addProperty("region_id", user.getRegionId());
		SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(mContext.getString(R.string.GLOBAL_URL)+mContext.getString(R.string.WS_FILE));
		androidHttpTransport.call(mContext.getString(R.string.GLOBAL_URL), envelope);
		response = envelope.getResponse();
		annonce_ws = response.toString();
	} catch (Exception e) {
		e.printStackTrace();
	}   
	return annonce_ws;
}
/**
 * Publishes a new listing by copying almost every Annonce field into a request parameter, then
 * adding the owner id and six photo slots; it returns the raw reply text.
 */
public String publish(Annonce a,int userId,String[] photos){
	String annonce_ws = null;
	Object response = null;
	try {
		SoapObject request = new SoapObject(mContext.getString(R.string.GLOBAL_URL)+mContext.getString(R.string.PUBLISH), mContext.getString(R.string.PUBLISH));
		request.addProperty("titre", a.getTitre());
		// The parameter names on the left are the server's field names and differ from the getter
		// names; for example "peinture_id" takes getRefCouleur.
		request.addProperty("nature", a.getNatureAnnonce());
		request.addProperty("type", a.getTypeAnnonce());
		request.addProperty("description", a.getDescription());
		request.addProperty("region_id", a.getRefRegion());
		request.addProperty("categorie_id", a.getRefCategorie());
		request.addProperty("marque_id", a.getRefMarque());
		request.addProperty("modele_id", a.getRefModel());
		request.addProperty("transmission_id", a.getRefTransmission());
		request.addProperty("type_interieur_id", a.getRefTypeInterieur());
		request.addProperty("airbag_id", a.getRefAirbag());
		request.addProperty("couleur_interieur_id", a.getRefCouleurInterieur());
		request.addProperty("carburant_id", a.getRefCarburant());
		request.addProperty("peinture_id", a.getRefCouleur());
		request.addProperty("date_immatriculation", a.getDateImmatriculation());
		request.addProperty("km", a.getKm());
		request.addProperty("prix", a.getPrix());
		request.addProperty("nb_place", a.getNbPlace());
		request.addProperty("nb_portes", a.getNbPorte());
		request.addProperty("puissance", a.getPuissance());
		request.addProperty("neuve", a.getNeuve());
		request.addProperty("existe_photo", a.getWithPhoto());
		request.addProperty("climatisation", a.getClimatisation());
		request.addProperty("gps", a.getGps());
		request.addProperty("abs", a.getAbs());
		request.addProperty("chauffage", a.getChauffage());
		request.addProperty("radar_recule", a.getRadarRecul());
		request.addProperty("direction_assiste", a.getDirectionAssiste());
		request.addProperty("regulateur", a.getRegulateur());
		request.addProperty("fermeture_central", a.getFermetureCentrale());
		request.addProperty("voiture_accidente", a.getAcidente());
		request.addProperty("vitre_elec", a.getVitreElectrique());
		request.addProperty("toit_ouvrant", a.getToitOuvrant());
		request.addProperty("attache_remorque", a.getAttacheRemaorque());
		request.addProperty("jante_alliage", a.getJantesalliages());
		request.addProperty("quatXquat", a.getQuatFoisQuat());
		request.addProperty("phare_xenon", a.getPhareXenon());
		request.addProperty("acces_handicap", a.getAccesHandicape());
		request.addProperty("pseudo", a.getPseudo());
		request.addProperty("email", a.getEmail());
		request.addProperty("tel", a.getTel());
		request.addProperty("visibilite_tel", a.getVisibiliteTel());
		request.addProperty("adresse", a.getAdresse());
		request.addProperty("user_id", userId);
		// Always sends exactly six parameters, photo1 to photo6, from photos[0] to photos[5]. A
		// shorter array throws ArrayIndexOutOfBoundsException, which the catch turns into a null
		// return. A null element becomes the text "null" because of the string concatenation.
		for(int i=1;i<7;i++)
			request.addProperty("photo"+i, ""+photos[i-1]);
		SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(mContext.getString(R.string.GLOBAL_URL)+mContext.getString(R.string.WS_FILE));
		androidHttpTransport.call(mContext.getString(R.string.GLOBAL_URL), envelope);
		response = envelope.getResponse();
		annonce_ws = response.toString();
	} catch (Exception e) {
		e.printStackTrace();
	}   
	return annonce_ws;
}

/**
 * Updates an existing listing, identified by a.getIdAnnonce(). It sends the same fields as
 * publish, except nature and type, plus six photo slots and six per-photo change flags.
 */
public String updateAnnonce(Annonce a,String[] photos, int[] updatedPicture){
	String annonce_ws = null;
	Object response = null;
	try {
		SoapObject request = new SoapObject(mContext.getString(R.string.GLOBAL_URL) + mContext.getString(R.string.UPDATE_ANNONCE), mContext.getString(R.string.UPDATE_ANNONCE));
		request.addProperty("titre", a.getTitre());
		request.addProperty("description", a.getDescription());
		request.addProperty("region_id", a.getRefRegion());
		request.addProperty("categorie_id", a.getRefCategorie());
		request.addProperty("marque_id", a.getRefMarque());
		request.addProperty("modele_id", a.getRefModel());
		request.addProperty("transmission_id", a.getRefTransmission());
		request.addProperty("type_interieur_id", a.getRefTypeInterieur());
		request.addProperty("airbag_id", a.getRefAirbag());
		request.addProperty("couleur_interieur_id", a.getRefCouleurInterieur());
		request.addProperty("carburant_id", a.getRefCarburant());
		request.addProperty("peinture_id", a.getRefCouleur());
		request.addProperty("date_immatriculation", a.getDateImmatriculation());
		request.addProperty("km", a.getKm());
		request.addProperty("prix", a.getPrix());
		request.addProperty("nb_place", a.getNbPlace());
		request.addProperty("nb_portes", a.getNbPorte());
		request.addProperty("puissance", a.getPuissance());
		request.addProperty("neuve", a.getNeuve());
		request.addProperty("existe_photo", a.getWithPhoto());
		request.addProperty("climatisation", a.getClimatisation());
		request.addProperty("gps", a.getGps());
		request.addProperty("abs", a.getAbs());
		request.addProperty("chauffage", a.getChauffage());
		request.addProperty("radar_recule", a.getRadarRecul());
		request.addProperty("direction_assiste", a.getDirectionAssiste());
		request.addProperty("regulateur", a.getRegulateur());
		request.addProperty("fermeture_central", a.getFermetureCentrale());
		request.addProperty("voiture_accidente", a.getAcidente());
		request.addProperty("vitre_elec", a.getVitreElectrique());
		request.addProperty("toit_ouvrant", a.getToitOuvrant());
		request.addProperty("attache_remorque", a.getAttacheRemaorque());
		request.addProperty("jante_alliage", a.getJantesalliages());
		request.addProperty("quatXquat", a.getQuatFoisQuat());
		request.addProperty("phare_xenon", a.getPhareXenon());
		request.addProperty("acces_handicap", a.getAccesHandicape());
		request.addProperty("pseudo", a.getPseudo());
		request.addProperty("email", a.getEmail());
		request.addProperty("tel", a.getTel());
		request.addProperty("visibilite_tel", a.getVisibiliteTel());
		request.addProperty("adresse", a.getAdresse());
		request.addProperty("annonce_id", a.getIdAnnonce());
		// As in publish, photos must hold at least six entries.
		for(int i=1;i<7;i++)
			request.addProperty("photo"+i, ""+photos[i-1]);
		// modif1 to modif6 pair with photo1 to photo6 by index, so updatedPicture[2] is the flag
		// sent for photo3; it also needs at least six entries.
		for(int i=1;i<7;i++)
			request.addProperty("modif"+i, ""+updatedPicture[i-1]);
		SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(mContext.getString(R.string.GLOBAL_URL)+mContext.getString(R.string.WS_FILE));
		androidHttpTransport.call(mContext.getString(R.string.GLOBAL_URL), envelope);
		response = envelope.getResponse();
		annonce_ws = response.toString();
	} catch (Exception e) {
		e.printStackTrace();
	}   
	return annonce_ws;
}


/**
 * Sends a private user's editable profile fields, keyed by "idUser", and returns the reply text;
 * the password is not part of this request.
 */
public String updateUserParticulier(User user) {
	String annonce_ws = null;
	Object response = null;
	try {
		SoapObject request = new SoapObject(mContext.getString(R.string.GLOBAL_URL) + mContext.getString(R.string.UPDATE_PROFILE_PAR),
				mContext.getString(R.string.UPDATE_PROFILE_PAR));
		request.addProperty("idUser", user.getId());
		request.addProperty("pseudo", user.getPseudo());
		request.addProperty("email", user.getEmail());
		request.addProperty("region_id", user.getRegionId());
		request.addProperty("adresse", user.getAdresse());
		request.addProperty("tel", user.getTel());
		request.addProperty("visibilite_tel", user.getVisibiliteTel());

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(mContext.getString(R.string.GLOBAL_URL)
				+ mContext.getString(R.string.WS_FILE));
		androidHttpTransport.call(mContext.getString(R.string.GLOBAL_URL), envelope);
		response = envelope.getResponse();
		annonce_ws = response.toString();
	} catch (Exception e) {
		e.printStackTrace();
	}
	return annonce_ws;
}


/**
 * Updates a professional profile. sLogo is sent as the logo value instead of user.getLogo(), and
 * logoModif is sent as "logo_modif" next to it, so the caller decides what both carry.
 */
public String updateUserPro(User user,String sLogo,int logoModif){
	String annonce_ws = null;
	Object response = null;
	try {
		SoapObject request = new SoapObject(mContext.getString(R.string.GLOBAL_URL)+mContext.getString(R.string.UPDATE_PROFILE_PRO),
				mContext.getString(R.string.UPDATE_PROFILE_PRO));
		request.addProperty("idUser", user.getId());
		request.addProperty("pseudo", user.getPseudo());
		request.addProperty("email", user.getEmail());
		request.addProperty("region_id", user.getRegionId());
		request.addProperty("adresse", user.getAdresse());
		request.addProperty("tel", user.getTel());
		request.addProperty("raison_sociale", user.getRaisonSocial());
		request.addProperty("logo", sLogo);
		request.addProperty("site", user.getSite());
		request.addProperty("tel2", user.getTel2());
		request.addProperty("fax", user.getFax());
		request.addProperty("logo_modif", logoModif);
		SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(mContext.getString(R.string.GLOBAL_URL)+mContext.getString(R.string.WS_FILE));
		androidHttpTransport.call(mContext.getString(R.string.GLOBAL_URL), envelope);
		response = envelope.getResponse();
		annonce_ws = response.toString();
	} catch (Exception e) {
		e.printStackTrace();
	}   
	return annonce_ws;
}


/**
 * Registers a professional account with the pro-only fields (company name, logo, site, second
 * phone, fax) and returns the reply text.
 */
public String subscribePro(User user){
	String annonce_ws = null;
	Object response = null;
	try {
		SoapObject request = new SoapObject(mContext.getString(R.string.GLOBAL_URL)+mContext.getString(R.string.SUBSCRIBE_PRO), mContext.getString(R.string.SUBSCRIBE_PRO));
		request.addProperty("pseudo", user.getPseudo());
		request.addProperty("email", user.getEmail());
		// The address parameter name here is spelled "addresse", unlike "adresse" in subscribe and
		// the profile updates; it must match what the server's operation expects.
		request.addProperty("addresse", user.getAdresse());
		request.addProperty("tel", user.getTel());
		request.addProperty("mdp", user.getPassword());
		request.addProperty("raison_sociale", user.getRaisonSocial());
		request.addProperty("logo", user.getLogo());
		request.addProperty("site", user.getSite());
		request.addProperty("tel2", user.getTel2());
		request.addProperty("fax", user.getFax());
		request.addProperty("region_id", user.getRegionId());
		SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(mContext.getString(R.string.GLOBAL_URL)+mContext.getString(R.string.WS_FILE));
		androidHttpTransport.call(mContext.getString(R.string.GLOBAL_URL), envelope);
		response = envelope.getResponse();
		annonce_ws = response.toString();
	} catch (Exception e) {
		e.printStackTrace();
	}   
	return annonce_ws;
}
/**
 * Authenticates with email and password and copies the result into the passed-in User, which is
 * also returned. The reply is a JSON array: a first element equal to "ko" means a rejected login,
 * otherwise element 1 is an object holding the profile. For example, ["ko"] sets connected to
 * false, while a successful reply fills every setter below and sets connected to true.
 */
public User  ServiceAuthentification(String mail,String password,User u){
	Object resultatAuthentification=null;

	try {
		SoapObject request = new SoapObject(mContext.getString(R.string.GLOBAL_URL)+mContext.getString(R.string.AUTHENTICATION_METHODE), mContext.getString(R.string.AUTHENTICATION_METHODE));
		request.addProperty("email", mail);
		request.addProperty("mdp", password);
		SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(mContext.getString(R.string.GLOBAL_URL)+mContext.getString(R.string.WS_FILE));
		androidHttpTransport.call(mContext.getString(R.string.GLOBAL_URL), envelope);
		resultatAuthentification = envelope.getResponse();
		String resultatAut=resultatAuthentification.toString();
		
		if(resultatAut!=null){
			// The whole reply text must be a JSON array; anything else throws JSONException into
			// the catch below.
			JSONArray array = new  JSONArray(resultatAut);
			
			// Only the exact string "ko" counts as a failed login; any other first element falls
			// through to reading the profile object.
			if(array.getString(0).equals("ko")){
				u.setConnected(false);
			}else{
				// Every getInt and getString below throws if its key is missing. In that case the
				// setters that already ran keep their values and setConnected is not called.
				JSONObject Jobj=array.getJSONObject(1);
				u.setId(Jobj.getInt("id"));
				u.setIsPro(Jobj.getInt("ispro"));
				u.setPseudo(Jobj.getString("pseudo"));
				u.setEmail(Jobj.getString("mail"));
				u.setAdresse(Jobj.getString("adr"));
				u.setTel(Jobj.getString("tel"));
				u.setVisibiliteTel(Jobj.getInt("vtel"));
				u.setPassword(Jobj.getString("mdp"));
				u.setRaisonSocial(Jobj.getString("raison"));
				u.setLogo(Jobj.getString("logo"));
				u.setSite(Jobj.getString("site"));
				u.setTel2(Jobj.getString("tel2"));
				u.setFax(Jobj.getString("fax"));
				u.setRegionId(Jobj.getInt("region_id"));
				// A region_id of -1 is stored but skips reading "region", so no region name is set
				// on the user.
				if(Jobj.getInt("region_id")!=-1)
				u.setRegion(Jobj.getString("region"));
				u.setConnected(true);
			}
		}



	}catch (Exception e) {
		// On any exception the same User object is returned with whatever state it had reached, so
		// callers should rely on its connected flag.
		e.printStackTrace();
	} 

	return u;
}

/**
 * Fetches the latest listings filtered by a maximum count, the neuve flag, the pro value, the sort
 * criterion and an optional region, and returns them parsed into annonces.
 */
public ArrayList<Annonce> getDernieresAnnonces(int limit,int neuve,String pro,String sortedby,String region){

	// An empty region leaves this empty, so the "region" parameter adds no filter text. A region
	// such as O'Brien becomes " AND region_annonce= 'O''Brien'".
	String sRegion = ""; 
	// the region goes into an SQL fragment, so quotes and backslashes are escaped
	if(!"".equals(region))
		sRegion=" AND region_annonce= '"+String.valueOf(region).replace("\\", "\\\\").replace("'", "''")+"'";
	// annonces is not cleared before this request, unlike getSingleAnnonce and getTop10.
	Object response = null;
	try {
		SoapObject request = new SoapObject(mContext.getString(R.string.GLOBAL_URL)+mContext.getString(R.string.GET_LAST_ANNONCES), mContext.getString(R.string.GET_LAST_ANNONCES));
		request.addProperty("limite", limit);
		request.addProperty("neuve", neuve);	
		request.addProperty("pro", pro);
		request.addProperty("critere", sortedby);	
		// The server receives a ready-made condition fragment, not the region name itself.
		request.addProperty("region", sRegion);
		SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(mContext.getString(R.string.GLOBAL_URL)+mContext.getString(R.string.WS_FILE));
		androidHttpTransport.call(mContext.getString(R.string.GLOBAL_URL), envelope);
		response = envelope.getResponse();
		String annonce_ws = response.toString();
		ParseAnnonce(annonce_ws);
	} catch (Exception e) {
		e.printStackTrace();
	}   
	return annonces;
}

/**
 * Fetches a user's own listings up to limit and parses them into annonces; that field is returned
 * whether or not this call succeeded.
 */
public ArrayList<Annonce> getMesAnnonces(int user,int limit){

	
	Object response = null;
	try {
		SoapObject request = new SoapObject(mContext.getString(R.string.GLOBAL_URL)+mContext.getString(R.string.GET_MY_ANNONCES), mContext.getString(R.string.GET_MY_ANNONCES));
		request.addProperty("user", user);
		request.addProperty("limit", limit);
		SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(mContext.getString(R.string.GLOBAL_URL)+mContext.getString(R.string.WS_FILE));
		androidHttpTransport.call(mContext.getString(R.string.GLOBAL_URL), envelope);
		response = envelope.getResponse();
		String annonce_ws = response.toString();
		ParseAnnonce(annonce_ws);
	} catch (Exception e) {
		e.printStackTrace();
	}   
	return annonces;
}

/**
 * Fetches up to limit listings by a user and also sends a listing id, then parses the reply into
 * annonces.
 */
public ArrayList<Annonce> getAnnoncesByUser(int user,int limit,int idAnnonce){

	
	Object response = null;
	try {
		SoapObject request = new SoapObject(mContext.getString(R.string.GLOBAL_URL)+mContext.getString(R.string.GET_ANNONCES_BY_USER), mContext.getString(R.string.GET_ANNONCES_BY_USER));
		request.addProperty("user", user);
		request.addProperty("limit", limit);
		request.addProperty("annonce_id", idAnnonce);
		SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(mContext.getString(R.string.GLOBAL_URL)+mContext.getString(R.string.WS_FILE));
		androidHttpTransport.call(mContext.getString(R.string.GLOBAL_URL), envelope);
		response = envelope.getResponse();
		String annonce_ws = response.toString();
		ParseAnnonce(annonce_ws);
	} catch (Exception e) {
		e.printStackTrace();
	}   
	return annonces;
}

/**
 * Fetches up to limit favourite listings of a user; the reply has the same format as the other
 * listing calls and goes through ParseAnnonce.
 */
public ArrayList<Annonce> getMesFavoris(int user,int limit){

	
	Object response = null;
	try {
		SoapObject request = new SoapObject(mContext.getString(R.string.GLOBAL_URL)+mContext.getString(R.string.GET_MY_FAVOURITE), mContext.getString(R.string.GET_MY_FAVOURITE));
		request.addProperty("user", user);
		request.addProperty("limit", limit);
		SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(mContext.getString(R.string.GLOBAL_URL)+mContext.getString(R.string.WS_FILE));
		androidHttpTransport.call(mContext.getString(R.string.GLOBAL_URL), envelope);
		response = envelope.getResponse();
		String annonce_ws = response.toString();
		ParseAnnonce(annonce_ws);
	} catch (Exception e) {
		e.printStackTrace();
	}   
	return annonces;
}

/**
 * Fetches the models of the brand with id idMarque and returns them as Propertie items holding
 * only an id and a name, through ParseModel and the models field.
 */
public ArrayList<Propertie> getModel(int idMarque){
	
	
	Object response = null;
	try {
		SoapObject request = new SoapObject(mContext.getString(R.string.GLOBAL_URL)+mContext.getString(R.string.GET_MODEL), mContext.getString(R.string.GET_MODEL));
		request.addProperty("id", idMarque);		
		SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(mContext.getString(R.string.GLOBAL_URL)+mContext.getString(R.string.WS_FILE));
		androidHttpTransport.call(mContext.getString(R.string.GLOBAL_URL), envelope);
		response = envelope.getResponse();
		String annonce_ws = response.toString();
		ParseModel(annonce_ws);
	} catch (Exception e) {
		e.printStackTrace();
	}   
	return models;
}



/**
 * Loads every lookup list used by the listing forms in one request. A new AllProperties is created
 * only after a reply has arrived, and setProperties then fills it once per category, using a fixed
 * index from 0 to 8.
 */
public AllProperties getProperties(){
	Object response = null;
	try {
		SoapObject request = new SoapObject(mContext.getString(R.string.GLOBAL_URL)+mContext.getString(R.string.GET_PROPERTIES), mContext.getString(R.string.GET_PROPERTIES));
		// Sends a single "cle" parameter, filled with an empty string, as getTop10 does.
		request.addProperty("cle", "");
		SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(mContext.getString(R.string.GLOBAL_URL)+mContext.getString(R.string.WS_FILE));
		androidHttpTransport.call(mContext.getString(R.string.GLOBAL_URL), envelope);
		response = envelope.getResponse();
		String annonce_ws = response.toString();
		if(annonce_ws!=null){
			// The reply is an array whose element 0 is an object with one key per category;
			// setProperties only reads element 0.
			JSONArray ob=new JSONArray(annonce_ws);
			// The object must exist before the setProperties calls, because each of them writes
			// one list into it.
			proprietes = new AllProperties();
			// The index picks both the database column name given to each item and the
			// AllProperties setter that receives the list. For example, index 7 with "marque"
			// produces items named "marque_id", stored through setMarque.
			setProperties(ob, "region",0);
			setProperties(ob, "categorie",1);
			setProperties(ob, "carburant",2);
			setProperties(ob, "airbag",3);
			setProperties(ob, "peinture",4);
			setProperties(ob, "transmission",5);
			setProperties(ob, "type_interieur",6);
			setProperties(ob, "marque",7);
			setProperties(ob, "couleur",8);
		}
	} catch (Exception e) {
		e.printStackTrace();
	}   
	return proprietes;
}

/**
 * Reads the category called name from element 0 of ob, turns each entry's "id" and "nom" into a
 * Propertie, and stores the list in proprietes according to id. Parsing errors are caught here, so
 * one bad category is skipped and the other calls still run.
 */
public void setProperties(JSONArray ob,String name,int id){
	JSONArray prop;
	try {
		
		// The category value is read as text and parsed again as its own JSON array, so it may
		// arrive either as a nested array or as a string that holds array JSON.
		prop = new JSONArray(ob.getJSONObject(0).getString(name));
		ArrayList<Propertie> props = new ArrayList<Propertie>();
		for(int i=0;i<prop.length();i++){
			Propertie p = new Propertie();
			JSONObject jObj=prop.getJSONObject(i);
			p.setId(jObj.getInt("id"));
			p.setName(jObj.getString("nom"));
			// Each item also records the request parameter it maps to when a listing is sent.
			// Category 4 ("peinture") maps to "peinture_id", and category 8 ("couleur") maps to
			// "couleur_interieur_id".
			switch (id) {
			case 0:
				p.setDataBaseName("region_id");
				break;
			case 1:
				p.setDataBaseName("categorie_id");
				break;
			case 2:
				p.setDataBaseName("carburant_id");
				break;
			case 3:
				p.setDataBaseName("airbag_id");
				break;
			case 4:
				p.setDataBaseName("peinture_id");
				break;
			case 5:
				p.setDataBaseName("transmission_id");
				break;
			case 6:
				p.setDataBaseName("type_interieur_id");
				break;
			case 7:
				p.setDataBaseName("marque_id");
				break;
			case 8:
				p.setDataBaseName("couleur_interieur_id");
				break;

			// An id outside 0 to 8 leaves the database name unset on every item.
			default:
				break;
			}
			props.add(p);
		}
		// The list is attached only after all entries were parsed; if an entry throws, this
		// category's setter is never called.
		switch (id) {
		case 0:
			proprietes.setRegions(props);
			break;
		case 1:
			proprietes.setCategories(props);
			break;	
		case 2:
			proprietes.setCarburants(props);
			break;
		case 3:
			proprietes.setAirbags(props);
			break;	
		case 4:
			proprietes.setPeintures(props);
			break;
		case 5:
			proprietes.setTransmissions(props);
			break;
		case 6:
			proprietes.setTypeInterieur(props);
			break;
		case 7:
			proprietes.setMarque(props);
			break;	
		case 8:
			proprietes.setCouleurInterieur(props);
			break;	
		// With an unknown id the list is built but not stored anywhere.
		default:
			break;
		}
		
	} catch (JSONException e) {
		// Only JSONException is caught; a null proprietes would throw a NullPointerException out
		// to getProperties' catch.
		e.printStackTrace();
	}
	
}






/**
 * Turns a JSON array of listing objects into a new annonces list, reading a fixed set of keys from
 * each object. A null reply, or the literal text "null", leaves annonces unchanged. A missing key
 * or a wrong type throws JSONException to the caller.
 */
public void ParseAnnonce(String annonce_ws) throws JSONException{
	  JSONArray ob;
	// The server can answer "null" for no results. That text is checked here because parsing it as
	// an array would throw.
	if(annonce_ws!=null && !(annonce_ws.equals("null"))){
	   ob=new JSONArray(annonce_ws);
		   // The field is replaced before the loop. If the second of three objects lacks "fax",
		   // annonces holds one listing when the exception propagates, and the caller returns that
		   // partial list.
		   annonces=new ArrayList<Annonce>();
	    for(int i=0;i<ob.length();i++){
		   JSONObject jObj=ob.getJSONObject(i);
		   Annonce a = new Annonce();
			a.setIdAnnonce(jObj.getInt("id"));
			a.setTitre(jObj.getString("titre"));
			a.setTypeAnnonce(jObj.getInt("type"));
			a.setDescription(jObj.getString("description"));
			// Dates, the registration date and the power are kept as the strings sent by the
			// server; no date parsing happens here.
			a.setsDateDebut(jObj.getString("date_debut"));
			a.setsDateModif(jObj.getString("date_modif"));
			a.setCategorie(jObj.getString("categorie"));
			a.setMarque(jObj.getString("marque"));
			a.setModel(jObj.getString("model"));
			a.setPrix(jObj.getInt("prix"));
			a.setKm(jObj.getInt("km"));
			a.setNbPropriete(jObj.getInt("nb_proprietaires"));
			a.setNeuve(jObj.getInt("neuve"));
			a.setNatureAnnonce(jObj.getString("nature"));
			a.setAirbag(jObj.getString("airbag"));
			a.setCarburant(jObj.getString("carburant"));
			a.setsDateImmat(jObj.getString("date_immatriculation"));
			a.setPuissance(jObj.getString("puissance"));
			a.setTypeInterieur(jObj.getString("type_interieur"));
			a.setCouleurInterieur(jObj.getString("couleur_int"));
			a.setCouleur(jObj.getString("couleur_ext"));
			a.setNbPorte(jObj.getInt("nb_porte"));
			a.setNbPlace(jObj.getInt("nb_place"));
			a.setOption(jObj.getString("option"));
			a.setPseudo(jObj.getString("pseudo"));
			a.setEmail(jObj.getString("email"));
			a.setTel(jObj.getString("tel"));
			a.setVisibiliteTel(jObj.getInt("visibilite_tel"));
			a.setTel2(jObj.getString("tel2"));
			a.setFax(jObj.getString("fax"));
			a.setRaisonSociale(jObj.getString("user_raison_sociale"));
			a.setUrlSite(jObj.getString("user_site"));
			a.setLogo(jObj.getString("user_logo"));
			a.setAdresse(jObj.getString("adresse"));
			a.setRegion(jObj.getString("region"));
			// Latitude and longitude must be numeric, or numeric strings, for getDouble to accept
			// them.
			a.setLatitude(jObj.getDouble("latitude"));
			a.setLongitude(jObj.getDouble("longitude"));
			a.setTransmission(jObj.getString("transmission"));
			// The photo list is stored as the raw "Images" string; splitting it into URLs is left
			// to Annonce or its users.
			a.setListPhoto(jObj.getString("Images"));
			a.setRefMarque(jObj.getInt("marque_id"));
			a.setRefModel(jObj.getInt("model_id"));
			a.setUserId(jObj.getInt("user_id"));
			a.setWithPhoto(jObj.getInt("existe_photo"));
		   annonces.add(a);
	    	}
		}
		
	}

/**
 * Requests the region list, with the criterion fixed to 0, and returns it through ParseRegion and
 * the regions field; on failure the previous value of regions is returned.
 */
public ArrayList<Region> getRegion(){
	Object response = null;
	try {
		SoapObject request = new SoapObject(mContext.getString(R.string.GLOBAL_URL)+mContext.getString(R.string.GET_REGION), mContext.getString(R.string.GET_REGION));
		request.addProperty("critere", 0);
		SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(mContext.getString(R.string.GLOBAL_URL)+mContext.getString(R.string.WS_FILE));
		androidHttpTransport.call(mContext.getString(R.string.GLOBAL_URL), envelope);
		response = envelope.getResponse();
		String annonce_ws = response.toString();
		ParseRegion(annonce_ws);
	} catch (Exception e) {
		e.printStackTrace();
	}   
	return regions;
}

/**
 * Maps each object's "id" and "reg" to a Region. Unlike ParseAnnonce, it does not treat the text
 * "null" as empty, so that reply throws JSONException to getRegion.
 */
public void ParseRegion(String annonce_ws) throws JSONException{
	  JSONArray ob;
	if(annonce_ws!=null){
	   ob=new JSONArray(annonce_ws);
		   regions=new ArrayList<Region>();
	    for(int i=0;i<ob.length();i++){
		   JSONObject jObj=ob.getJSONObject(i);
		   Region a = new Region();
		   a.setId(jObj.getInt("id"));
		   a.setName(jObj.getString("reg"));
		   regions.add(a);
	    	}
		}
		
	}


/**
 * Builds the models list from objects with "id" and "name". Here the name key is "name", while the
 * lookup lists in setProperties use "nom".
 */
public void ParseModel(String annonce_ws) throws JSONException{
	  JSONArray ob;
	if(annonce_ws!=null){
	   ob=new JSONArray(annonce_ws);
		   models=new ArrayList<Propertie>();
	    for(int i=0;i<ob.length();i++){
		   JSONObject jObj=ob.getJSONObject(i);
		   Propertie a = new Propertie();
		   a.setId(jObj.getInt("id"));
		   a.setName(jObj.getString("name"));
		   models.add(a);
	    	}
		}
		
	}
/**
 * Sends a contact message (sender name, address, subject and body) through the mail operation.
 * Unlike the other methods, it lets I/O and XML parser exceptions reach the caller instead of
 * catching them.
 */
public String wSSend(String surname,String mail,String subject,String message) throws IOException, XmlPullParserException
{
	

	SoapObject request = new SoapObject(mContext.getString(R.string.GLOBAL_URL)+mContext.getString(R.string.SEND_MAIL), mContext.getString(R.string.SEND_MAIL));

	request.addProperty("surname", surname);
	request.addProperty("mail", mail);
	request.addProperty("subject", subject);
	request.addProperty("message", message);


	SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);

	envelope.setOutputSoapObject(request);

	HttpTransportSE androidHttpTransport = new HttpTransportSE(mContext.getString(R.string.GLOBAL_URL)+mContext.getString(R.string.WS_FILE));
	androidHttpTransport.call(mContext.getString(R.string.GLOBAL_URL), envelope);
	// The reply object is cast directly to String, so a reply of any other type throws
	// ClassCastException to the caller.
	return (String) envelope.getResponse();
}


 



}
