/*
 * Owns the app's SQLite database: it creates ten tables and offers generic lookups plus a
 * position-log workflow. Position rows are inserted with only latitude and longitude, so their id,
 * local timestamp and sync flag 0 come from column defaults. getAllRecords returns the flag-0
 * rows, updateSingleRecord sets a row's flag to 1, and the two count methods report totals.
 * onUpgrade just reruns onCreate, and each step there drops a table before creating it, so raising
 * DATABASE_VERSION deletes all stored rows. Each method opens the database through the helper.
 */
package com.welmeto.nineonenine;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper {

	// All Static variables
	// Database Version
	private static final int DATABASE_VERSION = 18;
	// Database Name
	private static final String DATABASE_NAME = "unopointdb";
	// Position log table name
	private static final String TABLE_NAME = "unogeopositionlog_ugpl";
	// Position log table column names
	private static final String KEY_ID = "id_ugpl";
	private static final String KEY_TimeStamp = "timestamp_ugpl";
	private static final String KEY_Lat = "lat_ugpl";
	private static final String KEY_Lon = "lon_ugpl";
	private static final String KEY_ServerSyncFlag = "serversyncflag_ugpl";
	
	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	// Creating Tables
	@Override
	public void onCreate(SQLiteDatabase db) {

		// getAllRecords reads SELECT * results by index and relies on this column order: 0 id, 1
		// timestamp, 2 lat, 3 lon, 4 sync flag. The INTEGER PRIMARY KEY aliases the rowid, so an
		// insert without an id gets the next rowid.
		String l_strQueryMesageLog = "CREATE TABLE " + TABLE_NAME + "("
				+ KEY_ID + " INTEGER PRIMARY KEY," + KEY_TimeStamp
				+ " DATETIME DEFAULT (DATETIME(current_timestamp, 'localtime'))," + KEY_Lat + " TEXT,"
				+ KEY_Lon + " TEXT," + KEY_ServerSyncFlag
				+ " INTEGER default 0" + ")";

		Log.d("SQL Table Created", l_strQueryMesageLog);
		// Dropping first lets onCreate run again on an existing database, from onUpgrade, without
		// a table-exists error.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		db.execSQL(l_strQueryMesageLog);

		// Creating Site Master Table
		String CREATE_SiteMasterTable = "CREATE TABLE " + "sitemaster_sm" + "("
						+ "siteid_sm" 			+ " TEXT,"  
						+ "siteaddress_sm" 		+ " TEXT,"
						+ "atmid_sm" 			+ " TEXT," 
						+ "completeflag_sm" 	+ " TEXT," 
						+ "fileattachflag_sm" 	+ " TEXT," 
						+ "role_sm" 			+ " TEXT," 
						+ "custname_sm"			+ " TEXT,"
						+ "custid_sm"		    + " TEXT,"
						+ "sitetypeid_sm"		+ " TEXT,"
						+ "cyclename_sm"        + " TEXT,"
						+ "lat_sm"       		+ " TEXT,"
						+ "lon_sm"				+ " TEXT,"
						+ "visitremaining_sm"	+ " TEXT,"
						+ "visitdone_sm"		+ " TEXT,"
						+ "minduration_sm"		+ " TEXT,"
						+ "minvisit_sm"			+ " TEXT,"
						+ "sitetype_sm"			+ " TEXT"
						+ " )";

		// No column here has a key or unique constraint, so repeated inserts of the same site all
		// persist.
		Log.d("SQL Table Created", CREATE_SiteMasterTable);
		db.execSQL("DROP TABLE IF EXISTS " + "sitemaster_sm");
		db.execSQL(CREATE_SiteMasterTable);
		
		//Create File Type Master Table
		String CREATE_FILE_TYPE_TABLE = "CREATE TABLE " + "filetypemaster_ftm" + "("
								+ "typeid"			+ " TEXT,"
								+ "typevalue"		+ " TEXT)";
		
		db.execSQL("DROP TABLE IF EXISTS " + "filetypemaster_ftm");
		db.execSQL(CREATE_FILE_TYPE_TABLE);
		Log.d("filetypemaster_ftm" , CREATE_FILE_TYPE_TABLE);
		
		//FOR OFFLINE UPDATE
		String CREATE_OFFLINEUPDATETABLE = "CREATE TABLE " + "offlineupdatemaster_ofum" + "("
								+ "id_ofum"	+ " INTEGER PRIMARY KEY AUTOINCREMENT, "	
								+ "modulename_ofum"	+ " VARCHAR(20), "
								+ " timestamp_ofum"	+ " DATETIME DEFAULT (DATETIME(current_timestamp, 'localtime')), "
								+ "refid_ofum"		+ " TEXT, "	
								+ " parameterstring_ofum "	+ " VARCHAR(500), " 
								+ " linkname_ofum"	+ " TEXT, " 							
								+ " status_ofum"		+ " TEXT DEFAULT 'N' ," 								
								+ " filepathdeleteflag_ofum"	+ " TEXT DEFAULT 'N' ," 
								+ " filepathname_ofum"	+ " TEXT , "	
								+ "sitetype_ofum"	+ " TEXT , "
								+ "cyclename_ofum"	+ " TEXT, "
								+ " questionid_ofum"		+ " TEXT, "
								+ "answerid_ofum"		+ " TEXT"
				                + " )";
		
		// AUTOINCREMENT keeps the ids of deleted rows from being reused, and both status and the
		// file-path delete flag start as 'N' unless an insert sets them. The leading spaces before
		// some column names are only whitespace in the SQL and don't become part of the names.
		Log.d("SQL Table Created", CREATE_OFFLINEUPDATETABLE);		
		db.execSQL("DROP TABLE IF EXISTS " + "offlineupdatemaster_ofum");
		db.execSQL(CREATE_OFFLINEUPDATETABLE);
		
		//FOR QUESTION TABLE
		String CREATE_QUESTIONTABLE = "CREATE TABLE " + "hkquestionmaster_qm" + "("
				+ "questiontypeid_qm" 	+ " TEXT,"
				+ "questiontypevalue_qm"	+ " TEXT,"
				+ "siteid_qm"	+ " TEXT,"
				+ "roleid_qm"	+ " TEXT"
				+ " )";
		
		Log.d("SQL Table Created", CREATE_QUESTIONTABLE);		
		db.execSQL("DROP TABLE IF EXISTS " + "hkquestionmaster_qm");
		db.execSQL(CREATE_QUESTIONTABLE);
		
		//FOR ANSWER TABLE
		String CREATE_ANSWERTABLE = "CREATE TABLE " + "hkanswermaster_am" + "("
				+ "answertypeid_am" 	+ " TEXT,"
				+ "answertypevalue_am"	+ " TEXT,"
				+ "questiontypeid_am"	+ " TEXT,"
				+ "imageflag_am"	+ " TEXT,"
				+ "siteid_am"	+ " TEXT"
				+ " )";
		
		Log.d("SQL Table Created", CREATE_ANSWERTABLE);		
		db.execSQL("DROP TABLE IF EXISTS " + "hkanswermaster_am");
		db.execSQL(CREATE_ANSWERTABLE);
		
		
		//IMAGE MASTER
		String CREATE_IMAGETABLE = "CREATE TABLE " + "imagemaster_im" + "("
							+ "questiontypeid_im" + " TEXT,"
							+ "imagepath_im" + " TEXT,"
							+ "answerid_im" + " TEXT" + ")";
		
		db.execSQL("DROP TABLE IF EXISTS " + "imagemaster_im");
		db.execSQL(CREATE_IMAGETABLE);
		Log.d("imagemaster_im" , CREATE_IMAGETABLE);
		
		//FOR CYCLE TIME MASTER
		String CYCLE_TIME_MASTER = "CREATE TABLE " + "Reportingcycletime_rctm" + "("
							+ "id" + " TEXT,"
							+ "cycleto" + " TEXT,"
							+ "cyclefrom" + " TEXT" + ")";
		db.execSQL("DROP TABLE IF EXISTS " + "Reportingcycletime_rctm");
		db.execSQL(CYCLE_TIME_MASTER);
		Log.d("Reportingcycletime_rctm" , CYCLE_TIME_MASTER);
		
		//FOR SETTING TABLE MST
		String SETTING_MST = "CREATE TABLE " + "settingmst_smst" + "("
							+ "geofencingflag" + " TEXT,"
							+ "range" + " TEXT" + ")";
		db.execSQL("DROP TABLE IF EXISTS " + "settingmst_smst");
		db.execSQL(SETTING_MST);
		Log.d("Reportingcycletime_rctm" , SETTING_MST);
		
		//CREATE SITE DEFAULT VALUE TABLE
		String SITE_DEFAULTVALUE = "CREATE TABLE " + "sitemasterdefaultvalue_smsdvt" + "("
								+ "siteid_smsdvt" + " TEXT,"
								+ "questionid_smsdvt" + " TEXT,"
								+ "defaultvalue_smsdvt" + " TEXT" + ")";
		
		db.execSQL("DROP TABLE IF EXISTS " + "sitemasterdefaultvalue_smsdvt");
		db.execSQL(SITE_DEFAULTVALUE);
		Log.d("sitedefaultvalue_smsdvt", SITE_DEFAULTVALUE);
		
	}
	
	// Upgrading database
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		// Create tables again
		onCreate(db);
	}
	
	// Drop Table
	public void dropTable(String l_TableName) {
		// The name is concatenated into the SQL, so it must be a plain table name; IF EXISTS turns
		// dropping an absent table into a no-op. A table dropped here comes back only when
		// onCreate runs again.
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("DROP TABLE IF EXISTS " + l_TableName);
	}

	// Counting total number of records
	public long countTotalRecords() {
		SQLiteDatabase db = this.getReadableDatabase();
		// Counts every position row, synced or not. Since the shown writes only set the flag to 0
		// or 1, this minus countSyncRecords is the pending count: 10 total and 7 synced leaves 3.
		return DatabaseUtils.queryNumEntries(db, TABLE_NAME);

	}

	// Counting total synched number of records
	public long countSyncRecords() {
		SQLiteDatabase db = this.getReadableDatabase();
		String countQuery = "select count(*) from " + TABLE_NAME + " Where "
				+ KEY_ServerSyncFlag + "=" + "1";
		// count(*) always yields exactly one row, so moveToFirst succeeds and an empty table gives
		// 0.
		Cursor cursor = db.rawQuery(countQuery, null);
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count;
	}

	// Counting rows matching three column values, for duplicate detection
	public long countforDublicateEntry(String l_strTableName, String l_strTableColumn1,
			String l_strTableColumn1Value, String l_strTableColumn2,
			String l_strTableColumn2Value, String l_strTableColumn3,
			String l_strTableColumn4Value) {
		SQLiteDatabase db = this.getReadableDatabase();
		// Table and column names are spliced into the SQL, while the three values are bound as
		// parameters; the third column is compared with l_strTableColumn4Value. For example,
		// ("hkanswermaster_am", "siteid_am", "S1", "questiontypeid_am", "Q2", "answertypeid_am",
		// "A3") counts the answer rows that match all three.
		String countQuery = "select count(*) from " + l_strTableName + " Where "
				+ l_strTableColumn1 + "=" + "?" + " "
				+ " and  " + l_strTableColumn2 + "=" + "?"
				+ " and  " + l_strTableColumn3
				+ "=" + "?";
		// String.valueOf on a null String returns the text "null", so a null value matches only
		// cells holding that literal word, never SQL NULL.
		Cursor cursor = db.rawQuery(countQuery, new String[] {
				String.valueOf(l_strTableColumn1Value),
				String.valueOf(l_strTableColumn2Value),
				String.valueOf(l_strTableColumn4Value) });
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count;
	}

	// To get search result and return string
	public String getSearchResultString(String l_strTableName,
			String l_strTableColumn1, String l_strTableColumn1Valuename,
			String l_strTableColumn1Value) {
		SQLiteDatabase db = this.getReadableDatabase();

		// Returns the first matching row's column, or "" when no row matches.
		Cursor cursor = db.query(l_strTableName, new String[] { l_strTableColumn1Valuename },
				l_strTableColumn1 + "=?",
				new String[] { String.valueOf(l_strTableColumn1Value) }, null,
				null, null, null);
		// With no ORDER BY, SQLite decides which of several matching rows comes first; a matching
		// row whose column is NULL yields null, not "".
		String l_strResult = "";
		if (cursor != null && cursor.moveToFirst())
			l_strResult = cursor.getString(0);
		cursor.close();
		return l_strResult;
	}

	// To Debug All Records
	public void debugAllRecords() {
		String selectQuery = "SELECT  * FROM " + "ticketcustomerassetmaster_tcam";

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		// looping through all rows

		if (cursor.moveToFirst()) {
			do {
				String const_data1 = cursor.getString(0);
				String const_data2 = cursor.getString(1);
				String const_data3 = cursor.getString(2);
				String const_data4 = cursor.getString(2);

			} while (cursor.moveToNext());
		}

	}

	// Adding new record
	public void addRecord(PositionLog contact) {
		SQLiteDatabase db = this.getWritableDatabase();

		// Only lat and lon are set: id, timestamp and the 0 sync flag come from column defaults,
		// so each new row starts unsynced and shows up in getAllRecords.
		ContentValues values = new ContentValues();
		values.put(KEY_Lat, contact.get_strLat());
		values.put(KEY_Lon, contact.get_strLon());

		db.insert(TABLE_NAME, null, values);
		// This closes the helper's shared connection; later getReadableDatabase or
		// getWritableDatabase calls open it again.
		db.close();
	}

	// Getting single record
	public PositionLog getSingleRecord(int id) {
		SQLiteDatabase db = this.getReadableDatabase();

		// The projection order (id, lat, lon, timestamp, flag) matches the PositionLog constructor
		// arguments below, not the table's column order.
		Cursor cursor = db.query(TABLE_NAME, new String[] {
				KEY_ID, KEY_Lat, KEY_Lon, KEY_TimeStamp, KEY_ServerSyncFlag
				},
				KEY_ID + "=?", new String[] { String.valueOf(id) }, null,
				null, null, null);
		if (cursor != null)
			cursor.moveToFirst();

		// If no row has this id, moveToFirst leaves the cursor before the first row and getString
		// throws CursorIndexOutOfBoundsException.
		PositionLog contact = new PositionLog(Integer.parseInt(cursor
				.getString(0)), cursor.getString(1), cursor.getString(2),
				cursor.getString(3), cursor.getInt(4));
		cursor.close();
		return contact;
	}

	// Getting all unsynced records
	public List<PositionLog> getAllRecords() {
		List<PositionLog> contactList = new ArrayList<PositionLog>();
		// Select all unsynced rows
		String selectQuery = "SELECT  * FROM " + TABLE_NAME + " Where "
				+ KEY_ServerSyncFlag + " = 0" ;

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				PositionLog contact = new PositionLog();
				// These indexes assume SELECT * returns columns in the order onCreate declared
				// them; the id is read as text and parsed back to an int.
				contact.setID(Integer.parseInt(cursor.getString(0)));
				contact.set_strTimeStamp(cursor.getString(1));
				contact.set_strLat(cursor.getString(2));
				contact.set_strLon(cursor.getString(3));
				contact.set_intServerSyncFlag(cursor.getInt(4));
				// Adding record to list
				contactList.add(contact);
			} while (cursor.moveToNext());
		}
		cursor.close();

		// return record list
		return contactList;
	}

	// Marking a single record as synced
	public int updateSingleRecord(PositionLog contact) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		// Only the flag is written, keyed by contact.getID(); because id is the primary key, the
		// return is 1 for an existing id and 0 when none matches.
		values.put(KEY_ServerSyncFlag, 1);

		// updating row
		return db.update(TABLE_NAME, values, KEY_ID + " = ?",
				new String[] { String.valueOf(contact.getID()) });
	}
}
