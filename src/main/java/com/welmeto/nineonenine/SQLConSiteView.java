/*
 * Stores and reads site rows in an SQLite database through a DatabaseHandler. The constructor only
 * keeps a Context, and open() creates the helper and a writable database. Every other method goes
 * through dbhelper, so open() must be called before any of them. addRecord maps a SiteView onto
 * columns and inserts it, and readEntry and getAllRecords read rows back. The get... lookups each
 * read one column for rows matching an argument and return the value from the last matching row.
 */
package com.welmeto.nineonenine;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class SQLConSiteView {
	/**
	 * Created only in open(), so it is null until then and calls made before open() fail on it.
	 */
	private DatabaseHandler dbhelper;
	private SQLiteDatabase database;
	/**
	 * Table used by getAllRecords and the single-column lookups; readEntry, addRecord and
	 * deleteAllRecords take their table name as a parameter instead.
	 */
	private String TABLE_NAME="sitemaster_sm";

	
	public SQLConSiteView(Context c) { 
	ourcontext = c; 
	} 
	private Context ourcontext; 
	/**
	 * Builds the helper from the stored context and returns this so a caller can chain, e.g. new
	 * SQLConSiteView(c).open().readEntry(name).
	 */
	public SQLConSiteView open()  throws SQLException 
	{ 
		dbhelper = new DatabaseHandler(ourcontext); 
		database = dbhelper.getWritableDatabase(); 
		return this; 
	}
	
	public void close()
	{
		dbhelper.close();
	}
	
	/**
	 * Queries every row of the named table for the twelve listed columns, with no filter and no
	 * ordering.
	 */
	public Cursor readEntry(String TABLE_NAME1) 
	{

		String[] allColumns = new String[] { 
		"role_sm",
		"siteid_sm", 	 	 
		"custname_sm", 		
		"cyclename_sm", 	 
		"atmid_sm",	   
		"siteaddress_sm",	   	 

		"sitetype_sm",	   	 
		"minvisit_sm",	   		    
		"visitdone_sm",	   	   
		"visitremaining_sm", 
		"completeflag_sm", 
		"fileattachflag_sm" 
		}; 

			database = dbhelper.getWritableDatabase();
			Cursor c3 = database.query(TABLE_NAME1, allColumns, null, null, null,
			null, null);

			// moveToFirst places the cursor on the first row so a caller can read it at once. On
			// an empty table it returns false and the cursor is still returned with no row
			// selected. The cursor is left open and the caller must close it.
			if (c3 != null)
			{
			c3.moveToFirst();
			}
		return c3;
	}
	
	/**
	 * Inserts one row built from the SiteView into the given table; columns not put here stay at
	 * their table defaults.
	 */
	public void addRecord(SiteView m_strSiteView,String tableNameSite )
	{

		SQLiteDatabase db = dbhelper.getWritableDatabase();

		ContentValues values = new ContentValues(); 
		

		values.put("siteid_sm", m_strSiteView.getM_strSiteId());		
		values.put("siteaddress_sm", m_strSiteView.getM_strSiteAddress());	 
		values.put("completeflag_sm", m_strSiteView.getM_strCompleteFlag());
		
		// fileattachflag_sm mirrors the complete flag: "Y" gives "Y", and any other value, such as
		// "N" or "", gives "N". The complete flag must be non-null, since equals is called on it.
		if(m_strSiteView.getM_strCompleteFlag().equals("Y")){	 
			values.put("fileattachflag_sm", "Y");	
		}
		else {
			values.put("fileattachflag_sm", "N");	 
		}

		values.put("atmid_sm", m_strSiteView.getM_strAtmId());				
		values.put("custname_sm", m_strSiteView.getM_strCustName());	 	
		values.put("custid_sm", m_strSiteView.getM_strCustId());	 	 
		values.put("sitetypeid_sm", m_strSiteView.getM_strSiteID());	 	 
		values.put("cyclename_sm", m_strSiteView.getM_strCycleName());  
		values.put("lat_sm", m_strSiteView.getM_strLat());	 
		values.put("lon_sm", m_strSiteView.getM_strLon());	 
		values.put("role_sm", m_strSiteView.getM_strRole());    
	
		values.put("visitremaining_sm", m_strSiteView.getM_strVisitRemaining()); 
		values.put("visitdone_sm", m_strSiteView.getM_strVisitDone());	 	 
		values.put("minduration_sm", m_strSiteView.getM_strMinDuration());
		values.put("minvisit_sm", m_strSiteView.getM_strMinVisit());
		values.put("sitetype_sm", m_strSiteView.getM_strSiteType());	 
		
	    // insert returns the new row id or -1 on failure; the result is not checked, so a failed
	    // insert goes unreported.
	    db.insert(tableNameSite, null, values); 
	    db.close(); 

	}
	
	// Getting all site records
	public List<SiteView> getAllRecords() {
	    List<SiteView> siteList = new ArrayList<SiteView>();
	    // Select All Query
	    String selectQuery = "SELECT  * FROM " + TABLE_NAME;
	 
	    SQLiteDatabase db = dbhelper.getWritableDatabase();
	    Cursor cursor = db.rawQuery(selectQuery, null);
	 
	    // looping through all rows and adding to list
	    if (cursor.moveToFirst()) {
	        do {
	        	SiteView contact = new SiteView();
	            // SELECT * returns columns in table order, so indexes 1 to 4 only match site id,
	            // address, complete flag and file attach flag if the table declares them in that
	            // order after column 0. Other SiteView fields stay unset.
	            contact.setM_strSiteId(cursor.getString(1));
	            contact.setM_strSiteAddress(cursor.getString(2));
	            contact.setM_strCompleteFlag(cursor.getString(3));
	            contact.setM_strFileAttachFlag(cursor.getString(4));
	            
	            // Adding site to list
	            siteList.add(contact);
	        } while (cursor.moveToNext());
	    }
	    cursor.close();
	   
	    // return site list
	    return siteList;
	}
	
	public void deleteAllRecords(String tablename)
	{

		SQLiteDatabase db = dbhelper.getWritableDatabase();

		// A null where clause deletes every row of the table.
		db.delete(tablename, null, null);

		db.close(); 	      
	}

	public String getCustID(String strSiteId) 
	{ 
		String strCustID="",selectQ="";
		
		// Matches rows on custname_sm against the argument.
		selectQ="SELECT  custid_sm  FROM  "+TABLE_NAME+"  Where  custname_sm = ?";
			    
		SQLiteDatabase db = dbhelper.getWritableDatabase();
	    // The argument is bound to the ? placeholder, so it is compared as a value and not spliced
	    // into the SQL.
	    Cursor cursor = db.rawQuery(selectQ, new String[] { String.valueOf(strSiteId) });
	    
	    if (cursor.moveToFirst()) 
	    {
	        // Each matching row overwrites the result, so with several matches the last row the
	        // cursor returns wins; with none the empty string is returned.
	        do 
	        {
	        	strCustID = cursor.getString(0);
	        } 
	        while (cursor.moveToNext());
	    }   	
	    
		cursor.close();
		return strCustID;		
	}

	public String getSiteID(String strSiteId) 
	{ 
		String strSiteIDs="",selectQ="";
		
		// Returns sitetypeid_sm, which addRecord filled from getM_strSiteID, for the given
		// siteid_sm.
		selectQ="SELECT  sitetypeid_sm  FROM  "+TABLE_NAME+"  Where  siteid_sm = ?";
			    
		SQLiteDatabase db = dbhelper.getWritableDatabase();
	    Cursor cursor = db.rawQuery(selectQ, new String[] { String.valueOf(strSiteId) });
	    
	    if (cursor.moveToFirst()) 
	    {
	        do 
	        {
	        	strSiteIDs = cursor.getString(0);
	        } 
	        while (cursor.moveToNext());
	    }   	
	    
		cursor.close();
		return strSiteIDs;		
	}
	
	public String getSiteLat(String strSiteId) 
	{ 
		String strSiteLat="",selectQ="";
		
		// lat_sm is read as a string, so any number parsing is up to the caller; "" means no
		// matching site.
		selectQ="SELECT  lat_sm  FROM  "+TABLE_NAME+"  Where  siteid_sm = ?";
			    
		SQLiteDatabase db = dbhelper.getWritableDatabase();
	    Cursor cursor = db.rawQuery(selectQ, new String[] { String.valueOf(strSiteId) });
	    
	    if (cursor.moveToFirst()) 
	    {
	        do 
	        {
	        	strSiteLat = cursor.getString(0);
	        } 
	        while (cursor.moveToNext());
	    }   	
	    
		cursor.close();
		return strSiteLat;		
	}
	
	public String getSiteLon(String strSiteId) 
	{ 
		String strSiteLon="",selectQ="";
		
		selectQ="SELECT  lon_sm  FROM  "+TABLE_NAME+"  Where  siteid_sm = ?";
			    
		SQLiteDatabase db = dbhelper.getWritableDatabase();
	    Cursor cursor = db.rawQuery(selectQ, new String[] { String.valueOf(strSiteId) });
	    
	    if (cursor.moveToFirst()) 
	    {
	        do 
	        {
	        	strSiteLon = cursor.getString(0);
	        } 
	        while (cursor.moveToNext());
	    }   	
	    
		cursor.close();
		return strSiteLon;		
	}	

	public String getSiteRole(String strSiteId) 
	{ 
		String strSiteRole="",selectQ="";
		
		selectQ="SELECT  role_sm  FROM  "+TABLE_NAME+"  Where  siteid_sm = ?";
			    
		SQLiteDatabase db = dbhelper.getWritableDatabase();
		
		Cursor cursor = db.rawQuery(selectQ, new String[] { String.valueOf(strSiteId) });
	    
	    if (cursor.moveToFirst()) 
	    {
	        do 
	        {
	        	strSiteRole = cursor.getString(0);
	        } 
	        while (cursor.moveToNext());
	    }   	
	    
		cursor.close();
		return strSiteRole;
	}

	public String getgoefencingflag(String tablename) 
	{  
		String goefncngflag="",selectQ="";
		
		// The table name is concatenated into the SQL, so it must be a valid table identifier.
		// With no where clause every row is read and the last row's value is returned.
		selectQ="SELECT  geofencingflag  FROM  "+tablename;
			    
		SQLiteDatabase db = dbhelper.getWritableDatabase();
	    Cursor cursor = db.rawQuery(selectQ, null);
	    
	    if (cursor.moveToFirst()) 
	    {
	        do 
	        {
	        	goefncngflag = cursor.getString(0);
	        } 
	        while (cursor.moveToNext());
	    }   	
	    
		cursor.close();
		return goefncngflag;		
	}

	public double getRange(String tablename) 
	{  
		// Stays 0 when the table has no rows, so a caller cannot tell an empty table from a stored
		// range of 0.
		double range = 0;
		String selectQ="SELECT  range  FROM  "+tablename;
			    
		SQLiteDatabase db = dbhelper.getWritableDatabase();
		
		Cursor cursor = db.rawQuery(selectQ, null);
		
		if (cursor.moveToFirst()) 
		{
		    do 
		    {
		    	range = cursor.getDouble(0);
		    } 
		    while (cursor.moveToNext());
		}   	
		
		cursor.close();
		return range;		
			

	}
}
