/*
 * Keeps the local copies of question, answer, image, cycle-time, setting and default-value rows,
 * and answers lookups against them. addRecord picks the target columns by exact table name, and
 * the list readers map result columns onto the generic SQLHkMasters fields. open() must run first,
 * because every method gets its database from the helper that open() builds. Inserts and deletes
 * close the database after each call, while each query takes the database again from the helper
 * and closes only its cursor. Most single-value lookups walk all matching rows and keep the last
 * one, returning an empty string or zero when nothing matches.
 */
package com.welmeto.nineonenine;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class SQLConHkMasters
{

    private SQLiteDatabase database;
    private DatabaseHandler dbhelper;
    private Context ourcontext;

    public SQLConHkMasters(Context c )
    {
        ourcontext = c;
    }

    public SQLConHkMasters open() throws SQLException
    {
        dbhelper = new DatabaseHandler(ourcontext);
        database = dbhelper.getWritableDatabase();
        return this;
    }

    public void close()
    {
        dbhelper.close();
    }

    public void addRecord(SQLHkMasters Object, String TBL_NAME)
    {
        SQLiteDatabase db = dbhelper.getWritableDatabase();
        ContentValues values = new ContentValues();


        // The match is exact and case-sensitive; for a name that none of these blocks checks, no
        // column is put into values.
        if(TBL_NAME.equals("hkquestionmaster_qm")) {
            // The generic getters carry different columns per table; for questions, TypeExtra
            // holds the site and TypeExtra1 holds the role.
            values.put("questiontypeid_qm", Object.getM_strTypeID());
            values.put("questiontypevalue_qm", Object.getM_strTypeValue());
            values.put("siteid_qm", Object.getM_strTypeExtra());
            values.put("roleid_qm", Object.getM_strTypeExtra1());
        }

        if(TBL_NAME.equals("hkanswermaster_am")) {
            values.put("answertypeid_am", Object.getM_strTypeID());
            values.put("answertypevalue_am", Object.getM_strTypeValue());
            values.put("questiontypeid_am", Object.getM_strTypeExtra());
            values.put("imageflag_am", Object.getM_strTypeExtra1());
            // Only the answer table reads the site from getM_strSiteID; the question table takes
            // its site from TypeExtra.
            values.put("siteid_am", Object.getM_strSiteID());
        }


        if(TBL_NAME.equals("Reportingcycletime_rctm")) {
            values.put("id", Object.getM_strTypeID());
            values.put("cyclefrom", Object.getM_strTypeValue());
            values.put("cycleto", Object.getM_strTypeExtra());
        }

        if(TBL_NAME.equals("settingmst_smst")) {
            values.put("geofencingflag", Object.getM_strTypeID());
            values.put("range", Object.getM_strTypeValue());
        }

        if(TBL_NAME.equals("sitemasterdefaultvalue_smsdvt")) {
            values.put("siteid_smsdvt", Object.getM_strTypeID());
            values.put("questionid_smsdvt", Object.getM_strTypeValue());
            values.put("defaultvalue_smsdvt", Object.getM_strTypeExtra());
        }


        // Inserting Row
        db.insert(TBL_NAME, null, values);

        // Later reads in this class call getWritableDatabase again, so closing here does not stop
        // them.
        db.close(); // Closing database connection
    }

    public List<SQLHkMasters> getAllRecords(String site_id, String role_id)
    {
        List<SQLHkMasters> CategoryList = new ArrayList<SQLHkMasters>();
        // Select All Query
        String selectQuery = "SELECT  questiontypeid_qm,questiontypevalue_qm FROM  hkquestionmaster_qm where siteid_qm=? and roleid_qm =?";

        SQLiteDatabase db = this.dbhelper.getWritableDatabase();
        // String.valueOf on a null String returns the text "null", so a null site_id matches only
        // rows whose site is that literal text; it does not throw.
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(site_id), String.valueOf(role_id)});

        // looping through all rows and adding to list
        if (cursor.moveToFirst())
        {
            do
            {
                SQLHkMasters CategoryObject = new SQLHkMasters();
                CategoryObject.setM_strTypeID(cursor.getString(0));
                CategoryObject.setM_strTypeValue(cursor.getString(1));
                // Adding to list
                CategoryList.add(CategoryObject);
            }while (cursor.moveToNext());
        }

        cursor.close();
        return CategoryList;
    }

    public List getAllAnswer(String qustion_id,String siteid )
    {
        // The raw List holds only answer value strings, in the order the cursor returns them.
        List<String> CategoryList = new ArrayList<String>();

        String selectQuery = "SELECT  answertypevalue_am FROM  hkanswermaster_am where siteid_am=?   and questiontypeid_am=?";
        SQLiteDatabase db = this.dbhelper.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(siteid), String.valueOf(qustion_id)});

        // looping through all rows and adding to list
        if (cursor.moveToFirst())
        {
            do
            {
                // Adding to list
                CategoryList.add(cursor.getString(0));

            }while (cursor.moveToNext());
        }

        cursor.close();
        return CategoryList;
    }

    public String getImageFlagwithanswer( String qustion_id, String answertypevalue_am)
    {
        // Stays empty when no answer row matches the question and value pair.
        String image_ib = "";

        String selectQuery = "SELECT  imageflag_am FROM  hkanswermaster_am where questiontypeid_am=? And answertypevalue_am=?";
        SQLiteDatabase db = this.dbhelper.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(qustion_id), String.valueOf(answertypevalue_am)});

        // keeps the value of the last matching row
        if (cursor.moveToFirst())
        {
            do
            {
                image_ib =cursor.getString(0);

            }while (cursor.moveToNext());
        }

        cursor.close();
        return image_ib;
    }


    public void addRecordwithImage(SQLHkMasters Object, String TBL_NAME)
    {
        SQLiteDatabase db = dbhelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("questiontypeid_im", Object.getM_strTypeID());
        values.put("imagepath_im", Object.getM_strTypeValue());
        values.put("answerid_im", Object.getM_strTypeExtra());

        // Inserting Row
        db.insert(TBL_NAME, null, values);

        db.close(); // Closing database connection
    }


    /**
     * When a question has several image rows, the path from the last row read is returned; with no
     * rows the result is the empty string.
     */
    public String getImagePathagainstquestion( String qustion_id)
    {
        String image_ib = "";

        String selectQuery = "SELECT  imagepath_im FROM  imagemaster_im where questiontypeid_im=?";
        SQLiteDatabase db = this.dbhelper.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(qustion_id)});

        if (cursor.moveToFirst())
        {
            do
            {
                image_ib =cursor.getString(0);

            }while (cursor.moveToNext());
        }

        cursor.close();
        return image_ib;
    }


    public int getQuestionCount(String site_id, String role_id)
    {
        int Count = 0;
        // A COUNT query yields exactly one row, so the loop runs once; it counts only questions
        // whose value is not NULL.
        String selectQuery = "SELECT  Count(questiontypevalue_qm) FROM  hkquestionmaster_qm where siteid_qm=? and roleid_qm =?";

        SQLiteDatabase db = this.dbhelper.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(site_id), String.valueOf(role_id)});

        if (cursor.moveToFirst())
        {
            do
            {

                Count=cursor.getInt(0);

            }while (cursor.moveToNext());
        }

        cursor.close();
        return Count;
    }


    public String getAnswerID( String qustion_id, Object answertypevalue_am)
    {
        String answer_id = "";

        String selectQuery = "SELECT  answertypeid_am FROM  hkanswermaster_am where questiontypeid_am=? And  answertypevalue_am=?";
        SQLiteDatabase db = this.dbhelper.getWritableDatabase();
        // String.valueOf calls toString on the Object, so an Integer 3 is bound as "3" before it
        // is compared.
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(qustion_id), String.valueOf(answertypevalue_am)});

        if (cursor.moveToFirst())
        {
            do
            {
                answer_id =cursor.getString(0);

            }while (cursor.moveToNext());
        }

        cursor.close();
        return answer_id;
    }




    /**
     * The column order matches the mapping used by addRecordwithImage: question ID into TypeID,
     * path into TypeValue, answer ID into TypeExtra.
     */
    public List<SQLHkMasters> getAllImagepathnamewithquestionID() {
        List<SQLHkMasters> CategoryList = new ArrayList<SQLHkMasters>();
        // Select All Query
        String selectQuery = "SELECT  questiontypeid_im,imagepath_im,answerid_im FROM  imagemaster_im ";

        SQLiteDatabase db = this.dbhelper.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst())
        {
            do
            {

                SQLHkMasters CategoryObject = new SQLHkMasters();
                CategoryObject.setM_strTypeID(cursor.getString(0));
                CategoryObject.setM_strTypeValue(cursor.getString(1));
                CategoryObject.setM_strTypeExtra(cursor.getString(2));
                // Adding to list
                CategoryList.add(CategoryObject);
            }while (cursor.moveToNext());
        }

        cursor.close();
        return CategoryList;
    }

    /**
     * Returns the number of images for the question rather than a 0 or 1 flag; two stored images
     * give 2.
     */
    public int getQuestionflag(String questionid )
    {
        int flag = 0 ;

        String selectQuery = "SELECT  Count(*) FROM  imagemaster_im where questiontypeid_im= ?";
        SQLiteDatabase db = this.dbhelper.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(questionid)});

        if (cursor.moveToFirst())
        {
            do
            {
                flag =cursor.getInt(0);

            }while (cursor.moveToNext());
        }

        cursor.close();
        return flag;
    }


    public void DeleteFromDBForQuestion(String TBL_NAME, String id)
    {
        SQLiteDatabase db = dbhelper.getWritableDatabase();
        // The column name is fixed, so TBL_NAME must name a table that has questiontypeid_im;
        // every image row for that question is removed.
        db.delete(TBL_NAME, " questiontypeid_im= ?", new String[]{id});
        db.close();

    }

    public void DeleteFromDBForImage(String TBL_NAME, String imagepath)
    {
        SQLiteDatabase db = dbhelper.getWritableDatabase();
        // Removes every row whose path matches exactly, whatever question it belongs to.
        db.delete(TBL_NAME, " imagepath_im= ?", new String[]{imagepath});
        db.close();

    }

    public String getflagForImageinAnswermaster( String qustion_id,  String answerid_am)
    {
        String image_flag = "";

        String selectQuery = "SELECT  imageflag_am FROM  hkanswermaster_am where questiontypeid_am=? And  answertypeid_am=?";
        SQLiteDatabase db = this.dbhelper.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(qustion_id), String.valueOf(answerid_am)});

        if (cursor.moveToFirst())
        {
            do
            {
                image_flag =cursor.getString(0);

            }while (cursor.moveToNext());
        }

        cursor.close();
        return image_flag;
    }


    public String getflagForImageinImagemaster( String qustion_id,  String answerid_am)
    {
        int totalcount=0;

        String selectQuery = "SELECT  count(*) FROM  imagemaster_im where questiontypeid_im=? And  answerid_im=?";
        SQLiteDatabase db = this.dbhelper.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(qustion_id), String.valueOf(answerid_am)});

        if (cursor.moveToFirst())
        {
            do
            {
                totalcount=cursor.getInt(0);

            }while (cursor.moveToNext());
        }

        cursor.close();
        // Any count above zero gives "Y", zero gives "N"; for example, 3 matching image rows give
        // "Y".
        return (totalcount==0)?"N":"Y";
    }


    public int readDistinctEntry(String TBL_NAME)
    {
        int Count = 0;
        SQLiteDatabase db = this.dbhelper.getWritableDatabase();
        // The query always counts offlineupdatemaster_ofum rows whose status_ofum is 'N'.
        Cursor cursor = db.rawQuery("SELECT  Count(*) FROM  offlineupdatemaster_ofum where    status_ofum='N'", null);
        if (cursor.moveToFirst())
        {
            do
            {
                Count = cursor.getInt(0);

            }while (cursor.moveToNext());
        }

        cursor.close();
        return Count;

    }


    public int getcountinimagemaster()
    {
        int totalcount=0;

             String selectQuery = "SELECT  count(*) FROM  imagemaster_im ";
        SQLiteDatabase db = this.dbhelper.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst())
        {
            do
            {
                totalcount=cursor.getInt(0);

            }while (cursor.moveToNext());
        }

        cursor.close();
        return totalcount;
    }

    public List<SQLHkMasters> getCycleTime() {
        List<SQLHkMasters> CategoryList = new ArrayList<SQLHkMasters>();
        // Select All Query
        String selectQuery = "SELECT  cyclefrom,cycleto FROM  Reportingcycletime_rctm ";

        SQLiteDatabase db = this.dbhelper.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst())
        {
            do
            {

                SQLHkMasters CategoryObject = new SQLHkMasters();
               // Each value is split at colons, so "09:30" gives "09" and "30"; a value with no
               // colon throws ArrayIndexOutOfBoundsException at index 1, a NULL column throws
               // NullPointerException, and parts after the second are dropped.
               String[] cyclefrom=cursor.getString(0).split(":");
                CategoryObject.setM_strTypeID(cyclefrom[0]);
                CategoryObject.setM_strTypeValue(cyclefrom[1]);

                String[] cycleto=cursor.getString(1).split(":");
                CategoryObject.setM_strTypeExtra(cycleto[0]);
                CategoryObject.setM_strTypeExtra1(cycleto[1]);
                // Adding to list
                CategoryList.add(CategoryObject);
            }while (cursor.moveToNext());
        }

        cursor.close();
        return CategoryList;
    }


    /**
     * The default from the last matching row wins; when none matches, the empty string is
     * returned.
     */
    public String getDefaultvalue(String qustion_id,String siteid )
    {
        String defaultvalue="";

        String selectQuery = "SELECT  defaultvalue_smsdvt FROM  sitemasterdefaultvalue_smsdvt where siteid_smsdvt=?   and questionid_smsdvt=?";
        SQLiteDatabase db = this.dbhelper.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(siteid), String.valueOf(qustion_id)});

        if (cursor.moveToFirst())
        {
            do
            {
                defaultvalue =cursor.getString(0);

            }while (cursor.moveToNext());
        }

        cursor.close();
        return defaultvalue;
    }



    public List<SQLHkMasters> getAllImagepathnamewithquestionIDFromofflineupdatemaster( String id_ofum) {
        List<SQLHkMasters> CategoryList = new ArrayList<SQLHkMasters>();
        // Select All Query
        String selectQuery = "SELECT  timestamp_ofum,filepathname_ofum,parameterstring_ofum,id_ofum,questionid_ofum,answerid_ofum FROM  offlineupdatemaster_ofum where status_ofum='N' and refid_ofum=? " +
                "and modulename_ofum='FILE/PICTURE'";

        SQLiteDatabase db = this.dbhelper.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(id_ofum)});

        // looping through all rows and adding to list
        if (cursor.moveToFirst())
        {
            do
            {

                SQLHkMasters CategoryObject = new SQLHkMasters();
                // TypeID gets the timestamp, TypeValue the file path, TypeExtra the parameter
                // string and TypeExtra1 the row id, then the question and answer IDs go to their
                // own fields.
                CategoryObject.setM_strTypeID(cursor.getString(0));
                CategoryObject.setM_strTypeValue(cursor.getString(1));
                CategoryObject.setM_strTypeExtra(cursor.getString(2));
                CategoryObject.setM_strTypeExtra1(cursor.getString(3));
                CategoryObject.setM_strTypeExtraForQuestionID(cursor.getString(4));
                CategoryObject.setM_strTypeExtraForAnswerID(cursor.getString(5));

                // Adding to list
                CategoryList.add(CategoryObject);
            }while (cursor.moveToNext());
        }

        cursor.close();
        return CategoryList;
    }



}
