/*
 * Keeps event rows in the table named by the static MaBaseOnHelper.TABLE, which the constructor
 * sets to "events". Because that field is shared, constructing a DABManagerDestinataire afterwards
 * switches it to "destinataire", and every query here then goes to that table. open() must run
 * before getEventCount, getAllEvent, dates, getEventByDate, UpdateEvent and DeleteEvent. AddEvent
 * opens the database itself and closes it at the end, so the db field then refers to a closed
 * database until open() is called again.
 */
package pelvitia.torrolix.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

import pelvitia.torrolix.object.AddedEvent;

public class TorroLixDatabaseHelper {
	private MaBaseOnHelper baseHelper;
	private SQLiteDatabase db;
	final static String eventType = "eventType";
	final static String eventName = "eventName";
	final static String eventRepeat = "eventRepeat";

	/**
	 * Column names; eventColID is the key that UpdateEvent and DeleteEvent match on.
	 */
	static String eventDate = "eventDate";
	static String eventColID = "eventID";
	static String Id_contact = "Id_contact";
	final static String cardSent = "CardSent";
	static String eventServID = "eventServID";

	final static String receiverTable = "Receiver";
	static String receiverColID = "ReceiverID";
	final static String receiverName = "ReceiverName";
	final static String receiverMailID = "ReceiverMail";

	final static String COLUMN_FACEBOOK_EVENT = "facebookevent";

	public TorroLixDatabaseHelper(Context context) {
		this.baseHelper = new MaBaseOnHelper(context, MaBaseOnHelper.BASE_NOM,
				null, MaBaseOnHelper.BASE_VERSION);
		MaBaseOnHelper.TABLE = "events";
	}

	public SQLiteDatabase open() {
		db = baseHelper.getWritableDatabase();
		return db;
	}

	public void close() {
		db.close();
	}

	public SQLiteDatabase getBaseDonnees() {
		return db;
	}

	// Adding new event
	public void AddEvent(AddedEvent add_event) {

		// this.open() also sets the db field, so the close at the end of this method closes the
		// shared database too.
		SQLiteDatabase db = this.open();

		ContentValues values = new ContentValues();
		values.put(eventType, add_event.getEventType());
		values.put(eventName, add_event.getEventName());
		values.put(eventDate, add_event.getEventDate());
		values.put(eventRepeat, add_event.statusRepeatedFlag());
		values.put(COLUMN_FACEBOOK_EVENT, add_event.isFacebook_event());
		values.put(eventServID, add_event.getId_of_Servevent());
		values.put(Id_contact, add_event.getId_contact());

		// eventName is the null-column argument of insert, used only when values is empty. The
		// returned row id is dropped, so a failed insert is not reported.
		db.insert(MaBaseOnHelper.TABLE, eventName, values);

		db.close();
	}

	// Counting all events
	public int getEventCount() {
		// Counts by selecting every row and taking the cursor's row count.
		String countQuery = "Select * from " + MaBaseOnHelper.TABLE;
		Cursor cursor = db.rawQuery(countQuery, null);
		return cursor.getCount();
	}

	/**
	 * The getInt and getString indices follow this projection order: 0 id, 1 name, 2 date, 3 type,
	 * 4 repeat, 5 contact. The facebook flag and server id are not read, and no rows gives null.
	 */
	public ArrayList<AddedEvent> getAllEvent() {
		Cursor cursor = db.query(MaBaseOnHelper.TABLE, new String[] {
				eventColID, eventName, eventDate, eventType, eventRepeat,
				Id_contact }, null, null, null, null, null);

		if (cursor.getCount() == 0)
			return null;
		else {
			ArrayList<AddedEvent> listevent = new ArrayList<AddedEvent>();

			cursor.moveToFirst();
			do {
				AddedEvent event = new AddedEvent();
				event.setID(cursor.getInt(0));
				event.setEventType(cursor.getString(3));
				event.setEventName(cursor.getString(1));
				event.setEventDate(cursor.getString(2));
				event.setRepeatedFlag(cursor.getInt(4));
				event.setId_contact(cursor.getString(5));

				listevent.add(event);
			} while (cursor.moveToNext());
			cursor.close();
			return listevent;
		}
	}

	/**
	 * Collects one eventDate per row, duplicates included, in query order; no rows gives null
	 * instead of an empty list.
	 */
	public ArrayList<String> dates() {
		ArrayList<String> dates = new ArrayList<String>();

		Cursor cursor = db
				.query(MaBaseOnHelper.TABLE, new String[] { eventDate },
						null, null, null, null, null);
		int n = cursor.getCount();
		if (n == 0)
			return null;
		else {
			cursor.moveToFirst();
			do {
				dates.add(cursor.getString(0));
			} while (cursor.moveToNext());
			cursor.close();// penser à fermer le curseur
			return dates;
		}
	}

	/**
	 * Returns the open Cursor, which the caller must close. The date is wrapped in %, so it
	 * matches as a substring; "12" matches any stored date text containing 12.
	 */
	public Cursor getEventByDate(String date) {
		String[] columns = new String[] { eventColID, eventType, eventName,
				eventDate, eventRepeat, COLUMN_FACEBOOK_EVENT, eventServID };
		String selection = eventDate + " LIKE ?";
		return db.query(MaBaseOnHelper.TABLE, columns,
				selection, new String[] { "%" + date + "%" }, null, null, null);
	}

	// Updating single Event
	public int UpdateEvent(AddedEvent add_event) {
		// eventServID and Id_contact are not in these values, so an update leaves them unchanged.
		ContentValues values = new ContentValues();
		values.put(eventType, add_event.getEventType());
		values.put(eventName, add_event.getEventName());
		values.put(eventDate, add_event.getEventDate());
		values.put(eventRepeat, add_event.statusRepeatedFlag());
		values.put(COLUMN_FACEBOOK_EVENT, add_event.isFacebook_event());

		// The same update runs twice: the first count is logged, and the second, which matches the
		// same rows, is returned.
		int result = db.update(MaBaseOnHelper.TABLE, values, eventColID
				+ "=?", new String[] { String.valueOf(add_event.getID()) });
		Log.e("update", result + "");
		return db.update(MaBaseOnHelper.TABLE, values, eventColID + "=?",
				new String[] { String.valueOf(add_event.getID()) });
	}

	// Deleting single event
	public void DeleteEvent(AddedEvent add_event) {

		// Deletes rows whose eventID equals the event's id; the number deleted is not returned.
		db.delete(MaBaseOnHelper.TABLE, eventColID + "=?",
				new String[] { String.valueOf(add_event.getID()) });
	}

}
