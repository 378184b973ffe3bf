/*
 * Reads, inserts and updates rows of the historique table through one writable SQLiteDatabase
 * handle. The constructor builds a MaBaseOnHelper and points the shared static
 * MaBaseOnHelper.TABLE at historique. open() must run before any query, since every other method
 * uses the handle it stores, and close() releases that handle. Rows come back as Historique
 * objects filled by column position, and inserts and updates copy all eight data columns from a
 * Historique.
 */
package pelvitia.torrolix.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

import pelvitia.torrolix.object.Historique;

public class DABManagerHistorique 
{
	private static final String COLONNE_ID 			= "id";
	private static final String COLONNE_CARTEID 	= "carteid";
	
	private static final String COLONNE_DATE 		= "date";
	private static final String COLONNE_CARTE_TITRE = "cartetitre";
	private static final String COLONNE_CARTE_EXPEDITEUR 		= "carteexpediteur";
	private static final String COLONNE_CARTE_DESTINATAIRE 		= "cartedestinataire";
	private static final String COLONNE_CARTE_NUMERO_ENVOIE 	= "cartenumeroenvoi";
	private static final String COLONNE_CARTE_NUMERO_COMMANDE 	= "cartenumerocommande";
	private static final String COLONNE_CARTE_LECTURE 	= "lecture";
	
	/**
	 * Positions of the columns in a SELECT * row; they follow the column order of
	 * CREATE_TABLE_HISTORIQUE, so reordering that schema would make getAllHistorique read the
	 * wrong fields.
	 */
	private static final int COLONNE_ID_ID 			= 0;
	private static final int COLONNE_CARTEID_ID 	= 1;
	private static final int COLONNE_DATE_ID 		= 2;
	private static final int COLONNE_CARTE_TITRE_ID = 3;
	private static final int COLONNE_CARTE_EXPEDITEUR_ID 			= 4;
	private static final int COLONNE_CARTE_DESTINATAIRE_ID 			= 5;
	private static final int COLONNE_CARTE_NUMERO_ENVOI_ID 			= 6;
	private static final int COLONNE_CARTE_NUMERO_COMMANDE_ID 		= 7;
	private static final int COLONNE_CARTE_LECTURE_ID 		= 8;
	
	private SQLiteDatabase maBaseDonnees;

	private final MaBaseOnHelper	baseHelper;


	
	public DABManagerHistorique(Context context) 
	{
		baseHelper 		= new MaBaseOnHelper(context, MaBaseOnHelper.BASE_NOM, null, MaBaseOnHelper.BASE_VERSION);
		// Because TABLE is static, any later assignment to it changes the table that
		// getAllHistorique and insertHistorique read and write.
		MaBaseOnHelper.TABLE = "historique";
	}

	public SQLiteDatabase open()
	{
	    maBaseDonnees = baseHelper.getWritableDatabase();
	    return maBaseDonnees;
	}
	
	public void close() {
        maBaseDonnees.close();
    }

	/**
	 * Returns every history row with the highest id first, or null both when the table is empty
	 * and when the query throws, so callers must check for null rather than for an empty list.
	 */
	public ArrayList<Historique> getAllHistorique()
	{
		try
		{
			String			req = "SELECT * FROM " + MaBaseOnHelper.TABLE + " ORDER BY " + COLONNE_ID + " DESC";
			
			Cursor c 			= maBaseDonnees.rawQuery( req, null );
			
			if(c.getCount() == 0) {
				c.close();
				return null;
			}
			
			ArrayList<Historique> resultatHistorique = new ArrayList<Historique>();
			Historique historique;
			// The count check above guarantees a first row, so the do-while reads that row before
			// moveToNext advances; moveToNext returns false after the last row and ends the loop.
			c.moveToFirst();
			
			do
			{
				historique = new Historique();
				
				historique.setId(c.getInt(COLONNE_ID_ID));
				historique.setCarteid(c.getInt(COLONNE_CARTEID_ID));
				historique.setDate(c.getString(COLONNE_DATE_ID));
				historique.setCartetitre(c.getString(COLONNE_CARTE_TITRE_ID));
				historique.setCarteexpediteur(c.getString(COLONNE_CARTE_EXPEDITEUR_ID));
				historique.setCartedestinataire(c.getString(COLONNE_CARTE_DESTINATAIRE_ID));
				historique.setCartenumeroenvoi(c.getInt(COLONNE_CARTE_NUMERO_ENVOI_ID));
				historique.setCartenumerocommande(c.getString(COLONNE_CARTE_NUMERO_COMMANDE_ID));
				historique.setLecture(c.getInt(COLONNE_CARTE_LECTURE_ID));

				resultatHistorique.add(historique);
				
			} while( c.moveToNext() );
			
			c.close();
			
			return resultatHistorique;
		}
		catch( Exception e )
		{
			Log.w("", e);
			return null;
		}
	}
	
	
	/**
	 * Returns the new row id, or -1 when SQLite rejects the row, for example when a String getter
	 * returns null for one of the NOT NULL text columns. The id column is left out so that
	 * autoincrement assigns it.
	 */
	public long insertHistorique( Historique historique )
	{
		long resultat = -1;
		
		ContentValues	values;
		
		values = new ContentValues();
		
		values.put( COLONNE_CARTEID,			historique.getCarteid() );
		values.put( COLONNE_DATE, 				historique.getDate() );
		values.put( COLONNE_CARTE_TITRE, 		historique.getCartetitre() );
		values.put( COLONNE_CARTE_EXPEDITEUR, 	historique.getCarteexpediteur() );
		values.put( COLONNE_CARTE_DESTINATAIRE, historique.getCartedestinataire() );
		values.put( COLONNE_CARTE_NUMERO_ENVOIE, historique.getCartenumeroenvoi() );
		values.put( COLONNE_CARTE_NUMERO_COMMANDE, historique.getCartenumerocommande() );
		values.put( COLONNE_CARTE_LECTURE, historique.getLecture() );

		resultat 	= maBaseDonnees.insert( MaBaseOnHelper.TABLE, null, values );
			
		return( resultat );
	}
	
	public long updateHistorique(int idhistorique, Historique historique )
	{
		long resultat = -1;
		
		ContentValues	values;
		
		values = new ContentValues();
		
		values.put( COLONNE_CARTEID,			historique.getCarteid() );
		values.put( COLONNE_DATE, 				historique.getDate() );
		values.put( COLONNE_CARTE_TITRE, 		historique.getCartetitre() );
		values.put( COLONNE_CARTE_EXPEDITEUR, 	historique.getCarteexpediteur() );
		values.put( COLONNE_CARTE_DESTINATAIRE, historique.getCartedestinataire() );
		values.put( COLONNE_CARTE_NUMERO_ENVOIE, historique.getCartenumeroenvoi() );
		values.put( COLONNE_CARTE_NUMERO_COMMANDE, historique.getCartenumerocommande() );
		values.put( COLONNE_CARTE_LECTURE, historique.getLecture() );

		// For idhistorique 5 the WHERE clause becomes id LIKE '5', which has no wildcards and
		// matches only the row with id 5; the result is the number of rows changed, 0 when no such
		// row exists. All eight data columns are overwritten, so the Historique passed in must
		// carry every field. The table is named directly here, not read from MaBaseOnHelper.TABLE.
		resultat = maBaseDonnees.update("historique", 
				values, COLONNE_ID+ " LIKE '"+idhistorique+"'", null);

		return resultat ;
	}
}
