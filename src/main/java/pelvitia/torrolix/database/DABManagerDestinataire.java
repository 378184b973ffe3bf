package pelvitia.torrolix.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import pelvitia.torrolix.object.Destinataire;

public class DABManagerDestinataire {
	private MaBaseOnHelper baseHelper;
	private SQLiteDatabase maBaseDonnees;

	private static String COLONNE_ID = "id";
	private static int COLONNE_ID_ID = 0;
	private static String COLONNE_PRENOM = "prenom";
	private static int COLONNE_PRENOM_ID = 1;
	private static String COLONNE_EMAIL = "email";
	private static int COLONNE_EMAIL_ID = 2;
	private static String COLONNE_PHONE = "phone";
	private static int COLONNE_PHONE_ID = 3;
	private static String COLONNE_PAYS_CODE = "pays";
	private static int COLONNE_PAYS_ID = 4;

	public DABManagerDestinataire(Context context) {
		this.baseHelper = new MaBaseOnHelper(context, MaBaseOnHelper.BASE_NOM,
				null, MaBaseOnHelper.BASE_VERSION);
		// Sets the shared MaBaseOnHelper.TABLE to "destinataire". If a TorroLixDatabaseHelper
		// is constructed later, it sets TABLE to "events", and these methods then query that
		// table.
		MaBaseOnHelper.TABLE = "destinataire";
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

	//retourne le premier destinataire, trié selon le prénom donné
	public Destinataire getDestinataire(String prenom) {
		Cursor cursor;
		// prenom filters the rows (LIKE: ASCII case is ignored), and null means no row matches.
		cursor = maBaseDonnees.query(MaBaseOnHelper.TABLE, new String[] {
				COLONNE_ID, COLONNE_PRENOM, COLONNE_EMAIL, COLONNE_PHONE,
				COLONNE_PAYS_CODE }, COLONNE_PRENOM + " LIKE ?", new String[] { prenom }, null, null,
				null, null);
		if (cursor.getCount() == 0) {
			cursor.close();
			return null;
		}
		// Only the first matching row is returned.
		cursor.moveToFirst();
		Destinataire d = new Destinataire();
		d.setId(cursor.getInt(COLONNE_ID_ID));
		d.setPrenom(cursor.getString(COLONNE_PRENOM_ID));
		d.setEmail(cursor.getString(COLONNE_EMAIL_ID));
		d.setPhone(cursor.getString(COLONNE_PHONE_ID));
		d.setPays(cursor.getString(COLONNE_PAYS_ID));
		cursor.close();
		return d;
	}

	public Destinataire getDestinataire_short(String pays) {
		Cursor cursor;
		// Same shape as getDestinataire: pays filters the rows, and null means no row matches.
		cursor = maBaseDonnees.query(MaBaseOnHelper.TABLE, new String[] {
				COLONNE_ID, COLONNE_PRENOM, COLONNE_EMAIL, COLONNE_PHONE,
				COLONNE_PAYS_CODE }, COLONNE_PAYS_CODE + " LIKE ?", new String[] { pays }, null, null,
				null, null);
		if (cursor.getCount() == 0) {
			cursor.close();
			return null;
		}
		cursor.moveToFirst();
		Destinataire d = new Destinataire();
		d.setId(cursor.getInt(COLONNE_ID_ID));
		d.setPrenom(cursor.getString(COLONNE_PRENOM_ID));
		d.setEmail(cursor.getString(COLONNE_EMAIL_ID));
		d.setPhone(cursor.getString(COLONNE_PHONE_ID));
		d.setPays(cursor.getString(COLONNE_PAYS_ID));
		cursor.close();
		return d;
	}
	
	//retourne la liste de tous les mails des destinataire
	public ArrayList<Destinataire> getAllDestinataireMail() {
		Cursor cursor = maBaseDonnees.query(MaBaseOnHelper.TABLE, new String[] {
				COLONNE_ID, COLONNE_PRENOM, COLONNE_EMAIL, COLONNE_PHONE,
				COLONNE_PAYS_CODE }, null, null, null, null, null, null);
		if (cursor.getCount() == 0)
			return null;
		else {
			ArrayList<Destinataire> listD = new ArrayList<Destinataire>();
			cursor.moveToFirst();
			do {
				Destinataire d = new Destinataire();
				// Only email, phone and pays are filled; id and prenom keep Destinataire's
				// defaults.
				d.setEmail(cursor.getString(COLONNE_EMAIL_ID));
				d.setPhone(cursor.getString(COLONNE_PHONE_ID));
				d.setPays(cursor.getString(COLONNE_PAYS_ID));
				listD.add(d);
			} while (cursor.moveToNext());
			cursor.close();
			return listD;
		}
	}

	//retourne la liste de tous les destinataires
	public ArrayList<Destinataire> getAllDestinataire() {
		Cursor cursor = maBaseDonnees.query(MaBaseOnHelper.TABLE, new String[] {
				COLONNE_ID, COLONNE_PRENOM, COLONNE_EMAIL, COLONNE_PHONE,
				COLONNE_PAYS_CODE }, null, null, null, null, null, null);
		// Returns null instead of an empty list when there are no rows.
		if (cursor.getCount() == 0)
			return null;
		else {
			ArrayList<Destinataire> listD = new ArrayList<Destinataire>();
			cursor.moveToFirst();
			do {
				Destinataire d = new Destinataire();
				d.setId(cursor.getInt(COLONNE_ID_ID));
				d.setPrenom(cursor.getString(COLONNE_PRENOM_ID));
				d.setEmail(cursor.getString(COLONNE_EMAIL_ID));
				d.setPhone(cursor.getString(COLONNE_PHONE_ID));
				d.setPays(cursor.getString(COLONNE_PAYS_ID));
				listD.add(d);
			} while (cursor.moveToNext());
			cursor.close();
			return listD;
		}
	}

	public long insertDestinataire(Destinataire dest) {
		ContentValues values = new ContentValues();
		values.put(COLONNE_PRENOM, dest.getPrenom());
		values.put(COLONNE_EMAIL, dest.getEmail());
		values.put(COLONNE_PHONE, dest.getPhone());
		values.put(COLONNE_PAYS_CODE, dest.getPays());
		// id is not supplied here.
		return maBaseDonnees.insert(MaBaseOnHelper.TABLE, null, values);
	}

	// supprime ce destinataire
	public int deleteDestinataire(String prenom) {
		// The first name is compared with the prenom column. Single quotes are doubled so
		// the value can sit inside the quoted literal, for example a'b becomes 'a''b'. With LIKE,
		// % and _ still act as wildcards and ASCII case is ignored, so several rows can be
		// removed. Returns the count.
		String prenomEchappe = prenom.replace("'", "''");
		return maBaseDonnees.delete(MaBaseOnHelper.TABLE, COLONNE_PRENOM
				+ " LIKE '" + prenomEchappe + "'", null);
	}
}
