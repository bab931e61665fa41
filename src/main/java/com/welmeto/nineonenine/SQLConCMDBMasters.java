/*
 * Stores and reads type/value lookup rows in whichever table the caller names, working through a
 * DatabaseHandler helper. open() must run before any other method, because every method reaches
 * the database through the helper that open() creates. Reads return cursors already moved to their
 * first row and left open, so the caller must close them. Inserts and deletes close the database
 * after each call. TypeValueToTypeID maps a stored value back to its ID.
 */
package com.welmeto.nineonenine;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class SQLConCMDBMasters
{

    private SQLiteDatabase database;
    private DatabaseHandler dbhelper;
    private Context ourcontext;

    public SQLConCMDBMasters(Context c)
    {
        ourcontext = c;
    }

    /**
     * Call this first: the read and write methods take their database from the helper it creates.
     * A write closes that database, so each read takes it again from the helper.
     */
    public SQLConCMDBMasters open() throws SQLException
    {
        dbhelper = new DatabaseHandler(ourcontext);
        database = dbhelper.getWritableDatabase();
        return this;
    }

    public void close()
    {
        dbhelper.close();
    }

    public Cursor readEntry(String TBL_NAME)
    {
        String columns[] = { "typeid", "typevalue" };

        // The caller owns the returned cursor and must close it; after moveToFirst it sits on the
        // first row, or past the end when the table is empty.
        database = dbhelper.getWritableDatabase();
        Cursor c = database.query(TBL_NAME, columns, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public Cursor readEntryclaimexpensetype(String TBL_NAME,String type)
    {
        String columns[] = { "typeid", "typevalue", "periodicflag" };

        database = dbhelper.getWritableDatabase();
        // Rows whose periodicflag equals type are left out, and so are rows where periodicflag is
        // NULL, because SQL's <> yields NULL rather than true for them.
        Cursor c = database.query(TBL_NAME, columns, "periodicflag<>?", new String[]{type}, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public void addRecord(SQLDataMasters Object, String TBL_NAME)
    {
        SQLiteDatabase db = dbhelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("typeid", Object.getM_strTypeID());
        values.put("typevalue", Object.getM_strTypeValue());
        // Inserting Row
        db.insert(TBL_NAME, null, values);
        db.close(); // Closing database connection
    }

    public void addRecordclaimexpensetype(SQLDataMasters Object, String TBL_NAME)
    {
        SQLiteDatabase db = dbhelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("typeid", Object.getM_strTypeID());
        values.put("typevalue", Object.getM_strTypeValue());
        // The extra field becomes periodicflag, the column that readEntryclaimexpensetype filters
        // on.
        values.put("periodicflag", Object.getM_strTypeExtra());
        // Inserting Row
        db.insert(TBL_NAME, null, values);
        db.close(); // Closing database connection
    }
    public void deleteAllRecords(String TBL_NAME)
    {
        SQLiteDatabase db = dbhelper.getWritableDatabase();
        // A null where clause removes every row of the named table.
        db.delete(TBL_NAME, null, null);
        db.close();
    }



    public String TypeValueToTypeID(String strTypeValue, String TBL_NAME)
    {
        String strTypeID="";
        String columns[] = {"typeid", "typevalue"};
        database = dbhelper.getWritableDatabase();
        Cursor c = database.query(TBL_NAME, columns,"typevalue=?", new String[]{strTypeValue}, null, null, null, null);
        // If several rows share the value, only the first row's ID is returned; if none matches,
        // the result stays the empty string.
        if (c != null && c.moveToFirst())
        {
            strTypeID=c.getString(0);
        }
        c.close();
        return strTypeID;
    }
}
