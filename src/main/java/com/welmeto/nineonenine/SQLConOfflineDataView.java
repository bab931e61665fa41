/*
 * Keeps a table of offline update records: addRecord appends a row, the readers return cursors
 * filtered by status, module or reference ID, and updateSingleRecord sets one row's status to "Y".
 * open() must be called first, because every method uses the helper it creates. Each reader takes
 * the database again from the helper, moves its cursor to the first row and leaves closing the
 * cursor to the caller.
 */
package com.welmeto.nineonenine;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class SQLConOfflineDataView
{

    private SQLiteDatabase database;
    private DatabaseHandler dbhelper;
    private Context ourcontext;

    public SQLConOfflineDataView(Context c )
    {
        ourcontext = c;
    }

    /**
     * The reads and writes take their database from the helper created here, so call this first.
     * addRecord closes that database, so each read takes it again from the helper.
     */
    public SQLConOfflineDataView open() throws SQLException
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
        String columns[] = { "id_ofum", "timestamp_ofum", "modulename_ofum", "refid_ofum", "linkname_ofum","parameterstring_ofum", "filepathname_ofum" };

        database = dbhelper.getWritableDatabase();
        Cursor c = database.query(TBL_NAME, columns, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public Cursor readEntrywithstatusflag(String TBL_NAME,String status,String module_name)
    {
        String columns[] = { "id_ofum", "modulename_ofum", "refid_ofum", "timestamp_ofum", "filepathname_ofum", "sitetype_ofum", "cyclename_ofum", "parameterstring_ofum", "linkname_ofum", "status_ofum" };

        database = dbhelper.getWritableDatabase();
        // Both status and module name must match exactly, and rows come back with the highest
        // id_ofum first.
        Cursor c = database.query(TBL_NAME, columns, "status_ofum=? And modulename_ofum=?", new String[]{status,module_name}, null, null, "id_ofum Desc", null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;

    }

    public Cursor readAllEntrywithstatusflag(String TBL_NAME,String status)
    {
        String columns[] = { "id_ofum", "modulename_ofum", "refid_ofum", "timestamp_ofum", "filepathname_ofum", "sitetype_ofum", "cyclename_ofum", "parameterstring_ofum", "linkname_ofum", "status_ofum" };

        database = dbhelper.getWritableDatabase();
        // Applies the same status filter and ordering as readEntrywithstatusflag, but for rows of
        // every module.
        Cursor c = database.query(TBL_NAME, columns, "status_ofum=? ", new String[]{status}, null, null, "id_ofum Desc", null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;

    }



    // reference IDs with the given status, newest first
    public Cursor readEntryForRestiction(String TBL_NAME, String status)
    {
        String columns[] = { "refid_ofum","status_ofum" };

        database = dbhelper.getWritableDatabase();
        Cursor c = database.query(TBL_NAME, columns, "status_ofum=?", new String[]{status}, null, null, "id_ofum Desc", null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;

    }


    public Cursor readDistinctEntry(String TBL_NAME, String column1,String column2,String column3, String regno,String column4,String value4)
    {
        database = dbhelper.getWritableDatabase();
        // column3 and column4 are pasted into the SQL text as column names while regno and value4
        // are bound as arguments, so the two column arguments must be real column names of
        // TBL_NAME.
        Cursor c = database.rawQuery("select refid_ofum,cyclename_ofum from " + TBL_NAME + " where " + column3+ " = "  + "?  And "+ column4 + " = " + "? ", new String[] {regno,value4});
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }


    public void addRecord(OfflineDataView Object, String TBL_NAME)
    {
        SQLiteDatabase db = dbhelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("modulename_ofum", Object.getM_strModuleName());
        values.put("refid_ofum", Object.getM_strReferenceID());
        values.put("linkname_ofum", Object.getM_strLinkName());
        values.put("parameterstring_ofum", Object.getM_strParameterString());
        values.put("filepathname_ofum", Object.getM_strFilePathName());
        values.put("sitetype_ofum", Object.getM_strSiteType());
        values.put("cyclename_ofum", Object.getM_strCycleName());
        values.put("questionid_ofum", Object.getM_strQuestionID());
        // id_ofum, timestamp_ofum and status_ofum are not set here, so they take whatever the
        // table definition supplies.
        values.put("answerid_ofum", Object.getM_strAnswerID());
        // Inserting Row
        db.insert(TBL_NAME, null, values);

        db.close(); // Closing database connection
    }




    public int updateSingleRecord(String TBL_NAME, String id)
    {
        SQLiteDatabase db = dbhelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("status_ofum","Y");
        // Returns the number of rows changed: 1 when a row has that id, 0 when none does.
        return db.update(TBL_NAME, values, "id_ofum" + " = ?", new String[] { String.valueOf(id) });

    }
}
