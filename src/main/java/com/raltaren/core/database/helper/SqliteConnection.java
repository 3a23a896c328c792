package com.raltaren.core.database.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Base of SqliteConnectionManager: an open helper on one database file; subclasses create and
 * upgrade the schema.
 */
public abstract class SqliteConnection extends SQLiteOpenHelper {

	public SqliteConnection(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
}
