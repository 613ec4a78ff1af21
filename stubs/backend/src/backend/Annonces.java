// Stand-in for the app's remote web service: the ads of the backend stand-in (lists as the JSON
// the app's WebService.ParseAnnonce reads, publish, update and delete with their photos).
package backend;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Runs the ad queries and writes behind the service. liste binds positional parameters, and json
 * turns each row into an object whose option string holds one '1' or '2' per OPTIONS column.
 * publier and modifier both gather the shared columns through champs into matching column and
 * value lists, then insert or update. They then pass the photo slots to photos, which deletes
 * replaced files, writes each new JPEG as a six-digit id, slot digit and raised photo_version, and
 * stores the names joined by '#'. supprimer checks the owner, then removes the row, its favourites
 * and its files.
 */
class Annonces {

    static final int PAGE = 30;

    /** option string: one digit per flag in the order Annonce.setOption reads them */
    static final String[] OPTIONS = { "climatisation", "radar_recule", "vitre_elec", "gps", "toit_ouvrant",
            "direction_assiste", "chauffage", "regulateur", "fermeture_central", "attache_remorque", "jante_alliage",
            "abs", "4x4", "phare_xenon", "accee_handicap", "voiture_accidente" };

    /** the flags as publish/update send them, and their columns */
    static final String[][] DRAPEAUX = { { "climatisation", "climatisation" }, { "gps", "gps" }, { "abs", "abs" },
            { "chauffage", "chauffage" }, { "radar_recule", "radar_recule" },
            { "direction_assiste", "direction_assiste" }, { "regulateur", "regulateur" },
            { "fermeture_central", "fermeture_central" }, { "voiture_accidente", "voiture_accidente" },
            { "vitre_elec", "vitre_elec" }, { "toit_ouvrant", "toit_ouvrant" },
            { "attache_remorque", "attache_remorque" }, { "jante_alliage", "jante_alliage" },
            { "quatXquat", "`4x4`" }, { "phare_xenon", "phare_xenon" }, { "acces_handicap", "accee_handicap" } };

    /** the reference ids as publish/update send them, and their columns */
    static final String[][] REFERENCES = { { "region_id", "region_id" }, { "categorie_id", "categorie_id" },
            { "marque_id", "marque_id" }, { "modele_id", "modele_id" }, { "transmission_id", "transmision_id" },
            { "type_interieur_id", "type_interieur_id" }, { "airbag_id", "airbag_id" },
            { "couleur_interieur_id", "couleur_interieur_id" }, { "carburant_id", "carburant_id" },
            { "peinture_id", "peinture_id" } };

    /** runs a query on annonce_vue (or joined to it) and returns the rows as the app's ad list */
    static String liste(Connection c, String sql, Object... parametres) throws SQLException {
        List<String> annonces = new ArrayList<String>();
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < parametres.length; i++)
                ps.setObject(i + 1, parametres[i]);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next())
                    annonces.add(json(rs));
            }
        }
        return Json.tableau(annonces);
    }

    static String json(ResultSet rs) throws SQLException {
        StringBuilder option = new StringBuilder();
        for (String o : OPTIONS)
            option.append(rs.getInt(o) == 1 ? '1' : '2');
        return Json.objet(
                "id", rs.getInt("id"),
                "titre", rs.getString("titre"),
                "type", rs.getInt("type"),
                "description", rs.getString("description"),
                "date_debut", date(rs.getTimestamp("date_debut")),
                "date_modif", date(rs.getTimestamp("updated_at")),
                "categorie", rs.getString("categorie_nom"),
                "marque", rs.getString("marque_nom"),
                "model", rs.getString("modele_nom"),
                "prix", rs.getInt("prix"),
                "km", rs.getInt("km"),
                "nb_proprietaires", rs.getInt("nb_proprietaires"),
                "neuve", rs.getInt("neuve"),
                "nature", rs.getString("nature"),
                "airbag", rs.getString("airbag_nom"),
                "carburant", rs.getString("carburant_nom"),
                "date_immatriculation", rs.getString("date_immatriculation"),
                "puissance", rs.getString("puissance"),
                "type_interieur", rs.getString("type_interieur_nom"),
                "couleur_int", rs.getString("couleur_nom"),
                "couleur_ext", rs.getString("peinture_nom"),
                "nb_porte", rs.getInt("nb_portes"),
                "nb_place", rs.getInt("nb_place"),
                "option", option.toString(),
                "pseudo", rs.getString("pseudo"),
                "email", rs.getString("email"),
                "tel", rs.getString("tel"),
                "visibilite_tel", rs.getInt("visibilite_tel"),
                "tel2", rs.getString("user_tel2"),
                "fax", rs.getString("user_fax"),
                "user_raison_sociale", rs.getString("user_raison_sociale"),
                "user_site", rs.getString("user_site"),
                "user_logo", rs.getString("user_logo"),
                "adresse", rs.getString("adresse"),
                "region", rs.getString("region_nom") != null ? rs.getString("region_nom") : rs.getString("region_annonce"),
                "latitude", rs.getDouble("latitude"),
                "longitude", rs.getDouble("longitude"),
                "transmission", rs.getString("transmission_nom"),
                "Images", rs.getString("images"),
                "marque_id", id(rs, "marque_id"),
                "model_id", id(rs, "modele_id"),
                "user_id", id(rs, "user_id"),
                "existe_photo", rs.getInt("existe_photo"));
    }

    private static String date(Timestamp t) {
        return t == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(t);
    }

    private static int id(ResultSet rs, String colonne) throws SQLException {
        int v = rs.getInt(colonne);
        return rs.wasNull() ? -1 : v;
    }

    /** PUBLISH: a new ad, then its photos */
    static String publier(Connection c, Soap s, File dossier) throws Exception {
        List<String> colonnes = new ArrayList<String>();
        List<Object> valeurs = new ArrayList<Object>();
        champs(c, s, colonnes, valeurs);
        int userId = s.entier("user_id");
        String nature = s.texte("nature");
        colonnes.add("nature");
        valeurs.add(nature == null ? "gr" : nature);
        colonnes.add("type");
        valeurs.add(s.entier("type"));
        colonnes.add("user_id");
        valeurs.add(userId > 0 ? userId : null);

        StringBuilder sql = new StringBuilder("INSERT INTO annonce (images, date_debut, updated_at");
        StringBuilder marques = new StringBuilder(") VALUES ('', NOW(), NOW()");
        for (String col : colonnes) {
            sql.append(", ").append(col);
            marques.append(", ?");
        }
        int id;
        try (PreparedStatement ps = c.prepareStatement(sql.append(marques).append(")").toString(),
                Statement.RETURN_GENERATED_KEYS)) {
            for (int i = 0; i < valeurs.size(); i++)
                ps.setObject(i + 1, valeurs.get(i));
            ps.executeUpdate();
            try (ResultSet rs = ps.getGeneratedKeys()) {
                rs.next();
                id = rs.getInt(1);
            }
        }
        String[] photos = new String[6];
        String echecs = photos(c, s, id, 0, photos, null, dossier);
        return "ok" + echecs;
    }

    /** UPDATE_ANNONCE: the same fields by annonce_id; only the photo slots with modifN "1" change */
    static String modifier(Connection c, Soap s, File dossier) throws Exception {
        int id = s.entier("annonce_id");
        String images;
        int version;
        try (PreparedStatement ps = c.prepareStatement("SELECT images, photo_version FROM annonce WHERE id = ?")) {
            ps.setInt(1, id);
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next())
                    return "ko";
                images = rs.getString(1);
                version = rs.getInt(2);
            }
        }
        List<String> colonnes = new ArrayList<String>();
        List<Object> valeurs = new ArrayList<Object>();
        champs(c, s, colonnes, valeurs);
        StringBuilder sql = new StringBuilder("UPDATE annonce SET updated_at = NOW()");
        for (String col : colonnes)
            sql.append(", ").append(col).append(" = ?");
        try (PreparedStatement ps = c.prepareStatement(sql.append(" WHERE id = ?").toString())) {
            for (int i = 0; i < valeurs.size(); i++)
                ps.setObject(i + 1, valeurs.get(i));
            ps.setInt(valeurs.size() + 1, id);
            ps.executeUpdate();
        }
        // the current photos by slot (the digit at index 6 of the name)
        String[] photos = new String[6];
        for (String nom : noms(images)) {
            int slot = nom.length() > 6 ? nom.charAt(6) - '0' : 0;
            if (slot >= 1 && slot <= 6)
                photos[slot - 1] = nom;
        }
        boolean[] modifies = new boolean[6];
        for (int i = 0; i < 6; i++)
            modifies[i] = "1".equals(trim(s.texte("modif" + (i + 1))));
        return "ok" + photos(c, s, id, version, photos, modifies, dossier);
    }

    /**
     * Writes the photos sent for the slots to change (all slots on publish, modifies == null),
     * deletes the files they replace, and stores images, existe_photo and photo_version.
     * Returns "" or the text telling which pictures could not be read.
     */
    private static String photos(Connection c, Soap s, int id, int version, String[] photos, boolean[] modifies, File dossier)
            throws Exception {
        StringBuilder echecs = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            if (modifies != null && !modifies[i])
                continue;
            if (photos[i] != null) {
                Files.deleteIfExists(new File(dossier, photos[i]).toPath());
                photos[i] = null;
            }
            String photo = s.texte("photo" + (i + 1));
            if (!present(photo))
                continue;
            byte[] jpeg = jpeg(photo);
            if (jpeg == null) {
                echecs.append(echecs.length() == 0 ? " photo non enregistrée :" : ",").append(' ').append(i + 1);
                continue;
            }
            version++;
            photos[i] = String.format("%06d%d_%d.jpg", id, i + 1, version);
            Files.write(new File(dossier, photos[i]).toPath(), jpeg);
        }
        List<String> noms = new ArrayList<String>();
        for (String p : photos)
            if (p != null)
                noms.add(p);
        String images = noms.isEmpty() ? "" : "#" + String.join("#", noms);
        try (PreparedStatement ps = c.prepareStatement(
                "UPDATE annonce SET images = ?, existe_photo = ?, photo_version = ? WHERE id = ?")) {
            ps.setString(1, images);
            ps.setInt(2, noms.isEmpty() ? 0 : 1);
            ps.setInt(3, version);
            ps.setInt(4, id);
            ps.executeUpdate();
        }
        return echecs.toString();
    }

    /** DELETE_ANNONCE: only by its owner */
    static String supprimer(Connection c, int userId, int annonceId, File dossier) throws Exception {
        String images;
        try (PreparedStatement ps = c.prepareStatement("SELECT images FROM annonce WHERE id = ? AND user_id = ?")) {
            ps.setInt(1, annonceId);
            ps.setInt(2, userId);
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next())
                    return "ko";
                images = rs.getString(1);
            }
        }
        try (PreparedStatement ps = c.prepareStatement("DELETE FROM annonce WHERE id = ?")) {
            ps.setInt(1, annonceId);
            ps.executeUpdate();
        }
        try (PreparedStatement ps = c.prepareStatement("DELETE FROM favori WHERE annonce_id = ?")) {
            ps.setInt(1, annonceId);
            ps.executeUpdate();
        }
        for (String nom : noms(images))
            Files.deleteIfExists(new File(dossier, nom).toPath());
        return "ok";
    }

    /** the fields publish and update share, as columns and values */
    private static void champs(Connection c, Soap s, List<String> colonnes, List<Object> valeurs) throws SQLException {
        colonnes.add("titre");
        valeurs.add(s.texte("titre"));
        colonnes.add("description");
        valeurs.add(s.texte("description"));
        for (String[] r : REFERENCES) {
            colonnes.add(r[1]);
            valeurs.add(reference(s.entier(r[0])));
        }
        colonnes.add("region_annonce");
        valeurs.add(nomRegion(c, s.entier("region_id")));
        colonnes.add("date_immatriculation");
        valeurs.add(reference(s.entier("date_immatriculation")));
        colonnes.add("km");
        valeurs.add(s.entier("km"));
        colonnes.add("prix");
        valeurs.add(s.entier("prix"));
        colonnes.add("nb_place");
        valeurs.add(Math.max(0, s.entier("nb_place")));
        colonnes.add("nb_portes");
        valeurs.add(Math.max(0, s.entier("nb_portes")));
        colonnes.add("puissance");
        valeurs.add(puissance(s.texte("puissance")));
        colonnes.add("neuve");
        valeurs.add(s.entier("neuve") == 1 ? 1 : 0);
        for (String[] d : DRAPEAUX) {
            colonnes.add(d[1]);
            valeurs.add(s.entier(d[0]) == 1 ? 1 : 0);
        }
        colonnes.add("pseudo");
        valeurs.add(s.texte("pseudo"));
        colonnes.add("email");
        valeurs.add(s.texte("email"));
        colonnes.add("tel");
        valeurs.add(s.texte("tel"));
        colonnes.add("visibilite_tel");
        valeurs.add(s.entier("visibilite_tel") == 1 ? 1 : 0);
        colonnes.add("adresse");
        valeurs.add(s.texte("adresse"));
    }

    static String nomRegion(Connection c, int regionId) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement("SELECT nom FROM region WHERE id = ?")) {
            ps.setInt(1, regionId);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }

    /** ids and years: 0 or -1 mean "not chosen" */
    private static Integer reference(int id) {
        return id > 0 ? id : null;
    }

    private static Integer puissance(String p) {
        try {
            return p == null ? null : reference(Integer.parseInt(p.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static List<String> noms(String images) {
        List<String> noms = new ArrayList<String>();
        if (images != null && images.length() > 1)
            for (String n : images.substring(1).split("#"))
                if (!n.isEmpty())
                    noms.add(n);
        return noms;
    }

    /** a picture property that holds something: neither null, "" nor the text "null" */
    static boolean present(String photo) {
        return photo != null && !photo.trim().isEmpty() && !photo.trim().equals("null");
    }

    /** Base64 text to JPEG bytes, or null when it is not a JPEG */
    static byte[] jpeg(String base64) {
        try {
            byte[] b = Base64.getMimeDecoder().decode(base64.trim());
            if (b.length > 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8)
                return b;
        } catch (IllegalArgumentException e) {
            // not Base64
        }
        return null;
    }

    private static String trim(String s) {
        return s == null ? null : s.trim();
    }
}
