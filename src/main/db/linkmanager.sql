-- Schema and rows of R.raw.linkmanager (the car-type database QD_DBUtil copies and reads).
-- build-res.sh turns this into target/res-db/raw/linkmanager.db3 with sqlite3.
-- Keys are what the car sends in HUINFO / the legal-app message: factory id, type id, head-unit id.
CREATE TABLE linkmanager (
  factory TEXT, type TEXT, factoryid TEXT, typeid TEXT, huid TEXT,
  android INTEGER, port INTEGER, linkappid TEXT, linkappidtest TEXT, scankey TEXT,
  name TEXT, iconurl TEXT, noiconurl TEXT, linkiosver TEXT, linkandroidver TEXT,
  extrajson TEXT);
-- one row for each group of car types the main page switches on
INSERT INTO linkmanager VALUES ('FactoryA', 'SS11R1', 'F01', 'T01', 'H01', 1, 0, '', '', 'key01', 'SS11R1', '', '', '', '',
  '{"legalapplist":["com.google.android.apps.maps"]}');
INSERT INTO linkmanager VALUES ('FactoryA', 'X70', 'F01', 'T02', 'H01', 1, 0, '', '', 'key02', 'X70', '', '', '', '', '{}');
INSERT INTO linkmanager VALUES ('FactoryB', 'T19C_R', 'F02', 'T03', 'H02', 1, 0, '', '', 'key03', 'T19C_R', '', '', '', '', '{}');
INSERT INTO linkmanager VALUES ('FactoryC', 'G836', 'F03', 'T04', 'H03', 1, 0, '', '', 'key04', 'G836', '', '', '', '', '{}');
INSERT INTO linkmanager VALUES ('FactoryD', 'T03_i', 'F04', 'T05', 'H04', 1, 0, '', '', 'key05', 'T03_i', '', '', '', '', '{}');
