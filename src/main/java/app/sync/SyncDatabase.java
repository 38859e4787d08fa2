/*
 * Keeps track points and chat messages in one SQLite file, reached through a single process-wide
 * helper that getInstance creates and stop closes. addPoint inserts points with sent = 0 and
 * getUnsentPoints reads them in insertion order; once a batch is written, markSent flags and
 * prunes them, while getLastPoint reads the newest row whatever its flag. addMessage inserts
 * messages and getMessages reads them back as a cursor. All instance methods are synchronized on
 * the helper, so statements from different threads don't interleave.
 */
package app.sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elralix.android.tracker.chat.ChatMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Local store of recorded track points waiting to be sent and of chat messages.
 */
public class SyncDatabase extends SQLiteOpenHelper {
	private static final String DB_NAME = "sync.db";
	private static final int DB_VERSION = 1;

	/**
	 * Shared by all callers; stop() clears it so the next getInstance opens a new helper.
	 */
	private static SyncDatabase instance;

	private SyncDatabase(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	public static synchronized SyncDatabase getInstance(Context context) {
		if (instance == null) {
			// Keeps the application context, so the singleton doesn't hold on to the caller, such
			// as an activity or service.
			instance = new SyncDatabase(context.getApplicationContext());
		}
		return instance;
	}

	public static synchronized void stop() {
		if (instance != null) {
			instance.close();
			instance = null;
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// ChatFragment reads column 2 as the date, column 4 as the type ordinal and "message".
		db.execSQL("CREATE TABLE messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, message_id INTEGER, "
				+ "date INTEGER NOT NULL, message TEXT, type INTEGER NOT NULL)");
		// sent defaults to 0, so each new point starts unsent without addPoint setting the column.
		db.execSQL("CREATE TABLE points (_id INTEGER PRIMARY KEY AUTOINCREMENT, lat REAL, lon REAL, "
				+ "speed INTEGER, heading INTEGER, satellites INTEGER, event_id INTEGER, time INTEGER, "
				+ "input_status INTEGER, location_source INTEGER, location_radius INTEGER, ext_data TEXT, "
				+ "sent INTEGER NOT NULL DEFAULT 0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Drops the stored chat messages and track points, keeping the newest {@code keep} of each.
	 */
	public synchronized void reset(int keep) {
		SQLiteDatabase db = getWritableDatabase();
		// Both statements reuse the same bound argument; CAST turns the text binding into an
		// integer for LIMIT.
		String[] args = {String.valueOf(keep)};
		// Example: keep 2 over ids 1 to 5 keeps 4 and 5. A keep of 0 deletes every row, and a
		// negative keep makes SQLite's LIMIT unbounded, so nothing is deleted.
		db.execSQL("DELETE FROM messages WHERE _id NOT IN (SELECT _id FROM messages ORDER BY _id DESC LIMIT CAST(? AS INTEGER))", args);
		db.execSQL("DELETE FROM points WHERE _id NOT IN (SELECT _id FROM points ORDER BY _id DESC LIMIT CAST(? AS INTEGER))", args);
	}

	public synchronized void addPoint(TrackPoint point) {
		ContentValues values = new ContentValues();
		values.put("lat", point.getLat());
		values.put("lon", point.getLon());
		values.put("speed", point.getSpeed());
		values.put("heading", point.getHeading());
		values.put("satellites", point.getSatellites());
		values.put("event_id", point.getEventId());
		values.put("time", point.getTime());
		values.put("input_status", point.getInputStatus());
		values.put("location_source", point.getLocationSource());
		values.put("location_radius", point.getLocationRadius());
		values.put("ext_data", point.getExtData());
		// AUTOINCREMENT gives each later point a larger _id, which the ordering by _id in the
		// reads and markSent relies on.
		getWritableDatabase().insert("points", null, values);
	}

	/**
	 * The newest recorded point, sent or not; null when none is stored.
	 */
	public synchronized TrackPoint getLastPoint() {
		Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM points ORDER BY _id DESC LIMIT 1", null);
		try {
			// Null when the table is empty; the cursor is closed either way.
			return cursor.moveToFirst() ? readPoint(cursor) : null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * The oldest points not sent yet, at most {@code limit}.
	 */
	public synchronized List<TrackPoint> getUnsentPoints(int limit) {
		List<TrackPoint> points = new ArrayList<>();
		// Ascending _id puts the oldest first, so the last element has the highest id and is the
		// one to pass to markSent.
		Cursor cursor = getReadableDatabase().rawQuery(
				"SELECT * FROM points WHERE sent = 0 ORDER BY _id LIMIT CAST(? AS INTEGER)",
				new String[]{String.valueOf(limit)});
		try {
			while (cursor.moveToNext()) {
				points.add(readPoint(cursor));
			}
		} finally {
			cursor.close();
		}
		return points;
	}

	/**
	 * Marks the points up to {@code lastId} as sent and removes sent ones but the newest.
	 */
	public synchronized void markSent(int lastId) {
		SQLiteDatabase db = getWritableDatabase();
		// Flags every row up to lastId, including any unsent row below it.
		db.execSQL("UPDATE points SET sent = 1 WHERE _id <= ?", new Object[]{lastId});
		// Always keeps the row with the highest id, even if sent, so getLastPoint still finds a
		// point. Example: with ids 1 to 5, lastId 3 deletes 1 to 3, and lastId 5 deletes 1 to 4
		// and keeps 5.
		db.execSQL("DELETE FROM points WHERE sent = 1 AND _id < (SELECT MAX(_id) FROM points)");
	}

	private static TrackPoint readPoint(Cursor c) {
		// Columns are looked up by name, so the column order of SELECT * doesn't matter.
		return new TrackPoint(
				c.getInt(c.getColumnIndexOrThrow("_id")),
				c.getDouble(c.getColumnIndexOrThrow("lat")),
				c.getDouble(c.getColumnIndexOrThrow("lon")),
				c.getInt(c.getColumnIndexOrThrow("speed")),
				c.getInt(c.getColumnIndexOrThrow("heading")),
				c.getInt(c.getColumnIndexOrThrow("satellites")),
				c.getInt(c.getColumnIndexOrThrow("event_id")),
				c.getLong(c.getColumnIndexOrThrow("time")),
				c.getInt(c.getColumnIndexOrThrow("input_status")),
				c.getInt(c.getColumnIndexOrThrow("location_source")),
				c.getInt(c.getColumnIndexOrThrow("location_radius")),
				c.getString(c.getColumnIndexOrThrow("ext_data")));
	}

	public synchronized void addMessage(ChatMessage message) {
		ContentValues values = new ContentValues();
		values.put("message_id", message.getId());
		values.put("date", message.getSentDate());
		values.put("message", message.getText());
		// The type is stored as its enum ordinal, so reordering the enum's constants changes how
		// existing rows read back.
		values.put("type", message.getType().ordinal());
		getWritableDatabase().insert("messages", null, values);
	}

	/**
	 * The newest {@code limit} messages, oldest first.
	 */
	public synchronized Cursor getMessages(int limit) {
		// The inner query takes the newest limit rows by date, with _id breaking ties, and the
		// outer query puts them back in ascending order; for example, limit 2 over dates 10, 20
		// and 30 returns 20 then 30.
		Cursor cursor = getReadableDatabase().rawQuery(
				"SELECT * FROM (SELECT _id, message_id, date, message, type FROM messages "
						+ "ORDER BY date DESC, _id DESC LIMIT CAST(? AS INTEGER)) ORDER BY date, _id",
				new String[]{String.valueOf(limit)});
		// Fills the window here, off the main thread.
		cursor.getCount();
		// The caller owns the returned cursor and must close it.
		return cursor;
	}
}
