package com.raltaren.core.database.services;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.raltaren.core.database.helper.SqliteConnection;
import com.raltaren.core.database.helper.SqliteConnectionManager;

/**
 * Base of the *SqliteService classes. A service opens its database through a connection of its
 * own (SqliteConnectionManager gives a new one on every call), runs at most one transaction on it
 * and closes it with closeDatabase. A service instance is therefore used by one thread at a time.
 */
public abstract class CommonSqliteService {

    protected final Context context;
    private SqliteConnection connection;
    private SQLiteDatabase database;

    public CommonSqliteService(Context context) {
        this.context = context;
    }

    public SQLiteDatabase getWritableDatabase() {
        database = getConnection().getWritableDatabase();
        return database;
    }

    public SQLiteDatabase getReadableDatabase() {
        database = getConnection().getReadableDatabase();
        return database;
    }

    private SqliteConnection getConnection() {
        if (connection == null) {
            connection = SqliteConnectionManager.getInstance(context);
        }
        return connection;
    }

    /** Begins a transaction on the handle last opened. */
    public void startTransaction() {
        database.beginTransaction();
    }

    /** Marks the running transaction successful; endTransaction then commits it. */
    public void comit() {
        database.setTransactionSuccessful();
    }

    /**
     * Nothing to undo here: a transaction that was not marked by comit is rolled back by
     * endTransaction.
     */
    public void rollback() {
    }

    public void endTransaction() {
        if (database != null && database.inTransaction()) {
            database.endTransaction();
        }
    }

    /** Closes the connection and its handle; the next get*Database opens a new one. */
    public void closeDatabase() {
        if (connection != null) {
            connection.close();
        }
        connection = null;
        database = null;
    }

    public void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * True when table has at least one row matching whereClause with selectionArgs.
     */
    public boolean isExistPrimaryKeyTable(String[] selectionArgs, SQLiteDatabase db, String whereClause, String table) {
        return DatabaseUtils.queryNumEntries(db, table, whereClause, selectionArgs) > 0;
    }
}
