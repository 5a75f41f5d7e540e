/*
 * Opens the SQLite database alarmDb.db at version 1. On first creation it builds the Alarm table,
 * with an autoincrement _id and one AlarmInfo text column.
 */
package com.obvemex.monitor;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AlarmInfoSqlite extends SQLiteOpenHelper {

	static int m_Version = 1;
	static SQLiteDatabase.CursorFactory m_Factory = null;
	static String m_DBName = "alarmDb.db";

	public AlarmInfoSqlite(Context context) {
		super(context, m_DBName, m_Factory, m_Version);
	}

	@Override
	public void onCreate(SQLiteDatabase sqlOperateDB) {
		sqlOperateDB
				.execSQL("create table Alarm(_id integer primary key autoincrement,"
						+ " AlarmInfo varchar(255));");

	}

	/**
	 * Does nothing; SQLiteOpenHelper calls it only when m_Version exceeds the stored version.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase sqlOperateDB, int arg1, int arg2) {

	}

}
