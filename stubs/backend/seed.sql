-- Stand-in for the app's remote web service: the seed data of the backend stand-in.
-- Loaded after schema.sql. Reference lists, three accounts (password "test1234" for all, stored
-- in the client's MD5 form) and twelve ads without photos.

INSERT INTO region (id, nom) VALUES
    (1, 'Tunis'), (2, 'Ariana'), (3, 'Sousse'), (4, 'Sfax'), (5, 'Nabeul'), (6, 'Bizerte');

INSERT INTO categorie (id, nom) VALUES
    (1, 'Citadine'), (2, 'Berline'), (3, 'Break'), (4, 'Monospace'), (5, 'SUV / 4x4'), (6, 'Utilitaire');

INSERT INTO carburant (id, nom) VALUES
    (1, 'Essence'), (2, 'Diesel'), (3, 'GPL'), (4, 'Hybride'), (5, 'Électrique');

INSERT INTO airbag (id, nom) VALUES
    (1, 'Aucun'), (2, 'Conducteur'), (3, 'Conducteur et passager'), (4, 'Frontaux et latéraux');

INSERT INTO peinture (id, nom) VALUES
    (1, 'Blanc'), (2, 'Noir'), (3, 'Gris métallisé'), (4, 'Rouge'), (5, 'Bleu'), (6, 'Argent');

INSERT INTO transmission (id, nom) VALUES
    (1, 'Manuelle'), (2, 'Automatique');

INSERT INTO type_interieur (id, nom) VALUES
    (1, 'Tissu'), (2, 'Cuir'), (3, 'Alcantara'), (4, 'Velours');

INSERT INTO couleur (id, nom) VALUES
    (1, 'Noir'), (2, 'Beige'), (3, 'Gris'), (4, 'Marron');

INSERT INTO marque (id, nom) VALUES
    (1, 'Renault'), (2, 'Peugeot'), (3, 'Volkswagen'), (4, 'Toyota'), (5, 'Kia'), (6, 'Mercedes-Benz');

INSERT INTO modele (id, marque_id, nom) VALUES
    (1, 1, 'Clio'), (2, 1, 'Mégane'), (3, 1, 'Kangoo'),
    (4, 2, '208'), (5, 2, '308'), (6, 2, 'Partner'),
    (7, 3, 'Golf'), (8, 3, 'Polo'), (9, 3, 'Passat'),
    (10, 4, 'Yaris'), (11, 4, 'Corolla'), (12, 4, 'Hilux'),
    (13, 5, 'Picanto'), (14, 5, 'Rio'), (15, 5, 'Sportage'),
    (16, 6, 'Classe A'), (17, 6, 'Classe C'), (18, 6, 'Classe E');

-- 16d7a4fca7442dda3ad93c9a726597e4 = new BigInteger(1, md5("test1234")).toString(16)
INSERT INTO `user` (id, ispro, pseudo, email, adresse, tel, visibilite_tel, mdp, raison_sociale, logo, site, tel2, fax, region_id) VALUES
    (1, 0, 'karim', 'karim@exemple.tn', '12 rue de Marseille, Tunis', '98123456', 1,
        '16d7a4fca7442dda3ad93c9a726597e4', '', '', '', '', '', 1),
    (2, 1, 'autoplus', 'contact@autoplus.tn', 'Avenue Léopold Sédar Senghor, Sousse', '73225500', 1,
        '16d7a4fca7442dda3ad93c9a726597e4', 'Auto Plus SARL', '', 'www.autoplus.tn', '73225501', '73225502', 3),
    (3, 0, 'sonia', 'sonia@exemple.tn', 'Route de Tunis km 4, Sfax', '22456789', 0,
        '16d7a4fca7442dda3ad93c9a726597e4', '', '', '', '', '', 4);

INSERT INTO annonce (id, titre, description, nature, type, neuve, categorie_id, marque_id, modele_id, prix,
        date_immatriculation, km, puissance, carburant_id, transmision_id, region_id, type_interieur_id,
        nb_place, nb_portes, peinture_id, couleur_interieur_id, airbag_id, nb_proprietaires, user_id, images,
        date_debut, updated_at) VALUES
    (1, 'Renault Clio 1.5 dCi bien entretenue', 'Première main, carnet d''entretien à jour, pneus neufs.',
        'par', 0, 0, 1, 1, 1, 21500, 2016, 95000, 5, 2, 1, 1, 1, 5, 5, 1, 1, 3, 2, 1, '',
        '2026-11-02 09:15:00', '2026-12-01 18:20:00'),
    (2, 'Peugeot 208 Active neuve', 'Véhicule neuf, garantie constructeur 3 ans, livraison immédiate.',
        'pro', 1, 1, 1, 2, 4, 52000, 2026, 0, 5, 1, 1, 3, 1, 5, 5, 4, 1, 4, 0, 2, '',
        '2026-12-10 10:00:00', '2026-12-10 10:00:00'),
    (3, 'Volkswagen Golf 7 TDI DSG', 'Boîte automatique DSG, toit ouvrant, entretien chez le concessionnaire.',
        'pro', 1, 0, 2, 3, 7, 45000, 2018, 75000, 7, 2, 2, 3, 3, 5, 5, 3, 1, 4, 1, 2, '',
        '2026-11-20 14:30:00', '2026-12-05 08:45:00'),
    (4, 'Toyota Hilux double cabine 4x4', 'Pick-up robuste, idéal chantier et piste, attelage.',
        'pro', 1, 0, 6, 4, 12, 89000, 2019, 120000, 11, 2, 1, 3, 1, 5, 4, 1, 3, 3, 1, 2, '',
        '2026-10-15 11:00:00', '2026-10-15 11:00:00'),
    (5, 'Kia Picanto neuve', 'Petite citadine économique, idéale pour la ville.',
        'pro', 1, 1, 1, 5, 13, 39000, 2026, 0, 4, 1, 1, 1, 1, 5, 5, 5, 3, 3, 0, 2, '',
        '2026-12-12 16:40:00', '2026-12-12 16:40:00'),
    (6, 'Mercedes-Benz Classe C 220d', 'Intérieur cuir, GPS, régulateur, phares xénon.',
        'pro', 1, 0, 2, 6, 17, 128000, 2020, 65000, 11, 2, 2, 1, 2, 5, 4, 2, 2, 4, 1, 2, '',
        '2026-12-08 09:30:00', '2026-12-14 12:00:00'),
    (7, 'Renault Kangoo utilitaire', 'Utilitaire fiable, grand volume de chargement.',
        'par', 0, 0, 6, 1, 3, 17000, 2012, 185000, 6, 2, 1, 4, 1, 5, 5, 1, 3, 2, 3, 3, '',
        '2026-09-28 17:05:00', '2026-09-28 17:05:00'),
    (8, 'Kia Sportage 4x4 automatique', 'SUV familial, quatre roues motrices, très bon état.',
        'par', 0, 0, 5, 5, 15, 68000, 2021, 45000, 9, 2, 2, 4, 2, 5, 5, 6, 1, 4, 1, 3, '',
        '2026-12-03 13:10:00', '2026-12-03 13:10:00'),
    (9, 'Peugeot 308 SW familiale', 'Break spacieux, attache remorque, climatisation.',
        'par', 0, 0, 3, 2, 5, 33000, 2015, 140000, 6, 2, 1, 2, 1, 5, 5, 3, 3, 3, 2, 1, '',
        '2026-11-11 19:45:00', '2026-11-11 19:45:00'),
    (10, 'Volkswagen Polo à petit prix', 'Voiture ancienne, accidentée à l''avant, roule bien.',
        'gr', 0, 0, 1, 3, 8, 4500, 1998, 260000, 4, 1, 1, 6, 4, 5, 3, 4, 3, 1, 4, NULL, '',
        '2026-12-15 07:50:00', '2026-12-15 07:50:00'),
    (11, 'Toyota Corolla hybride neuve', 'Hybride neuve, boîte automatique, garantie 5 ans.',
        'pro', 1, 1, 2, 4, 11, 98000, 2026, 0, 7, 4, 2, 5, 1, 5, 4, 6, 1, 4, 0, 2, '',
        '2026-12-13 15:20:00', '2026-12-13 15:20:00'),
    (12, 'Mercedes-Benz Classe E de collection', 'Modèle 1985 en état d''origine, pour amateur.',
        'gr', 0, 0, 2, 6, 18, 24000, 1985, 295000, 12, 2, 1, 5, 4, 5, 4, 2, 4, 1, 3, NULL, '',
        '2026-08-30 10:10:00', '2026-08-30 10:10:00');

-- Options (1 = yes; 0 = no)
UPDATE annonce SET climatisation = 1, vitre_elec = 1, direction_assiste = 1, fermeture_central = 1, abs = 1
    WHERE id IN (1, 2, 3, 5, 6, 8, 9, 11);
UPDATE annonce SET gps = 1, regulateur = 1, jante_alliage = 1, radar_recule = 1 WHERE id IN (3, 6, 8, 11);
UPDATE annonce SET toit_ouvrant = 1 WHERE id = 3;
UPDATE annonce SET phare_xenon = 1, chauffage = 1 WHERE id = 6;
UPDATE annonce SET `4x4` = 1, attache_remorque = 1 WHERE id IN (4, 8);
UPDATE annonce SET attache_remorque = 1 WHERE id = 9;
UPDATE annonce SET accee_handicap = 1 WHERE id = 7;
UPDATE annonce SET voiture_accidente = 1 WHERE id = 10;

-- Seller details: copied from the account for members, given for the guests' ads
UPDATE annonce a JOIN `user` u ON u.id = a.user_id
    SET a.pseudo = u.pseudo, a.email = u.email, a.tel = u.tel, a.visibilite_tel = u.visibilite_tel, a.adresse = u.adresse;
UPDATE annonce SET pseudo = 'hedi', email = 'hedi@exemple.tn', tel = '55667788', visibilite_tel = 1,
    adresse = 'Bizerte centre' WHERE id = 10;
UPDATE annonce SET pseudo = 'anonyme', email = 'collection@exemple.tn', tel = '97111222', visibilite_tel = 1,
    adresse = 'Hammamet' WHERE id = 12;
UPDATE annonce a JOIN region r ON r.id = a.region_id SET a.region_annonce = r.nom;

-- karim keeps the Classe C among his favourites
INSERT INTO favori (user_id, annonce_id) VALUES (1, 6);
