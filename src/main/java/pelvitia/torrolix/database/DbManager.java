/*
 * Keeps one process-wide DbManager holding a TorroLixDatabaseHelper and shares a single
 * SQLiteDatabase among callers by counting opens. The first openDatabase call obtains the database
 * from the helper, later calls return the same object, and closeDatabase closes it only when the
 * count drops back to zero. Each openDatabase therefore needs a matching closeDatabase.
 */
package pelvitia.torrolix.database;

import android.database.sqlite.SQLiteDatabase;

public class DbManager {
    private static TorroLixDatabaseHelper mDatabaseHelper;
    private static DbManager instance;
    private SQLiteDatabase mDatabase;

    /**
     * Example: two openDatabase calls set it to 2; one closeDatabase brings it to 1 and leaves the
     * database open for the other caller.
     */
    private int mOpenCounter;

    public static TorroLixDatabaseHelper getmDatabaseHelper() {
        return mDatabaseHelper;
    }

    /**
     * Only the first call stores the helper; later calls with another helper are ignored.
     */
    public static synchronized void initializeInstance(TorroLixDatabaseHelper helper) {
        if (instance == null) {
            instance = new DbManager();
            mDatabaseHelper = helper;
        }
    }

    public static synchronized DbManager getInstance() {

        initializeInstance(mDatabaseHelper);

        if (instance == null) {
            throw new IllegalStateException(DbManager.class.getSimpleName() +
                    " is not initialized, call initializeInstance(..) method first.");
        }

        return instance;
    }

    public synchronized SQLiteDatabase openDatabase() {
        mOpenCounter++;
        if(mOpenCounter == 1) {
            // Opening new database
            mDatabase = mDatabaseHelper.open();
        }
        return mDatabase;
    }

    public synchronized void closeDatabase() {
        mOpenCounter--;
        if(mOpenCounter == 0) {
            // Closing database
            mDatabase.close();

        }
    }
}
