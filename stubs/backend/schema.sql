-- Stand-in for the app's remote web service: the MariaDB schema of the backend stand-in.
-- Loading this file drops and recreates every table, so it resets all data (seed.sql refills it).
-- The `annonce` columns carry the names of the SQL fragments the app sends (search, home list).

DROP VIEW IF EXISTS annonce_vue;
DROP TABLE IF EXISTS favori;
DROP TABLE IF EXISTS push_token;
DROP TABLE IF EXISTS outbox;
DROP TABLE IF EXISTS annonce;
DROP TABLE IF EXISTS `user`;
DROP TABLE IF EXISTS modele;
DROP TABLE IF EXISTS marque;
DROP TABLE IF EXISTS region;
DROP TABLE IF EXISTS categorie;
DROP TABLE IF EXISTS carburant;
DROP TABLE IF EXISTS airbag;
DROP TABLE IF EXISTS peinture;
DROP TABLE IF EXISTS transmission;
DROP TABLE IF EXISTS type_interieur;
DROP TABLE IF EXISTS couleur;

-- Reference lists (GET_PROPERTIES, GET_MODEL, GET_REGION)
CREATE TABLE region (id INT PRIMARY KEY AUTO_INCREMENT, nom VARCHAR(100) NOT NULL);
CREATE TABLE categorie (id INT PRIMARY KEY AUTO_INCREMENT, nom VARCHAR(100) NOT NULL);
CREATE TABLE carburant (id INT PRIMARY KEY AUTO_INCREMENT, nom VARCHAR(100) NOT NULL);
CREATE TABLE airbag (id INT PRIMARY KEY AUTO_INCREMENT, nom VARCHAR(100) NOT NULL);
-- paint (outside colour)
CREATE TABLE peinture (id INT PRIMARY KEY AUTO_INCREMENT, nom VARCHAR(100) NOT NULL);
CREATE TABLE transmission (id INT PRIMARY KEY AUTO_INCREMENT, nom VARCHAR(100) NOT NULL);
CREATE TABLE type_interieur (id INT PRIMARY KEY AUTO_INCREMENT, nom VARCHAR(100) NOT NULL);
CREATE TABLE marque (id INT PRIMARY KEY AUTO_INCREMENT, nom VARCHAR(100) NOT NULL);
CREATE TABLE modele (id INT PRIMARY KEY AUTO_INCREMENT, marque_id INT NOT NULL, nom VARCHAR(100) NOT NULL,
    KEY (marque_id));
-- interior colour
CREATE TABLE couleur (id INT PRIMARY KEY AUTO_INCREMENT, nom VARCHAR(100) NOT NULL);

-- Accounts; mdp is the client's form of the password: new BigInteger(1, md5).toString(16)
CREATE TABLE `user` (
    id INT PRIMARY KEY AUTO_INCREMENT,
    ispro TINYINT NOT NULL DEFAULT 0,
    pseudo VARCHAR(100),
    email VARCHAR(190) NOT NULL UNIQUE,
    adresse VARCHAR(255),
    tel VARCHAR(30),
    visibilite_tel TINYINT NOT NULL DEFAULT 1,
    mdp VARCHAR(64) NOT NULL,
    raison_sociale VARCHAR(255),
    logo VARCHAR(100),
    site VARCHAR(255),
    tel2 VARCHAR(30),
    fax VARCHAR(30),
    region_id INT NULL
);

-- Ads. Unset references are NULL; km and prix keep -1 for "not given".
CREATE TABLE annonce (
    id INT PRIMARY KEY AUTO_INCREMENT,
    titre VARCHAR(255),
    description TEXT,
    nature VARCHAR(10) NOT NULL DEFAULT 'gr',
    type TINYINT NOT NULL DEFAULT 0,
    neuve TINYINT NOT NULL DEFAULT 0,
    categorie_id INT NULL,
    marque_id INT NULL,
    modele_id INT NULL,
    prix INT NOT NULL DEFAULT -1,
    date_immatriculation INT NULL,
    km INT NOT NULL DEFAULT -1,
    puissance INT NULL,
    carburant_id INT NULL,
    transmision_id INT NULL,
    region_id INT NULL,
    region_annonce VARCHAR(100),
    type_interieur_id INT NULL,
    nb_place INT NOT NULL DEFAULT 0,
    nb_portes INT NOT NULL DEFAULT 0,
    peinture_id INT NULL,
    couleur_interieur_id INT NULL,
    airbag_id INT NULL,
    existe_photo TINYINT NOT NULL DEFAULT 0,
    climatisation TINYINT NOT NULL DEFAULT 0,
    radar_recule TINYINT NOT NULL DEFAULT 0,
    vitre_elec TINYINT NOT NULL DEFAULT 0,
    gps TINYINT NOT NULL DEFAULT 0,
    toit_ouvrant TINYINT NOT NULL DEFAULT 0,
    direction_assiste TINYINT NOT NULL DEFAULT 0,
    chauffage TINYINT NOT NULL DEFAULT 0,
    regulateur TINYINT NOT NULL DEFAULT 0,
    fermeture_central TINYINT NOT NULL DEFAULT 0,
    attache_remorque TINYINT NOT NULL DEFAULT 0,
    jante_alliage TINYINT NOT NULL DEFAULT 0,
    abs TINYINT NOT NULL DEFAULT 0,
    `4x4` TINYINT NOT NULL DEFAULT 0,
    phare_xenon TINYINT NOT NULL DEFAULT 0,
    accee_handicap TINYINT NOT NULL DEFAULT 0,
    voiture_accidente TINYINT NOT NULL DEFAULT 0,
    nb_proprietaires INT NOT NULL DEFAULT 0,
    pseudo VARCHAR(100),
    email VARCHAR(190),
    tel VARCHAR(30),
    visibilite_tel TINYINT NOT NULL DEFAULT 1,
    adresse VARCHAR(255),
    user_id INT NULL,
    -- "#name#name" or "" (photo files named %06d<slot>_<version>.jpg)
    images TEXT NOT NULL,
    photo_version INT NOT NULL DEFAULT 0,
    latitude DOUBLE NOT NULL DEFAULT 0,
    longitude DOUBLE NOT NULL DEFAULT 0,
    date_debut DATETIME NOT NULL,
    updated_at DATETIME NOT NULL,
    KEY (user_id)
);

-- The ad with the names of its references and its seller's company details; the app's SQL
-- fragments run against it as they come ("SELECT * FROM annonce_vue" + fragment).
CREATE VIEW annonce_vue AS
SELECT a.*,
    c.nom AS categorie_nom, m.nom AS marque_nom, mo.nom AS modele_nom, ca.nom AS carburant_nom,
    ai.nom AS airbag_nom, ti.nom AS type_interieur_nom, co.nom AS couleur_nom, p.nom AS peinture_nom,
    t.nom AS transmission_nom, r.nom AS region_nom,
    u.tel2 AS user_tel2, u.fax AS user_fax, u.raison_sociale AS user_raison_sociale,
    u.site AS user_site, u.logo AS user_logo
FROM annonce a
LEFT JOIN categorie c ON c.id = a.categorie_id
LEFT JOIN marque m ON m.id = a.marque_id
LEFT JOIN modele mo ON mo.id = a.modele_id
LEFT JOIN carburant ca ON ca.id = a.carburant_id
LEFT JOIN airbag ai ON ai.id = a.airbag_id
LEFT JOIN type_interieur ti ON ti.id = a.type_interieur_id
LEFT JOIN couleur co ON co.id = a.couleur_interieur_id
LEFT JOIN peinture p ON p.id = a.peinture_id
LEFT JOIN transmission t ON t.id = a.transmision_id
LEFT JOIN region r ON r.id = a.region_id
LEFT JOIN `user` u ON u.id = a.user_id;

CREATE TABLE favori (
    id INT PRIMARY KEY AUTO_INCREMENT,
    user_id INT NOT NULL,
    annonce_id INT NOT NULL,
    UNIQUE KEY (user_id, annonce_id)
);

CREATE TABLE push_token (
    id INT PRIMARY KEY AUTO_INCREMENT,
    device_id VARCHAR(190) NOT NULL UNIQUE,
    token TEXT,
    type VARCHAR(10),
    app_id VARCHAR(100),
    apikey VARCHAR(255),
    updated_at DATETIME NOT NULL
);

-- Mails the service would send (new password, contact form); no mail server is used.
CREATE TABLE outbox (
    id INT PRIMARY KEY AUTO_INCREMENT,
    kind VARCHAR(20) NOT NULL,
    sender VARCHAR(255),
    recipient VARCHAR(255),
    subject VARCHAR(255),
    body TEXT,
    created_at DATETIME NOT NULL
);
