-- PISExhibitDB.sqlite: the exhibition content, shipped in exhibit.zip (exhibit/db/). The app opens
-- it through Sprinkles (models/congress) and the SDK through unnamed.ExhibitDatabaseHelper; both
-- at version 1 with no schema of their own. Ids are INTEGER, booleans 0/1, dates "dd/MM/yyyy HH:mm:ss".
-- Place ids (the map bundle's places): stands STA-…, rooms SAL-…, services SER-…, facilities INF-…,
-- kept in NOM_STAND / NOM_SALLE / NOM_SERVICE / NOM_INFRA; id_niv is the FLOORS.ID_FLOOR of a place.
PRAGMA user_version = 1;

CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');

-- Floors: FloorAlias = the map layer name (compared ignoring case).
CREATE TABLE FLOORS (
  ID_FLOOR INTEGER PRIMARY KEY, FloorAlias TEXT NOT NULL, DisplayName TEXT, ViewOrder INTEGER,
  DisplayNameBis TEXT, ColorBackGround TEXT, ColorTxt TEXT, lat REAL, long REAL
);
INSERT INTO FLOORS VALUES
 (0,'level0','Ground floor',0,'GF','1E88E5','FFFFFF',46.2346958,6.1187211),
 (1,'level1','First floor',1,'1F','43A047','FFFFFF',46.2346958,6.1187211);

CREATE TABLE ZONES (ID_ZONE INTEGER PRIMARY KEY, NOM_ZONE TEXT, ID_BAT INTEGER, ID_NIV INTEGER);
INSERT INTO ZONES VALUES (1,'Hall 1',1,0),(2,'Hall 1 upper level',1,1);

CREATE TABLE STANDS (
  ID_STAND INTEGER PRIMARY KEY, LABEL_STAND TEXT, NOM_STAND TEXT, NOM_USAGE TEXT,
  ID_ZONE INTEGER, ID_ALLEE INTEGER, NOM_ALLEE TEXT, ID_BAT INTEGER, ID_NIV INTEGER
);
INSERT INTO STANDS VALUES
 (1,'A01','STA-A01','Acme Robotics',1,1,'Aisle A',1,0),
 (2,'A02','STA-A02','Helvetia Foods',1,1,'Aisle A',1,0),
 (3,'B01','STA-B01','Swiss Robotics Association',2,2,'Aisle B',1,1);

CREATE TABLE SALLES (
  ID_SALLE INTEGER PRIMARY KEY, LABEL_SALLE TEXT, NOM_SALLE TEXT, NOM_USAGE TEXT,
  NOM_ALLEE TEXT, ID_ALLEE INTEGER, ID_ZONE INTEGER, ID_BAT INTEGER, ID_NIV INTEGER
);
INSERT INTO SALLES VALUES
 (1,'S1','SAL-S1','Room Geneva','Aisle A',1,1,1,0),
 (2,'S2','SAL-S2','Room Lausanne','Aisle B',2,2,1,1);

CREATE TABLE SERVICES (
  ID_SERVICE INTEGER PRIMARY KEY, TYPE_SERVICE TEXT, ID_ZONE INTEGER, NOM_SERVICE TEXT,
  DESCRIPTION TEXT, LABEL_SERVICE TEXT, ICONE_SERVICE TEXT, NOM_ALLEE TEXT, ID_BAT INTEGER, ID_NIV INTEGER
);
INSERT INTO SERVICES VALUES
 (1,'INFO',1,'SER-INFO','Maps, badges and lost property.','Information desk','poi/info.png','Aisle A',1,0);

CREATE TABLE INFRASTRUCTURES (
  ID_INFRA INTEGER PRIMARY KEY, LABEL_INFRA TEXT, NOM_INFRA TEXT, NOM_ALLEE TEXT,
  ID_ZONE INTEGER, ID_BAT INTEGER, ID_NIV INTEGER
);
INSERT INTO INFRASTRUCTURES VALUES (1,'Toilets','INF-WC1','Aisle B',2,1,1);

-- Types of the map search tool; one PISScriptLoadIndex_<CodeType> string resource each.
CREATE TABLE TYPEDESC (id_typedesc INTEGER PRIMARY KEY, CodeType TEXT NOT NULL, DisplayNameType TEXT);
INSERT INTO TYPEDESC VALUES (1,'STA','Stands'),(2,'EXP','Exhibitors'),(3,'SAL','Rooms'),(4,'SER','Services'),(5,'INF','Facilities');

-- Older search index (SearchIndex): docid, code, name, icon, aisle, zone.
CREATE TABLE indexData (docid INTEGER PRIMARY KEY, code TEXT, nom_usage TEXT, icone TEXT, nom_allee TEXT, nom_zone TEXT);
INSERT INTO indexData VALUES
 (1,'STA-A01','Acme Robotics',NULL,'Aisle A','Hall 1'),
 (2,'STA-A02','Helvetia Foods',NULL,'Aisle A','Hall 1'),
 (3,'SAL-S1','Room Geneva',NULL,'Aisle A','Hall 1'),
 (4,'STA-B01','Swiss Robotics Association',NULL,'Aisle B','Hall 1 upper level');

-- Exhibitors. TYPE: EXPOSANTS.EXHIBITOR | EXPOSANTS.ASSOCIATION | PARTNER | SPONSOR | COM_WRITTEN | COM_POSTER.
-- Pictures are file names under exhibit/pictures/; SECTEUR_* are sector logo files (name = sector).
CREATE TABLE EXPOSANTS (
  ID_EXPOSANT INTEGER PRIMARY KEY, NOM_EXPOSANT TEXT, DESC_EXPOSANT TEXT, ADRESSE_PHYS TEXT,
  EMAIL_EXPOSANT TEXT, TEL_EXPOSANT TEXT, IMAG_EXPOSANT TEXT, TYPE TEXT NOT NULL, URL_EXPOSANT TEXT,
  ID_STAND INTEGER, SECTEUR_PRINC TEXT, SECTEUR_SECOND1 TEXT, SECTEUR_SECOND2 TEXT, URL_PDF_EXPOSANT TEXT
);
INSERT INTO EXPOSANTS VALUES
 (1,'Acme Robotics','Industrial robot arms and cobots.','Route de Meyrin 1, 1211 Geneva','contact@acme.example','+41 22 000 00 01','logo_acme.png','EXPOSANTS.EXHIBITOR','http://www.acme.example',1,'Industry.png','Food_Service.png',NULL,'docs/acme_catalogue.pdf'),
 (2,'Helvetia Foods','Cheese and chocolate from the Alps.','Rue du Lac 5, 1800 Vevey','hello@helvetia.example','+41 21 000 00 02','logo_helvetia.png','EXPOSANTS.EXHIBITOR','http://www.helvetia.example',2,'Food_Service.png',NULL,NULL,NULL),
 (3,'Swiss Robotics Association','The association of Swiss robot makers.','Bern','info@sra.example','+41 31 000 00 03',NULL,'EXPOSANTS.ASSOCIATION','http://www.sra.example',3,'Industry.png',NULL,NULL,NULL),
 (4,'Geneva Tourism','Where to stay and what to see.','Geneva','info@geneva.example','+41 22 000 00 04','logo_geneva.png','PARTNER','http://www.geneva.example',NULL,'Tourism.jpg',NULL,NULL,NULL);

-- Categories. NB_EXP gives the kind: 0 sessions, 1 exhibitors, 2 products; ID_PARENT 0 = top level.
CREATE TABLE CATEGORIES (
  ID_CAT INTEGER PRIMARY KEY, CATEG TEXT, "DESC" TEXT, VISIBLE_CAT INTEGER, ID_PARENT INTEGER,
  PAYANT_CAT INTEGER, NB_EXP INTEGER
);
INSERT INTO CATEGORIES VALUES
 (1,'Industry','Machines and automation',1,0,0,1),
 (2,'Robotics','Robots and cobots',1,1,0,1),
 (3,'Food','Food and drink',1,0,1,1),
 (4,'Equipment','Products for the trade',1,0,0,2),
 (5,'Conferences','Talks in the rooms',1,0,0,0),
 (6,'Workshops','Hands-on sessions',1,0,0,0);

CREATE TABLE CATEGORIES_EXPOSANTS (ID_CAT INTEGER, ID_EXPOSANT INTEGER, PRIMARY KEY (ID_CAT, ID_EXPOSANT));
INSERT INTO CATEGORIES_EXPOSANTS VALUES (2,1),(3,2),(2,3),(3,4);

CREATE TABLE CATEGORIES_SESSIONS (ID_CAT INTEGER, ID_SESSION INTEGER, PRIMARY KEY (ID_CAT, ID_SESSION));
INSERT INTO CATEGORIES_SESSIONS VALUES (5,1),(6,2),(6,3);

CREATE TABLE CATEGORIES_OBJECTS (ID_CAT INTEGER, ID_OBJECT INTEGER, TYPE_OBJECT TEXT);
INSERT INTO CATEGORIES_OBJECTS VALUES (4,1,'PRODUCTS'),(4,2,'PRODUCTS');

CREATE TABLE EXPOSANTS_OBJECTS (ID_EXPOSANT INTEGER, ID_OBJECT INTEGER, TYPE_OBJECT TEXT);
INSERT INTO EXPOSANTS_OBJECTS VALUES (1,1,'PRODUCTS'),(2,2,'PRODUCTS');

-- Keywords; PAYANT_* = 1 is a paid (featured) keyword.
CREATE TABLE MOTS_CLES_EXPOSANTS (
  ID_MOT_E INTEGER PRIMARY KEY, ID_EXPOSANT INTEGER, MOT_CLE_E TEXT, VISIBLE_E INTEGER, PAYANT_E INTEGER
);
INSERT INTO MOTS_CLES_EXPOSANTS VALUES
 (1,1,'Robot',1,1),(2,1,'Automation',1,0),(3,2,'Cheese',1,0),(4,3,'Robot',1,0),(5,4,'Travel',1,0);

CREATE TABLE MOTS_CLES_SESSIONS (
  ID_MOT_S INTEGER PRIMARY KEY, ID_SESSION INTEGER, MOT_CLE_S TEXT, VISIBLE_S INTEGER, PAYANT_S INTEGER
);
INSERT INTO MOTS_CLES_SESSIONS VALUES (1,1,'Robot',1,0),(2,2,'Cobot',1,1),(3,3,'Food',1,0);

CREATE TABLE BRANDS (
  ID_BRAND INTEGER PRIMARY KEY, NAME_BRAND TEXT, ADRESS_BRAND TEXT, EMAIL_BRAND TEXT, URL_BRAND TEXT,
  PHONE_BRAND TEXT, LOGO_BRAND TEXT
);
INSERT INTO BRANDS VALUES
 (1,'Acme','Geneva','brand@acme.example','http://www.acme.example/brand','+41 22 000 00 11','brand_acme.png'),
 (2,'Alpina','Vevey','brand@alpina.example','http://www.alpina.example','+41 21 000 00 12',NULL);

CREATE TABLE PRODUCTS (
  ID_PRODUCT INTEGER PRIMARY KEY, PICTURE_PRODUCT TEXT, NAME_PRODUCT TEXT, TITLE_PRODUCT TEXT,
  DESCRIPTION_PRODUCT TEXT, URL_PRODUCT TEXT, TYPE TEXT, ID_BRAND INTEGER
);
INSERT INTO PRODUCTS VALUES
 (1,'product_roboarm.png','RoboArm X1','Six-axis robot arm','A light arm for small workshops.','http://www.acme.example/x1','PRODUCTS.PRODUCT',1),
 (2,NULL,'Alpine cheese box','Cheese selection','Three cheeses from the Alps.','http://www.alpina.example/box','PRODUCTS.PRODUCT',2);

-- Sessions on two days; TYPE SESSIONS.SESSION or SESSIONS.INTERVENTION, TYPE_SESSION is shown.
CREATE TABLE SESSIONS (
  ID_SESSION INTEGER PRIMARY KEY, NOM_SESSION TEXT, DATE_HH_DEBUT TEXT NOT NULL, DATE_HH_FIN TEXT NOT NULL,
  DESC_SESSION TEXT, ID_SALLE INTEGER,
  NOM_INTER_1 TEXT, TEL_INTER_1 TEXT, MAIL_INTER_1 TEXT, NOM_INTER_2 TEXT, TEL_INTER_2 TEXT, MAIL_INTER_2 TEXT,
  NOM_INTER_3 TEXT, TEL_INTER_3 TEXT, MAIL_INTER_3 TEXT,
  TYPE_SESSION TEXT NOT NULL, TYPE TEXT, ID_CAT INTEGER
);
INSERT INTO SESSIONS VALUES
 (1,'Opening keynote','11/03/2026 09:00:00','11/03/2026 10:00:00','Welcome and the year in robotics.',1,'Jane Doe','+41 22 000 00 21','jane@doe.example',NULL,NULL,NULL,NULL,NULL,NULL,'Keynote','SESSIONS.SESSION',5),
 (2,'Cobots workshop','12/03/2026 14:00:00','12/03/2026 16:00:00','Programme a cobot in an afternoon.',2,'John Smith','+41 22 000 00 22','john@smith.example',NULL,NULL,NULL,NULL,NULL,NULL,'Workshop','SESSIONS.SESSION',6),
 (3,'Cobots in the food trade','12/03/2026 14:30:00','12/03/2026 15:00:00','A case study.',2,'Jane Doe',NULL,NULL,NULL,NULL,NULL,NULL,NULL,NULL,'Talk','SESSIONS.INTERVENTION',6);

-- Exhibitors presenting a session (Exhibitor's raw SQL and the SessionsExhibitors model).
CREATE TABLE PRESENTEE_PAR (ID_SESSION INTEGER, ID_EXPOSANT INTEGER, ROLE TEXT);
INSERT INTO PRESENTEE_PAR VALUES (1,1,NULL),(2,1,NULL);

CREATE TABLE CONTACTS (
  ID INTEGER PRIMARY KEY, NAME TEXT, FIRSTNAME TEXT, PICTURE TEXT, ADDRESS TEXT, EMAIL TEXT, PHONE TEXT,
  DESCRIPTION TEXT, LINK_LINKEDIN TEXT, LINK_FACEBOOK TEXT, URL TEXT, TITLE TEXT
);
INSERT INTO CONTACTS VALUES
 (1,'Doe','Jane','contact_jane.png','Geneva','jane@doe.example','+41 22 000 00 21','Robotics engineer at Acme.','http://www.linkedin.example/jane','http://www.facebook.example/jane','http://www.doe.example','Dr'),
 (2,'Smith','John',NULL,'Lausanne','john@smith.example','+41 22 000 00 22','Author of the cobot handbook.',NULL,NULL,NULL,'Mr');

-- Roles of contacts: CONTACTS.SPEAKER | CONTACTS.AUTHOR.
CREATE TABLE ROLES (ID_OBJECT INTEGER, TYPE_OBJECT TEXT, PRIMARY KEY (ID_OBJECT, TYPE_OBJECT));
INSERT INTO ROLES VALUES (1,'CONTACTS.SPEAKER'),(2,'CONTACTS.AUTHOR');

-- (TYPE, object 1, object 2): speakers of sessions and interventions, interventions of a session.
CREATE TABLE RELATIONSHIPS (
  TYPE TEXT, TYPE_OBJECT1 TEXT, ID_OBJECT1 INTEGER, TYPE_OBJECT2 TEXT, ID_OBJECT2 INTEGER,
  PRIMARY KEY (TYPE, TYPE_OBJECT1, ID_OBJECT1, TYPE_OBJECT2, ID_OBJECT2)
);
INSERT INTO RELATIONSHIPS VALUES
 ('SPEAKER','SESSIONS.SESSION',1,'CONTACTS.SPEAKER',1),
 ('SPEAKER','SESSIONS.SESSION',2,'CONTACTS.SPEAKER',2),
 ('SPEAKER','SESSIONS.INTERVENTION',3,'CONTACTS.SPEAKER',1),
 ('INTERVENTION','SESSIONS.SESSION',2,'SESSIONS.INTERVENTION',3);

-- Parkings: one car park, two levels, sections.
CREATE TABLE PARKINGS (
  ID_PARK INTEGER, ID_NIV INTEGER, ID_SECT INTEGER, NOM_PARK TEXT, NOM_NIV TEXT, NOM_SECT TEXT,
  DESCRIPTION TEXT, CAPA_PARK INTEGER, CAPA_NIV INTEGER, CAPA_SECT INTEGER,
  PRIMARY KEY (ID_PARK, ID_NIV, ID_SECT)
);
INSERT INTO PARKINGS VALUES
 (1,1,1,'P1','-1','A','Next to the lifts.',600,300,150),
 (1,1,2,'P1','-1','B','Near the exit ramp.',600,300,150),
 (1,2,1,'P1','-2','C','Lower level.',600,300,300);

-- Banners: rotated every DUREE seconds in RANG order.
CREATE TABLE MESSAGES_PUB (ID_MESSAGE INTEGER, IMAGE_MESSAGE TEXT, URL_MESSAGE TEXT, DUREE INTEGER, RANG INTEGER PRIMARY KEY);
INSERT INTO MESSAGES_PUB VALUES
 (1,'banner_1.png','http://www.acme.example',5,1),
 (2,'banner_2.png','http://www.helvetia.example',5,2);

-- Exhibit notifications and map POIs (ids POI_…); the user database keeps copies in user_notifications.
CREATE TABLE notifications (
  ID_NOTIF TEXT NOT NULL PRIMARY KEY, DATEHH_DEBUT TEXT, DATEHH_FIN TEXT, LISTE_BEACONS TEXT, DECLENCHEMENT TEXT,
  DELAIS_REAFFICH INTEGER, DIST_NOTIF REAL, URL_NOTIF_LOCAL TEXT, FLAG_VUE INTEGER, FLAG_DISPLAY INTEGER,
  TITRE_NOTIF TEXT, TITRE_NOTIF_LOCAL TEXT, TEXTE_NOTIF TEXT, TEXT_NOTIF_LOCAL TEXT, IMAGE_NOTIF TEXT,
  IMAGE_NOTIF_LOCAL TEXT, NAME_EXP_SESS TEXT, TYPE_EXP_SESS TEXT, ID_EXP_SESS INTEGER, ID_PLACEID TEXT,
  URL_NOTIF1 TEXT, URL_NOTIF2 TEXT, _ID INTEGER, ID_SESSION INTEGER, ID_EXPOSANT INTEGER
);
INSERT INTO notifications VALUES
 ('101','01/01/2026 00:00:00','31/12/2030 23:59:59','B01',NULL,3600,5,'http://127.0.0.1:8089/exhibit/html/access.html',0,0,'Welcome to Acme','Acme Robotics','Visit stand A01 for a demo.','Demo at A01',NULL,NULL,'Acme Robotics','EXPOSANTS.EXHIBITOR',1,'STA-A01','http://www.acme.example',NULL,1,NULL,1),
 ('POI_1','01/01/2026 00:00:00','31/12/2030 23:59:59',NULL,NULL,0,NULL,'http://127.0.0.1:8089/exhibit/html/modalities.html',0,0,'Information desk','Information desk','Maps, badges and lost property.',NULL,'poi/info.png','/poi/info.png',NULL,NULL,NULL,'SER-INFO',NULL,NULL,2,NULL,NULL);

-- External id <-> place id exchange (OBJ_TYPE spelled like PISInterfaceIDExchangeRow.PISObj_Type; ID_OBJ_EXT is the
-- app's own numeric id, which its deep links such as exhibitor/<id> carry).
CREATE TABLE IDEXCHANGE (ID_EXCH INTEGER PRIMARY KEY, ID_OBJ_EXT TEXT, ID_OBJ_PI TEXT, OBJ_TYPE TEXT, PLACE_ID_PI TEXT);
INSERT INTO IDEXCHANGE VALUES
 (1,'1','1','EXHIBITOR','STA-A01'),
 (2,'1','1','SESSION','SAL-S1'),
 (3,'2','2','EXHIBITOR','STA-A02'),
 (4,'3','3','EXHIBITOR','STA-B01'),
 (5,'2','2','SESSION','SAL-S2'),
 (6,'3','3','SESSION','SAL-S2');
