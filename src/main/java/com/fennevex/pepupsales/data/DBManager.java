/*
 * SQLiteOpenHelper for the app's database. onCreate builds the server-fed tables from
 * SERVER_TABLES, plus the feature, checkpoint, attendance, tracking and order-history tables.
 * Server rows arrive as ContentValues and replaceRows swaps them in whole. Attendance and tracking
 * records are inserted with sent 0; getUnsentRows later reads them and markSent flags them. The
 * checkpoint tables keep one row per task name, so a daily or manual sync can resume from its
 * incomplete tasks in SYNC_TASKS order. Reads go through query, which copies each cursor row into
 * a ContentValues.
 */
package com.fennevex.pepupsales.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fennevex.pepupsales.dao.AttendanceDAO;
import com.fennevex.pepupsales.dao.GcmMessageDAO;
import com.fennevex.pepupsales.dao.LocationBean;
import com.fennevex.pepupsales.dao.OrderHistoryDAO;
import com.fennevex.pepupsales.dao.TagDAO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's one database, order_taking.db.
 */
public class DBManager extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "order_taking.db";
	/**
	 * onUpgrade does nothing, so raising this number opens the database at the new version with
	 * the existing tables left unchanged.
	 */
	private static final int DATABASE_VERSION = 1;

	/** The sync tasks in their order; a task's id is its index. */
	public static final List<String> SYNC_TASKS = Arrays.asList("", "Retailer", "Category", "Scheme", "Tag");

	/** Tables filled from the server's rows: the table's name, then its columns as the server names them. */
	private static final String[][] SERVER_TABLES = {
			{ "retailer", "routeId", "retailerId", "retailerName", "address" },
			{ "category", "categoryId", "categoryName" },
			{ "scheme", "schemeId", "schemeName", "description" },
			{ "tag", "tagId", "tagName", "type" },
			{ "discipline_deviation", "salesmanId", "date", "description" },
			{ "gcm_message", "salesmanId", "messageId", "date", "time", "subject", "message",
					"takePhotoOfSampleBagStatus", "replyMessage" },
			{ "target_incentive", "salesmanId", "month", "target", "achieved", "incentive" } };

	/**
	 * The database file is opened on the first getReadableDatabase or getWritableDatabase call,
	 * not here.
	 */
	public DBManager(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String[] table : SERVER_TABLES) {
			// Element 0 is the table name and the rest are columns, all typed TEXT. For example,
			// {"category","categoryId","categoryName"} gives CREATE TABLE category (categoryId
			// TEXT, categoryName TEXT).
			String[] columns = Arrays.copyOfRange(table, 1, table.length);
			db.execSQL("CREATE TABLE " + table[0] + " (" + String.join(" TEXT, ", columns) + " TEXT)");
		}
		db.execSQL("CREATE TABLE view_configuration (featureId TEXT PRIMARY KEY, active INTEGER)");
		// The task name is the primary key, so updateCheckPoint can replace a task's row instead
		// of adding a second one.
		db.execSQL("CREATE TABLE checkpoint_daily_sync (taskId INTEGER, taskName TEXT PRIMARY KEY, status TEXT, date TEXT)");
		db.execSQL("CREATE TABLE checkpoint_manual_sync (taskId_manual_sync INTEGER, taskName_manual_sync TEXT PRIMARY KEY, status TEXT, date TEXT)");
		// sent defaults to 0, so every newly inserted record counts as unsent until markSent sets
		// it to 1.
		db.execSQL("CREATE TABLE attendance (id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, time TEXT, type TEXT,"
				+ " latitude TEXT, longitude TEXT, accuracy TEXT, locationProvider TEXT, base64 TEXT, sent INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE tracking (id INTEGER PRIMARY KEY AUTOINCREMENT, trackingType TEXT, date TEXT, time TEXT,"
				+ " latitude TEXT, longitude TEXT, accuracy TEXT, locationProvider TEXT, sent INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE order_history (salesmanId TEXT, retailerId TEXT, date TEXT, orderType TEXT, acctotalInvoiceAmt TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * The cursor is closed in finally even if copying throws, and an empty result gives an empty
	 * list. cursorRowToContentValues copies non-blob values as strings, so an INTEGER column such
	 * as active reads back as "1", which getAsInteger still converts.
	 */
	private List<ContentValues> query(String sql, String... args) {
		List<ContentValues> rows = new ArrayList<ContentValues>();
		Cursor cursor = getReadableDatabase().rawQuery(sql, args);
		try {
			while (cursor.moveToNext()) {
				ContentValues row = new ContentValues();
				DatabaseUtils.cursorRowToContentValues(cursor, row);
				rows.add(row);
			}
		} finally {
			cursor.close();
		}
		return rows;
	}

	/** Replaces a server table's rows with the ones the server sent. */
	public void replaceRows(String table, List<ContentValues> rows) {
		SQLiteDatabase db = getWritableDatabase();
		// The delete and all inserts run in one transaction. If any insertOrThrow fails, for
		// example because a key is not a column, setTransactionSuccessful is skipped,
		// endTransaction rolls back and the old rows remain.
		db.beginTransaction();
		try {
			db.delete(table, null, null);
			for (ContentValues row : rows) {
				db.insertOrThrow(table, null, row);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** A salesman's rows of a server table, in the order they came. */
	public List<ContentValues> getRows(String table, String salesmanId) {
		// The table name is concatenated into the SQL, so it must be a SERVER_TABLES table that
		// has salesmanId: discipline_deviation, gcm_message or target_incentive. ORDER BY rowid
		// gives the order in which replaceRows inserted the rows.
		return query("SELECT * FROM " + table + " WHERE salesmanId = ? ORDER BY rowid", salesmanId);
	}

	public void insertIntoViewConfigurationTable(HashMap<String, Boolean> features) {
		SQLiteDatabase db = getWritableDatabase();
		// Old features are deleted first, then each entry is inserted with active 1 or 0. insert
		// returns -1 instead of throwing when a row fails, for example on a duplicate featureId.
		db.delete("view_configuration", null, null);
		for (Map.Entry<String, Boolean> feature : features.entrySet()) {
			ContentValues values = new ContentValues();
			values.put("featureId", feature.getKey());
			values.put("active", feature.getValue() ? 1 : 0);
			db.insert("view_configuration", null, values);
		}
	}

	/** Feature id to active, in the order the features were stored. */
	public HashMap<String, Boolean> getViewConfiguration() {
		HashMap<String, Boolean> features = new LinkedHashMap<String, Boolean>();
		for (ContentValues row : query("SELECT featureId, active FROM view_configuration ORDER BY rowid")) {
			// A stored 1 reads back as true; any other value reads as false.
			features.put(row.getAsString("featureId"), row.getAsInteger("active") == 1);
		}
		return features;
	}

	/** The date of a checkpoint table (checkpoint_daily_sync or checkpoint_manual_sync); null when it is empty. */
	public String getDateOfSync(String table) {
		// MAX over an empty table still returns one row with a null date, so get(0) always finds a
		// row. Dates compare as text, so the largest string wins.
		return query("SELECT MAX(date) AS date FROM " + table).get(0).getAsString("date");
	}

	private void updateCheckPoint(String table, String idColumn, String nameColumn, String name, String status, String date) {
		ContentValues values = new ContentValues();
		// The id is the name's index in SYNC_TASKS; for example, "Scheme" gives 3. A name not in
		// the list (indexOf -1) gets 0, the same as the empty first entry.
		values.put(idColumn, Math.max(SYNC_TASKS.indexOf(name), 0));
		values.put(nameColumn, name);
		values.put("status", status);
		values.put("date", date);
		// CONFLICT_REPLACE on the name key deletes the task's old row and inserts this one, so
		// each task keeps only its latest status and date.
		getWritableDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void updateCheckPointofDailySync(String name, String status, String date) {
		updateCheckPoint("checkpoint_daily_sync", "taskId", "taskName", name, status, date);
	}

	public void updateCheckPointofManualSync(String name, String status, String date) {
		updateCheckPoint("checkpoint_manual_sync", "taskId_manual_sync", "taskName_manual_sync", name, status, date);
	}

	/** Incomplete tasks, first task first: ContentValues "taskId" and "taskName". */
	public List<ContentValues> getPendingTaskofDailySync() {
		// Only rows whose status is exactly "incomplete" count. Ordering by taskId follows
		// SYNC_TASKS order, and unknown names (id 0) come first.
		return query("SELECT taskId, taskName FROM checkpoint_daily_sync WHERE status = ? ORDER BY taskId", "incomplete");
	}

	/** Incomplete tasks, first task first: ContentValues "taskId_manual_sync" and "taskName_manual_sync". */
	public List<ContentValues> getPendingTaskofManualSync() {
		return query("SELECT taskId_manual_sync, taskName_manual_sync FROM checkpoint_manual_sync WHERE status = ?"
				+ " ORDER BY taskId_manual_sync", "incomplete");
	}

	/**
	 * Clearing removes every checkpoint, so getDateOfSync on this table then returns null.
	 */
	public void clearDailySyncCheckPointTable() {
		getWritableDatabase().delete("checkpoint_daily_sync", null, null);
	}

	public void clearManualSyncCheckPointTable() {
		getWritableDatabase().delete("checkpoint_manual_sync", null, null);
	}

	public List<TagDAO> getTagallownType(String type) {
		List<TagDAO> tags = new ArrayList<TagDAO>();
		for (ContentValues row : query("SELECT tagId FROM tag WHERE type = ?", type)) {
			TagDAO tag = new TagDAO();
			tag.setTagId(row.getAsString("tagId"));
			tags.add(tag);
		}
		return tags;
	}

	public List<OrderHistoryDAO> getOrderHistoryListBySalesmanIdByTodayDate(String salesmanId, String date) {
		List<OrderHistoryDAO> orders = new ArrayList<OrderHistoryDAO>();
		// There is no ORDER BY, so the rows come in whatever order SQLite returns.
		for (ContentValues row : query("SELECT orderType, acctotalInvoiceAmt FROM order_history"
				+ " WHERE salesmanId = ? AND date = ?", salesmanId, date)) {
			OrderHistoryDAO order = new OrderHistoryDAO();
			order.setOrderType(row.getAsString("orderType"));
			order.setAcctotalInvoiceAmt(row.getAsString("acctotalInvoiceAmt"));
			orders.add(order);
		}
		return orders;
	}

	/** Rows of that day that took an order, route ("Yes") or adhoc. */
	public String getTotalProductiveCallsByOrderHistoryListBySalesmanIdByTodayDate(String salesmanId, String date) {
		// COUNT always yields one row, read as a string, for example "0" for a day without orders.
		// Every matching row counts, so two orders to one retailer give "2".
		return query("SELECT COUNT(*) AS calls FROM order_history WHERE salesmanId = ? AND date = ?"
				+ " AND orderType IN ('Yes', 'Adhoc')", salesmanId, date).get(0).getAsString("calls");
	}

	/** The retailers visited that day, each once. */
	public String getTotalCallsByOrderHistoryListBySalesmanIdByTodayDate(String salesmanId, String date) {
		// COUNT(DISTINCT) counts each retailerId once and skips null ids, so two rows for one
		// retailer give "1".
		return query("SELECT COUNT(DISTINCT retailerId) AS calls FROM order_history WHERE salesmanId = ? AND date = ?",
				salesmanId, date).get(0).getAsString("calls");
	}

	public void insertIntoAttendanceTable(AttendanceDAO attendance) {
		ContentValues values = new ContentValues();
		values.put("date", attendance.getDate());
		values.put("time", attendance.getTime());
		values.put("type", attendance.getType());
		values.put("latitude", attendance.getLatitude());
		values.put("longitude", attendance.getLongitude());
		values.put("accuracy", attendance.getAccuracy());
		values.put("locationProvider", attendance.getLocationProvider());
		values.put("base64", attendance.getBase64());
		// sent is not set, so the column default 0 marks the record unsent. AUTOINCREMENT assigns
		// the id.
		getWritableDatabase().insert("attendance", null, values);
	}

	/**
	 * One AttendanceDAO a date, newest date first, with that day's morning (type "1") and evening
	 * (type "2") times, "" where missing. A null date gives every stored date.
	 */
	public List<AttendanceDAO> getAllAttendanceReportBYDate(String date) {
		// With a date, rows come in insertion order. Without one, they come newest date first by
		// text order, then by id within each date.
		List<ContentValues> rows = date == null
				? query("SELECT date, time, type FROM attendance ORDER BY date DESC, id")
				: query("SELECT date, time, type FROM attendance WHERE date = ? ORDER BY id", date);
		Map<String, AttendanceDAO> days = new LinkedHashMap<String, AttendanceDAO>();
		for (ContentValues row : rows) {
			AttendanceDAO day = days.get(row.getAsString("date"));
			if (day == null) {
				day = new AttendanceDAO();
				day.setDate(row.getAsString("date"));
				days.put(day.getDate(), day);
			}
			// A later row of the same type overwrites the earlier time. For example, rows (d,
			// 09:00, 1), (d, 18:00, 2) and (d, 09:05, 1) give one object for d with morning 09:05
			// and evening 18:00.
			if ("1".equals(row.getAsString("type"))) {
				day.setMorningAttendanceTime(row.getAsString("time"));
			} else if ("2".equals(row.getAsString("type"))) {
				day.setEveningAttendanceTime(row.getAsString("time"));
			}
		}
		// The LinkedHashMap keeps dates in the order they were first seen, which is the query's
		// order.
		return new ArrayList<AttendanceDAO>(days.values());
	}

	/** Records one tracking fix, "L" location or "D" distance, at the device's time. */
	public void insertIntoTrackingTable(String trackingType, LocationBean location) {
		// One Date feeds both formats, so date and time come from the same instant in the device's
		// default time zone.
		Date now = new Date();
		ContentValues values = new ContentValues();
		values.put("trackingType", trackingType);
		values.put("date", new SimpleDateFormat("yyyy-MM-dd").format(now));
		values.put("time", new SimpleDateFormat("HH:mm:ss").format(now));
		values.put("latitude", location.getLatitude());
		values.put("longitude", location.getLongitude());
		values.put("accuracy", location.getAccuracy());
		values.put("locationProvider", location.getLocationProvider());
		getWritableDatabase().insert("tracking", null, values);
	}

	/** Rows of attendance or tracking not yet sent, with their id and without the sent flag. */
	public List<ContentValues> getUnsentRows(String table) {
		// The table name is concatenated into the SQL, so only attendance or tracking, which have
		// id and sent columns, work here. The bound "0" is compared as a number because sent has
		// INTEGER affinity.
		List<ContentValues> rows = query("SELECT * FROM " + table + " WHERE sent = ? ORDER BY id", "0");
		for (ContentValues row : rows) {
			row.remove("sent");
		}
		return rows;
	}

	public void markSent(String table, long id) {
		ContentValues values = new ContentValues();
		values.put("sent", 1);
		// Matches one row by its id; an id that is not present changes nothing.
		getWritableDatabase().update(table, values, "id = ?", new String[] { String.valueOf(id) });
	}

	private GcmMessageDAO toGcmMessage(ContentValues row) {
		GcmMessageDAO message = new GcmMessageDAO();
		message.setMessageId(row.getAsString("messageId"));
		message.setDate(row.getAsString("date"));
		message.setTime(row.getAsString("time"));
		message.setSubject(row.getAsString("subject"));
		message.setMessage(row.getAsString("message"));
		message.setTakePhotoOfSampleBagStatus(row.getAsString("takePhotoOfSampleBagStatus"));
		message.setReplyMessage(row.getAsString("replyMessage"));
		return message;
	}

	/** The salesman's messages, newest first. */
	public List<GcmMessageDAO> getGcmMessagesList(String salesmanId) {
		List<GcmMessageDAO> messages = new ArrayList<GcmMessageDAO>();
		// Date and time sort as text, date first and then time, so their stored format decides
		// which message counts as newest.
		for (ContentValues row : query("SELECT * FROM gcm_message WHERE salesmanId = ? ORDER BY date DESC, time DESC",
				salesmanId)) {
			messages.add(toGcmMessage(row));
		}
		return messages;
	}

	/** The salesman's newest message, or null. */
	public GcmMessageDAO getLatestGcmMessages(String salesmanId) {
		List<GcmMessageDAO> messages = getGcmMessagesList(salesmanId);
		// Loads the whole list and returns its first entry, or null when the salesman has no
		// messages.
		return messages.isEmpty() ? null : messages.get(0);
	}
}
