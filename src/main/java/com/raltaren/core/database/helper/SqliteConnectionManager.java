/*
 * Opens the app's SQLite database under the shared name and version, making a new helper on every
 * getInstance call. onCreate runs the version-1 install script, then sets the version, default
 * locale and locking. onUpgrade hands the old and new versions to the same install script. close
 * releases myDataBase when it is set, before the superclass closes.
 */
package com.raltaren.core.database.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.raltaren.core.database.util.DatabaseConstants;
import com.raltaren.core.database.util.DatabaseInstallScript;
import com.raltaren.core.util.APGLog;

import java.util.Locale;

public class SqliteConnectionManager extends SqliteConnection {

	private final Context  _context;
	private SQLiteDatabase myDataBase;

	public SqliteConnectionManager(final Context context) {
		super(context, DatabaseConstants.DATABASE_NAME, null, DatabaseConstants.DATABASE_VERSION);
		this._context = context;
		APGLog.d("super(context, DatabaseConstants.DATABASE_NAME, null, VERSION);");
	}

	// Override methods
	@Override
	public synchronized void close() {
		if (myDataBase != null) {
			myDataBase.close();
		}
		super.close();
	}

	@Override
	public void onCreate(final SQLiteDatabase db) {

		final DatabaseInstallScript databaseInstallScript = new DatabaseInstallScript(_context);
		databaseInstallScript.initDatabaseVersion1(db);
		// The version is stamped after the install script has run.
		db.setVersion(DatabaseConstants.DATABASE_VERSION);
		db.setLocale(Locale.getDefault());
		db.setLockingEnabled(true);
	}

	/**
	 * Migrates through the install script, as SqliteDBHelper does.
	 */
	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
		new DatabaseInstallScript(_context).upgradeDatabaseVersion(db, oldVersion, newVersion);
	}

	static final public SqliteConnection getInstance(final Context context) {
		// Unlike SqliteDBHelper, nothing is cached, so each caller gets its own helper.
		return new SqliteConnectionManager(context);
	}
}
