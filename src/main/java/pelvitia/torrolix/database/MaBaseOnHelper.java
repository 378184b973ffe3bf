/*
 * Creates and migrates the SQLite file torrolix.db at schema version 7 through Android's
 * SQLiteOpenHelper. A fresh install runs onCreate, which creates all five tables from the
 * CREATE_TABLE strings. An existing file with a lower version runs onUpgrade instead, which adds
 * the columns and the table introduced since that version. The public static TABLE field carries a
 * table name shared by every user of the class, such as the history manager.
 */
package pelvitia.torrolix.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MaBaseOnHelper extends SQLiteOpenHelper{

        /**
         * This class never reads it; it stays null until another class assigns it, and any
         * assignment is seen by every user.
         */
        public static String TABLE;

        public static String BASE_NOM = "torrolix.db";
        /**
         * SQLiteOpenHelper compares this with the version stored in the file and calls onUpgrade
         * with both numbers when the file is older, so raising it needs a matching step in
         * onUpgrade.
         */
        public static int BASE_VERSION = 7;

        public static String CREATE_TABLE_EVENEMENT =
                "create table events "
                        + "("
                        + "eventID INTEGER PRIMARY KEY AUTOINCREMENT ,"
                        + "eventName TEXT NOT NULL, "
                        + "eventDate TEXT NOT NULL, "
                        + "eventType TEXT NOT NULL, "
                        + "eventRepeat INTEGER, "
                        + "facebookevent TEXT NOT NULL,  "
                        + "eventServID  TEXT,"
                        + "Id_contact text not null"
                        + ");";

        public static String CREATE_TABLE_DESTINATAIRE =
                "create table destinataire "
                        + "("
                        + "id integer primary key autoincrement, "
                        + "prenom text not null, "
                        + "email text not null, "
                        + "phone text, "
                        + "pays text "
                        + ");";


        public static String CREATE_TABLE_EXPEDITEUR =
                "create table expediteur "
                        + "("
                        + "id integer primary key autoincrement, "
                        + "civilite text not null, "
                        + "prenom text not null, "
                        + "nom text not null, "
                        + "email text not null, "
                        + "telephone text not null,"
                        + "pub int not null, "
                        + "pays text"
                        + ");";

        /**
         * This column order fixes the positions the history manager reads by index, so inserting a
         * column before lecture would shift those positions.
         */
        public static String CREATE_TABLE_HISTORIQUE =
                "create table historique "
                        + "("
                        + "id integer primary key autoincrement, "
                        + "carteid int not null, "
                        + "date text not null, "
                        + "cartetitre text not null, "
                        + "carteexpediteur text not null, "
                        + "cartedestinataire text not null,"
                        + "cartenumeroenvoi int not null,"
                        + "cartenumerocommande text not null,"
                        + "lecture int not null"
                        + ");";

        // the country list
        public static String CREATE_TABLE_COUNTRY =
                "create table country "
                        + "("
                        + "countryID INTEGER PRIMARY KEY AUTOINCREMENT ,"
                        + "id TEXT NOT NULL, "
                        + "name TEXT NOT NULL, "
                        + "regexp TEXT NOT NULL, "
                        + "code TEXT NOT NULL,  "
                        + "flag  TEXT,  "
                        + "short  TEXT"
                        + ");";



        /*
        Constructor
         */
        public MaBaseOnHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        /**
         * Runs only when the file does not exist yet, so it builds the newest schema directly and
         * none of the onUpgrade steps run for a new install.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_TABLE_EXPEDITEUR);
            db.execSQL(CREATE_TABLE_DESTINATAIRE);
            db.execSQL(CREATE_TABLE_HISTORIQUE);
            db.execSQL(CREATE_TABLE_EVENEMENT);
            db.execSQL(CREATE_TABLE_COUNTRY);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            // oldVersion tells which changes the existing file lacks; each one is applied in turn.
            if(oldVersion < 2){
                // Example: a file at version 1 runs both blocks, while a file at any version from
                // 2 through 6 runs only the Id_contact step; a file already at 7 never reaches
                // onUpgrade.
                db.execSQL("ALTER TABLE expediteur ADD COLUMN pays text ");
                db.execSQL("ALTER TABLE destinataire ADD COLUMN phone text ");
                db.execSQL("ALTER TABLE destinataire ADD COLUMN pays text ");
                db.execSQL(CREATE_TABLE_COUNTRY);
            }
            if(oldVersion < 7){
                // SQLite cannot add a NOT NULL column without a default, so the column added here
                // has no NOT NULL constraint, unlike the one onCreate builds; upgraded files may
                // therefore hold null in it.
                db.execSQL("ALTER TABLE events ADD COLUMN Id_contact text ");
            }


        }

    }
