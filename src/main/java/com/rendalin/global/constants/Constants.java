/*
 * Holds the constant values the other classes share: HTTP method and timeout settings, codes
 * passed between screens as extras or as request and result codes, numeric ids of search filters,
 * SQL fragments that filter by poster type, web-service result codes, preference names, the JSON
 * keys of push registration and payload, and ad column names. Other code compares these by number
 * or by string, so changing a value changes what the server or another screen receives. Several
 * codes in different groups share the same number, as noted below.
 */
package com.rendalin.global.constants;

public class Constants
{

	public static final String APP_NAME = "VoituresTunisie";

	// WS variables
	public static final int HTTP_METHOD_GET = 0;
	/**
	 * GCMManager.register passes this value to WebClient.execute to send its registration as a
	 * POST.
	 */
	public static final int HTTP_METHOD_POST = 1;
	public static final String WS_USER_NAME = "";
	public static final String WS_PASSWORD = "";
	/**
	 * 30 * 1000 gives 30000, which is 30 seconds when read as milliseconds; CONNECTION_TIME_OUT
	 * below uses the same figure.
	 */
	public static final int SOCKET_TIME_OUT = 30 * 1000;
	public static final int CONNECTION_TIME_OUT = 30 * 1000;

	// HTTP launcher code
	public static final int DECONNECT = 666;
	/**
	 * The COME_FROM codes run from 0 to 3 here, and COME_FROM_NOTIF below takes 4;
	 * RedirectionMaster puts that 4 in the "comeFrom" extra when a push opens an ad.
	 */
	public static final int COME_FROM_HOME = 0;
	public static final int COME_FROM_SEARCH = 1;
	public static final int COME_FROM_MY_ANNONCES = 2;
	public static final int COME_FROM_MY_FAVOURITE = 3;

	// Integer CODE OF FILTRE
	public static final int CATEGORIE_CODE = 1;
	/**
	 * Together with CATEGORIE_CODE above, the filter codes down to PHARE_CODE use each integer
	 * from 1 to 32 exactly once, in no numeric order, so any new filter code has to avoid that
	 * whole range.
	 */
	public static final int MARQUE_CODE = 2;
	public static final int MODEL_CODE = 3;
	public static final int PRICE_CODE = 4;
	public static final int DATE_IMMATRICULATION_CODE = 5;
	public static final int KM_CODE = 6;
	public static final int TYPE_INTERIEUR_CODE = 11;
	public static final int COULEUR_INTERIEUR_CODE = 24;
	public static final int NB_PORTE_CODE = 13;
	public static final int NB_PLACE_CODE = 12;
	public static final int REGION_CODE = 10;
	public static final int TRANSMISSION_CODE = 9;
	public static final int CARBURANT_CODE = 8;
	public static final int AIRBAG_CODE = 32;
	public static final int PEINTURE_CODE = 23;
	public static final int PUISSANCE_CODE = 7;
	public static final int CLIMATISATION_CODE = 14;
	public static final int GPS_CODE = 17;
	public static final int CHAUFAGE_CODE = 20;
    public static final int ACCES_HANDICAPE_CODE = 31;

	public static final int RADAR_CODE = 15;
	public static final int VITRE_ELECTRIQUE_CODE = 16;
	public static final int TOIT_OUVRANT_CODE = 18;
	public static final int DIRECTION_ASSISTE_CODE = 19;
    public static final int REGULATEUR_CODE = 21;
	public static final int FERMETURE_CODE = 22;
    public static final int ATTACHE_REMORQUE_CODE = 25;
    public static final int jANTES_CODE = 26;
    public static final int QUATxQUAT_CODE = 27;
    public static final int VOITURE_ACCIDENTE_CODE = 28;
    public static final int ABS_CODE = 29;
    public static final int PHARE_CODE = 30;

	// Strings of filtre
	public static String QUERY_AGENCE_ONLY = " and type =1  ";
	public static String QUERY_SIMPLE_USER_ONLY = " and type =0  ";
	public static String QUERY_INDIFFERENT = "";

	public static String ANNONCE_AGENCE = "pro";
	public static String ANNONCE_PARTICULIER = "par";
	public static String ANNONCE_GRATUITE = "gr";

	// Result of Web Service
	public static final int SUBSCRIBE = 444;
	public static final int SUBSCRIBE_FAIL = 333;
	/**
	 * Shares 444 with SUBSCRIBE, so a result of 444 cannot tell the two apart, and both cannot be
	 * case labels in one switch because Java rejects duplicate case constants.
	 */
	public static final int SUBSCRIBE_SUCCES = 444;
	public static final int PUBLISH_SUCCESS = 1000;
	public static final int PUBLISH_FAIL = 2000;
	public static final int PUBLISH_PROBLEM = 3000;
	public static final int BAD_DATA = 222;
	public static final int BAD_DATA_PRO = 2220;
	/**
	 * The ADD_FAVOURITE codes reuse 1000, 2000 and 3000 from the PUBLISH codes above, so code that
	 * handles results must know which request it made before it reads them.
	 */
	public static final int ADD_FAVOURITE_SUCCESS = 1000;
	public static final int ADD_FAVOURITE_FAIL = 2000;
	public static final int ADD_FAVOURITE_PROBLEM = 3000;
	public static final int FAVOURITE_ALREADY_FOUND = 4000;
	public static final int ADD_TO_FAVOURITE = 5000;
	public static final int DELETE_FROM_FAVOURITE = 6000;
	public static final int DELETE_FAVOURITE_SUCCESS = 7000;
	public static final int DELETE_FAVOURITE_FAIL = 8000;
	public static final int DELETE_FROM_ANNONCE = 9000;
	public static final int DELETE_ANNONCE_SUCCESS = 10000;
	public static final int DELETE_ANNONCE_FAIL = 11000;
	public static final int EDIT_FROM_ANNONCE = 9999;
	public static final int SHARE_ANNONCE = 20000;
    public static final int SEND_PASSWORD = 555;
    public static final int FAIL_CHANGE_PASSWORD = 53;
    public static final int SUCCES_CHANGE_PASSWORD = 51;
    public static final int PROBLEM_CHANGE_PASSWORD = 52;
    /**
     * 1000 is also PUBLISH_SUCCESS and ADD_FAVOURITE_SUCCESS.
     */
    public static final int CHANGE_PASSWORD = 1000;
    public static final int ERROR_EMAIL_CHANGE_PASSWORD = 1001;

    /**
     * These reuse numbers from other groups: 333 is SUBSCRIBE_FAIL, 222 is BAD_DATA and 555 is
     * SEND_PASSWORD.
     */
    public static final int AUTHENTIF_FAIL = 333;
    public static final int EMPTY_WORDS = 222;
    public static final int EXIST_MAIL = 555;
    public static final int KEY_SUCCESS = 123;
    /**
     * 1010 is also REQUEST_CODE_FAVOURITE below.
     */
    public static final int LOGO = 1010;
    public static final int CONNECT_TO_ADD = 90000;

	/**
	 * 999999999 stays below the int maximum of 2147483647, so it fits an int field.
	 */
	public static int MAX_PRICE = 999999999;

	public static String PREFS_NAME = "rendalin_preferences";
	public static String PREFS_USER = "user_email";

	// from
	public static final int COME_FROM_NOTIF = 4;

	// request code to show annonce from favourite screen
	public static final int REQUEST_CODE_FAVOURITE = 1010;

	/**
	 * Each result code is its request code plus one or two: favourite 1010 gives 1011, my-annonce
	 * 2020 gives 2021 and 2022, and edit 3030 gives 3031.
	 */
	public static final int RESULT_CODE_DELETE_FAVOURITE = 1011;

	// request code to show annonce from my annonces screen
	public static final int REQUEST_CODE_MY_ANNONCE = 2020;
	public static final int REQUEST_CODE_EDIT_ANNONCE = 3030;

	public static final int RESULT_CODE_DELETE_MY_ANNONCE = 2021;
	public static final int RESULT_CODE_EDIT_MY_ANNONCE = 2022;
	public static final int RESULT_CODE_ANNONCE_EDITED = 3031;

    public final static class SETTINGS_GCM
    {
        // GCM keys
        public static final String SETTINGS = "SETTINGS";
        /**
         * These are the keys of the registration JSON that GCMManager.register posts; renaming one
         * changes the field name the server receives.
         */
        public static final String GCM_UID_DEVICE = "device_id";
        public static final String GCM_TOKEN = "token";
        public static final String GCM_TYPE = "type";
        public static final String GCM_APP_ID = "app_id";
        public static final String GCM_APIKEY = "apikey";
        /**
         * onMessage reads the notification text under "m", while the payload keys "t", "u" and "i"
         * appear as literals in GCMIntentService itself.
         */
        public static final String MESSAGE = "m";

    }


	// ANNONCES COLUMNS
	public static String MARQUE_ID = "marque_id";
	public static String MODEL_ID = "modele_id";
	public static String PRICE = "prix";
	public static String DATE_IMMATRICULATION = "date_immatriculation";
	public static String KM = "km";
	public static String TYPE = "type";
	public static String CATEGORIE_ID = "categorie_id";
	public static String PUISSANCE = "puissance";
	public static String CARBURANT_ID = "carburant_id";
	public static String TRANSMISSION_ID = "transmision_id";
	public static String REGION_ID = "region_id";
	public static String TYPE_INTERIEUR_ID = "type_interieur_id";
	public static String NB_PLACE = "nb_place";
	public static String NB_PORTE = "nb_portes";
	public static String PEINTURE_ID = "peinture_id";
	public static String COULEUR_INTERIEUR_ID = "couleur_interieur_id";
	public static String AIRBAG_ID = "airbag_id";
	public static String NATURE = "nature";
	public static String WITH_PHOTO = "existe_photo";

	public static String CLIMATISATION = "climatisation";
	public static String RADAR = "radar_recule";
	public static String VITRE_ELECTRIQUE = "vitre_elec";
	public static String GPS = "gps";
	public static String TOIT_OUVRANT = "toit_ouvrant";
	public static String DIRECTION_ASSISTE = "direction_assiste";
	public static String CHAUFFAGE_AUXILIAIRE = "chauffage";
  public static String REGULATEUR = "regulateur";
	public static String FERMETURE_CENTRALE = "fermeture_central";
    public static String ATTACHE_REMORQUE = "attache_remorque";
    public static String JANTES_ALLIAGE = "jante_alliage";
    public static String QUAT_X_QUAT = "4x4";
    public static String VOITURE_ACCIDENTE = "voiture_accidente";
    public static String ABS = "abs";
    public static String PHARE_XENON = "phare_xenon";
    public static String ACCES_HANDICAP = "accee_handicap";
	public static String GARANTIE = "garantie";
    public static String TAXI = "taxi";
	public static String CARNET_ENTRETIENT = "carnet_entretien";

}
