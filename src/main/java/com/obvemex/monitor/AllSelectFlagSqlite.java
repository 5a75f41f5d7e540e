/*
 * Opens AllSelectIDs.db at version 1. On first creation it builds the AllSelectMsg table: an
 * autoincrement _id plus ServerName and AllSelectFlag text columns.
 */
package com.obvemex.monitor;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AllSelectFlagSqlite extends SQLiteOpenHelper {
	static int m_Version = 1;
	static SQLiteDatabase.CursorFactory m_Factory = null;
	static String m_DBName = "AllSelectIDs.db";

	public AllSelectFlagSqlite(Context context) {
		super(context, m_DBName, m_Factory, m_Version);
	}
	
	/**
	 * SQLiteOpenHelper runs this only when the database file is first created.
	 */
	@Override
	public void onCreate(SQLiteDatabase sqlOperateDB) {
		sqlOperateDB.execSQL("create table AllSelectMsg(_id integer primary key autoincrement,ServerName varchar(20), AllSelectFlag varchar(20));");
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqlOperateDB, int arg1, int arg2) {
	}
}
