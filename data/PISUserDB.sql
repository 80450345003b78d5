-- PISUserDB.sqlite: the visitor's own data, shipped as an asset and copied once into the app's
-- databases folder (never replaced by a data update). Opened by Sprinkles (models/user) and by
-- unnamed.AppDatabase (version 1, no schema of its own). Starts empty: User.getInstance creates
-- the user and its visit card.
PRAGMA user_version = 1;

CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');

-- The visitor (one row, ID_UTIL 1); PLACE_PARC = "building/level/section" of the parked car.
CREATE TABLE UTILISATEUR (
  ID_UTIL INTEGER PRIMARY KEY, USER_ID TEXT, EMAIL_UTIL TEXT, ID_DOSS_VISITE INTEGER, PLACE_PARC TEXT
);

-- The visit card the notes belong to.
CREATE TABLE DOSSIER_VISITE (ID_DOSS_VISITE INTEGER PRIMARY KEY);

-- Notes, favourites and visited marks (models/user/Note); the linked object ids are 0 when unset.
CREATE TABLE NOTES (
  ID_NOTE INTEGER PRIMARY KEY, ID_DOSS_VISITE INTEGER, ID_EXPOSANT INTEGER, ID_SESSION INTEGER,
  ID_PRODUCT INTEGER, ID_CONTACT INTEGER, DESC_NOTE TEXT, LIEN_IMAGE TEXT, LIEN_AUDIO TEXT, VISITE INTEGER
);

-- Notifications the visitor received (NotificationDao writes, models/user/News reads).
CREATE TABLE user_notifications (
  ID_NOTIF TEXT NOT NULL PRIMARY KEY, DATEHH_DEBUT TEXT, DATEHH_FIN TEXT, LISTE_BEACONS TEXT, DECLENCHEMENT TEXT,
  DELAIS_REAFFICH INTEGER, DIST_NOTIF REAL, URL_NOTIF_LOCAL TEXT, FLAG_VUE INTEGER, FLAG_DISPLAY INTEGER,
  TITRE_NOTIF TEXT, TITRE_NOTIF_LOCAL TEXT, TEXTE_NOTIF TEXT, TEXT_NOTIF_LOCAL TEXT, IMAGE_NOTIF TEXT,
  IMAGE_NOTIF_LOCAL TEXT, NAME_EXP_SESS TEXT, TYPE_EXP_SESS TEXT, ID_EXP_SESS INTEGER, ID_PLACEID TEXT,
  URL_NOTIF1 TEXT, URL_NOTIF2 TEXT, _ID INTEGER, ID_SESSION INTEGER, ID_EXPOSANT INTEGER
);

-- Tracked user actions waiting for upload (PISCollectTrackingFactory); rows up to the id the
-- server confirmed are deleted.
CREATE TABLE tracking (
  _id INTEGER, type_action TEXT, tm_ecriture TEXT, type_object TEXT, id_object TEXT,
  type_target TEXT, id_target TEXT, id_tracking INTEGER PRIMARY KEY AUTOINCREMENT
);
