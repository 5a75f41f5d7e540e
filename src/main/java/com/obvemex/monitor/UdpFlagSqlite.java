/*
 * Opens or creates the SQLite file UdpIDs.db at version 1 and, only when the file is first
 * created, builds a single UdpMsg table pairing a server name with a flag.
 */
package com.obvemex.monitor;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class UdpFlagSqlite extends SQLiteOpenHelper {

	static int m_Version = 1;
	static SQLiteDatabase.CursorFactory m_Factory = null;
	static String m_DBName = "UdpIDs.db";
	
	public UdpFlagSqlite(Context context)
	{
		
		super(context, m_DBName, m_Factory, m_Version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table UdpMsg(_id integer primary key autoincrement,ServerName varchar(20), UdpFlag varchar(20));");
		
	}

	/**
	 * Empty, so raising m_Version leaves the existing table and rows unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

}
