/*
 * Opens channelIDs.db at version 1. On first creation it builds the LastVideoMsg table, keyed by
 * an autoincrement _id, with ServerName, DvrId and ChannelId text columns.
 */
package com.obvemex.monitor;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ChannelSqlite extends SQLiteOpenHelper {
	
	static int m_Version = 1;
	static SQLiteDatabase.CursorFactory m_Factory = null;
	static String m_DBName = "channelIDs.db";

	public ChannelSqlite(Context context) {
		super(context, m_DBName, m_Factory, m_Version);
	}
	
	/**
	 * SQLiteOpenHelper runs this only when the database file is first created.
	 */
	@Override
	public void onCreate(SQLiteDatabase sqlOperateDB) {
		sqlOperateDB.execSQL("create table LastVideoMsg(_id integer primary key autoincrement,ServerName varchar(20), DvrId varchar(60), ChannelId varchar(60));");
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqlOperateDB, int arg1, int arg2) {
	}
}
