/*
 * Opens the local SQLite database "IdSchoolSystem" at version 1. On first creation it makes two
 * tables: session_details, with untyped name and value columns, and studentDetails, with ten text
 * columns for student and school fields. onCreate runs only when the database file does not exist
 * yet.
 */
package com.garronex.app.idsystem;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Local_data extends SQLiteOpenHelper {


    public static final int version=1;

    public static final String db_name="IdSchoolSystem";

    public Local_data(Context context) {
        super(context, db_name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL("Create Table session_details (session_name,session_values)");
        db.execSQL("create table studentDetails (stud_id text,Name text,Mobile text,class text,section text,status text,image text,roll text,schoolnm text,admissnm text);");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }


}
