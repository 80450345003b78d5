/*
 * Reads beacon configuration from the SQLite database behind dbHelper and maps each row, by column
 * position, into ZoneInfo, Beacon, Trigger, LocationFix or BeaconArea objects. Each reader fetches
 * a readable database, runs its own query and copies the cursor; dbHelper is the only shared
 * state. When a query throws SQLiteException, such as for a column the installed schema lacks, the
 * zone and entry readers retry through methods that select fewer columns. Code lookups end with
 * new ZoneInfo(key), alias lookups with an empty ZoneInfo, and zone lists with an empty list.
 * Matrix, node and area readers don't retry; they return null or the rows read so far.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * Keeps no rows between calls, so every method rereads the database and hands back newly built
 * objects; two calls with the same key give two distinct instances.
 */
public class BeaconDao {

	/**
	 * Log tag for the debug lines written when a query throws SQLiteException.
	 */
	private static final String tag = BeaconDao.class.getSimpleName();
	/**
	 * Source of the readable database for every query; it isn't checked for null, so a null helper
	 * makes the first query throw NullPointerException, which no catch block here handles.
	 */
	private DatabaseHelper dbHelper;

	/**
	 * Goes through setDbHelper so construction and later replacement store the helper the same
	 * way.
	 */
	public BeaconDao(DatabaseHelper dbHelper) {

		this.setDbHelper(dbHelper);

	}

	/**
	 * Looks up the first ibeacon row whose code column equals the argument, using the widest
	 * 34-column select. On every path that completes normally it returns a ZoneInfo: a filled one
	 * for a match, an empty one when nothing matches, or whatever the fallback chain produces.
	 */
	public ZoneInfo findBeaconByCode(String code) {

		SQLiteDatabase db = null;
		Cursor cursor = null;
		ZoneInfo cachedBeacon = null;

		try {
			
			// Opening the database sits outside the inner try, so an SQLiteException raised while
			// opening skips the fallback chain and reaches the caller, because the outer try has
			// only an empty finally.
			db = dbHelper.getReadableDatabase();

			try {
				// The position of each name in this array fixes the index read below, so inserting
				// a column shifts every later index. rssi_seuil and dist_gpswakeup are the two
				// columns that the Legacy select omits. String.valueOf on a null code yields the
				// text "null", which is then matched literally.
				cursor = db.query("ibeacon",
						new String[] { "_id", "code", "uuid", "major", "minor",
								"height", "floor", "floor_alias", "tx_power",
								"x_map", "y_map", "x_georef", "y_georef",
								"mscan", "maverage", "mloc", "n", "beacon_1",
								"control_1", "control_2", "ctrl1_seuil",
								"ctrl2_seuil", "control_3", "ctrl3_seuil",
								"mapmatching", "match_seuil", "dist_gps",
								"up_down", "in_out", "alias", "control_4",
								"control_5", "rssi_seuil", "dist_gpswakeup" },
						"code=?",
						new String[] { String.valueOf(code) }, null, null,
						null, null);

				// A null cursor is handled like an empty result and yields an empty ZoneInfo.
				if (cursor != null) {
					// Only the first row is mapped; if several rows share the code, the others are
					// ignored.
					cursor.moveToFirst();

					// No match still returns an object rather than null, so callers can't test for
					// null to detect absence.
					if (cursor.getCount() > 0) {

						cachedBeacon = new ZoneInfo();

						// Every column is guarded with isNull so a NULL leaves the ZoneInfo
						// default in place; the setter is chosen by position, so column 0 (_id)
						// feeds setLatitude and column 5 (height) feeds setLongitude.
						if (!cursor.isNull(0)) {
							cachedBeacon.setLatitude(cursor.getDouble(0));
						}
						if (!cursor.isNull(1)) {
							cachedBeacon.setTitle(cursor.getString(1));
						}
						if (!cursor.isNull(2)) {
							// The uuid is lowercased here, matching the lowercasing done by
							// getBeaconKeys and the matrix readers, so values from those sources
							// compare equal.
							cachedBeacon.setCode(cursor.getString(2).toLowerCase());
						}
						if (!cursor.isNull(3)) {
							cachedBeacon.setLevel(cursor.getInt(3));
						}
						if (!cursor.isNull(4)) {
							cachedBeacon.setType(cursor.getInt(4));
						}
						if (!cursor.isNull(5)) {
							cachedBeacon.setLongitude(cursor.getDouble(5));
						}
						if (!cursor.isNull(6)) {
							cachedBeacon.setPriority(cursor.getInt(6));
						}
						if (!cursor.isNull(7)) {
							cachedBeacon.setMessage(cursor.getString(7));
						}
						if (!cursor.isNull(8)) {
							cachedBeacon.setNorth(cursor.getDouble(8));
						}
						if (!cursor.isNull(9)) {
							cachedBeacon.setSouth(cursor.getDouble(9));
						}
						if (!cursor.isNull(10)) {
							cachedBeacon.setEast(cursor.getDouble(10));
						}
						if (!cursor.isNull(11)) {
							cachedBeacon.setWest(cursor.getDouble(11));
						}
						if (!cursor.isNull(12)) {
							cachedBeacon.setMaxSpeed(cursor.getDouble(12));
						}
						if (!cursor.isNull(13)) {
							cachedBeacon.setCount(cursor.getInt(13));
						}
						if (!cursor.isNull(14)) {
							cachedBeacon.setOrder(cursor.getInt(14));
						}
						if (!cursor.isNull(15)) {
							cachedBeacon.setStatus(cursor.getInt(15));
						}
						if (!cursor.isNull(16)) {
							cachedBeacon.setStartTime(cursor.getDouble(16));
						}
						if (!cursor.isNull(17)) {
							cachedBeacon.setUnit(cursor.getInt(17));
						}
						if (!cursor.isNull(18)) {
							cachedBeacon.setRank(cursor.getInt(18));
						}
						if (!cursor.isNull(19)) {
							cachedBeacon.setColor(cursor.getInt(19));
						}
						if (!cursor.isNull(20)) {
							cachedBeacon.setDistance(cursor.getDouble(20));
						}
						if (!cursor.isNull(21)) {
							cachedBeacon.setSpeed(cursor.getDouble(21));
						}
						if (!cursor.isNull(22)) {
							cachedBeacon.setSize(cursor.getInt(22));
						}
						if (!cursor.isNull(23)) {
							cachedBeacon.setThreshold(cursor.getDouble(23));
						}
						if (!cursor.isNull(24)) {
							cachedBeacon.setWidth(cursor.getInt(24));
						}
						if (!cursor.isNull(25)) {
							cachedBeacon.setHeight(cursor.getDouble(25));
						}
						if (!cursor.isNull(26)) {
							cachedBeacon.setDepth(cursor.getDouble(26));
						}
						if (!cursor.isNull(27)) {
							cachedBeacon.setAltitude(cursor.getInt(27));
						}
						if (!cursor.isNull(28)) {
							cachedBeacon.setAngle(cursor.getInt(28));
						}
						if (!cursor.isNull(29)) {
							cachedBeacon.setLabel(cursor.getString(29));
						}
						if (!cursor.isNull(30)) {
							cachedBeacon.setMinZoom(cursor.getInt(30));
						}
						if (!cursor.isNull(31)) {
							cachedBeacon.setMaxZoom(cursor.getInt(31));
						}
						if (!cursor.isNull(32)) {
							// rssi_seuil is treated like NULL when it is zero: 0.0 leaves
							// StartDistance unset, while -70.0 is stored.
							if (cursor.getDouble(32) != 0) {
								cachedBeacon.setStartDistance(cursor.getDouble(32));
							}
						}
						if (!cursor.isNull(33)) {
							cachedBeacon.setEndDistance(cursor.getDouble(33));
						}

						// Set only on a found row; the empty ZoneInfo objects built for no match
						// or a null cursor don't get this value.
						cachedBeacon.setEndTime(1d);

					} else {
						cachedBeacon = new ZoneInfo();
					}
				} else {
					cachedBeacon = new ZoneInfo();
				}

			} catch (SQLiteException sqle) {
				// Logged at debug level only; the caller sees no error and receives the fallback
				// result.
				Log.d(tag, sqle.toString());
				// compat method: older schema without the newest columns
				cachedBeacon = this
						.findBeaconByCodeLegacy(code);

			}

			// Closes the cursor on both the success path and the fallback path when the query got
			// as far as returning one; the database handle is not closed here.
			if (cursor != null) {

				cursor.close();
			}

		} finally {

		}

		return cachedBeacon;

	}
	
	
	/**
	 * Returns the distinct "uuid+major+minor" keys of all beacons.
	 */
	public ArrayList<String> getBeaconKeys(){
		
		SQLiteDatabase db = null;
		Cursor cursor = null;

		ArrayList<String> beaconKeys = new ArrayList<String>();

		try {
			db = dbHelper.getReadableDatabase();

			try {
				
				// The ten-argument query overload that takes a CancellationSignal exists from API
				// 16; on older devices no query runs, cursor stays null and an empty list is
				// returned.
				if (Build.VERSION.SDK_INT >= 16) {
					
					// DISTINCT applies to the uuid, minor and major triple as stored, so two rows
					// that differ only in uuid letter case survive and later produce the same
					// lowercase key twice.
					cursor = db.query(true, "ibeacon",
							new String[] {
							"uuid",
							"minor",
							"major",}, null, null, null,
							null, null, null, null);
				}

				if (cursor != null) {
					// The cursor is positioned on the first row before the loop, and moveToNext
					// runs after each add, so the loop over getCount visits each row exactly once.
					cursor.moveToFirst();
					
					if (cursor.getCount() > 0) {
						
						for (int i = 0; i < cursor.getCount(); i++) {
							
							// Column 2 is major and column 1 is minor, so the key reads
							// uuid+major+minor even though the select lists minor first; uuid
							// "F0A1" with major 3 and minor 12 gives "f0a1+3+12".
							beaconKeys.add(cursor.getString(0).toLowerCase() + "+" + cursor.getInt(2) + "+" + cursor.getInt(1));
							cursor.moveToNext();
						}

					}
				}

			} catch (SQLiteException sqle) {
				Log.d(tag, sqle.toString());
				
				// A failed query returns null, unlike the empty list returned on API levels below
				// 16, so callers must handle both.
				beaconKeys = null;
			}

			if (cursor != null) {

				cursor.close();
			}

		} finally {

		}

		return beaconKeys;
		
	}
	 
	/**
	 * Reads the ibeaconmatrix rows whose input triple equals the arguments and returns one Beacon
	 * per distinct output row. The uuid argument is passed unchanged, not lowercased, so it must
	 * match the stored uuidin text exactly.
	 */
	public ArrayList<Beacon> getBeaconMatrix(String uuid, int major, int minor) {

		SQLiteDatabase db = null;
		Cursor cursor = null;
		ArrayList<Beacon> list = new ArrayList<Beacon>();

		try {
			db = dbHelper.getReadableDatabase();

			try {
				// Below API 16 this skips the query and returns the empty list.
				if (Build.VERSION.SDK_INT >= 16) {
					// DISTINCT covers all five output columns, so rows repeating the same output
					// beacon with the same coefficients collapse to one Beacon.
					cursor = db
							.query(true, "ibeaconmatrix",
									new String[] { "uuidout", "minorout",
											"majorout", "coef1", "coef2" },
									"uuidin=? AND majorin=? AND minorin=?",
									new String[] { uuid,
											String.valueOf(major),
											String.valueOf(minor) }, null, null,
									null, null, null);
				}

				if (cursor != null) {
					// No moveToFirst here: the cursor starts before the first row, so the first
					// moveToNext lands on row 0 and the while loop covers every row.
					if (cursor.getCount() > 0) {
						while (cursor.moveToNext()) {
							// Argument order follows cursor position: the lowercased uuidout, then
							// column 1 (minorout), then column 2 (majorout).
							Beacon to = new Beacon(cursor.getString(0)
									.toLowerCase(), cursor.getInt(1),
									cursor.getInt(2));
							// coef1 is stored as the beacon's last raw value and coef2, on the
							// next line, as its fallback distance.
							to.setLastRawValue(cursor.getDouble(3));
							to.setFallbackDistance(cursor.getDouble(4));
							list.add(to);
						}
					}
					// The cursor is closed only inside this branch, after the loop finishes.
					cursor.close();
				}

			} catch (SQLiteException sqle) {
				Log.d(tag, sqle.toString());
				// On failure the caller gets null rather than the partly filled list;
				// getBeaconMatrix2 returns the partial list instead.
				list = null;
			}


		} finally {

		}

		return list;

	}

	/**
	 * Takes effect on the next query, since no database handle or cursor is kept between calls.
	 */
	public void setDbHelper(DatabaseHelper dbHelper) {
		this.dbHelper = dbHelper;
	}
	

	/**
	 * Same mapping as findBeaconByCode but keyed on the alias column, with its own fallback chain
	 * through findBeaconByAliasLegacy, findBeaconByAliasCompat and findBeaconByAliasMinimal.
	 */
	public ZoneInfo findBeaconByAlias(String key) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		ZoneInfo cachedBeacon = null;

		try {
			db = dbHelper.getReadableDatabase();

			try {

				// The same 34-column list as the code lookup, so the same indexes apply; a null
				// key becomes the literal text "null" through String.valueOf.
				cursor = db.query("ibeacon",
						new String[] { "_id", "code", "uuid", "major", "minor",
								"height", "floor", "floor_alias", "tx_power",
								"x_map", "y_map", "x_georef", "y_georef",
								"mscan", "maverage", "mloc", "n", "beacon_1",
								"control_1", "control_2", "ctrl1_seuil",
								"ctrl2_seuil", "control_3", "ctrl3_seuil",
								"mapmatching", "match_seuil", "dist_gps",
								"up_down", "in_out", "alias", "control_4",
								"control_5", "rssi_seuil", "dist_gpswakeup" },
						"alias=?", new String[] { String.valueOf(key) }, null,
						null, null, null);

				if (cursor != null) {
					cursor.moveToFirst();

					// Only the first row matching the alias is mapped; no match yields an empty
					// ZoneInfo.
					if (cursor.getCount() > 0) {

						cachedBeacon = new ZoneInfo();

						if (!cursor.isNull(0)) {
							cachedBeacon.setLatitude(cursor.getDouble(0));
						}
						if (!cursor.isNull(1)) {
							cachedBeacon.setTitle(cursor.getString(1));
						}
						if (!cursor.isNull(2)) {
							cachedBeacon.setCode(cursor.getString(2).toLowerCase());
						}
						if (!cursor.isNull(3)) {
							cachedBeacon.setLevel(cursor.getInt(3));
						}
						if (!cursor.isNull(4)) {
							cachedBeacon.setType(cursor.getInt(4));
						}
						if (!cursor.isNull(5)) {
							cachedBeacon.setLongitude(cursor.getDouble(5));
						}
						if (!cursor.isNull(6)) {
							cachedBeacon.setPriority(cursor.getInt(6));
						}
						if (!cursor.isNull(7)) {
							cachedBeacon.setMessage(cursor.getString(7));
						}
						if (!cursor.isNull(8)) {
							cachedBeacon.setNorth(cursor.getDouble(8));
						}
						if (!cursor.isNull(9)) {
							cachedBeacon.setSouth(cursor.getDouble(9));
						}
						if (!cursor.isNull(10)) {
							cachedBeacon.setEast(cursor.getDouble(10));
						}
						if (!cursor.isNull(11)) {
							cachedBeacon.setWest(cursor.getDouble(11));
						}
						if (!cursor.isNull(12)) {
							cachedBeacon.setMaxSpeed(cursor.getDouble(12));
						}
						if (!cursor.isNull(13)) {
							cachedBeacon.setCount(cursor.getInt(13));
						}
						if (!cursor.isNull(14)) {
							cachedBeacon.setOrder(cursor.getInt(14));
						}
						if (!cursor.isNull(15)) {
							cachedBeacon.setStatus(cursor.getInt(15));
						}
						if (!cursor.isNull(16)) {
							cachedBeacon.setStartTime(cursor.getDouble(16));
						}
						if (!cursor.isNull(17)) {
							cachedBeacon.setUnit(cursor.getInt(17));
						}
						if (!cursor.isNull(18)) {
							cachedBeacon.setRank(cursor.getInt(18));
						}
						if (!cursor.isNull(19)) {
							cachedBeacon.setColor(cursor.getInt(19));
						}
						if (!cursor.isNull(20)) {
							cachedBeacon.setDistance(cursor.getDouble(20));
						}
						if (!cursor.isNull(21)) {
							cachedBeacon.setSpeed(cursor.getDouble(21));
						}
						if (!cursor.isNull(22)) {
							cachedBeacon.setSize(cursor.getInt(22));
						}
						if (!cursor.isNull(23)) {
							cachedBeacon.setThreshold(cursor.getDouble(23));
						}
						if (!cursor.isNull(24)) {
							cachedBeacon.setWidth(cursor.getInt(24));
						}
						if (!cursor.isNull(25)) {
							cachedBeacon.setHeight(cursor.getDouble(25));
						}
						if (!cursor.isNull(26)) {
							cachedBeacon.setDepth(cursor.getDouble(26));
						}
						if (!cursor.isNull(27)) {
							cachedBeacon.setAltitude(cursor.getInt(27));
						}
						if (!cursor.isNull(28)) {
							cachedBeacon.setAngle(cursor.getInt(28));
						}
						if (!cursor.isNull(29)) {
							cachedBeacon.setLabel(cursor.getString(29));
						}
						if (!cursor.isNull(30)) {
							cachedBeacon.setMinZoom(cursor.getInt(30));
						}
						if (!cursor.isNull(31)) {
							cachedBeacon.setMaxZoom(cursor.getInt(31));
						}
						if (!cursor.isNull(32)) {
							// A zero rssi_seuil leaves StartDistance unset, as in the code lookup.
							if (cursor.getDouble(32) != 0) {
								cachedBeacon.setStartDistance(cursor.getDouble(32));
							}
						}
						if (!cursor.isNull(33)) {
							cachedBeacon.setEndDistance(cursor.getDouble(33));
						}

						// Applied only to a matched row, not to the empty objects built in the
						// else branches.
						cachedBeacon.setEndTime(1d);

					} else {
						cachedBeacon = new ZoneInfo();
					}
				} else {
					cachedBeacon = new ZoneInfo();
				}

			} catch (SQLiteException sqle) {
				// The alias path closes the database before retrying, unlike the code path; the
				// fallback then obtains its handle again through dbHelper.
				if (db != null && db.isOpen()) {
					db.close();
				}

				Log.d(tag, sqle.toString());
				// compat method: older schema without the newest columns
				cachedBeacon = this.findBeaconByAliasLegacy(key);

			}

			// Still runs after the database was closed in the catch block, releasing any cursor
			// the failed attempt left behind.
			if (cursor != null) {
				cursor.close();
			}
		}

		finally {

		}

		return cachedBeacon;

	}
	
	/**
	 * Same shape as getBeaconMatrix but reads ctrlscanmatrix, and on SQLiteException it returns
	 * the list built so far, possibly empty, instead of null.
	 */
	public ArrayList<Beacon> getBeaconMatrix2(String uuid, int major,
			int minor) {

		SQLiteDatabase db = null;
		Cursor cursor = null;
		ArrayList<Beacon> list = new ArrayList<Beacon>();
		
		
		try {
			db = dbHelper.getReadableDatabase();

			try {
				
				// Below API 16 no query runs and the empty list is returned.
				if (Build.VERSION.SDK_INT >= 16) {
					// Distinct rows matched on the exact uuid, major and minor text; the uuid is
					// not lowercased before matching.
					cursor = db.query(true, "ctrlscanmatrix",
							new String[] { "uuidout",
							"minorout",
							"majorout",
							"coef1",
							"coef2"},
							"uuidin=? AND "
							+ "majorin=? AND "
							+ "minorin=?",
							new String[] { uuid, String.valueOf(major),
							String.valueOf(minor) }, null, null, null, null, null);
				}
				
				if (cursor != null) {
					if (cursor.getCount() > 0) {
						
						// Starts before the first row, so each row is visited once; output uuids
						// are lowercased while minorout and majorout keep their column order.
						while (cursor.moveToNext()) {
							Beacon to = new Beacon(cursor.getString(0)
									.toLowerCase(), cursor.getInt(1), cursor.getInt(2));
							// coef1 goes to the last raw value and coef2 to the fallback distance,
							// the same roles as in getBeaconMatrix.
							to.setLastRawValue(cursor.getDouble(3));
							to.setFallbackDistance(cursor.getDouble(4));
							list.add(to);
						}
					}
					// Cursor closed once the loop completes.
					cursor.close();
				}

				
			} catch (SQLiteException sqle) {
				// The list is not reset here, so rows read before the failure are still returned.
				Log.d(tag, sqle.toString());
			}

		} finally {
		}

		return list;

	}
	
	
	/**
	 * Loads the whole ctrlscanmatrix table in one pass and groups its rows by codein, giving
	 * callers a lookup from an input code to every Trigger recorded for it. Keys are ordered by
	 * the TreeMap's natural string order.
	 */
	public Map<String,ArrayList<Trigger>> getCtrlScanMatrixMap() {

		SQLiteDatabase db = null;
		Cursor cursor = null;
		Map<String,ArrayList<Trigger>> list = new TreeMap<String,ArrayList<Trigger>>();
		
		
		try {
			db = dbHelper.getReadableDatabase();

			try {
				
				// A raw query needs no SDK guard; SQLite accepts the backtick-quoted names, and
				// ORDER BY codein delivers the rows of one code together, though the grouping
				// below does not rely on that order.
				cursor = db.rawQuery("select `codein`,\n\t" +
						"`uuidin`,\n\t" +
						"`majorin`,\n\t" +
						"`minorin`,\n\t" +
						"`neardist`,\n\t" +
						"`codeout`,\n\t" +
						"`uuidout`,\n\t" +
						"`majorout`,\n\t" +
						"`minorout`,\n\t" +
						"`coef1`,\n\t" +
						"`coef2` FROM ctrlscanmatrix order by codein", null);
				
				if (cursor != null) {
					if (cursor.getCount() > 0) {
						
						while (cursor.moveToNext()) {
							// Trigger fields are filled by position without isNull checks: codein
							// to name, uuidin to label, majorin to level, minorin to code,
							// neardist to distance, codeout to url, uuidout to imageUrl, majorout
							// to count, minorout to order, coef1 to x and coef2 to y.
							Trigger trig = new Trigger();
							trig.setName(cursor.getString(0));
							trig.setLabel(cursor.getString(1));
							trig.setLevel(cursor.getInt(2));
							trig.setCode(cursor.getInt(3));
							trig.setDistance(cursor.getDouble(4));
							trig.setUrl(cursor.getString(5));
							trig.setImageUrl(cursor.getString(6));
							trig.setCount(cursor.getInt(7));
							trig.setOrder(cursor.getInt(8));
							trig.setX(cursor.getDouble(9));
							trig.setY(cursor.getDouble(10));
							
							
							// Creates the bucket on first sight of a code; rows with codein "A",
							// "A", "B" give {A: [t1, t2], B: [t3]} with triggers kept in cursor
							// order.
							if (!list.containsKey(trig.getName())){
								list.put(trig.getName(), new ArrayList<Trigger>());
							}
							
							// Reads the key back through getName, so it relies on getName
							// returning what setName just stored.
							list.get(trig.getName()).add(trig);
							
							
						}
					}
					cursor.close();
				}
				
				
			} catch (SQLiteException sqle) {
				// A failure keeps the map filled so far and returns it, not null.
				Log.d(tag, sqle.toString());
			}
			
		} finally {
		}
		
		return list;
		
	}
	
	
	
	
	

	/**
	 * First retry for code lookups: selects 32 columns, without rssi_seuil and dist_gpswakeup, so
	 * StartDistance and EndDistance stay unset while every other field maps as in
	 * findBeaconByCode.
	 */
	public ZoneInfo findBeaconByCodeLegacy(String key) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		ZoneInfo cachedBeacon = null;

		try {
			db = dbHelper.getReadableDatabase();

			try {

				// Indexes 0 to 31 match the wider select, so the setter calls below use the same
				// positions.
				cursor = db.query("ibeacon",
						new String[] {
								"_id",
								"code",
								"uuid", 
								"major",
								"minor",
								"height",
								"floor",
								"floor_alias",
								"tx_power",
								"x_map",
								"y_map",
								"x_georef",
								"y_georef",
								"mscan",
								"maverage",
								"mloc",
								"n",
								"beacon_1",
								"control_1",
								"control_2",
								"ctrl1_seuil",
								"ctrl2_seuil",
								"control_3",
								"ctrl3_seuil",
								"mapmatching", 
								"match_seuil",
								"dist_gps",
								"up_down",
								"in_out",
								"alias",
								"control_4",
								"control_5"
						}, "code=?",
						new String[] { String.valueOf(key) }, null, null,
						null, null);

				if (cursor != null) {
					// Only the first matching row is used; no match or a null cursor yields an
					// empty ZoneInfo.
					cursor.moveToFirst();

					if (cursor.getCount() > 0) {

						cachedBeacon = new ZoneInfo();

						if (!cursor.isNull(0)) {
							cachedBeacon.setLatitude(cursor.getDouble(0));
						}
						if (!cursor.isNull(1)) {
							cachedBeacon.setTitle(cursor.getString(1));
						}
						if (!cursor.isNull(2)) {
							cachedBeacon.setCode(cursor.getString(2).toLowerCase());
						}
						if (!cursor.isNull(3)) {
							cachedBeacon.setLevel(cursor.getInt(3));
						}
						if (!cursor.isNull(4)) {
							cachedBeacon.setType(cursor.getInt(4));
						}
						if (!cursor.isNull(5)) {
							cachedBeacon.setLongitude(cursor.getDouble(5));
						}
						if (!cursor.isNull(6)) {
							cachedBeacon.setPriority(cursor.getInt(6));
						}
						if (!cursor.isNull(7)) {
							cachedBeacon.setMessage(cursor.getString(7));
						}
						if (!cursor.isNull(8)) {
							cachedBeacon.setNorth(cursor.getDouble(8));
						}
						if (!cursor.isNull(9)) {
							cachedBeacon.setSouth(cursor.getDouble(9));
						}
						if (!cursor.isNull(10)) {
							cachedBeacon.setEast(cursor.getDouble(10));
						}
						if (!cursor.isNull(11)) {
							cachedBeacon.setWest(cursor.getDouble(11));
						}
						if (!cursor.isNull(12)) {
							cachedBeacon.setMaxSpeed(cursor.getDouble(12));
						}
						if (!cursor.isNull(13)) {
							cachedBeacon.setCount(cursor.getInt(13));
						}
						if (!cursor.isNull(14)) {
							cachedBeacon.setOrder(cursor.getInt(14));
						}
						if (!cursor.isNull(15)) {
							cachedBeacon.setStatus(cursor.getInt(15));
						}
						if (!cursor.isNull(16)) {
							cachedBeacon.setStartTime(cursor.getDouble(16));
						}
						if (!cursor.isNull(17)) {
							cachedBeacon.setUnit(cursor.getInt(17));
						}
						if (!cursor.isNull(18)) {
							cachedBeacon.setRank(cursor.getInt(18));
						}
						if (!cursor.isNull(19)) {
							cachedBeacon.setColor(cursor.getInt(19));
						}
						if (!cursor.isNull(20)) {
							cachedBeacon.setDistance(cursor.getDouble(20));
						}
						if (!cursor.isNull(21)) {
							cachedBeacon.setSpeed(cursor.getDouble(21));
						}
						if (!cursor.isNull(22)) {
							cachedBeacon.setSize(cursor.getInt(22));
						}
						if (!cursor.isNull(23)) {
							cachedBeacon.setThreshold(cursor.getDouble(23));
						}
						if (!cursor.isNull(24)) {
							cachedBeacon.setWidth(cursor.getInt(24));
						}
						if (!cursor.isNull(25)) {
							cachedBeacon.setHeight(cursor.getDouble(25));
						}
						if (!cursor.isNull(26)) {
							cachedBeacon.setDepth(cursor.getDouble(26));
						}
						if (!cursor.isNull(27)) {
							cachedBeacon.setAltitude(cursor.getInt(27));
						}
						if (!cursor.isNull(28)) {
							cachedBeacon.setAngle(cursor.getInt(28));
						}
						if (!cursor.isNull(29)) {
							cachedBeacon.setLabel(cursor.getString(29));
						}
						if (!cursor.isNull(30)) {
							cachedBeacon.setMinZoom(cursor.getInt(30));
						}
						if (!cursor.isNull(31)) {
							cachedBeacon.setMaxZoom(cursor.getInt(31));
						}

						// Still marks a found row with an end time of 1, like the wider lookup.
						cachedBeacon.setEndTime(1d);

					} else {
						cachedBeacon = new ZoneInfo();
					}
				} else {
					cachedBeacon = new ZoneInfo();
				}

			} catch (SQLiteException sqle) {
				// Failing again hands the lookup to findBeaconByCodeCompat, the next step of the
				// chain.
				Log.d(tag, sqle.toString());
				// compat method
				cachedBeacon = this.findBeaconByCodeCompat(key);

			}

			// Closes any cursor the attempt produced before the fallback result is returned.
			if (cursor != null) {

				cursor.close();
			}

		} finally {

		}

		return cachedBeacon;

	}

	
	/**
	 * Reads ctrltransitionbeaconmastermatrix rows whose input triple equals the arguments and
	 * returns one Beacon per distinct output row; on SQLiteException it returns the rows read so
	 * far instead of null.
	 */
	public ArrayList<Beacon> getTransitionBeaconMatrix(String uuid, int major,
			int minor) {

		SQLiteDatabase db = null;
		Cursor cursor = null;
		ArrayList<Beacon> list = new ArrayList<Beacon>();
		
		
		try {
			db = dbHelper.getReadableDatabase();

			try {
				
				// Below API 16 no query runs and the empty list is returned.
				if (Build.VERSION.SDK_INT >= 16) {
					cursor = db.query(true, "ctrltransitionbeaconmastermatrix",
							new String[] { "uuidout",
							"minorout",
							"majorout",
							"coef1",
							"coef2"},
							"uuidin=? AND "
							+ "majorin=? AND "
							+ "minorin=?",
							new String[] { uuid, String.valueOf(major),
							String.valueOf(minor) }, null, null, null, null, null);
				}
				
				if (cursor != null) {
					if (cursor.getCount() > 0) {
						
						// Each row becomes a Beacon from the lowercased uuidout, minorout and
						// majorout, with coef1 as last raw value and coef2 as fallback distance.
						while (cursor.moveToNext()) {
							Beacon to = new Beacon(cursor.getString(0)
									.toLowerCase(), cursor.getInt(1), cursor.getInt(2));
							to.setLastRawValue(cursor.getDouble(3));
							to.setFallbackDistance(cursor.getDouble(4));
							list.add(to);
						}
					}
					// The cursor is closed after the loop completes.
					cursor.close();
				}

				
			} catch (SQLiteException sqle) {
				// The partial list survives a failure, matching getBeaconMatrix2 but not
				// getBeaconMatrix.
				Log.d(tag, sqle.toString());
			}

		} finally {
		}

		return list;

	}
	
	
	/**
	 * Whole-table variant of getTransitionBeaconMatrix that groups Trigger objects by codein,
	 * using the same column-to-field mapping as getCtrlScanMatrixMap.
	 */
	public Map<String,ArrayList<Trigger>> getTransitionBeaconMatrixMap() {

		SQLiteDatabase db = null;
		Cursor cursor = null;
		Map<String,ArrayList<Trigger>> list = new TreeMap<String,ArrayList<Trigger>>();
		
		
		try {
			db = dbHelper.getReadableDatabase();

			try {
				
				// A raw query, so it runs on every API level; rows arrive sorted by codein.
				cursor = db.rawQuery("select `codein`,\n\t" +
						"`uuidin`,\n\t" +
						"`majorin`,\n\t" +
						"`minorin`,\n\t" +
						"`neardist`,\n\t" +
						"`codeout`,\n\t" +
						"`uuidout`,\n\t" +
						"`majorout`,\n\t" +
						"`minorout`,\n\t" +
						"`coef1`,\n\t" +
						"`coef2` FROM ctrltransitionbeaconmastermatrix order by codein", null);
				
				if (cursor != null) {
					if (cursor.getCount() > 0) {
						
						while (cursor.moveToNext()) {
							// Columns are copied without isNull checks, by the same positions used
							// in getCtrlScanMatrixMap.
							Trigger trig = new Trigger();
							trig.setName(cursor.getString(0));
							trig.setLabel(cursor.getString(1));
							trig.setLevel(cursor.getInt(2));
							trig.setCode(cursor.getInt(3));
							trig.setDistance(cursor.getDouble(4));
							trig.setUrl(cursor.getString(5));
							trig.setImageUrl(cursor.getString(6));
							trig.setCount(cursor.getInt(7));
							trig.setOrder(cursor.getInt(8));
							trig.setX(cursor.getDouble(9));
							trig.setY(cursor.getDouble(10));
							
							
							// The first row of a code creates its list and later rows with that
							// code append to it, keeping cursor order within each group.
							if (!list.containsKey(trig.getName())){
								list.put(trig.getName(), new ArrayList<Trigger>());
							}
							
							list.get(trig.getName()).add(trig);
							
							
						}
					}
					cursor.close();
				}
				
				
			} catch (SQLiteException sqle) {
				// Entries added before a failure are kept and the map is returned as is.
				Log.d(tag, sqle.toString());
			}
			
		} finally {
		}
		
		return list;
		
	}
	
	
	
	

	/**
	 * First retry for alias lookups: 32 columns without rssi_seuil and dist_gpswakeup, so
	 * StartDistance and EndDistance stay unset.
	 */
	public ZoneInfo findBeaconByAliasLegacy(String key) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		ZoneInfo cachedBeacon = null;

		try {
			db = dbHelper.getReadableDatabase();

			try {

				cursor = db.query("ibeacon",
						new String[] {
								"_id",
								"code",
								"uuid", 
								"major",
								"minor",
								"height",
								"floor",
								"floor_alias",
								"tx_power",
								"x_map",
								"y_map",
								"x_georef",
								"y_georef",
								"mscan",
								"maverage",
								"mloc",
								"n",
								"beacon_1",
								"control_1",
								"control_2",
								"ctrl1_seuil",
								"ctrl2_seuil",
								"control_3",
								"ctrl3_seuil",
								"mapmatching", 
								"match_seuil",
								"dist_gps",
								"up_down",
								"in_out",
								"alias",
								"control_4",
								"control_5"
						}, "alias=?",
						new String[] { String.valueOf(key) }, null, null,
						null, null);

				if (cursor != null) {
					cursor.moveToFirst();

					// As in the other lookups, the first matching row wins and no match gives an
					// empty ZoneInfo.
					if (cursor.getCount() > 0) {

						cachedBeacon = new ZoneInfo();

						if (!cursor.isNull(0)) {
							cachedBeacon.setLatitude(cursor.getDouble(0));
						}
						if (!cursor.isNull(1)) {
							cachedBeacon.setTitle(cursor.getString(1));
						}
						if (!cursor.isNull(2)) {
							cachedBeacon.setCode(cursor.getString(2).toLowerCase());
						}
						if (!cursor.isNull(3)) {
							cachedBeacon.setLevel(cursor.getInt(3));
						}
						if (!cursor.isNull(4)) {
							cachedBeacon.setType(cursor.getInt(4));
						}
						if (!cursor.isNull(5)) {
							cachedBeacon.setLongitude(cursor.getDouble(5));
						}
						if (!cursor.isNull(6)) {
							cachedBeacon.setPriority(cursor.getInt(6));
						}
						if (!cursor.isNull(7)) {
							cachedBeacon.setMessage(cursor.getString(7));
						}
						if (!cursor.isNull(8)) {
							cachedBeacon.setNorth(cursor.getDouble(8));
						}
						if (!cursor.isNull(9)) {
							cachedBeacon.setSouth(cursor.getDouble(9));
						}
						if (!cursor.isNull(10)) {
							cachedBeacon.setEast(cursor.getDouble(10));
						}
						if (!cursor.isNull(11)) {
							cachedBeacon.setWest(cursor.getDouble(11));
						}
						if (!cursor.isNull(12)) {
							cachedBeacon.setMaxSpeed(cursor.getDouble(12));
						}
						if (!cursor.isNull(13)) {
							cachedBeacon.setCount(cursor.getInt(13));
						}
						if (!cursor.isNull(14)) {
							cachedBeacon.setOrder(cursor.getInt(14));
						}
						if (!cursor.isNull(15)) {
							cachedBeacon.setStatus(cursor.getInt(15));
						}
						if (!cursor.isNull(16)) {
							cachedBeacon.setStartTime(cursor.getDouble(16));
						}
						if (!cursor.isNull(17)) {
							cachedBeacon.setUnit(cursor.getInt(17));
						}
						if (!cursor.isNull(18)) {
							cachedBeacon.setRank(cursor.getInt(18));
						}
						if (!cursor.isNull(19)) {
							cachedBeacon.setColor(cursor.getInt(19));
						}
						if (!cursor.isNull(20)) {
							cachedBeacon.setDistance(cursor.getDouble(20));
						}
						if (!cursor.isNull(21)) {
							cachedBeacon.setSpeed(cursor.getDouble(21));
						}
						if (!cursor.isNull(22)) {
							cachedBeacon.setSize(cursor.getInt(22));
						}
						if (!cursor.isNull(23)) {
							cachedBeacon.setThreshold(cursor.getDouble(23));
						}
						if (!cursor.isNull(24)) {
							cachedBeacon.setWidth(cursor.getInt(24));
						}
						if (!cursor.isNull(25)) {
							cachedBeacon.setHeight(cursor.getDouble(25));
						}
						if (!cursor.isNull(26)) {
							cachedBeacon.setDepth(cursor.getDouble(26));
						}
						if (!cursor.isNull(27)) {
							cachedBeacon.setAltitude(cursor.getInt(27));
						}
						if (!cursor.isNull(28)) {
							cachedBeacon.setAngle(cursor.getInt(28));
						}
						if (!cursor.isNull(29)) {
							cachedBeacon.setLabel(cursor.getString(29));
						}
						if (!cursor.isNull(30)) {
							cachedBeacon.setMinZoom(cursor.getInt(30));
						}
						if (!cursor.isNull(31)) {
							cachedBeacon.setMaxZoom(cursor.getInt(31));
						}

						// The end time of 1 is set on matched rows only.
						cachedBeacon.setEndTime(1d);

					} else {
						cachedBeacon = new ZoneInfo();
					}
				} else {
					cachedBeacon = new ZoneInfo();
				}

			} catch (SQLiteException sqle) {
				// The next retry is findBeaconByAliasCompat; this step leaves the database open,
				// unlike findBeaconByAlias and findBeaconByAliasCompat.
				Log.d(tag, sqle.toString());
				// compat method
				cachedBeacon = this.findBeaconByAliasCompat(key);

			}

			if (cursor != null) {
				cursor.close();
			}

		} finally {

		}

		return cachedBeacon;

	}

	/**
	 * Reads every ibeacon row into a Beacon using the widest 37-column select. Column 0 is
	 * selected but never read, so mapping starts at index 1. On SQLiteException the whole result
	 * is replaced by getAllBeaconEntriesCompat.
	 */
	public ArrayList<Beacon> getAllBeaconEntries() {

		SQLiteDatabase db = null;
		Cursor cursor = null;
		ArrayList<Beacon> list = new ArrayList<Beacon>();

		try {
			db = dbHelper.getReadableDatabase();

			try {
				// max_beacons, kalman_area and scan_time are the columns beyond the zone selects;
				// a schema missing scan_time makes this query throw and switches to the 36-column
				// compat reader.
				cursor = db
						.query("ibeacon",
								new String[] {
										"_id",
										"code",
										"uuid",
										"major",
										"minor",
										"height",
										"floor",
										"floor_alias",
										"tx_power",
										"x_map",
										"y_map",
										"x_georef",
										"y_georef",
										"mscan",
										"maverage",
										"mloc",
										"n",
										"beacon_1",
										"control_1",
										"control_2",
										"ctrl1_seuil",
										"ctrl2_seuil",
										"control_3",
										"ctrl3_seuil",
										"mapmatching",
										"match_seuil",
										"dist_gps",
										"up_down",
										"in_out",
										"alias",
										"control_4",
										"control_5",
										"rssi_seuil",
										"dist_gpswakeup",
										"max_beacons",
										"kalman_area",
										"scan_time" }, null,
						null, null, null, null, null);

				if (cursor != null) {

					if (cursor.getCount() > 0) {

						// The cursor starts before the first row, so moveToNext visits every row
						// once.
						while (cursor.moveToNext()) {
							Beacon cachedBeacon = new Beacon();

							if (!cursor.isNull(1)) {
								
								// Text columns are kept only when non-blank after trimming, but
								// the stored value is untrimmed: "  " leaves the label unset,
								// while " A1 " is stored with its spaces.
								if (cursor.getString(1).trim().length() > 0){
									cachedBeacon.setLabel(cursor.getString(1));
								}
							}
							if (!cursor.isNull(2)) {
								
								if (cursor.getString(2).trim().length() > 0){
									// The uuid is lowercased, matching the key form built by
									// getBeaconKeys.
									cachedBeacon.setAddress(cursor.getString(2).toLowerCase());
								}
							}
							if (!cursor.isNull(3)) {
								cachedBeacon.setMajor(cursor.getInt(3));
							}
							if (!cursor.isNull(4)) {
								cachedBeacon.setMinor(cursor.getInt(4));
							}
							if (!cursor.isNull(5)) {
								cachedBeacon.setPathLoss(cursor.getDouble(5));
							}
							if (!cursor.isNull(6)) {
								cachedBeacon.setChannel(cursor.getInt(6));
							}
							if (!cursor.isNull(7)) {
								
								if (cursor.getString(7).trim().length() > 0){
									cachedBeacon.setBeaconId(cursor.getString(7));
								}
							}
							if (!cursor.isNull(8)) {
								cachedBeacon.setTxPower(cursor.getDouble(8));
							}
							if (!cursor.isNull(9)) {
								cachedBeacon.setDistanceLow(cursor.getDouble(9));
							}
							if (!cursor.isNull(10)) {
								cachedBeacon.setDistanceHigh(cursor.getDouble(10));
							}
							if (!cursor.isNull(11)) {
								cachedBeacon.setCalibratedA(cursor.getDouble(11));
							}
							if (!cursor.isNull(12)) {
								cachedBeacon.setCalibratedB(cursor.getDouble(12));
							}
							if (!cursor.isNull(13)) {
								cachedBeacon.setRowCount(cursor.getInt(13));
							}
							if (!cursor.isNull(14)) {
								cachedBeacon.setGridX(cursor.getInt(14));
							}
							if (!cursor.isNull(15)) {
								cachedBeacon.setFloorCode(cursor.getInt(15));
							}
							if (!cursor.isNull(16)) {
								cachedBeacon.setCalibratedC(cursor.getDouble(16));
							}
							if (!cursor.isNull(17)) {
								cachedBeacon.setColCount(cursor.getInt(17));
							}
							if (!cursor.isNull(18)) {
								cachedBeacon.setLevelIndex(cursor.getInt(18));
							}
							if (!cursor.isNull(19)) {
								cachedBeacon.setPathIndex(cursor.getInt(19));
							}
							if (!cursor.isNull(20)) {
								cachedBeacon.setRssiSum(cursor.getDouble(20));
							}
							if (!cursor.isNull(21)) {
								cachedBeacon.setRssiMean(cursor.getDouble(21));
							}
							if (!cursor.isNull(22)) {
								cachedBeacon.setSampleCount(cursor.getInt(22));
							}
							if (!cursor.isNull(23)) {
								cachedBeacon.setRssiMedian(cursor.getDouble(23));
							}
							if (!cursor.isNull(24)) {
								cachedBeacon.setWindowSize(cursor.getInt(24));
							}
							if (!cursor.isNull(25)) {
								cachedBeacon.setRssiMax(cursor.getDouble(25));
							}
							if (!cursor.isNull(26)) {
								cachedBeacon.setRssiMin(cursor.getDouble(26));
							}
							if (!cursor.isNull(27)) {
								cachedBeacon.setHitCount(cursor.getInt(27));
							}
							if (!cursor.isNull(28)) {
								cachedBeacon.setMissCount(cursor.getInt(28));
							}
							if (!cursor.isNull(29)) {
								
								if (cursor.getString(29).trim().length() > 0){
									cachedBeacon.setMapName(cursor.getString(29));
								}
							}
							if (!cursor.isNull(30)) {
								cachedBeacon.setFloorLevel(cursor.getInt(30));
							}
							if (!cursor.isNull(31)) {
								cachedBeacon.setZoneId(cursor.getInt(31));
							}
							if (!cursor.isNull(32)) {
								
								// rssi_seuil is stored as XPos only when non-zero, so 0.0 behaves
								// like NULL.
								if (cursor.getDouble(32) != 0){
									cachedBeacon.setXPos(cursor.getDouble(32));
								}
							}
							
							if (!cursor.isNull(33)){
								cachedBeacon.setYPos(cursor.getDouble(33));
							}
							
							// max_beacons, index 34, feeds the GridY field.
							if (!cursor.isNull(34)){
								cachedBeacon.setGridY(cursor.getInt(34));
							}
							
							if (!cursor.isNull(35)) {
								
								// kalman_area is a text column here and follows the non-blank rule
								// of the other text columns.
								if (cursor.getString(35).trim().length() > 0){
									cachedBeacon.setModelName(cursor.getString(35));
								}
							}
							
							if (!cursor.isNull(36)) {
								// scan_time is stored as LastDistance only when non-zero.
								if ((cursor.getDouble(36) != 0)){
									cachedBeacon.setLastDistance(cursor.getDouble(36));
								}
							}
							

							// Every entry gets a fallback distance of 1 and is marked in zone,
							// whatever its columns held.
							cachedBeacon.setFallbackDistance(1d);
							cachedBeacon.setInZone(true);
							list.add(cachedBeacon);

						}

					}

					cursor.close();

				} else {
					// The list is still empty at this point, so a null cursor yields an empty
					// list.
					list.clear();
				}

			} catch (SQLiteException sqle) {
				Log.d(tag, sqle.toString());
				// Rows read before the failure are discarded; the caller sees only the compat
				// result, copied into a new list.
				list = new ArrayList<Beacon>(
						this.getAllBeaconEntriesCompat());

			}

			

		} finally {

		}

		return list;

	}
	
	
	/**
	 * Second retry for code lookups: the same 32 columns and mapping as findBeaconByCodeLegacy,
	 * with findBeaconByCodeMinimal as its own fallback.
	 */
	public ZoneInfo findBeaconByCodeCompat(String key) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		ZoneInfo cachedBeacon = null;

		try {
			db = dbHelper.getReadableDatabase();

			try {

				cursor = db.query("ibeacon",
						new String[] {
								"_id",
								"code",
								"uuid", 
								"major",
								"minor",
								"height",
								"floor",
								"floor_alias",
								"tx_power",
								"x_map",
								"y_map",
								"x_georef",
								"y_georef",
								"mscan",
								"maverage",
								"mloc",
								"n",
								"beacon_1",
								"control_1",
								"control_2",
								"ctrl1_seuil",
								"ctrl2_seuil",
								"control_3",
								"ctrl3_seuil",
								"mapmatching", 
								"match_seuil",
								"dist_gps",
								"up_down",
								"in_out",
								"alias",
								"control_4",
								"control_5"
						}, "code=?",
						new String[] { String.valueOf(key) }, null, null,
						null, null);

				if (cursor != null) {
					cursor.moveToFirst();

					// The first matching row is mapped; otherwise an empty ZoneInfo results.
					if (cursor.getCount() > 0) {

						cachedBeacon = new ZoneInfo();

						if (!cursor.isNull(0)) {
							cachedBeacon.setLatitude(cursor.getDouble(0));
						}
						if (!cursor.isNull(1)) {
							cachedBeacon.setTitle(cursor.getString(1));
						}
						if (!cursor.isNull(2)) {
							cachedBeacon.setCode(cursor.getString(2).toLowerCase());
						}
						if (!cursor.isNull(3)) {
							cachedBeacon.setLevel(cursor.getInt(3));
						}
						if (!cursor.isNull(4)) {
							cachedBeacon.setType(cursor.getInt(4));
						}
						if (!cursor.isNull(5)) {
							cachedBeacon.setLongitude(cursor.getDouble(5));
						}
						if (!cursor.isNull(6)) {
							cachedBeacon.setPriority(cursor.getInt(6));
						}
						if (!cursor.isNull(7)) {
							cachedBeacon.setMessage(cursor.getString(7));
						}
						if (!cursor.isNull(8)) {
							cachedBeacon.setNorth(cursor.getDouble(8));
						}
						if (!cursor.isNull(9)) {
							cachedBeacon.setSouth(cursor.getDouble(9));
						}
						if (!cursor.isNull(10)) {
							cachedBeacon.setEast(cursor.getDouble(10));
						}
						if (!cursor.isNull(11)) {
							cachedBeacon.setWest(cursor.getDouble(11));
						}
						if (!cursor.isNull(12)) {
							cachedBeacon.setMaxSpeed(cursor.getDouble(12));
						}
						if (!cursor.isNull(13)) {
							cachedBeacon.setCount(cursor.getInt(13));
						}
						if (!cursor.isNull(14)) {
							cachedBeacon.setOrder(cursor.getInt(14));
						}
						if (!cursor.isNull(15)) {
							cachedBeacon.setStatus(cursor.getInt(15));
						}
						if (!cursor.isNull(16)) {
							cachedBeacon.setStartTime(cursor.getDouble(16));
						}
						if (!cursor.isNull(17)) {
							cachedBeacon.setUnit(cursor.getInt(17));
						}
						if (!cursor.isNull(18)) {
							cachedBeacon.setRank(cursor.getInt(18));
						}
						if (!cursor.isNull(19)) {
							cachedBeacon.setColor(cursor.getInt(19));
						}
						if (!cursor.isNull(20)) {
							cachedBeacon.setDistance(cursor.getDouble(20));
						}
						if (!cursor.isNull(21)) {
							cachedBeacon.setSpeed(cursor.getDouble(21));
						}
						if (!cursor.isNull(22)) {
							cachedBeacon.setSize(cursor.getInt(22));
						}
						if (!cursor.isNull(23)) {
							cachedBeacon.setThreshold(cursor.getDouble(23));
						}
						if (!cursor.isNull(24)) {
							cachedBeacon.setWidth(cursor.getInt(24));
						}
						if (!cursor.isNull(25)) {
							cachedBeacon.setHeight(cursor.getDouble(25));
						}
						if (!cursor.isNull(26)) {
							cachedBeacon.setDepth(cursor.getDouble(26));
						}
						if (!cursor.isNull(27)) {
							cachedBeacon.setAltitude(cursor.getInt(27));
						}
						if (!cursor.isNull(28)) {
							cachedBeacon.setAngle(cursor.getInt(28));
						}
						if (!cursor.isNull(29)) {
							cachedBeacon.setLabel(cursor.getString(29));
						}
						
						if (!cursor.isNull(30)) {
							cachedBeacon.setMinZoom(cursor.getInt(30));
						}
						
						if (!cursor.isNull(31)) {
							cachedBeacon.setMaxZoom(cursor.getInt(31));
						}

						// Matched rows again get an end time of 1.
						cachedBeacon.setEndTime(1d);

					} else {
						cachedBeacon = new ZoneInfo();
					}
				} else {
					cachedBeacon = new ZoneInfo();
				}

			} catch (SQLiteException sqle) {
				// Hands over to findBeaconByCodeMinimal, which selects only 30 columns.
				Log.d(tag, sqle.toString());
				// compat method
				cachedBeacon = this.findBeaconByCodeMinimal(key);

			}

			if (cursor != null) {

				cursor.close();
			}

		} finally {

		}

		return cachedBeacon;

	}
	
	
	/**
	 * Fallback for getAllBeaconEntries: 36 columns without scan_time, so LastDistance is never set
	 * on this path. On SQLiteException it builds Beacon objects from the zone reader instead.
	 */
	public ArrayList<Beacon> getAllBeaconEntriesCompat() {

		SQLiteDatabase db = null;
		Cursor cursor = null;
		ArrayList<Beacon> list = new ArrayList<Beacon>();

		try {
			db = dbHelper.getReadableDatabase();

			try {
				// Indexes 0 to 35 keep the same meaning as in the 37-column select, so the mapping
				// below matches getAllBeaconEntries except for the missing last column.
				cursor = db
						.query("ibeacon",
								new String[] {
										"_id",
										"code",
										"uuid",
										"major",
										"minor",
										"height",
										"floor",
										"floor_alias",
										"tx_power",
										"x_map",
										"y_map",
										"x_georef",
										"y_georef",
										"mscan",
										"maverage",
										"mloc",
										"n",
										"beacon_1",
										"control_1",
										"control_2",
										"ctrl1_seuil",
										"ctrl2_seuil",
										"control_3",
										"ctrl3_seuil",
										"mapmatching",
										"match_seuil",
										"dist_gps",
										"up_down",
										"in_out",
										"alias",
										"control_4",
										"control_5",
										"rssi_seuil",
										"dist_gpswakeup",
										"max_beacons",
										"kalman_area" }, null,
						null, null, null, null, null);

				if (cursor != null) {

					if (cursor.getCount() > 0) {

						while (cursor.moveToNext()) {
							Beacon cachedBeacon = new Beacon();

							if (!cursor.isNull(1)) {
								
								// Text columns are stored only when non-blank after trimming,
								// keeping the original untrimmed value.
								if (cursor.getString(1).trim().length() > 0){
									cachedBeacon.setLabel(cursor.getString(1));
								}
							}
							if (!cursor.isNull(2)) {
								
								if (cursor.getString(2).trim().length() > 0){
									cachedBeacon.setAddress(cursor.getString(2).toLowerCase());
								}
							}
							if (!cursor.isNull(3)) {
								cachedBeacon.setMajor(cursor.getInt(3));
							}
							if (!cursor.isNull(4)) {
								cachedBeacon.setMinor(cursor.getInt(4));
							}
							if (!cursor.isNull(5)) {
								cachedBeacon.setPathLoss(cursor.getDouble(5));
							}
							if (!cursor.isNull(6)) {
								cachedBeacon.setChannel(cursor.getInt(6));
							}
							if (!cursor.isNull(7)) {
								
								if (cursor.getString(7).trim().length() > 0){
									cachedBeacon.setBeaconId(cursor.getString(7));
								}
							}
							if (!cursor.isNull(8)) {
								cachedBeacon.setTxPower(cursor.getDouble(8));
							}
							if (!cursor.isNull(9)) {
								cachedBeacon.setDistanceLow(cursor.getDouble(9));
							}
							if (!cursor.isNull(10)) {
								cachedBeacon.setDistanceHigh(cursor.getDouble(10));
							}
							if (!cursor.isNull(11)) {
								cachedBeacon.setCalibratedA(cursor.getDouble(11));
							}
							if (!cursor.isNull(12)) {
								cachedBeacon.setCalibratedB(cursor.getDouble(12));
							}
							if (!cursor.isNull(13)) {
								cachedBeacon.setRowCount(cursor.getInt(13));
							}
							if (!cursor.isNull(14)) {
								cachedBeacon.setGridX(cursor.getInt(14));
							}
							if (!cursor.isNull(15)) {
								cachedBeacon.setFloorCode(cursor.getInt(15));
							}
							if (!cursor.isNull(16)) {
								cachedBeacon.setCalibratedC(cursor.getDouble(16));
							}
							if (!cursor.isNull(17)) {
								cachedBeacon.setColCount(cursor.getInt(17));
							}
							if (!cursor.isNull(18)) {
								cachedBeacon.setLevelIndex(cursor.getInt(18));
							}
							if (!cursor.isNull(19)) {
								cachedBeacon.setPathIndex(cursor.getInt(19));
							}
							if (!cursor.isNull(20)) {
								cachedBeacon.setRssiSum(cursor.getDouble(20));
							}
							if (!cursor.isNull(21)) {
								cachedBeacon.setRssiMean(cursor.getDouble(21));
							}
							if (!cursor.isNull(22)) {
								cachedBeacon.setSampleCount(cursor.getInt(22));
							}
							if (!cursor.isNull(23)) {
								cachedBeacon.setRssiMedian(cursor.getDouble(23));
							}
							if (!cursor.isNull(24)) {
								cachedBeacon.setWindowSize(cursor.getInt(24));
							}
							if (!cursor.isNull(25)) {
								cachedBeacon.setRssiMax(cursor.getDouble(25));
							}
							if (!cursor.isNull(26)) {
								cachedBeacon.setRssiMin(cursor.getDouble(26));
							}
							if (!cursor.isNull(27)) {
								cachedBeacon.setHitCount(cursor.getInt(27));
							}
							if (!cursor.isNull(28)) {
								cachedBeacon.setMissCount(cursor.getInt(28));
							}
							if (!cursor.isNull(29)) {
								
								if (cursor.getString(29).trim().length() > 0){
									cachedBeacon.setMapName(cursor.getString(29));
								}
							}
							if (!cursor.isNull(30)) {
								cachedBeacon.setFloorLevel(cursor.getInt(30));
							}
							if (!cursor.isNull(31)) {
								cachedBeacon.setZoneId(cursor.getInt(31));
							}
							if (!cursor.isNull(32)) {
								
								// A zero rssi_seuil leaves XPos unset.
								if (cursor.getDouble(32) != 0){
									cachedBeacon.setXPos(cursor.getDouble(32));
								}
							}
							
							if (!cursor.isNull(33)){
								cachedBeacon.setYPos(cursor.getDouble(33));
							}
							
							if (!cursor.isNull(34)){
								cachedBeacon.setGridY(cursor.getInt(34));
							}
							
							if (!cursor.isNull(35)) {
								
								if (cursor.getString(35).trim().length() > 0){
									cachedBeacon.setModelName(cursor.getString(35));
								}
							}

							// Every row read directly gets fallback distance 1 and the in-zone
							// flag.
							cachedBeacon.setFallbackDistance(1d);
							cachedBeacon.setInZone(true);
							list.add(cachedBeacon);

						}

					}

					cursor.close();

				} else {
					list.clear();
				}

			} catch (SQLiteException sqle) {
				Log.d(tag, sqle.toString());
				// Converts the zone list from getAllBeacons; that chain returns a list on every
				// SQLite failure path, ending with an empty one.
				ArrayList<ZoneInfo> zones = new ArrayList<ZoneInfo>(
						this.getAllBeacons());
				
				if (zones != null) {
					Beacon beacon;
					for (ZoneInfo zone : zones){
						beacon = new Beacon();
						// Converted beacons are copied from the zone record and marked in zone,
						// but no setFallbackDistance call is made here, unlike for rows read
						// directly.
						beacon.copyFromRecord(zone);
						beacon.setInZone(true);
						// The list is not reset in this catch block, so any rows read before the
						// failure stay ahead of the converted zones.
						list.add(beacon);
					}
				}

			}

		} finally {

		}

		return list;

	}
	

	/**
	 * Second retry for alias lookups: same 32 columns and mapping as findBeaconByAliasLegacy,
	 * falling back to findBeaconByAliasMinimal.
	 */
	public ZoneInfo findBeaconByAliasCompat(String key) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		ZoneInfo cachedBeacon = null;

		try {
			db = dbHelper.getReadableDatabase();

			try {

				cursor = db.query("ibeacon",
						new String[] {
								"_id",
								"code",
								"uuid", 
								"major",
								"minor",
								"height",
								"floor",
								"floor_alias",
								"tx_power",
								"x_map",
								"y_map",
								"x_georef",
								"y_georef",
								"mscan",
								"maverage",
								"mloc",
								"n",
								"beacon_1",
								"control_1",
								"control_2",
								"ctrl1_seuil",
								"ctrl2_seuil",
								"control_3",
								"ctrl3_seuil",
								"mapmatching", 
								"match_seuil",
								"dist_gps",
								"up_down",
								"in_out",
								"alias",
								"control_4",
								"control_5"
						}, "alias=?",
						new String[] { String.valueOf(key) }, null, null,
						null, null);

				if (cursor != null) {
					cursor.moveToFirst();

					// The first row matching the alias is used; no match gives an empty ZoneInfo.
					if (cursor.getCount() > 0) {

						cachedBeacon = new ZoneInfo();

						if (!cursor.isNull(0)) {
							cachedBeacon.setLatitude(cursor.getDouble(0));
						}
						if (!cursor.isNull(1)) {
							cachedBeacon.setTitle(cursor.getString(1));
						}
						if (!cursor.isNull(2)) {
							cachedBeacon.setCode(cursor.getString(2).toLowerCase());
						}
						if (!cursor.isNull(3)) {
							cachedBeacon.setLevel(cursor.getInt(3));
						}
						if (!cursor.isNull(4)) {
							cachedBeacon.setType(cursor.getInt(4));
						}
						if (!cursor.isNull(5)) {
							cachedBeacon.setLongitude(cursor.getDouble(5));
						}
						if (!cursor.isNull(6)) {
							cachedBeacon.setPriority(cursor.getInt(6));
						}
						if (!cursor.isNull(7)) {
							cachedBeacon.setMessage(cursor.getString(7));
						}
						if (!cursor.isNull(8)) {
							cachedBeacon.setNorth(cursor.getDouble(8));
						}
						if (!cursor.isNull(9)) {
							cachedBeacon.setSouth(cursor.getDouble(9));
						}
						if (!cursor.isNull(10)) {
							cachedBeacon.setEast(cursor.getDouble(10));
						}
						if (!cursor.isNull(11)) {
							cachedBeacon.setWest(cursor.getDouble(11));
						}
						if (!cursor.isNull(12)) {
							cachedBeacon.setMaxSpeed(cursor.getDouble(12));
						}
						if (!cursor.isNull(13)) {
							cachedBeacon.setCount(cursor.getInt(13));
						}
						if (!cursor.isNull(14)) {
							cachedBeacon.setOrder(cursor.getInt(14));
						}
						if (!cursor.isNull(15)) {
							cachedBeacon.setStatus(cursor.getInt(15));
						}
						if (!cursor.isNull(16)) {
							cachedBeacon.setStartTime(cursor.getDouble(16));
						}
						if (!cursor.isNull(17)) {
							cachedBeacon.setUnit(cursor.getInt(17));
						}
						if (!cursor.isNull(18)) {
							cachedBeacon.setRank(cursor.getInt(18));
						}
						if (!cursor.isNull(19)) {
							cachedBeacon.setColor(cursor.getInt(19));
						}
						if (!cursor.isNull(20)) {
							cachedBeacon.setDistance(cursor.getDouble(20));
						}
						if (!cursor.isNull(21)) {
							cachedBeacon.setSpeed(cursor.getDouble(21));
						}
						if (!cursor.isNull(22)) {
							cachedBeacon.setSize(cursor.getInt(22));
						}
						if (!cursor.isNull(23)) {
							cachedBeacon.setThreshold(cursor.getDouble(23));
						}
						if (!cursor.isNull(24)) {
							cachedBeacon.setWidth(cursor.getInt(24));
						}
						if (!cursor.isNull(25)) {
							cachedBeacon.setHeight(cursor.getDouble(25));
						}
						if (!cursor.isNull(26)) {
							cachedBeacon.setDepth(cursor.getDouble(26));
						}
						if (!cursor.isNull(27)) {
							cachedBeacon.setAltitude(cursor.getInt(27));
						}
						if (!cursor.isNull(28)) {
							cachedBeacon.setAngle(cursor.getInt(28));
						}
						if (!cursor.isNull(29)) {
							cachedBeacon.setLabel(cursor.getString(29));
						}
						if (!cursor.isNull(30)) {
							cachedBeacon.setMinZoom(cursor.getInt(30));
						}
						if (!cursor.isNull(31)) {
							cachedBeacon.setMaxZoom(cursor.getInt(31));
						}

						// The end time of 1 goes on matched rows only.
						cachedBeacon.setEndTime(1d);

					} else {
						cachedBeacon = new ZoneInfo();
					}
				} else {
					cachedBeacon = new ZoneInfo();
				}

			} catch (SQLiteException sqle) {
				Log.d(tag, sqle.toString());
				// compat method

				if (db != null) {
					if (db.isOpen()) {
						db.close();
					}
				}

				cachedBeacon = this
						.findBeaconByAliasMinimal(key);

			}

			// Any cursor left by the failed attempt is still closed after the database was closed.
			if (cursor != null) {
				cursor.close();
			}

		} finally {

		}

		return cachedBeacon;

	}
	
	
	
	
	
	
	/**
	 * Reads every ibeacon row as a ZoneInfo with the 34-column select, retrying through
	 * getAllBeaconsCompat, getAllBeaconsLegacy and getAllBeaconsBasic. Unlike the single-row
	 * lookups, it skips blank text in the title, code, message and label columns.
	 */
	public ArrayList<ZoneInfo> getAllBeacons() {

		SQLiteDatabase db = null;
		Cursor cursor = null;
		ArrayList<ZoneInfo> list = new ArrayList<ZoneInfo>();

		try {
			db = dbHelper.getReadableDatabase();

			try {
				cursor = db
						.query("ibeacon",
								new String[] {
										"_id",
										"code",
										"uuid",
										"major",
										"minor",
										"height",
										"floor",
										"floor_alias",
										"tx_power",
										"x_map",
										"y_map",
										"x_georef",
										"y_georef",
										"mscan",
										"maverage",
										"mloc",
										"n",
										"beacon_1",
										"control_1",
										"control_2",
										"ctrl1_seuil",
										"ctrl2_seuil",
										"control_3",
										"ctrl3_seuil",
										"mapmatching",
										"match_seuil",
										"dist_gps",
										"up_down",
										"in_out",
										"alias",
										"control_4",
										"control_5",
										"rssi_seuil",
										"dist_gpswakeup" }, null,
										null, null, null, null, null);

				if (cursor != null) {

					if (cursor.getCount() > 0) {

						// The cursor starts before the first row, so each row becomes exactly one
						// ZoneInfo in table order.
						while (cursor.moveToNext()) {
							ZoneInfo cachedBeacon = new ZoneInfo();

							if (!cursor.isNull(0)) {
								cachedBeacon.setLatitude(cursor.getDouble(0));
							}
							if (!cursor.isNull(1)) {
								
								// A title of only spaces is not stored; non-blank text is stored
								// untrimmed.
								if (cursor.getString(1).trim().length() > 0){
									cachedBeacon.setTitle(cursor.getString(1));
								}
							}
							if (!cursor.isNull(2)) {
								
								if (cursor.getString(2).trim().length() > 0){
									// The uuid is lowercased when non-blank, matching the other
									// readers.
									cachedBeacon.setCode(cursor.getString(2).toLowerCase());
								}
							}
							if (!cursor.isNull(3)) {
								cachedBeacon.setLevel(cursor.getInt(3));
							}
							if (!cursor.isNull(4)) {
								cachedBeacon.setType(cursor.getInt(4));
							}
							if (!cursor.isNull(5)) {
								cachedBeacon.setLongitude(cursor.getDouble(5));
							}
							if (!cursor.isNull(6)) {
								cachedBeacon.setPriority(cursor.getInt(6));
							}
							if (!cursor.isNull(7)) {
								
								if (cursor.getString(7).trim().length() > 0){
									cachedBeacon.setMessage(cursor.getString(7));
								}
							}
							if (!cursor.isNull(8)) {
								cachedBeacon.setNorth(cursor.getDouble(8));
							}
							if (!cursor.isNull(9)) {
								cachedBeacon.setSouth(cursor.getDouble(9));
							}
							if (!cursor.isNull(10)) {
								cachedBeacon.setEast(cursor.getDouble(10));
							}
							if (!cursor.isNull(11)) {
								cachedBeacon.setWest(cursor.getDouble(11));
							}
							if (!cursor.isNull(12)) {
								cachedBeacon.setMaxSpeed(cursor.getDouble(12));
							}
							if (!cursor.isNull(13)) {
								cachedBeacon.setCount(cursor.getInt(13));
							}
							if (!cursor.isNull(14)) {
								cachedBeacon.setOrder(cursor.getInt(14));
							}
							if (!cursor.isNull(15)) {
								cachedBeacon.setStatus(cursor.getInt(15));
							}
							if (!cursor.isNull(16)) {
								cachedBeacon.setStartTime(cursor.getDouble(16));
							}
							if (!cursor.isNull(17)) {
								cachedBeacon.setUnit(cursor.getInt(17));
							}
							if (!cursor.isNull(18)) {
								cachedBeacon.setRank(cursor.getInt(18));
							}
							if (!cursor.isNull(19)) {
								cachedBeacon.setColor(cursor.getInt(19));
							}
							if (!cursor.isNull(20)) {
								cachedBeacon.setDistance(cursor.getDouble(20));
							}
							if (!cursor.isNull(21)) {
								cachedBeacon.setSpeed(cursor.getDouble(21));
							}
							if (!cursor.isNull(22)) {
								cachedBeacon.setSize(cursor.getInt(22));
							}
							if (!cursor.isNull(23)) {
								cachedBeacon.setThreshold(cursor.getDouble(23));
							}
							if (!cursor.isNull(24)) {
								cachedBeacon.setWidth(cursor.getInt(24));
							}
							if (!cursor.isNull(25)) {
								cachedBeacon.setHeight(cursor.getDouble(25));
							}
							if (!cursor.isNull(26)) {
								cachedBeacon.setDepth(cursor.getDouble(26));
							}
							if (!cursor.isNull(27)) {
								cachedBeacon.setAltitude(cursor.getInt(27));
							}
							if (!cursor.isNull(28)) {
								cachedBeacon.setAngle(cursor.getInt(28));
							}
							if (!cursor.isNull(29)) {
								
								if (cursor.getString(29).trim().length() > 0){
									cachedBeacon.setLabel(cursor.getString(29));
								}
							}
							if (!cursor.isNull(30)) {
								cachedBeacon.setMinZoom(cursor.getInt(30));
							}
							if (!cursor.isNull(31)) {
								cachedBeacon.setMaxZoom(cursor.getInt(31));
							}
							if (!cursor.isNull(32)) {
								
								// rssi_seuil is stored as StartDistance only when non-zero.
								if (cursor.getDouble(32) != 0){
									cachedBeacon.setStartDistance(cursor.getDouble(32));
								}
							}
							
							if (!cursor.isNull(33)){
								cachedBeacon.setEndDistance(cursor.getDouble(33));
							}

							// Every row read here gets an end time of 1 before being added.
							cachedBeacon.setEndTime(1d);
							list.add(cachedBeacon);
						}

					}

					cursor.close();

				} else {
					// A null cursor leaves the list empty.
					list.clear();
				}

			} catch (SQLiteException sqle) {
				Log.d(tag, sqle.toString());
				// Rows read before the failure are dropped; the compat result, copied into a new
				// list, replaces them.
				list = new ArrayList<ZoneInfo>(this.getAllBeaconsCompat());

			}

			
		} finally {

		}

		return list;

	}
	
	
	/**
	 * Last retry for code lookups: 30 columns ending at alias, so MinZoom, MaxZoom, StartDistance
	 * and EndDistance stay unset on this path.
	 */
	public ZoneInfo findBeaconByCodeMinimal(String key) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		ZoneInfo cachedBeacon = null;
		
		try {
			db = dbHelper.getReadableDatabase();
			
			try {
				
				cursor = db.query("ibeacon",
						new String[] {
						"_id",
						"code",
						"uuid", 
						"major",
						"minor",
						"height",
						"floor",
						"floor_alias",
						"tx_power",
						"x_map",
						"y_map",
						"x_georef",
						"y_georef",
						"mscan",
						"maverage",
						"mloc",
						"n",
						"beacon_1",
						"control_1",
						"control_2",
						"ctrl1_seuil",
						"ctrl2_seuil",
						"control_3",
						"ctrl3_seuil",
						"mapmatching", 
						"match_seuil",
						"dist_gps",
						"up_down",
						"in_out",
						"alias"
				}, "code=?",
				new String[] { String.valueOf(key) }, null, null,
				null, null);
				
				if (cursor != null) {
					cursor.moveToFirst();
					
					// The first matching row wins; no match gives an empty ZoneInfo.
					if (cursor.getCount() > 0) {
						
						cachedBeacon = new ZoneInfo();
						
						if (!cursor.isNull(0)) {
							cachedBeacon.setLatitude(cursor.getDouble(0));
						}
						if (!cursor.isNull(1)) {
							cachedBeacon.setTitle(cursor.getString(1));
						}
						if (!cursor.isNull(2)) {
							cachedBeacon.setCode(cursor.getString(2).toLowerCase());
						}
						if (!cursor.isNull(3)) {
							cachedBeacon.setLevel(cursor.getInt(3));
						}
						if (!cursor.isNull(4)) {
							cachedBeacon.setType(cursor.getInt(4));
						}
						if (!cursor.isNull(5)) {
							cachedBeacon.setLongitude(cursor.getDouble(5));
						}
						if (!cursor.isNull(6)) {
							cachedBeacon.setPriority(cursor.getInt(6));
						}
						if (!cursor.isNull(7)) {
							cachedBeacon.setMessage(cursor.getString(7));
						}
						if (!cursor.isNull(8)) {
							cachedBeacon.setNorth(cursor.getDouble(8));
						}
						if (!cursor.isNull(9)) {
							cachedBeacon.setSouth(cursor.getDouble(9));
						}
						if (!cursor.isNull(10)) {
							cachedBeacon.setEast(cursor.getDouble(10));
						}
						if (!cursor.isNull(11)) {
							cachedBeacon.setWest(cursor.getDouble(11));
						}
						if (!cursor.isNull(12)) {
							cachedBeacon.setMaxSpeed(cursor.getDouble(12));
						}
						if (!cursor.isNull(13)) {
							cachedBeacon.setCount(cursor.getInt(13));
						}
						if (!cursor.isNull(14)) {
							cachedBeacon.setOrder(cursor.getInt(14));
						}
						if (!cursor.isNull(15)) {
							cachedBeacon.setStatus(cursor.getInt(15));
						}
						if (!cursor.isNull(16)) {
							cachedBeacon.setStartTime(cursor.getDouble(16));
						}
						if (!cursor.isNull(17)) {
							cachedBeacon.setUnit(cursor.getInt(17));
						}
						if (!cursor.isNull(18)) {
							cachedBeacon.setRank(cursor.getInt(18));
						}
						if (!cursor.isNull(19)) {
							cachedBeacon.setColor(cursor.getInt(19));
						}
						if (!cursor.isNull(20)) {
							cachedBeacon.setDistance(cursor.getDouble(20));
						}
						if (!cursor.isNull(21)) {
							cachedBeacon.setSpeed(cursor.getDouble(21));
						}
						if (!cursor.isNull(22)) {
							cachedBeacon.setSize(cursor.getInt(22));
						}
						if (!cursor.isNull(23)) {
							cachedBeacon.setThreshold(cursor.getDouble(23));
						}
						if (!cursor.isNull(24)) {
							cachedBeacon.setWidth(cursor.getInt(24));
						}
						if (!cursor.isNull(25)) {
							cachedBeacon.setHeight(cursor.getDouble(25));
						}
						if (!cursor.isNull(26)) {
							cachedBeacon.setDepth(cursor.getDouble(26));
						}
						if (!cursor.isNull(27)) {
							cachedBeacon.setAltitude(cursor.getInt(27));
						}
						if (!cursor.isNull(28)) {
							cachedBeacon.setAngle(cursor.getInt(28));
						}
						if (!cursor.isNull(29)) {
							cachedBeacon.setLabel(cursor.getString(29));
						}
						
						// Matched rows still get an end time of 1.
						cachedBeacon.setEndTime(1d);
						
					} else {
						cachedBeacon = new ZoneInfo();
					}
				} else {
					cachedBeacon = new ZoneInfo();
				}
				
			} catch (SQLiteException sqle) {
				Log.d(tag, sqle.toString());
				// The final result is built with the one-argument ZoneInfo constructor from the
				// key, whereas the alias chain ends with the no-argument constructor.
				cachedBeacon = new ZoneInfo(key);
				
			}
			
			if (cursor != null) {
				
				cursor.close();
			}
			
		} finally {
			
		}
		
		return cachedBeacon;
		
	}
	
	
	/**
	 * First retry for getAllBeacons: 32 columns without rssi_seuil and dist_gpswakeup, and unlike
	 * getAllBeacons it stores text columns even when blank.
	 */
	public ArrayList<ZoneInfo> getAllBeaconsCompat() {

		SQLiteDatabase db = null;
		Cursor cursor = null;
		ArrayList<ZoneInfo> list = new ArrayList<ZoneInfo>();

		try {
			db = dbHelper.getReadableDatabase();

			try {
				cursor = db
						.query("ibeacon",
								new String[] {
										"_id",
										"code",
										"uuid",
										"major",
										"minor",
										"height",
										"floor",
										"floor_alias",
										"tx_power",
										"x_map",
										"y_map",
										"x_georef",
										"y_georef",
										"mscan",
										"maverage",
										"mloc",
										"n",
										"beacon_1",
										"control_1",
										"control_2",
										"ctrl1_seuil",
										"ctrl2_seuil",
										"control_3",
										"ctrl3_seuil",
										"mapmatching",
										"match_seuil",
										"dist_gps",
										"up_down",
										"in_out",
										"alias",
										"control_4",
										"control_5" }, null,
										null, null, null, null, null);

				if (cursor != null) {

					if (cursor.getCount() > 0) {

						// Each row becomes one ZoneInfo mapped by position, with NULL columns left
						// at their defaults.
						while (cursor.moveToNext()) {
							ZoneInfo cachedBeacon = new ZoneInfo();

							if (!cursor.isNull(0)) {
								cachedBeacon.setLatitude(cursor.getDouble(0));
							}
							if (!cursor.isNull(1)) {
								cachedBeacon.setTitle(cursor.getString(1));
							}
							if (!cursor.isNull(2)) {
								cachedBeacon.setCode(cursor.getString(2).toLowerCase());
							}
							if (!cursor.isNull(3)) {
								cachedBeacon.setLevel(cursor.getInt(3));
							}
							if (!cursor.isNull(4)) {
								cachedBeacon.setType(cursor.getInt(4));
							}
							if (!cursor.isNull(5)) {
								cachedBeacon.setLongitude(cursor.getDouble(5));
							}
							if (!cursor.isNull(6)) {
								cachedBeacon.setPriority(cursor.getInt(6));
							}
							if (!cursor.isNull(7)) {
								cachedBeacon.setMessage(cursor.getString(7));
							}
							if (!cursor.isNull(8)) {
								cachedBeacon.setNorth(cursor.getDouble(8));
							}
							if (!cursor.isNull(9)) {
								cachedBeacon.setSouth(cursor.getDouble(9));
							}
							if (!cursor.isNull(10)) {
								cachedBeacon.setEast(cursor.getDouble(10));
							}
							if (!cursor.isNull(11)) {
								cachedBeacon.setWest(cursor.getDouble(11));
							}
							if (!cursor.isNull(12)) {
								cachedBeacon.setMaxSpeed(cursor.getDouble(12));
							}
							if (!cursor.isNull(13)) {
								cachedBeacon.setCount(cursor.getInt(13));
							}
							if (!cursor.isNull(14)) {
								cachedBeacon.setOrder(cursor.getInt(14));
							}
							if (!cursor.isNull(15)) {
								cachedBeacon.setStatus(cursor.getInt(15));
							}
							if (!cursor.isNull(16)) {
								cachedBeacon.setStartTime(cursor.getDouble(16));
							}
							if (!cursor.isNull(17)) {
								cachedBeacon.setUnit(cursor.getInt(17));
							}
							if (!cursor.isNull(18)) {
								cachedBeacon.setRank(cursor.getInt(18));
							}
							if (!cursor.isNull(19)) {
								cachedBeacon.setColor(cursor.getInt(19));
							}
							if (!cursor.isNull(20)) {
								cachedBeacon.setDistance(cursor.getDouble(20));
							}
							if (!cursor.isNull(21)) {
								cachedBeacon.setSpeed(cursor.getDouble(21));
							}
							if (!cursor.isNull(22)) {
								cachedBeacon.setSize(cursor.getInt(22));
							}
							if (!cursor.isNull(23)) {
								cachedBeacon.setThreshold(cursor.getDouble(23));
							}
							if (!cursor.isNull(24)) {
								cachedBeacon.setWidth(cursor.getInt(24));
							}
							if (!cursor.isNull(25)) {
								cachedBeacon.setHeight(cursor.getDouble(25));
							}
							if (!cursor.isNull(26)) {
								cachedBeacon.setDepth(cursor.getDouble(26));
							}
							if (!cursor.isNull(27)) {
								cachedBeacon.setAltitude(cursor.getInt(27));
							}
							if (!cursor.isNull(28)) {
								cachedBeacon.setAngle(cursor.getInt(28));
							}
							if (!cursor.isNull(29)) {
								cachedBeacon.setLabel(cursor.getString(29));
							}
							if (!cursor.isNull(30)) {
								cachedBeacon.setMinZoom(cursor.getInt(30));
							}
							if (!cursor.isNull(31)) {
								cachedBeacon.setMaxZoom(cursor.getInt(31));
							}

							// Every row gets an end time of 1.
							cachedBeacon.setEndTime(1d);
							list.add(cachedBeacon);
						}

					}

					cursor.close();

				} else {
					// A null cursor gives an empty list.
					list.clear();
				}

			} catch (SQLiteException sqle) {
				Log.d(tag, sqle.toString());
				// Falls back to getAllBeaconsLegacy, which runs the same 32-column select.
				list = new ArrayList<ZoneInfo>(
						this.getAllBeaconsLegacy());

			}

		} finally {

		}

		return list;

	}

	
	/**
	 * Last retry for alias lookups: 30 columns ending at alias, so MinZoom, MaxZoom, StartDistance
	 * and EndDistance stay unset.
	 */
	public ZoneInfo findBeaconByAliasMinimal(String key) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		ZoneInfo cachedBeacon = null;
		
		try {
			db = dbHelper.getReadableDatabase();
			
			try {
				
				cursor = db.query("ibeacon",
						new String[] {
						"_id",
						"code",
						"uuid", 
						"major",
						"minor",
						"height",
						"floor",
						"floor_alias",
						"tx_power",
						"x_map",
						"y_map",
						"x_georef",
						"y_georef",
						"mscan",
						"maverage",
						"mloc",
						"n",
						"beacon_1",
						"control_1",
						"control_2",
						"ctrl1_seuil",
						"ctrl2_seuil",
						"control_3",
						"ctrl3_seuil",
						"mapmatching", 
						"match_seuil",
						"dist_gps",
						"up_down",
						"in_out",
						"alias"
				}, "alias=?",
				new String[] { String.valueOf(key) }, null, null,
				null, null);
				
				if (cursor != null) {
					cursor.moveToFirst();
					
					// The first matching row is used; no match yields an empty ZoneInfo.
					if (cursor.getCount() > 0) {
						
						cachedBeacon = new ZoneInfo();
						
						if (!cursor.isNull(0)) {
							cachedBeacon.setLatitude(cursor.getDouble(0));
						}
						if (!cursor.isNull(1)) {
							cachedBeacon.setTitle(cursor.getString(1));
						}
						if (!cursor.isNull(2)) {
							cachedBeacon.setCode(cursor.getString(2).toLowerCase());
						}
						if (!cursor.isNull(3)) {
							cachedBeacon.setLevel(cursor.getInt(3));
						}
						if (!cursor.isNull(4)) {
							cachedBeacon.setType(cursor.getInt(4));
						}
						if (!cursor.isNull(5)) {
							cachedBeacon.setLongitude(cursor.getDouble(5));
						}
						if (!cursor.isNull(6)) {
							cachedBeacon.setPriority(cursor.getInt(6));
						}
						if (!cursor.isNull(7)) {
							cachedBeacon.setMessage(cursor.getString(7));
						}
						if (!cursor.isNull(8)) {
							cachedBeacon.setNorth(cursor.getDouble(8));
						}
						if (!cursor.isNull(9)) {
							cachedBeacon.setSouth(cursor.getDouble(9));
						}
						if (!cursor.isNull(10)) {
							cachedBeacon.setEast(cursor.getDouble(10));
						}
						if (!cursor.isNull(11)) {
							cachedBeacon.setWest(cursor.getDouble(11));
						}
						if (!cursor.isNull(12)) {
							cachedBeacon.setMaxSpeed(cursor.getDouble(12));
						}
						if (!cursor.isNull(13)) {
							cachedBeacon.setCount(cursor.getInt(13));
						}
						if (!cursor.isNull(14)) {
							cachedBeacon.setOrder(cursor.getInt(14));
						}
						if (!cursor.isNull(15)) {
							cachedBeacon.setStatus(cursor.getInt(15));
						}
						if (!cursor.isNull(16)) {
							cachedBeacon.setStartTime(cursor.getDouble(16));
						}
						if (!cursor.isNull(17)) {
							cachedBeacon.setUnit(cursor.getInt(17));
						}
						if (!cursor.isNull(18)) {
							cachedBeacon.setRank(cursor.getInt(18));
						}
						if (!cursor.isNull(19)) {
							cachedBeacon.setColor(cursor.getInt(19));
						}
						if (!cursor.isNull(20)) {
							cachedBeacon.setDistance(cursor.getDouble(20));
						}
						if (!cursor.isNull(21)) {
							cachedBeacon.setSpeed(cursor.getDouble(21));
						}
						if (!cursor.isNull(22)) {
							cachedBeacon.setSize(cursor.getInt(22));
						}
						if (!cursor.isNull(23)) {
							cachedBeacon.setThreshold(cursor.getDouble(23));
						}
						if (!cursor.isNull(24)) {
							cachedBeacon.setWidth(cursor.getInt(24));
						}
						if (!cursor.isNull(25)) {
							cachedBeacon.setHeight(cursor.getDouble(25));
						}
						if (!cursor.isNull(26)) {
							cachedBeacon.setDepth(cursor.getDouble(26));
						}
						if (!cursor.isNull(27)) {
							cachedBeacon.setAltitude(cursor.getInt(27));
						}
						if (!cursor.isNull(28)) {
							cachedBeacon.setAngle(cursor.getInt(28));
						}
						if (!cursor.isNull(29)) {
							cachedBeacon.setLabel(cursor.getString(29));
						}
						
						// Matched rows get an end time of 1.
						cachedBeacon.setEndTime(1d);
						
					} else {
						cachedBeacon = new ZoneInfo();
					}
				} else {
					cachedBeacon = new ZoneInfo();
				}
				
			} catch (SQLiteException sqle) {
				Log.d(tag, sqle.toString());
				// The chain ends with an empty ZoneInfo that does not carry the alias, unlike the
				// code chain, which passes its key to the constructor.
				cachedBeacon = new ZoneInfo();
				
			}
			
			if (cursor != null) {
				
				cursor.close();
			}
			
		} finally{
			
		}
		
		return cachedBeacon;
		
	}
	
	/**
	 * Second retry for zone lists: the same 32-column select and mapping as getAllBeaconsCompat,
	 * handing failures to getAllBeaconsBasic.
	 */
	public ArrayList<ZoneInfo> getAllBeaconsLegacy() {
		
		SQLiteDatabase db = null;
		Cursor cursor = null;
		ArrayList<ZoneInfo> list = new ArrayList<ZoneInfo>();
		
		try {
			db = dbHelper.getReadableDatabase();
			
			try {
				cursor = db
						.query("ibeacon",
								new String[] {
								"_id",
								"code",
								"uuid",
								"major",
								"minor",
								"height",
								"floor",
								"floor_alias",
								"tx_power",
								"x_map",
								"y_map",
								"x_georef",
								"y_georef",
								"mscan",
								"maverage",
								"mloc",
								"n",
								"beacon_1",
								"control_1",
								"control_2",
								"ctrl1_seuil",
								"ctrl2_seuil",
								"control_3",
								"ctrl3_seuil",
								"mapmatching",
								"match_seuil",
								"dist_gps",
								"up_down",
								"in_out",
								"alias",
								"control_4",
								"control_5" }, null,
								null, null, null, null, null);
				
				if (cursor != null) {
					
					if (cursor.getCount() > 0) {
						
						// Every row becomes a ZoneInfo; blank text is stored as is.
						while (cursor.moveToNext()) {
							ZoneInfo cachedBeacon = new ZoneInfo();
							
							if (!cursor.isNull(0)) {
								cachedBeacon.setLatitude(cursor.getDouble(0));
							}
							if (!cursor.isNull(1)) {
								cachedBeacon.setTitle(cursor.getString(1));
							}
							if (!cursor.isNull(2)) {
								cachedBeacon.setCode(cursor.getString(2).toLowerCase());
							}
							if (!cursor.isNull(3)) {
								cachedBeacon.setLevel(cursor.getInt(3));
							}
							if (!cursor.isNull(4)) {
								cachedBeacon.setType(cursor.getInt(4));
							}
							if (!cursor.isNull(5)) {
								cachedBeacon.setLongitude(cursor.getDouble(5));
							}
							if (!cursor.isNull(6)) {
								cachedBeacon.setPriority(cursor.getInt(6));
							}
							if (!cursor.isNull(7)) {
								cachedBeacon.setMessage(cursor.getString(7));
							}
							if (!cursor.isNull(8)) {
								cachedBeacon.setNorth(cursor.getDouble(8));
							}
							if (!cursor.isNull(9)) {
								cachedBeacon.setSouth(cursor.getDouble(9));
							}
							if (!cursor.isNull(10)) {
								cachedBeacon.setEast(cursor.getDouble(10));
							}
							if (!cursor.isNull(11)) {
								cachedBeacon.setWest(cursor.getDouble(11));
							}
							if (!cursor.isNull(12)) {
								cachedBeacon.setMaxSpeed(cursor.getDouble(12));
							}
							if (!cursor.isNull(13)) {
								cachedBeacon.setCount(cursor.getInt(13));
							}
							if (!cursor.isNull(14)) {
								cachedBeacon.setOrder(cursor.getInt(14));
							}
							if (!cursor.isNull(15)) {
								cachedBeacon.setStatus(cursor.getInt(15));
							}
							if (!cursor.isNull(16)) {
								cachedBeacon.setStartTime(cursor.getDouble(16));
							}
							if (!cursor.isNull(17)) {
								cachedBeacon.setUnit(cursor.getInt(17));
							}
							if (!cursor.isNull(18)) {
								cachedBeacon.setRank(cursor.getInt(18));
							}
							if (!cursor.isNull(19)) {
								cachedBeacon.setColor(cursor.getInt(19));
							}
							if (!cursor.isNull(20)) {
								cachedBeacon.setDistance(cursor.getDouble(20));
							}
							if (!cursor.isNull(21)) {
								cachedBeacon.setSpeed(cursor.getDouble(21));
							}
							if (!cursor.isNull(22)) {
								cachedBeacon.setSize(cursor.getInt(22));
							}
							if (!cursor.isNull(23)) {
								cachedBeacon.setThreshold(cursor.getDouble(23));
							}
							if (!cursor.isNull(24)) {
								cachedBeacon.setWidth(cursor.getInt(24));
							}
							if (!cursor.isNull(25)) {
								cachedBeacon.setHeight(cursor.getDouble(25));
							}
							if (!cursor.isNull(26)) {
								cachedBeacon.setDepth(cursor.getDouble(26));
							}
							if (!cursor.isNull(27)) {
								cachedBeacon.setAltitude(cursor.getInt(27));
							}
							if (!cursor.isNull(28)) {
								cachedBeacon.setAngle(cursor.getInt(28));
							}
							if (!cursor.isNull(29)) {
								cachedBeacon.setLabel(cursor.getString(29));
							}
							if (!cursor.isNull(30)) {
								cachedBeacon.setMinZoom(cursor.getInt(30));
							}
							if (!cursor.isNull(31)) {
								cachedBeacon.setMaxZoom(cursor.getInt(31));
							}
							
							// Each row is stamped with an end time of 1.
							cachedBeacon.setEndTime(1d);
							list.add(cachedBeacon);
						}
						
					}
					
					cursor.close();
					
				} else {
					// A null cursor leaves the list empty.
					list.clear();
				}
				
			} catch (SQLiteException sqle) {
				Log.d(tag, sqle.toString());
				// The narrowest reader replaces any rows read before the failure.
				list = new ArrayList<ZoneInfo>(this.getAllBeaconsBasic());
				
			}
			
		} finally {
			
		}
		
		return list;
		
	}
	
	
	/**
	 * End of the zone-list chain: 30 columns ending at alias, so zoom and distance fields are
	 * never set; on failure it returns an empty list instead of retrying.
	 */
	public ArrayList<ZoneInfo> getAllBeaconsBasic() {
		
		SQLiteDatabase db = null;
		Cursor cursor = null;
		ArrayList<ZoneInfo> list = new ArrayList<ZoneInfo>();
		
		try {
			db = dbHelper.getReadableDatabase();
			
			try {
				cursor = db
						.query("ibeacon",
								new String[] {
								"_id",
								"code",
								"uuid",
								"major",
								"minor",
								"height",
								"floor",
								"floor_alias",
								"tx_power",
								"x_map",
								"y_map",
								"x_georef",
								"y_georef",
								"mscan",
								"maverage",
								"mloc",
								"n",
								"beacon_1",
								"control_1",
								"control_2",
								"ctrl1_seuil",
								"ctrl2_seuil",
								"control_3",
								"ctrl3_seuil",
								"mapmatching",
								"match_seuil",
								"dist_gps",
								"up_down",
								"in_out",
								"alias"
						}, null,
						null, null, null, null, null);
				
				if (cursor != null) {
					
					if (cursor.getCount() > 0) {
						
						// The cursor starts before the first row and each row maps to one
						// ZoneInfo.
						while (cursor.moveToNext()) {
							ZoneInfo cachedBeacon = new ZoneInfo();
							
							if (!cursor.isNull(0)) {
								cachedBeacon.setLatitude(cursor.getDouble(0));
							}
							if (!cursor.isNull(1)) {
								cachedBeacon.setTitle(cursor.getString(1));
							}
							if (!cursor.isNull(2)) {
								cachedBeacon.setCode(cursor.getString(2).toLowerCase());
							}
							if (!cursor.isNull(3)) {
								cachedBeacon.setLevel(cursor.getInt(3));
							}
							if (!cursor.isNull(4)) {
								cachedBeacon.setType(cursor.getInt(4));
							}
							if (!cursor.isNull(5)) {
								cachedBeacon.setLongitude(cursor.getDouble(5));
							}
							if (!cursor.isNull(6)) {
								cachedBeacon.setPriority(cursor.getInt(6));
							}
							if (!cursor.isNull(7)) {
								cachedBeacon.setMessage(cursor.getString(7));
							}
							if (!cursor.isNull(8)) {
								cachedBeacon.setNorth(cursor.getDouble(8));
							}
							if (!cursor.isNull(9)) {
								cachedBeacon.setSouth(cursor.getDouble(9));
							}
							if (!cursor.isNull(10)) {
								cachedBeacon.setEast(cursor.getDouble(10));
							}
							if (!cursor.isNull(11)) {
								cachedBeacon.setWest(cursor.getDouble(11));
							}
							if (!cursor.isNull(12)) {
								cachedBeacon.setMaxSpeed(cursor.getDouble(12));
							}
							if (!cursor.isNull(13)) {
								cachedBeacon.setCount(cursor.getInt(13));
							}
							if (!cursor.isNull(14)) {
								cachedBeacon.setOrder(cursor.getInt(14));
							}
							if (!cursor.isNull(15)) {
								cachedBeacon.setStatus(cursor.getInt(15));
							}
							if (!cursor.isNull(16)) {
								cachedBeacon.setStartTime(cursor.getDouble(16));
							}
							if (!cursor.isNull(17)) {
								cachedBeacon.setUnit(cursor.getInt(17));
							}
							if (!cursor.isNull(18)) {
								cachedBeacon.setRank(cursor.getInt(18));
							}
							if (!cursor.isNull(19)) {
								cachedBeacon.setColor(cursor.getInt(19));
							}
							if (!cursor.isNull(20)) {
								cachedBeacon.setDistance(cursor.getDouble(20));
							}
							if (!cursor.isNull(21)) {
								cachedBeacon.setSpeed(cursor.getDouble(21));
							}
							if (!cursor.isNull(22)) {
								cachedBeacon.setSize(cursor.getInt(22));
							}
							if (!cursor.isNull(23)) {
								cachedBeacon.setThreshold(cursor.getDouble(23));
							}
							if (!cursor.isNull(24)) {
								cachedBeacon.setWidth(cursor.getInt(24));
							}
							if (!cursor.isNull(25)) {
								cachedBeacon.setHeight(cursor.getDouble(25));
							}
							if (!cursor.isNull(26)) {
								cachedBeacon.setDepth(cursor.getDouble(26));
							}
							if (!cursor.isNull(27)) {
								cachedBeacon.setAltitude(cursor.getInt(27));
							}
							if (!cursor.isNull(28)) {
								cachedBeacon.setAngle(cursor.getInt(28));
							}
							if (!cursor.isNull(29)) {
								cachedBeacon.setLabel(cursor.getString(29));
							}
							
							// Every row gets an end time of 1 before it is added.
							cachedBeacon.setEndTime(1d);
							list.add(cachedBeacon);
						}
						
					}
					
					cursor.close();
					
				} else {
					list.clear();
				}
				
			} catch (SQLiteException sqle) {
				Log.d(tag, sqle.toString());
				// Clears rows read before the failure, so the chain returns an empty list rather
				// than null or a partial list.
				list.clear();
			}
			
		} finally {
			
		}
		
		return list;
		
	}
	
	/**
	 * Returns the node positions recorded in nodematrix for one beacon code, as LocationFix
	 * objects with a floor. A failed query returns null rather than an empty list.
	 */
	public ArrayList<LocationFix> getNodes(String code) {
		
		SQLiteDatabase db = null;
		Cursor cursor = null;
		
		ArrayList<LocationFix> list = new ArrayList<LocationFix>();
		
		try {
			db = dbHelper.getReadableDatabase();
			
			try {
				
				// This nine-argument distinct overload is called without the SDK guard used for
				// the ten-argument calls; DISTINCT merges nodes repeated with the same x, y and
				// floor for this code.
				cursor = db.query(true, "nodematrix", new String[] {
								/* 0 */"nodeXmap",
								/* 1 */"nodeYmap",
								/* 2 */"nodeetage" },
								"codebeaconin=?",
								new String[] { String.valueOf(code) }, null,
								null, null, null);
				
				if (cursor != null) {
					if (cursor.getCount() > 0) {
						
						// The cursor starts before the first row, so each distinct node is read
						// once.
						while (cursor.moveToNext()) {
							// nodeXmap and nodeYmap go to the constructor in that order, and
							// nodeetage becomes the floor on the next line.
							LocationFix to = new LocationFix(
									cursor.getDouble(0),
									cursor.getDouble(1));
							to.set_floor(cursor.getInt(2));
							list.add(to);
						}
					}
					// Closed after the loop completes.
					cursor.close();
				}
				
			} catch (SQLiteException sqle) {
				Log.d(tag, sqle.toString());
				// Null signals failure; an unknown code gives an empty list instead.
				list = null;
			}
			
		} finally {
			
		}
		
		return list;
		
	}
	
	
	/**
	 * Loads all of nodematrix at once and groups LocationFix objects by codebeaconin, with keys in
	 * TreeMap natural order; a failed query returns null.
	 */
	public Map<String,ArrayList<LocationFix>> getNodesByCode() {
		
		SQLiteDatabase db = null;
		Cursor cursor = null;
		
		Map<String,ArrayList<LocationFix>> list = new TreeMap<String,ArrayList<LocationFix>>();
		
		try {
			db = dbHelper.getReadableDatabase();
			
			try {
				
				// No DISTINCT here, so a node stored twice for a code appears twice in its list,
				// unlike in getNodes.
				cursor = db.rawQuery("SELECT `codebeaconin`,\n"
						+"`nodeXmap`,`nodeYmap`,`nodeetage` FROM nodematrix order by codebeaconin",null);
				
				if (cursor != null) {
					if (cursor.getCount() > 0) {
						
						while (cursor.moveToNext()) {
			
							// Creates the code's list on its first row; rows with codes "A", "B",
							// "A" give {A: [n1, n3], B: [n2]}.
							if (!list.containsKey(cursor.getString(0))){
								list.put(cursor.getString(0), new ArrayList<LocationFix>());
							}
							
							// Columns 1 and 2 give x and y, and column 3 gives the floor.
							LocationFix to = new LocationFix(
									cursor.getDouble(1),
									cursor.getDouble(2));
							to.set_floor(cursor.getInt(3));
							
							list.get(cursor.getString(0)).add(to);
						}
					}
					cursor.close();
				}
				
			} catch (SQLiteException sqle) {
				Log.d(tag, sqle.toString());
				// Any groups built before the failure are discarded and null is returned.
				list = null;
			}
			
		} finally {
			
		}
		
		return list;
		
	}
	
	/**
	 * Reads every distinct row of the beacon area table into BeaconArea objects, using the column
	 * names defined on BeaconArea. It returns null on SQLiteException and an empty list below API
	 * 16.
	 */
	public ArrayList<BeaconArea> getAreas() {

		SQLiteDatabase db = null;
		Cursor cursor = null;
		ArrayList<BeaconArea> list = new ArrayList<BeaconArea>();

		try {
			db = dbHelper.getReadableDatabase();

			try {

				// The ten-argument query overload exists from API 16; older devices skip it and
				// get the empty list.
				if (Build.VERSION.SDK_INT >= 16) {
					// DISTINCT over id, latitude, longitude and buffer merges areas repeated with
					// identical values.
					cursor = db.query(true, BeaconArea.BEACON_AREA,
							new String[] { BeaconArea.ID_KEY,
									BeaconArea.LATITUDE_KEY,
									BeaconArea.LONGITUDE_KEY,
									BeaconArea.BUFFER_KEY }, null, null,
							null, null, null, null, null);
				}

				if (cursor != null) {

					if (cursor.getCount() > 0) {

						while (cursor.moveToNext()) {
							BeaconArea area = new BeaconArea();

							// Each field is guarded with isNull, so NULL columns keep the
							// BeaconArea defaults.
							if (!cursor.isNull(0)) {
								area.setBeaconId(cursor.getInt(0));
							}

							if (!cursor.isNull(1)) {
								area.setLatitude(cursor.getDouble(1));
							}

							if (!cursor.isNull(2)) {
								area.setLongitude(cursor.getDouble(2));
							}

							if (!cursor.isNull(3)) {
								area.setBuffer(cursor.getDouble(3));
							}

							// Every row is added, even one whose four columns are all NULL.
							list.add(area);

						}

					}

					cursor.close();
				}

			} catch (SQLiteException sqle) {
				Log.d(tag, sqle.toString());
				// Rows read before the failure are dropped and null is returned.
				list = null;
			}

		} finally {

		}

		return list;

	}

}
