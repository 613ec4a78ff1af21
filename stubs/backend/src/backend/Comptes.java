// Stand-in for the app's remote web service: accounts (sign-in, subscribe, profile, passwords,
// logos), favourites and the mails of the backend stand-in (kept in the outbox table).
package backend;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Handles accounts, favourites and queued mail on the user, favori and outbox tables, mostly
 * answering with short status texts such as "ok", "ko" or "email existant". Subscribing and
 * profile updates first reject an e-mail that another user already holds, then write the row. For
 * professional accounts they also decode a JPEG logo and store it as logo plus the user id. A
 * password reset stores the MD5 hex of a random eight-character password and queues the plain one
 * in outbox through courrier, which also keeps SEND_MAIL messages.
 */
class Comptes {

    /** AUTHENTICATION_METHODE: ["ok", {...}] or ["ko"] */
    static String authentifier(Connection c, String email, String mdp) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement("SELECT u.*, r.nom AS region_nom FROM `user` u"
                + " LEFT JOIN region r ON r.id = u.region_id WHERE u.email = ? AND u.mdp = ?")) {
            ps.setString(1, email);
            ps.setString(2, mdp);
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next())
                    return "[\"ko\"]";
                int regionId = rs.getInt("region_id");
                if (rs.wasNull())
                    regionId = -1;
                return "[\"ok\"," + Json.objet(
                        "id", rs.getInt("id"),
                        "ispro", rs.getInt("ispro"),
                        "pseudo", rs.getString("pseudo"),
                        "mail", rs.getString("email"),
                        "adr", rs.getString("adresse"),
                        "tel", rs.getString("tel"),
                        "vtel", rs.getInt("visibilite_tel"),
                        "mdp", rs.getString("mdp"),
                        "raison", rs.getString("raison_sociale"),
                        "logo", rs.getString("logo"),
                        "site", rs.getString("site"),
                        "tel2", rs.getString("tel2"),
                        "fax", rs.getString("fax"),
                        "region_id", regionId,
                        "region", rs.getString("region_nom")) + "]";
            }
        }
    }

    /** SUBSCRIBE_PARTICULIER and SUBSCRIBE_PRO: "ok" or "email existant" */
    static String inscrire(Connection c, Soap s, boolean pro, File logos) throws Exception {
        String email = s.texte("email");
        if (emailPris(c, email, -1))
            return "email existant";
        int id;
        try (PreparedStatement ps = c.prepareStatement("INSERT INTO `user` (ispro, pseudo, email, adresse, tel,"
                + " visibilite_tel, mdp, raison_sociale, logo, site, tel2, fax, region_id)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, '', ?, ?, ?, ?)", Statement.RETURN_GENERATED_KEYS)) {
            ps.setInt(1, pro ? 1 : 0);
            ps.setString(2, s.texte("pseudo"));
            ps.setString(3, email);
            ps.setString(4, s.texte(pro ? "addresse" : "adresse"));
            ps.setString(5, s.texte("tel"));
            ps.setInt(6, pro ? 1 : (s.entier("visibilite_tel") == 1 ? 1 : 0));
            ps.setString(7, s.texte("mdp"));
            ps.setString(8, pro ? s.texte("raison_sociale") : "");
            ps.setString(9, pro ? s.texte("site") : "");
            ps.setString(10, pro ? s.texte("tel2") : "");
            ps.setString(11, pro ? s.texte("fax") : "");
            ps.setObject(12, region(s.entier("region_id")));
            ps.executeUpdate();
            try (ResultSet rs = ps.getGeneratedKeys()) {
                rs.next();
                id = rs.getInt(1);
            }
        }
        if (pro && Annonces.present(s.texte("logo")))
            ecrireLogo(c, id, s.texte("logo"), logos);
        return "ok";
    }

    /** UPDATE_PROFILE_PAR and UPDATE_PROFILE_PRO: "ok", "email existant" or "ko" */
    static String modifierProfil(Connection c, Soap s, boolean pro, File logos) throws Exception {
        int id = s.entier("idUser");
        String email = s.texte("email");
        if (emailPris(c, email, id))
            return "email existant";
        String sql = pro
                ? "UPDATE `user` SET pseudo = ?, email = ?, region_id = ?, adresse = ?, tel = ?, raison_sociale = ?,"
                        + " site = ?, tel2 = ?, fax = ? WHERE id = ?"
                : "UPDATE `user` SET pseudo = ?, email = ?, region_id = ?, adresse = ?, tel = ?, visibilite_tel = ?"
                        + " WHERE id = ?";
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            ps.setString(1, s.texte("pseudo"));
            ps.setString(2, email);
            ps.setObject(3, region(s.entier("region_id")));
            ps.setString(4, s.texte("adresse"));
            ps.setString(5, s.texte("tel"));
            if (pro) {
                ps.setString(6, s.texte("raison_sociale"));
                ps.setString(7, s.texte("site"));
                ps.setString(8, s.texte("tel2"));
                ps.setString(9, s.texte("fax"));
                ps.setInt(10, id);
            } else {
                ps.setInt(6, s.entier("visibilite_tel") == 1 ? 1 : 0);
                ps.setInt(7, id);
            }
            if (ps.executeUpdate() != 1)
                return "ko";
        }
        if (pro && s.entier("logo_modif") == 1) {
            String logo = s.texte("logo");
            if (Annonces.present(logo)) {
                if (!ecrireLogo(c, id, logo, logos))
                    return "ok logo non enregistré";
            } else {
                Files.deleteIfExists(new File(logos, "logo" + id + ".jpg").toPath());
                try (PreparedStatement ps = c.prepareStatement("UPDATE `user` SET logo = '' WHERE id = ?")) {
                    ps.setInt(1, id);
                    ps.executeUpdate();
                }
            }
        }
        return "ok";
    }

    private static boolean ecrireLogo(Connection c, int id, String base64, File logos) throws Exception {
        byte[] jpeg = Annonces.jpeg(base64);
        if (jpeg == null)
            return false;
        String nom = "logo" + id + ".jpg";
        Files.write(new File(logos, nom).toPath(), jpeg);
        try (PreparedStatement ps = c.prepareStatement("UPDATE `user` SET logo = ? WHERE id = ?")) {
            ps.setString(1, nom);
            ps.setInt(2, id);
            ps.executeUpdate();
        }
        return true;
    }

    private static boolean emailPris(Connection c, String email, int saufId) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement("SELECT id FROM `user` WHERE email = ? AND id <> ?")) {
            ps.setString(1, email);
            ps.setInt(2, saufId);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next();
            }
        }
    }

    private static Integer region(int id) {
        return id > 0 ? id : null;
    }

    /** GET_PASSWORD: a new password for a known e-mail, sent through the outbox */
    static String nouveauMotDePasse(Connection c, String email) throws Exception {
        int id;
        String pseudo;
        try (PreparedStatement ps = c.prepareStatement("SELECT id, pseudo, email FROM `user` WHERE email = ?")) {
            ps.setString(1, email);
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next())
                    return "inconnu";
                id = rs.getInt(1);
                pseudo = rs.getString(2);
                email = rs.getString(3);
            }
        }
        String lettres = "abcdefghjkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        SecureRandom hasard = new SecureRandom();
        StringBuilder mdp = new StringBuilder();
        for (int i = 0; i < 8; i++)
            mdp.append(lettres.charAt(hasard.nextInt(lettres.length())));
        try (PreparedStatement ps = c.prepareStatement("UPDATE `user` SET mdp = ? WHERE id = ?")) {
            ps.setString(1, md5(mdp.toString()));
            ps.setInt(2, id);
            ps.executeUpdate();
        }
        courrier(c, "mot_de_passe", null, email, "Votre nouveau mot de passe",
                "Bonjour " + pseudo + ",\n\nVotre nouveau mot de passe est : " + mdp + "\n");
        return "ok";
    }

    /** SET_PASSWORD: password is already in the client's MD5 form */
    static String changerMotDePasse(Connection c, int id, String mdp) throws SQLException {
        if (mdp == null || mdp.isEmpty())
            return "ko";
        try (PreparedStatement ps = c.prepareStatement("UPDATE `user` SET mdp = ? WHERE id = ?")) {
            ps.setString(1, mdp);
            ps.setInt(2, id);
            return ps.executeUpdate() == 1 ? "ok" : "ko";
        }
    }

    /** the client's password form: new BigInteger(1, md5(bytes)).toString(16) */
    static String md5(String mdp) throws Exception {
        return new BigInteger(1, MessageDigest.getInstance("MD5").digest(mdp.getBytes("UTF-8"))).toString(16);
    }

    /** ADD_FAVOURITE: "ok", "existant" or "ko" */
    static String ajouterFavori(Connection c, int userId, int annonceId) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement("SELECT (SELECT COUNT(*) FROM `user` WHERE id = ?),"
                + " (SELECT COUNT(*) FROM annonce WHERE id = ?),"
                + " (SELECT COUNT(*) FROM favori WHERE user_id = ? AND annonce_id = ?)")) {
            ps.setInt(1, userId);
            ps.setInt(2, annonceId);
            ps.setInt(3, userId);
            ps.setInt(4, annonceId);
            try (ResultSet rs = ps.executeQuery()) {
                rs.next();
                if (rs.getInt(1) == 0 || rs.getInt(2) == 0)
                    return "ko";
                if (rs.getInt(3) > 0)
                    return "existant";
            }
        }
        try (PreparedStatement ps = c.prepareStatement("INSERT INTO favori (user_id, annonce_id) VALUES (?, ?)")) {
            ps.setInt(1, userId);
            ps.setInt(2, annonceId);
            ps.executeUpdate();
        }
        return "ok";
    }

    /** DELETE_FAVOURITE: "ok" or "ko" */
    static String supprimerFavori(Connection c, int userId, int annonceId) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement("DELETE FROM favori WHERE user_id = ? AND annonce_id = ?")) {
            ps.setInt(1, userId);
            ps.setInt(2, annonceId);
            return ps.executeUpdate() > 0 ? "ok" : "ko";
        }
    }

    /** a mail the service sends, kept in the outbox */
    static void courrier(Connection c, String genre, String expediteur, String destinataire, String sujet,
            String corps) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement("INSERT INTO outbox (kind, sender, recipient, subject, body,"
                + " created_at) VALUES (?, ?, ?, ?, ?, NOW())")) {
            ps.setString(1, genre);
            ps.setString(2, expediteur);
            ps.setString(3, destinataire);
            ps.setString(4, sujet);
            ps.setString(5, corps);
            ps.executeUpdate();
        }
    }
}
