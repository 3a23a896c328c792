/*
 * Holds one process-wide helper for the app database. getInstance creates it lazily from the
 * application context and returns the same object afterwards. onCreate sets the version and locale
 * and then runs the version-1 install script. onUpgrade passes the old and new versions to
 * DatabaseInstallScript.
 */
package com.raltaren.core.database.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.raltaren.core.database.util.DatabaseConstants;
import com.raltaren.core.database.util.DatabaseInstallScript;
import com.raltaren.core.util.APGLog;

import java.util.Locale;

import vn.kloon.android.core.data.sqlite.helper.SqliteHelper;

public class SqliteDBHelper extends SqliteHelper{

	private SqliteDBHelper(Context context, int version) {
		super(context, DatabaseConstants.DATABASE_NAME, null, version);
		// Kept so the create and upgrade callbacks can build a DatabaseInstallScript.
		_context = context;
	}
	private SqliteDBHelper(Context context, String name,SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		_context = context;
	}
	
	private static SqliteDBHelper mInstance = null; 
	public Context _context; 
	  
	public static SqliteDBHelper getInstance(Context ctx) { 
	    if (mInstance == null) { 
	      // The application context is used so the cached instance does not hold onto a
	      // short-lived caller context; later calls ignore their ctx.
	      mInstance = new SqliteDBHelper(ctx.getApplicationContext(), DatabaseConstants.DATABASE_VERSION); 
	    } 
	    return mInstance; 
	  } 
	
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		APGLog.d("SqliteDBHelper onCreate DatabaseInstallScript");
		DatabaseInstallScript databaseInstallScript = new DatabaseInstallScript(_context);
    	// Here the version and locale are set before the install script runs.
    	db.setVersion(DatabaseConstants.DATABASE_VERSION);
		db.setLocale(Locale.getDefault());
		databaseInstallScript.initDatabaseVersion1(db);
		
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		DatabaseInstallScript databaseInstallScript = new DatabaseInstallScript(_context);
		databaseInstallScript.upgradeDatabaseVersion(db,oldVersion,newVersion);
		
	}
}
