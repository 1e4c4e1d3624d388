/*
 * Keeps the app's offline data in one SQLite database, mostly as raw JSON strings tagged with
 * class, section, department, subject or period ids. Writers always insert new rows and never
 * replace old ones. Most readers therefore walk the whole cursor and return the last matching row,
 * or an empty string when nothing matches. Attendance and marks rows also carry a sync status, so
 * callers can list the rows still waiting to be sent and flip them once sent.
 */
package com.lorvefen.primarycms.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorvefen.primarycms.ModelClass.TeacherUpcomingClassDetails;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static com.lorvefen.primarycms.Database.DbContract.*;

public class DbHelper extends SQLiteOpenHelper {
    public DbHelper( Context context) {
        // The schema is version 1; raising the number runs onUpgrade.
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each table has an integer primary key, so SQLite fills id automatically on insert.
        db.execSQL("create table if not exists "+TABLE+"(id integer primary key not null,"+JSON+" text,"+SYNC_STATUS+" integer)");
        db.execSQL("create table if not exists "+TIMETABLE+"(id integer primary key not null,"+JSON+" text,"+SYNC_STATUS+" integer)");
        db.execSQL("create table if not exists "+STUDENTLISTTABLE+"(id integer primary key not null,"+JSON+" text,"+CLASSID+" text,"+SECTIONID+" text,"+SUBJECTID+" text,"+DEPARTMENTID+" text)");
        db.execSQL("create table if not exists "+ATTENDANCERESPONSE+"(id integer primary key not null,"+JSON+" text,"+CLASSID+" text,"+SECTIONID+" text,"+SPERIOD+" text,"+DEPARTMENTID+" text,"+DATE+" text,"+SYNC_STATUS+" integer)");
        db.execSQL("create table if not exists "+TEACHERSUBJECT+"(id integer primary key not null,"+CLASSID+" text,"+SECTIONID+" text,"+SUBJECTID+" text)");
        db.execSQL("create table if not exists "+MARKSRESPONSE+"(id integer primary key not null,"+JSON+" text,"+CLASSID+" text,"+SECTIONID+" text,"+SUBJECTID+" text,"+SYNC_STATUS+" integer)");
        db.execSQL("create table if not exists "+PIN_TABLE+"(id integer primary key not null,"+M_PIN+" text,"+PASS+" text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops every table and rebuilds, so an upgrade loses pins, cached lists and any unsent
        // attendance or marks.
        db.execSQL("DROP TABLE IF EXISTS "+TABLE);
        db.execSQL("DROP TABLE IF EXISTS "+TIMETABLE);
        db.execSQL("DROP TABLE IF EXISTS "+STUDENTLISTTABLE);
        db.execSQL("DROP TABLE IF EXISTS "+ATTENDANCERESPONSE);
        db.execSQL("DROP TABLE IF EXISTS "+TEACHERSUBJECT);
        db.execSQL("DROP TABLE IF EXISTS "+MARKSRESPONSE);
        db.execSQL("DROP TABLE IF EXISTS "+PIN_TABLE);
        onCreate(db);
    }

    public void saveToPin(String table_name,String mPin,String pass){
        SQLiteDatabase db=getWritableDatabase();
        ContentValues values=new ContentValues();
        values.put(M_PIN,mPin);
        values.put(PASS,pass);
        // Each call adds another row; readPin and readPass return the values from the last row.
        db.insert(table_name,null,values);
    }
    public String readPin(String table_name,SQLiteDatabase db){
        // table_name is concatenated into the SQL, so it must be one of the DbContract table
        // names.
        Cursor cursor=db.rawQuery("select * from "+table_name,null);
        String pin="";
        // moveToFirst returns false when there are no rows, which leaves the empty string as the
        // result.
        if(cursor!=null && cursor.moveToFirst()) {
            cursor.moveToFirst();
            pin=cursor.getString(cursor.getColumnIndex(M_PIN));
            // The loop walks to the end, so with two rows the second row's pin is returned.
            while (!cursor.isAfterLast()) {
                pin=cursor.getString(cursor.getColumnIndex(M_PIN));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return pin;
    }
    public String readPass(String table_name,SQLiteDatabase db){
        Cursor cursor=db.rawQuery("select * from "+table_name,null);
        String pass="";
        if(cursor!=null && cursor.moveToFirst()) {
            cursor.moveToFirst();
            pass=cursor.getString(cursor.getColumnIndex(PASS));
            while (!cursor.isAfterLast()) {
                pass=cursor.getString(cursor.getColumnIndex(PASS));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return pass;
    }
    /**
     * Rows accumulate, and readFromLocalDatabase returns the JSON of the last one.
     */
    public void saveToLocalDatabase(String table_name, String json, int sync_status ){
        SQLiteDatabase db=getWritableDatabase();
        ContentValues contentValues=new ContentValues();
        System.out.println("hello"+json.toString());
        contentValues.put(JSON, json);
        contentValues.put(SYNC_STATUS, sync_status);
        db.insert(table_name,null,contentValues);
    }
    public String readFromLocalDatabase(String table_name,SQLiteDatabase db){
        Cursor cursor=db.rawQuery("select * from "+table_name,null);
        String data="";
        if(cursor!=null && cursor.moveToFirst()){
            cursor.moveToFirst();
            data=cursor.getString(cursor.getColumnIndex(JSON));
            // Only the last row's JSON is kept.
            while(cursor.moveToNext()){
                data=cursor.getString(cursor.getColumnIndex(JSON));
            }
        }
        cursor.close();
        return data;
    }

    /**
     * Stores the server's student list for one class and department. The subject column is set to
     * an empty string and the section column is left null.
     */
    public void saveAllStudentList(String studentDetails,String class_id, String department_id){

        SQLiteDatabase db=this.getWritableDatabase();
        ContentValues contentValues=new ContentValues();
        contentValues.put(JSON,studentDetails);
        contentValues.put(CLASSID,class_id);
        contentValues.put(SUBJECTID,"");
        contentValues.put(DEPARTMENTID,department_id);
        db.insert(STUDENTLISTTABLE,null,contentValues);

    }

    /**
     * subject_id goes into both the subject and the department column, so
     * readStudentList(class_id, subject_id) finds these rows.
     */
    public void saveStudentList(String studentDetails,String class_id, String subject_id){

        SQLiteDatabase db=this.getWritableDatabase();
        ContentValues contentValues=new ContentValues();
        contentValues.put(JSON,studentDetails);
        contentValues.put(CLASSID,class_id);
        contentValues.put(SUBJECTID,subject_id);
        contentValues.put(DEPARTMENTID,subject_id);
        db.insert(STUDENTLISTTABLE,null,contentValues);

    }
    public String readStudentList(String class_id, String department_id){
        SQLiteDatabase db=this.getWritableDatabase();
        String id="";
        // The ids are bound as arguments rather than concatenated, so they need no escaping.
        Cursor cursor=db.rawQuery("select "+JSON+" from "+STUDENTLISTTABLE+" where "+CLASSID+" = ? AND "+DEPARTMENTID+" = ? ",new String[]{class_id,department_id});
        if(cursor!=null && cursor.moveToFirst()) {
            cursor.moveToFirst();
            id = cursor.getString(cursor.getColumnIndex(JSON));
            // With several cached copies for the same pair, the last row the cursor yields wins.
            while (cursor.moveToNext()) {
                id = cursor.getString(cursor.getColumnIndex(JSON));
            }
        }
        cursor.close();
        return id;
    }


    public void saveAttendanceResponse(String attendanceResponse, String classId, String sectionId, String speriod,String departmentId,int syncStatus){
        SQLiteDatabase db=getWritableDatabase();
        ContentValues values=new ContentValues();
        // Each row is stamped with the device's current date as dd/MM/yyyy.
        // readAllAttendanceResponse later compares against this text to pick today's rows.
        Date c = new Date();
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        String formattedDate = df.format(c);
        System.out.println("saved date is "+formattedDate);
        values.put(DATE,formattedDate);
        values.put(JSON,attendanceResponse);
        values.put(CLASSID,classId);
        values.put(SECTIONID,sectionId);
        values.put(SPERIOD,speriod);
        values.put(DEPARTMENTID,departmentId);
        values.put(SYNC_STATUS,syncStatus);
        db.insert(ATTENDANCERESPONSE,null,values);
    }

    /**
     * Returns today's attendance rows as strings of the form json`date`sync_status, for example
     * {...}`dd/MM/yyyy`1 for a row whose sync failed. Rows from other days are skipped.
     */
    public List<String> readAllAttendanceResponse(){
        List<String> allAttendanceRecord =new ArrayList<>();
        SQLiteDatabase db=getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from " + ATTENDANCERESPONSE, null);
        // The first row is handled here and the rest in the loop below. On an empty cursor
        // moveToNext returns false, so the loop does nothing.
        if (cursor.moveToFirst()) {
            String saved_date = cursor.getString(cursor.getColumnIndex(DATE));
            Calendar c = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
            String current_date = df.format(c.getTime());
            try {
                // Both dates are parsed with the same pattern, so the comparison is a calendar-day
                // match. A row whose date does not parse is logged and skipped.
                Date date1=df.parse(saved_date);
                Date date2=df.parse(current_date);
                boolean isequal=date1.equals(date2);
                if(isequal){
                    String temp = "" + cursor.getString(cursor.getColumnIndex(JSON)) + "`" + cursor.getString(cursor.getColumnIndex(DATE))+"`"+cursor.getString(cursor.getColumnIndex(SYNC_STATUS));
                    System.out.println("final test "+temp);
                    allAttendanceRecord.add(temp);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
        while(cursor.moveToNext()){
            String saved_date = cursor.getString(cursor.getColumnIndex(DATE));
            Calendar c = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
            String current_date = df.format(c.getTime());
            try {
                Date date1=df.parse(saved_date);
                Date date2=df.parse(current_date);
                boolean isequal=date1.equals(date2);
                if(isequal){
                    String temp = "" + cursor.getString(cursor.getColumnIndex(JSON)) + "`" + cursor.getString(cursor.getColumnIndex(DATE))+"`"+cursor.getString(cursor.getColumnIndex(SYNC_STATUS));
                    System.out.println("final test "+temp);
                    allAttendanceRecord.add(temp);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        return allAttendanceRecord;
    }

    /**
     * Returns the JSON of the last row matching all four ids, or an empty string if none match.
     * The date is not part of the filter, so a row from an earlier day can be returned.
     */
    public String readAttendanceRecords(String class_id, String section_id, String speriod, String department_id){
        SQLiteDatabase db=getWritableDatabase();
        String id="";
        Cursor cursor=db.rawQuery("select "+JSON+" from "+ATTENDANCERESPONSE+" where "+CLASSID+" = ? AND "+SECTIONID+" = ? AND "+SPERIOD+" = ? AND "+DEPARTMENTID+" = ? ",new String[]{class_id,section_id,speriod,department_id});
        if(cursor!=null && cursor.moveToFirst()) {
            cursor.moveToFirst();
            id = cursor.getString(cursor.getColumnIndex(JSON));
            while (cursor.moveToNext()) {
                id = cursor.getString(cursor.getColumnIndex(JSON));
            }
        }
        cursor.close();
        return id;
    }

    public List<String> readAttendanceResponseSync(){

        SQLiteDatabase db=getWritableDatabase();
        List<String> allData=new ArrayList<>();
        // Collects the JSON of every attendance row marked SYNC_STATUS_FAILED, across all dates.
        Cursor cursor = db.rawQuery("select "+JSON+" from "+ATTENDANCERESPONSE+" where "+SYNC_STATUS+" = ?  ", new String[]{String.valueOf(SYNC_STATUS_FAILED)});
        // With no matching rows the list stays empty; the method never returns null.
        if (cursor!=null && cursor.moveToFirst()) {
            allData.add(cursor.getString(cursor.getColumnIndex(JSON)));
            while (cursor.moveToNext()) {
                allData.add(cursor.getString(cursor.getColumnIndex(JSON)));
            }
            cursor.close();
        }
        return allData;
    }
    public void updateAttendenceResponse(String classId,String sectionId, String speriod, int syncStatus) {
        SQLiteDatabase db=getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(SYNC_STATUS, syncStatus);
        // With LIKE, % and _ in the arguments act as wildcards, and SQLite matches ASCII letters
        // case-insensitively. Department and date are not in the filter, so every row for that
        // class, section and period is updated.
        String selection = ""+CLASSID + " Like ? AND "+SECTIONID+" LIKE ? AND "+SPERIOD+" LIKE ?";
        String[] selection_args = { classId, sectionId, speriod };
        System.out.println("selection_args :"+classId+"-"+sectionId+"-"+speriod+"-"+syncStatus);

        db.update(ATTENDANCERESPONSE, contentValues, selection, selection_args);
    }

    public void saveRoutineLocalDb(TeacherUpcomingClassDetails teacherUpcomingClassDetails,SQLiteDatabase db){
        ContentValues values=new ContentValues();

    }
    public Cursor readUpcomingClassFromLocalDb(SQLiteDatabase db){
        // The condition 1 matches every row. The caller owns the returned cursor and must close
        // it.
        return db.rawQuery("select * from "+TIMETABLE+" where 1",null);
    }

    public void addTeacherSubjectMap(String classId,String sectionId,String subjectId){
        SQLiteDatabase db=getWritableDatabase();
        ContentValues contentValues=new ContentValues();
        contentValues.put(CLASSID,classId);
        contentValues.put(SECTIONID,sectionId);
        contentValues.put(SUBJECTID,subjectId);
        db.insert(TEACHERSUBJECT,null,contentValues);
    }

    /**
     * With sectionId empty and classId set, returns the distinct section ids mapped to that class.
     * Otherwise returns the distinct subject ids for sectionId alone, whatever the class. For
     * example, ("5","") gives the sections of class 5, and ("5","A") gives the subjects of section
     * A.
     */
    public Set<String> readTeacherSubjectMap(String classId,String sectionId){
        SQLiteDatabase db=getWritableDatabase();
        Set<String> sectionList = new HashSet<>();
        Set<String> subjectList = new HashSet<>();
        if(sectionId.isEmpty() && !classId.isEmpty()){
            Cursor cursor=db.rawQuery("Select "+SECTIONID+" from "+TEACHERSUBJECT+" where "+CLASSID+" = ?  ",new String[]{classId});
            if(cursor.moveToFirst()){
                sectionList.add(cursor.getString(cursor.getColumnIndex(SECTIONID)));
                while(cursor.moveToNext()){
                    sectionList.add(cursor.getString(cursor.getColumnIndex(SECTIONID)));
                }
                return sectionList;
            }

        } else {
            Cursor cursor=db.rawQuery("Select "+SUBJECTID+" from "+TEACHERSUBJECT+" where "+SECTIONID+" = ?  ",new String[]{sectionId});
            if(cursor.moveToFirst()){
                subjectList.add(cursor.getString(cursor.getColumnIndex(SUBJECTID)));
                while(cursor.moveToNext()){
                    subjectList.add(cursor.getString(cursor.getColumnIndex(SUBJECTID)));
                }
                return subjectList;
            }
        }
        // Reached when the query finds no rows, so callers must handle null rather than an empty
        // set.
        return null;
    }

    public void saveMarksResponse(String marks,String classId,String sectionId,String subjectId,int syncStatus){
        SQLiteDatabase db=getWritableDatabase();
        ContentValues contentValues=new ContentValues();
        contentValues.put(JSON,marks);
        contentValues.put(CLASSID,classId);
        contentValues.put(SECTIONID,sectionId);
        contentValues.put(SYNC_STATUS,syncStatus);
        contentValues.put(SUBJECTID,subjectId);
        db.insert(MARKSRESPONSE,null,contentValues);
    }

    public String readAllHistory(){
        return null;
    }

    /**
     * Returns every marks row, whatever its sync status, as
     * json`classId`sectionId`subjectId`sync_status.
     */
    public List<String> readAllMarksResponse(){
        List<String> AllMarksRecord =new ArrayList<>();
        SQLiteDatabase db=getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from " + MARKSRESPONSE, null);
        if (cursor.moveToFirst()) {
            String temp = "" + cursor.getString(cursor.getColumnIndex(JSON)) +"`"+ cursor.getString(cursor.getColumnIndex(CLASSID)) +"`"+ cursor.getString(cursor.getColumnIndex(SECTIONID)) +"`"+ cursor.getString(cursor.getColumnIndex(SUBJECTID))+"`"+cursor.getString(cursor.getColumnIndex(SYNC_STATUS));
            System.out.println("final test "+temp);
            AllMarksRecord.add(temp);
            while (cursor.moveToNext()){
                String temp2 = "" + cursor.getString(cursor.getColumnIndex(JSON)) +"`"+ cursor.getString(cursor.getColumnIndex(CLASSID)) +"`"+ cursor.getString(cursor.getColumnIndex(SECTIONID)) +"`"+ cursor.getString(cursor.getColumnIndex(SUBJECTID))+"`"+cursor.getString(cursor.getColumnIndex(SYNC_STATUS));
                AllMarksRecord.add(temp2);
            }
        }
        cursor.close();
        return AllMarksRecord;
    }
}
