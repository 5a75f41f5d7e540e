/*
 * Opens tagDb.db at version 1 through SQLiteOpenHelper. When the file is first created, it makes
 * one table with an autoincrement _id and a SevName column.
 */
package com.obvemex.monitor;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TagSqlite extends SQLiteOpenHelper {
	
	static int m_Version = 1;
	static SQLiteDatabase.CursorFactory m_Factory = null;
	static String m_DBName = "tagDb.db";
	public TagSqlite(Context context) {
		super(context, m_DBName, m_Factory,
				m_Version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table ConnIpMsg(" + "_id integer primary key autoincrement, SevName varchar(20)" + ");");
	}

	/**
	 * Does nothing, so raising m_Version leaves existing tables unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
