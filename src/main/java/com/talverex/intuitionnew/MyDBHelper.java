/*
 * Opens the local SQLite accounts database at version 1, creating the accounts table with id,
 * timestamp, name and password columns on first use; an upgrade drops the table, discarding saved
 * accounts, and builds it again.
 */
package com.talverex.intuitionnew;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database helper that creates the accounts table.
 */
final class MyDBHelper extends SQLiteOpenHelper {

	static final String TABLE_NAME_ACCOUNT_ADD = "accounts";
	static final String ID_COL = "id";
	static final String TIMESTAMP_COL = "timestamp";
	static final String PASSWORD_COL = "user_password";
	static final String NAME_COL = "user_name";
	private static final String DB_NAME = "telepure_intuition_accounts.db";
	/**
	 * Raising this number makes onUpgrade run on existing installs, which deletes every stored
	 * account.
	 */
	private static final int DB_VERSION = 1;

	MyDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		// Create the accounts table
		database.execSQL("CREATE TABLE " + TABLE_NAME_ACCOUNT_ADD + " ("
				+ ID_COL + " INTEGER PRIMARY KEY, " + TIMESTAMP_COL
				+ " INTEGER, " + NAME_COL + " TEXT, " + PASSWORD_COL
				+ " TEXT);");
	}

	/*
	 * Drops the accounts table and creates it again.
	 */
	public void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_ACCOUNT_ADD);
		onCreate(database);
	}
}
