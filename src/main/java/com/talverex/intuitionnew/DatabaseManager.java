package com.talverex.intuitionnew;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Reads and writes the accounts table of MyDBHelper. The database is opened on first use, so the
 * manager can be created before its context is ready.
 */
public class DatabaseManager {
	private final Context context;
	private SQLiteDatabase db;

	public DatabaseManager(Context context) {
		this.context = context;
	}

	private SQLiteDatabase db() {
		if (db == null)
			db = new MyDBHelper(context).getWritableDatabase();
		return db;
	}

	/**
	 * Every stored account, in the order they were added.
	 */
	public ArrayList<User> getUserAccountItems() {
		ArrayList<User> users = new ArrayList<User>();
		Cursor cursor = db().query(MyDBHelper.TABLE_NAME_ACCOUNT_ADD, new String[] { MyDBHelper.ID_COL,
				MyDBHelper.NAME_COL, MyDBHelper.PASSWORD_COL }, null, null, null, null, MyDBHelper.ID_COL);
		try {
			while (cursor.moveToNext()) {
				User user = new User();
				user.id = cursor.getInt(0);
				user.username = cursor.getString(1);
				user.password = cursor.getString(2);
				users.add(user);
			}
		} finally {
			cursor.close();
		}
		return users;
	}

	public void addAccountItem(String name, String password) {
		ContentValues values = new ContentValues();
		values.put(MyDBHelper.TIMESTAMP_COL, System.currentTimeMillis());
		values.put(MyDBHelper.NAME_COL, name);
		values.put(MyDBHelper.PASSWORD_COL, password);
		db().insert(MyDBHelper.TABLE_NAME_ACCOUNT_ADD, null, values);
	}

	public void deletePreviousAccount(String name) {
		db().delete(MyDBHelper.TABLE_NAME_ACCOUNT_ADD, MyDBHelper.NAME_COL + " = ?", new String[] { name });
	}
}
