// Stand-in for the app's remote web service: a small HTTP server that answers the 23 SOAP
// operations WebService calls (POST /ws/service), serves the uploaded photos and logos
// (/uploads/annonces/, /uploads/logos/) and stores push tokens (POST /push/register), all on
// MariaDB. Settings (system properties): backend.port (18080), db.url, db.user, db.password,
// backend.sql (folder of schema.sql and seed.sql, stubs/backend), backend.files (uploads,
// target/backend-files).
package backend;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class Backend {

    /** the lists of GET_PROPERTIES, in the order of the app; each is also its table's name */
    static final String[] LISTES = { "region", "categorie", "carburant", "airbag", "peinture", "transmission",
            "type_interieur", "marque", "couleur" };

    private final String url = System.getProperty("db.url", "jdbc:mariadb://127.0.0.1:3306/voitures");
    private final String utilisateur = System.getProperty("db.user", "voitures");
    private final String motDePasse = System.getProperty("db.password", "voitures");
    private final File sql = new File(System.getProperty("backend.sql", "stubs/backend"));
    private final File fichiers = new File(System.getProperty("backend.files", "target/backend-files"));
    private final File photos = new File(fichiers, "annonces");
    private final File logos = new File(fichiers, "logos");

    private HttpServer serveur;
    private ExecutorService executeur;

    /** resets the database (schema.sql + seed.sql) and the uploads, then serves on 127.0.0.1:port */
    public static Backend start(int port) throws Exception {
        Backend b = new Backend();
        b.serveur = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        b.reset();
        b.serveur.createContext("/ws/service", b.new Service());
        b.serveur.createContext("/uploads/annonces/", b.new Fichiers(b.photos));
        b.serveur.createContext("/uploads/logos/", b.new Fichiers(b.logos));
        b.serveur.createContext("/push/register", b.new Push());
        b.executeur = Executors.newFixedThreadPool(4);
        b.serveur.setExecutor(b.executeur);
        b.serveur.start();
        return b;
    }

    /** on the port of the setting backend.port (18080 by default) */
    public static Backend start() throws Exception {
        return start(Integer.getInteger("backend.port", 18080));
    }

    public int port() {
        return serveur.getAddress().getPort();
    }

    public void stop() {
        serveur.stop(0);
        executeur.shutdownNow();
    }

    /** fresh data: runs schema.sql then seed.sql and empties the upload folders */
    public synchronized void reset() throws Exception {
        try (Connection c = connexion(); Statement st = c.createStatement()) {
            for (String f : new String[] { "schema.sql", "seed.sql" })
                for (String instruction : instructions(new String(Files.readAllBytes(new File(sql, f).toPath()),
                        StandardCharsets.UTF_8)))
                    st.execute(instruction);
        }
        vider(fichiers);
        photos.mkdirs();
        logos.mkdirs();
    }

    /** a new connection to the database of the settings */
    public Connection connexion() throws SQLException {
        return DriverManager.getConnection(url, utilisateur, motDePasse);
    }

    public File dossierPhotos() {
        return photos;
    }

    public File dossierLogos() {
        return logos;
    }

    public static void main(String[] args) throws Exception {
        Backend b = start();
        System.out.println("Backend prêt : http://127.0.0.1:" + b.port() + "/ws/service (Ctrl+C pour arrêter)");
        Thread.currentThread().join();
    }

    /** splits a SQL file into statements on the ';' outside quotes, leaving out "--" comment lines */
    static List<String> instructions(String texte) {
        StringBuilder sansCommentaires = new StringBuilder();
        for (String ligne : texte.split("\n"))
            if (!ligne.trim().startsWith("--"))
                sansCommentaires.append(ligne).append('\n');
        List<String> liste = new ArrayList<String>();
        StringBuilder courante = new StringBuilder();
        char guillemet = 0;
        String t = sansCommentaires.toString();
        for (int i = 0; i < t.length(); i++) {
            char c = t.charAt(i);
            if (guillemet != 0) {
                if (c == '\\' && i + 1 < t.length()) {
                    courante.append(c).append(t.charAt(++i));
                    continue;
                }
                if (c == guillemet)
                    guillemet = 0;
            } else if (c == '\'' || c == '"' || c == '`') {
                guillemet = c;
            } else if (c == ';') {
                if (!courante.toString().trim().isEmpty())
                    liste.add(courante.toString().trim());
                courante.setLength(0);
                continue;
            }
            courante.append(c);
        }
        if (!courante.toString().trim().isEmpty())
            liste.add(courante.toString().trim());
        return liste;
    }

    private static void vider(File dossier) throws IOException {
        File[] contenu = dossier.listFiles();
        if (contenu != null)
            for (File f : contenu) {
                if (f.isDirectory())
                    vider(f);
                Files.delete(f.toPath());
            }
    }

    /** runs one SOAP operation and returns its result text */
    String operation(Connection c, Soap s) throws Exception {
        String annonces = "SELECT * FROM annonce_vue";
        String ordre = " ORDER BY updated_at DESC, id DESC";
        String page = " LIMIT ?, " + Annonces.PAGE;
        switch (s.operation) {
        case "GET_SINGLE_ANNONCE":
            return Annonces.liste(c, annonces + " WHERE id = ?", s.entier("id"));
        case "GET_SEARCHED_ANNONCES":
            // the app's where-clause, as it comes
            return Annonces.liste(c, annonces + fragment(s.texte("critere")) + ordre + page, s.entier("limit"));
        case "GET_TOP_10":
            return Annonces.liste(c, annonces + " ORDER BY existe_photo DESC, updated_at DESC, id DESC LIMIT 10");
        case "GET_LAST_ANNONCES":
            // the app's seller, region and ORDER BY fragments, as they come
            return Annonces.liste(c, annonces + " WHERE neuve = ?" + fragment(s.texte("pro"))
                    + fragment(s.texte("region")) + fragment(s.texte("critere")) + page,
                    s.entier("neuve"), s.entier("limite"));
        case "GET_MY_ANNONCES":
            return Annonces.liste(c, annonces + " WHERE user_id = ?" + ordre + page, s.entier("user"),
                    s.entier("limit"));
        case "GET_ANNONCES_BY_USER":
            return Annonces.liste(c, annonces + " WHERE user_id = ? AND id <> ?" + ordre + page, s.entier("user"),
                    s.entier("annonce_id"), s.entier("limit"));
        case "GET_MY_FAVOURITE":
            return Annonces.liste(c, "SELECT v.* FROM annonce_vue v JOIN favori f ON f.annonce_id = v.id"
                    + " WHERE f.user_id = ? ORDER BY f.id DESC" + page, s.entier("user"), s.entier("limit"));
        case "GET_PROPERTIES": {
            List<Object> cles = new ArrayList<Object>();
            for (String liste : LISTES) {
                cles.add(liste);
                cles.add(liste(c, "SELECT id, nom FROM " + liste + " ORDER BY id", "nom"));
            }
            return "[" + Json.objet(cles.toArray()) + "]";
        }
        case "GET_MODEL":
            return liste(c, "SELECT id, nom FROM modele WHERE marque_id = ? ORDER BY nom", "name", s.entier("id"));
        case "GET_REGION":
            return liste(c, "SELECT id, nom FROM region ORDER BY id", "reg");
        case "AUTHENTICATION_METHODE":
            return Comptes.authentifier(c, s.texte("email"), s.texte("mdp"));
        case "GET_PASSWORD":
            return Comptes.nouveauMotDePasse(c, s.texte("email"));
        case "SET_PASSWORD":
            return Comptes.changerMotDePasse(c, s.entier("id_user"), s.texte("password"));
        case "SUBSCRIBE_PARTICULIER":
            return Comptes.inscrire(c, s, false, logos);
        case "SUBSCRIBE_PRO":
            return Comptes.inscrire(c, s, true, logos);
        case "UPDATE_PROFILE_PAR":
            return Comptes.modifierProfil(c, s, false, logos);
        case "UPDATE_PROFILE_PRO":
            return Comptes.modifierProfil(c, s, true, logos);
        case "ADD_FAVOURITE":
            return Comptes.ajouterFavori(c, s.entier("user_id"), s.entier("annonce_id"));
        case "DELETE_FAVOURITE":
            return Comptes.supprimerFavori(c, s.entier("user_id"), s.entier("annonce_id"));
        case "PUBLISH":
            return Annonces.publier(c, s, photos);
        case "UPDATE_ANNONCE":
            return Annonces.modifier(c, s, photos);
        case "DELETE_ANNONCE":
            return Annonces.supprimer(c, s.entier("user_id"), s.entier("annonce_id"), photos);
        case "SEND_MAIL":
            Comptes.courrier(c, "contact", s.texte("surname") + " <" + s.texte("mail") + ">", "contact",
                    s.texte("subject"), s.texte("message"));
            return "ok";
        default:
            throw new IllegalArgumentException("opération inconnue : " + s.operation);
        }
    }

    private static String fragment(String sql) {
        return sql == null ? "" : sql;
    }

    /** [{"id":..,"<cle>":".."}] from a query of id and name */
    private static String liste(Connection c, String sql, String cle, Object... parametres) throws SQLException {
        List<String> elements = new ArrayList<String>();
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < parametres.length; i++)
                ps.setObject(i + 1, parametres[i]);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next())
                    elements.add(Json.objet("id", rs.getInt(1), cle, rs.getString(2)));
            }
        }
        return Json.tableau(elements);
    }

    private static void repondre(HttpExchange ex, int code, String type, byte[] corps) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, corps.length == 0 ? -1 : corps.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(corps);
        }
    }

    private static byte[] lireTout(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] tampon = new byte[8192];
        for (int n; (n = in.read(tampon)) > 0;)
            b.write(tampon, 0, n);
        return b.toByteArray();
    }

    /** POST /ws/service */
    class Service implements HttpHandler {
        public void handle(HttpExchange ex) throws IOException {
            String type = "text/xml;charset=utf-8";
            try {
                Soap s = Soap.lire(ex.getRequestBody());
                String resultat;
                try (Connection c = connexion()) {
                    resultat = operation(c, s);
                }
                repondre(ex, 200, type, Soap.reponse(s.operation, s.namespace, resultat).getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                System.err.println("backend: " + e);
                String message = e.getMessage() != null ? e.getMessage() : e.toString();
                repondre(ex, 500, type, Soap.faute(message).getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    /** GET /uploads/annonces/<name> and /uploads/logos/<name> */
    class Fichiers implements HttpHandler {
        private final File dossier;

        Fichiers(File dossier) {
            this.dossier = dossier;
        }

        public void handle(HttpExchange ex) throws IOException {
            String chemin = ex.getRequestURI().getPath();
            String nom = chemin.substring(chemin.lastIndexOf('/') + 1);
            File f = new File(dossier, nom);
            if (!nom.matches("[A-Za-z0-9_][A-Za-z0-9_.-]*") || !f.isFile()) {
                repondre(ex, 404, "text/plain", "introuvable".getBytes(StandardCharsets.UTF_8));
                return;
            }
            repondre(ex, 200, "image/jpeg", Files.readAllBytes(f.toPath()));
        }
    }

    /** POST /push/register, form field content = {"device_id", "token", "type", "app_id", "apikey"} */
    class Push implements HttpHandler {
        public void handle(HttpExchange ex) throws IOException {
            String resultat = "ERROR";
            try {
                Map<String, String> formulaire = new HashMap<String, String>();
                String corps = new String(lireTout(ex.getRequestBody()), StandardCharsets.UTF_8);
                String requete = ex.getRequestURI().getRawQuery();
                for (String partie : (corps + "&" + (requete == null ? "" : requete)).split("&")) {
                    int egal = partie.indexOf('=');
                    if (egal > 0)
                        formulaire.put(URLDecoder.decode(partie.substring(0, egal), "UTF-8"),
                                URLDecoder.decode(partie.substring(egal + 1), "UTF-8"));
                }
                Map<String, String> jeton = Json.lireObjet(formulaire.get("content"));
                String appareil = jeton.get("device_id");
                if (appareil != null && !appareil.isEmpty() && jeton.get("token") != null) {
                    try (Connection c = connexion(); PreparedStatement ps = c.prepareStatement(
                            "INSERT INTO push_token (device_id, token, type, app_id, apikey, updated_at)"
                                    + " VALUES (?, ?, ?, ?, ?, NOW()) ON DUPLICATE KEY UPDATE token = VALUES(token),"
                                    + " type = VALUES(type), app_id = VALUES(app_id), apikey = VALUES(apikey),"
                                    + " updated_at = NOW()")) {
                        ps.setString(1, appareil);
                        ps.setString(2, jeton.get("token"));
                        ps.setString(3, jeton.get("type"));
                        ps.setString(4, jeton.get("app_id"));
                        ps.setString(5, jeton.get("apikey"));
                        ps.executeUpdate();
                    }
                    resultat = "SUCCESS";
                }
            } catch (Exception e) {
                System.err.println("backend: " + e);
            }
            repondre(ex, 200, "application/json;charset=utf-8",
                    ("{\"result\":\"" + resultat + "\"}").getBytes(StandardCharsets.UTF_8));
        }
    }
}
