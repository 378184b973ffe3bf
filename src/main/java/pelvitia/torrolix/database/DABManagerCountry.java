/*
 * Reads and writes rows of the "country" table, mapping each row to a Country object through a
 * database opened by a MaBaseOnHelper. open() must run before any other method, because it is the
 * only place the maBaseDonnees field is set; until then each query or write throws a
 * NullPointerException. getCountry and getAllCountry read the same seven columns in the same
 * order, insertCountry and updateCountry write the same six fields back, and delete empties the
 * table.
 */
package pelvitia.torrolix.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import pelvitia.torrolix.object.Country;

public class DABManagerCountry {
	private MaBaseOnHelper baseHelper;
	private SQLiteDatabase maBaseDonnees;

	/**
	 * Each column name is paired with its index in the projection arrays of getCountry and
	 * getAllCountry, so reordering those arrays means updating these indices.
	 */
	private static String COLONNE_ID = "countryID";
	private static int COLONNE_ID_ID = 0;
	/**
	 * The column named "id" holds the lookup key used by getCountry and updateCountry, while the
	 * integer key is read from countryID.
	 */
	private static String COLONNE_LOCATION = "id";
	private static int COLONNE_LOCATION_ID = 1;
	private static String COLONNE_NOM = "name"; 
	private static int COLONNE_NOM_ID = 2;
	private static String COLONNE_REGEXP = "regexp"; 
	private static int COLONNE_REGEXP_ID = 3;
	private static String COLONNE_CODE = "code";
	private static int COLONNE_CODE_ID = 4;
	private static String COLONNE_FLAG = "flag";
	private static int COLONNE_FLAG_ID = 5;
	private static String COLONNE_SHORT = "short";
	private static int COLONNE_SHORT_ID = 6;

	public DABManagerCountry(Context context) {
		this.baseHelper = new MaBaseOnHelper(context, MaBaseOnHelper.BASE_NOM,
				null, MaBaseOnHelper.BASE_VERSION);
	}

	public SQLiteDatabase open() {
		maBaseDonnees = baseHelper.getWritableDatabase();
		return maBaseDonnees;
	}

	public void close() {
		maBaseDonnees.close();
	}

	public SQLiteDatabase getBaseDonnees() {
		return maBaseDonnees;
	}

	public Country getCountry(String loc) {
		Cursor cursor;
		// The location is matched exactly and bound as an argument; a null loc becomes the text
		// "null" through String.valueOf.
		cursor = maBaseDonnees.query("country", new String[] { COLONNE_ID,
				COLONNE_LOCATION, COLONNE_NOM, COLONNE_REGEXP, COLONNE_CODE, COLONNE_FLAG, COLONNE_SHORT },
				COLONNE_LOCATION + " =? ", new String[] { String.valueOf(loc) },
				null, null, null, null);
		// No match gives null rather than an empty Country, so callers must check for null.
		if (cursor.getCount() == 0) {
			cursor.close();
			return null;
		}
		// If several rows share the location, only the first one the query returns is used.
		cursor.moveToFirst();
		Country o = new Country();
		o.setid(cursor.getInt(COLONNE_ID_ID));
		o.setID(cursor.getString(COLONNE_LOCATION_ID));
		o.setPays(cursor.getString(COLONNE_NOM_ID));
		o.setRegexp(cursor.getString(COLONNE_REGEXP_ID));
		o.setCode(cursor.getString(COLONNE_CODE_ID));
		o.setFlag(cursor.getString(COLONNE_FLAG_ID));
		o.setShort(cursor.getString(COLONNE_SHORT_ID));
		cursor.close();
		return o;
	}

	/**
	 * countryID is left out of the values, so the Country's own int id is never written. Returns
	 * the new row id, or -1 if the insert fails.
	 */
	public long insertCountry(Country c) {
		ContentValues values = new ContentValues();
		values.put(COLONNE_LOCATION, c.getID());
		values.put(COLONNE_NOM, c.getPays());
		values.put(COLONNE_REGEXP, c.getRegexp());
		values.put(COLONNE_CODE, c.getCode());
		values.put(COLONNE_FLAG, c.getFlag());
		values.put(COLONNE_SHORT, c.getShort());
		return maBaseDonnees.insert("country", null, values);
	}

	/**
	 * Rows are matched with LIKE, so ASCII case is ignored and % or _ in loc act as wildcards;
	 * several rows can change. The location column is also rewritten from country.getID(), so the
	 * key itself can change. Returns the number of rows updated.
	 */
	public long updateCountry(String loc, Country country) {
		ContentValues values = new ContentValues();
		values.put(COLONNE_LOCATION, country.getID());
		values.put(COLONNE_NOM, country.getPays());
		values.put(COLONNE_REGEXP, country.getRegexp());
		values.put(COLONNE_CODE, country.getCode());
		values.put(COLONNE_FLAG, country.getFlag());
		values.put(COLONNE_SHORT, country.getShort());
		return maBaseDonnees.update("country", values, COLONNE_LOCATION + " LIKE ?",
				new String[] { String.valueOf(loc) });
	}

	/**
	 * An empty table gives null, not an empty list.
	 */
	public ArrayList<Country> getAllCountry() {
		Cursor cursor = maBaseDonnees.query("country", new String[] { COLONNE_ID,
				COLONNE_LOCATION, COLONNE_NOM, COLONNE_REGEXP, COLONNE_CODE, COLONNE_FLAG, COLONNE_SHORT },
				null, null, null, null, null, null);
		if (cursor.getCount() == 0) {
			cursor.close();
			return null;
		} else {
			ArrayList<Country> listC = new ArrayList<Country>();
			cursor.moveToFirst();
			do {
				Country c = new Country();
				c.setid(cursor.getInt(COLONNE_ID_ID));
				c.setID(cursor.getString(COLONNE_LOCATION_ID));
				c.setPays(cursor.getString(COLONNE_NOM_ID));
				c.setRegexp(cursor.getString(COLONNE_REGEXP_ID));
				c.setCode(cursor.getString(COLONNE_CODE_ID));
				c.setFlag(cursor.getString(COLONNE_FLAG_ID));
				c.setShort(cursor.getString(COLONNE_SHORT_ID));
				listC.add(c);
			} while (cursor.moveToNext());
			cursor.close();
			return listC;
		}
	}
	
	/**
	 * Removes every row in one statement.
	 */
	public void delete(){
		maBaseDonnees.execSQL("delete from country");
	}
}
