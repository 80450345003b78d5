-- PISSystemDB.sqlite: the beacon database, shipped in coreengine.zip (coreengine/db/) and read
-- through unnamed.DatabaseHelper (version 1, no schema of its own) by BeaconDao / AreaRepository.
-- Site: three floors of one hall, UTM zone 32 (settings app.mapZone); x_georef/y_georef are UTM
-- easting/northing in metres, x_map/y_map the same values (the estimators read both).
PRAGMA user_version = 1;

CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');

-- One row per beacon. mloc: 1 nearest beacon, 2 trilateration (3 beacons), 3 circles, 4/5 weighted,
-- 7/8 particle filter. maverage: 0 mean, 1 two-sigma, 2 Kalman. n: path-loss exponent.
-- beacon_1 = 1: the first beacon takes part in weighted methods; max_beacons: beacons used;
-- scan_time: scan period in seconds; control_* = 0: the optional controls are off.
-- height: mounting height in metres; the weighted methods (4, 5, 7) need it above 0.
-- Positions as surveyed: no two beacons of a floor share an x (trilateration, mloc 2, divides by the
-- x difference of the two strongest); the stairs beacons B03, B13, B23 stand above one another.
CREATE TABLE ibeacon (
  _id INTEGER PRIMARY KEY,
  code TEXT NOT NULL,
  uuid TEXT NOT NULL,
  major INTEGER NOT NULL,
  minor INTEGER NOT NULL,
  height REAL,
  floor INTEGER,
  floor_alias TEXT,
  tx_power REAL,
  x_map REAL,
  y_map REAL,
  x_georef REAL,
  y_georef REAL,
  mscan INTEGER,
  maverage INTEGER,
  mloc INTEGER,
  n REAL,
  beacon_1 INTEGER,
  control_1 INTEGER,
  control_2 INTEGER,
  ctrl1_seuil REAL,
  ctrl2_seuil REAL,
  control_3 INTEGER,
  ctrl3_seuil REAL,
  mapmatching INTEGER,
  match_seuil REAL,
  dist_gps REAL,
  up_down INTEGER,
  in_out INTEGER,
  alias TEXT,
  control_4 INTEGER,
  control_5 INTEGER,
  rssi_seuil REAL,
  dist_gpswakeup REAL,
  max_beacons INTEGER,
  kalman_area TEXT,
  scan_time REAL
);
INSERT INTO ibeacon VALUES
 (1,'B01','e2c56db5-dffb-48d2-b060-d0f5a71096e0',1,1,0,0,'level0',-59,277835,5124150,277835,5124150,1,2,2,2,1,0,0,0,0,0,0,0,3,30,0,0,'Entrance',0,0,-95,50,4,NULL,2),
 (2,'B02','e2c56db5-dffb-48d2-b060-d0f5a71096e0',1,2,0,0,'level0',-59,277855,5124150,277855,5124150,1,2,2,2,1,0,0,0,0,0,0,0,3,30,0,0,'Stand A02',0,0,-95,50,4,NULL,2),
 (3,'B03','e2c56db5-dffb-48d2-b060-d0f5a71096e0',1,3,0,0,'level0',-59,277837.4,5124170,277837.4,5124170,1,2,2,2,1,0,0,0,0,0,0,0,3,30,0,0,'Stairs ground floor',0,0,-95,50,4,NULL,2),
 (4,'B11','e2c56db5-dffb-48d2-b060-d0f5a71096e0',2,1,0,1,'level1',-59,277835,5124150,277835,5124150,1,1,1,2,1,0,0,0,0,0,0,0,3,30,0,0,'Upper entrance',0,0,-95,50,4,NULL,2),
 (5,'B12','e2c56db5-dffb-48d2-b060-d0f5a71096e0',2,2,0,1,'level1',-59,277855,5124150,277855,5124150,1,1,1,2,1,0,0,0,0,0,0,0,3,30,0,0,'Room S2',0,0,-95,50,4,NULL,2),
 (6,'B13','e2c56db5-dffb-48d2-b060-d0f5a71096e0',2,3,0,1,'level1',-59,277837.4,5124170,277837.4,5124170,1,1,1,2,1,0,0,0,0,0,0,0,3,30,0,0,'Stairs first floor',0,0,-95,50,4,NULL,2),
 (7,'B21','e2c56db5-dffb-48d2-b060-d0f5a71096e0',3,1,3,2,'level2',-59,277835,5124150,277835,5124150,1,0,7,2,1,0,0,0,0,0,0,0,3,30,0,0,'Gallery entrance',0,0,-95,50,4,NULL,2),
 (8,'B22','e2c56db5-dffb-48d2-b060-d0f5a71096e0',3,2,3,2,'level2',-59,277855,5124150,277855,5124150,1,0,7,2,1,0,0,0,0,0,0,0,3,30,0,0,'Gallery stand',0,0,-95,50,4,NULL,2),
 (9,'B23','e2c56db5-dffb-48d2-b060-d0f5a71096e0',3,3,3,2,'level2',-59,277837.4,5124170,277837.4,5124170,1,0,7,2,1,0,0,0,0,0,0,0,3,30,0,0,'Gallery stairs',0,0,-95,50,4,NULL,2);

-- Neighbour beacons of a beacon (BeaconDao.getBeaconMatrix).
CREATE TABLE ibeaconmatrix (
  codein TEXT, uuidin TEXT, majorin INTEGER, minorin INTEGER, neardist REAL,
  codeout TEXT, uuidout TEXT, majorout INTEGER, minorout INTEGER, coef1 REAL, coef2 REAL
);
INSERT INTO ibeaconmatrix VALUES
 ('B01','e2c56db5-dffb-48d2-b060-d0f5a71096e0',1,1,20,'B02','e2c56db5-dffb-48d2-b060-d0f5a71096e0',1,2,1,1),
 ('B01','e2c56db5-dffb-48d2-b060-d0f5a71096e0',1,1,20,'B03','e2c56db5-dffb-48d2-b060-d0f5a71096e0',1,3,1,1);

-- Beacons whose scan is checked against another beacon (getCtrlScanMatrix / getCtrlScanMatrixMap).
CREATE TABLE ctrlscanmatrix (
  codein TEXT NOT NULL, uuidin TEXT, majorin INTEGER, minorin INTEGER, neardist REAL,
  codeout TEXT, uuidout TEXT, majorout INTEGER, minorout INTEGER, coef1 REAL, coef2 REAL
);
INSERT INTO ctrlscanmatrix VALUES
 ('B03','e2c56db5-dffb-48d2-b060-d0f5a71096e0',1,3,3,'B13','e2c56db5-dffb-48d2-b060-d0f5a71096e0',2,3,1,1);

-- Floor changes: the master beacon may pass from codein to codeout (the stairs).
CREATE TABLE ctrltransitionbeaconmastermatrix (
  codein TEXT NOT NULL, uuidin TEXT, majorin INTEGER, minorin INTEGER, neardist REAL,
  codeout TEXT, uuidout TEXT, majorout INTEGER, minorout INTEGER, coef1 REAL, coef2 REAL
);
INSERT INTO ctrltransitionbeaconmastermatrix VALUES
 ('B03','e2c56db5-dffb-48d2-b060-d0f5a71096e0',1,3,3,'B13','e2c56db5-dffb-48d2-b060-d0f5a71096e0',2,3,1,1),
 ('B13','e2c56db5-dffb-48d2-b060-d0f5a71096e0',2,3,3,'B03','e2c56db5-dffb-48d2-b060-d0f5a71096e0',1,3,1,1);

-- Map-matching nodes around each beacon (UTM, nodeetage = floor).
CREATE TABLE nodematrix (codebeaconin TEXT NOT NULL, nodeXmap REAL, nodeYmap REAL, nodeetage INTEGER);
INSERT INTO nodematrix VALUES
 ('B01',277840,5124155,0),('B01',277845,5124160,0),
 ('B11',277840,5124155,1),('B11',277850,5124155,1);

-- Areas where beacon scanning is worth running (lat/long in degrees, buffer in metres).
CREATE TABLE beaconarea (id_beaconarea INTEGER PRIMARY KEY, latitude REAL, longitude REAL, buffer REAL);
INSERT INTO beaconarea VALUES (1,46.2346958,6.1187211,200);
