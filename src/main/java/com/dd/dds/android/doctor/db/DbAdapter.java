/*
 * Wraps the app's SQLite database with two all-text tables, one for user info and one for chat
 * messages, and offers generic insert, update, delete and query helpers keyed by a column name and
 * a value. A nested SQLiteOpenHelper creates both tables on first open and, on a version change,
 * drops and recreates them, discarding stored rows. open() must run before any other method,
 * because it fills the writable and readable handles every helper uses; close() releases them
 * through the helper.
 */
package com.dd.dds.android.doctor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dd.dds.android.doctor.AppContext;

public class DbAdapter {

	/**
	 * 不可变化的变量
	 */
	public static final String CHAT_TABLE = "t_chat";
	public static final String USERINFO_TABLE = "t_userinfo";
	private static final String DATABASE_NAME = "ddsdoctor.db";
	private static final int DATABASE_VERSION = 1;
	
	
	public AppContext application;
	
	public static final String USERINFO_CREATE = "create table "+USERINFO_TABLE+"(id text,username text,passwd text,realname text,mobile text,address text)";
	/**
	 * msgtype has no declared type, so SQLite keeps each value in whatever form it arrives; ChatDb
	 * writes it as text.
	 */
	public static final String CHAT_CREATE = "create table "+CHAT_TABLE+"(userid text,username text,content text,time text,ordertime text,msgtype,isfrom text,remote text,isshow text,compare text)";

	public final Context mCtx;

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(USERINFO_CREATE);
			db.execSQL(CHAT_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// The drops must come before onCreate because the create statements lack IF NOT EXISTS
			// and would fail on existing tables.
			db.execSQL("DROP TABLE IF EXISTS "+USERINFO_TABLE);
			db.execSQL("DROP TABLE IF EXISTS "+CHAT_TABLE);
			onCreate(db);
		}
	}

	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	private SQLiteDatabase rDb;

	/**
	 * Constructor - takes the context to allow the database to be
	 * opened/created
	 * 
	 */
	public DbAdapter(Context ctx) {
		this.mCtx = ctx;
		
	}

	/**
	 * Open the database. If it cannot be opened, try to create a new
	 * instance of the database. If it cannot be created, throw an exception to
	 * signal the failure
	 * 
	 * @return this (self reference, allowing this to be chained in an
	 *         initialization call)
	 * @throws SQLException
	 *             if the database could be neither opened or created
	 */

	public DbAdapter open() throws SQLException {
		// Both handles come from this one helper, so close() shuts both of them.
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		rDb = mDbHelper.getReadableDatabase();
		return this;
	}

	public void close() {
		mDbHelper.close();
	}

	public void exeSql(String str) {
		mDb.execSQL(str);
	}

	// 创建所有表
	public void createalltable() {
		// Throws if the tables already exist, since the statements lack IF NOT EXISTS; the helper
		// already creates them on first open.
		mDb.execSQL(USERINFO_CREATE);
		mDb.execSQL(CHAT_CREATE);
		
	}

	// 插入一行，空值存为空字符串
	public long createRow(String tableName, String[] name, String[] value) {
		// Stays -1 when an exception is caught, and insert also returns -1 on failure, so -1 is
		// the single failure signal. value must be at least as long as name; a shorter array ends
		// in a caught index error and -1.
		long resn = -1;
		try {
			ContentValues initialValues = new ContentValues();
			for (int i = 0; i < name.length; i++) {
				initialValues.put(name[i], value[i] == null ? "" : value[i]);
			}
			resn = mDb.insert(tableName, null, initialValues);

		} catch (Exception e) {

			e.printStackTrace();
		}

		return resn;

	}

	// 更新数据
	public long updateDiary(String tableName, String[] uname, String[] uvalue,
			String param, String paramvalue) {
		// Returns the count of changed rows, or -1 on a caught exception. param is spliced in as
		// the column name while paramvalue is bound. Unlike createRow, a null value is stored as
		// SQL NULL.
		long upnum = -1;
		try {
			ContentValues args = new ContentValues();
			for (int i = 0; i < uname.length; i++) {
				args.put(uname[i], uvalue[i]);
			}
			upnum = mDb.update(tableName, args, param + "=?",
					new String[] { String.valueOf(paramvalue) });

		} catch (Exception e) {
			e.printStackTrace();
		}
		return upnum;

	}

	public long deleteDiary(String tableName, String param, String paramvalue) {
		long rownum = -1;
		try {
			// Returns the count of removed rows: 0 when none match, -1 on a caught exception.
			rownum = mDb.delete(tableName, param + "=?",
					new String[] { String.valueOf(paramvalue) });
		} catch (Exception e) {
			e.printStackTrace();
		}

		return rownum;
	}

	public long deleteOther(String tableName, String param, String paramvalue) {
		long rownum = -1;
		try {
			// Removes every row whose column differs from the value; rows where that column is
			// NULL stay, since NULL != x is not true in SQL.
			rownum = mDb.delete(tableName, param + "!=?",
					new String[] { String.valueOf(paramvalue) });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rownum;
	}

	public Cursor getDiary(String tableName, String[] cname, String param,
			String paramvalue) throws SQLException {
		// A distinct query whose cursor is moved to the first row when non-empty, so a caller
		// looping with moveToNext would skip that row.
		Cursor mCursor =

		mDb.query(true, tableName, cname, param + "=?",
				new String[] { String.valueOf(paramvalue) }, null, null, null, null);
		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	public Cursor getDiary(String tableName, String[] cname, String param,
			String paramvalue, String order) throws SQLException {
		Cursor mCursor =

		mDb.query(true, tableName, cname, param + "=?",
				new String[] { String.valueOf(paramvalue) }, null, null, order, null);
		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	public Cursor getAllNotes(String tableName, String[] cname) {
		// Same first-row positioning as getDiary, with no filter, returning every row of the
		// table.
		Cursor mCursor = mDb.query(tableName, cname, null, null, null, null,
				null, null);
		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * @param sWhere
	 *            查询语句
	 */
	public Cursor getSomedata(String sWhere) {
		// Runs sWhere as raw SQL with no bound arguments on the readable handle, returning null if
		// the query throws, so callers must null-check.
		Cursor cursor = null;
		try {
			cursor = rDb.rawQuery(sWhere, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	// 判断表是否存在
	public boolean tabIsExist(String tableName) {
		boolean result = false;
		if (tableName == null) {
			return false;
		}
		Cursor cursor = null;
		try {
			// Counts sqlite_master entries of type table with that name; the trimmed name is
			// bound, not spliced in.
			String sql = "select count(*) as c from sqlite_master "
					+ "where type ='table' and name =? ";
			cursor = rDb.rawQuery(sql, new String[] { tableName.trim() });
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					result = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	// 判断表是否为空
	public boolean tableIsEmpty(String tableName) {
		// Starts as empty, so a null cursor reports true, while a null name returns false; the
		// table name is spliced into the SQL.
		boolean result = true;
		if (tableName == null) {
			return false;
		}
		String sWhere = "select count(*) from " + tableName;
		Cursor cur = getSomedata(sWhere);
		if (cur != null) {
			if (cur.moveToFirst()) {
				int res = cur.getInt(0);
				if (res > 0) {
					result = false;
				}
			}
			cur.close();
		}
		return result;
	}

	// 清空所有表
	public void clearDb() {
		// Deletes every row but keeps both tables and their schema.
		mDb.execSQL("delete from " + USERINFO_TABLE);
		mDb.execSQL("delete from " + CHAT_TABLE);
		
	}

	// 清空指定表
	public void clearOneTable(String tableTame) {
		mDb.execSQL("delete from " + tableTame);
	}

}
