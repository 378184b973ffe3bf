/*
 * Stores and reads the sender record in the "expediteur" table through a database opened by a
 * MaBaseOnHelper. open() must be called before the other methods, because only it sets the
 * maBaseDonnees field. getExpediteur reads just the first row, insertExpediteur adds a row, and
 * updateExpediteur rewrites the row with a given id. Every column is read and written as a string
 * except pub, which is an int.
 */
package pelvitia.torrolix.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import pelvitia.torrolix.object.Expediteur;

public class DABManagerExpediteur {
	private MaBaseOnHelper baseHelper;
	private SQLiteDatabase maBaseDonnees;

	private static String COLONNE_ID = "id";
	private static int COLONNE_ID_ID = 0;
	private static String COLONNE_CIVILITE = "civilite";
	private static int COLONNE_CIVILITE_ID = 1;
	private static String COLONNE_PRENOM = "prenom";
	private static int COLONNE_PRENOM_ID = 2;
	private static String COLONNE_NOM = "nom";
	private static int COLONNE_NOM_ID = 3;
	private static String COLONNE_EMAIL = "email";
	private static int COLONNE_EMAIL_ID = 4;
	private static String COLONNE_TELEPHONE = "telephone";
	private static int COLONNE_TELEPHONE_ID = 5;
	private static String COLONNE_PUB = "pub";
	/**
	 * Index of pub in the projection of getExpediteur; it is the one column read with getInt.
	 */
	public static int COLONNE_PUB_ID = 6;
	private static String COLONNE_PAYS_CODE = "pays";
	private static int COLONNE_PAYS_ID = 7;

	public DABManagerExpediteur(Context context) {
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

	/**
	 * There is no selection, so the result is the first row in the order the query returns them;
	 * an empty table gives null.
	 */
	public Expediteur getExpediteur() {
		Cursor cursor;
		cursor = maBaseDonnees.query("expediteur", new String[] { COLONNE_ID,
				COLONNE_CIVILITE, COLONNE_PRENOM, COLONNE_NOM, COLONNE_EMAIL,
				COLONNE_TELEPHONE, COLONNE_PUB, COLONNE_PAYS_CODE }, null,
				null, null, null, null);
		if (cursor.getCount() == 0) {
			cursor.close();
			return null;
		}
		cursor.moveToFirst();
		Expediteur e = new Expediteur();
		e.setId(cursor.getInt(COLONNE_ID_ID));
		e.setCivilite(cursor.getString(COLONNE_CIVILITE_ID));
		e.setPrenom(cursor.getString(COLONNE_PRENOM_ID));
		e.setNom(cursor.getString(COLONNE_NOM_ID));
		e.setEmail(cursor.getString(COLONNE_EMAIL_ID));
		e.setTelephone(cursor.getString(COLONNE_TELEPHONE_ID));
		e.setPub(cursor.getInt(COLONNE_PUB_ID));
		e.setPays(cursor.getString(COLONNE_PAYS_ID));
		cursor.close();
		return e;
	}

	/**
	 * id is not put, so the Expediteur's own id is never written. Returns the new row id, or -1 on
	 * failure.
	 */
	public long insertExpediteur(Expediteur e) {
		ContentValues values = new ContentValues();
		values.put(COLONNE_CIVILITE, e.getCivilite());
		values.put(COLONNE_PRENOM, e.getPrenom());
		values.put(COLONNE_NOM, e.getNom());
		values.put(COLONNE_EMAIL, e.getEmail());
		values.put(COLONNE_TELEPHONE, e.getTelephone());
		values.put(COLONNE_PUB, e.getPub());
		values.put(COLONNE_PAYS_CODE, e.getPays());
		return maBaseDonnees.insert("expediteur", null, values);
	}

	/**
	 * The int id is placed inside a quoted LIKE literal; for example, 5 gives id LIKE '5',
	 * matching the row whose id reads as 5. The id column is not among the values, so the row
	 * keeps its id. Returns the number of rows updated.
	 */
	public long updateExpediteur(int id, Expediteur e) {
		ContentValues values = new ContentValues();
		values.put(COLONNE_CIVILITE, e.getCivilite());
		values.put(COLONNE_PRENOM, e.getPrenom());
		values.put(COLONNE_NOM, e.getNom());
		values.put(COLONNE_EMAIL, e.getEmail());
		values.put(COLONNE_TELEPHONE, e.getTelephone());
		values.put(COLONNE_PUB, e.getPub());
		values.put(COLONNE_PAYS_CODE, e.getPays());
		return maBaseDonnees.update("expediteur", values, COLONNE_ID + " LIKE '"
				+ id + "'", null);
	}
}
