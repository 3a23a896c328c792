/*
 * Builds and migrates the app's SQLite schema. initDatabaseVersion1 creates every table and the
 * fileslist index at once, while upgradeDatabaseVersion brings an older database forward one
 * version step at a time by adding tables and columns. Both paths share the table helpers, which
 * use CREATE TABLE IF NOT EXISTS, and existsColumnInTable, which lets later steps skip columns
 * already present. Steps 1→2 through 13→14 catch and print their own SQLException, so the loop
 * moves on. Steps 14→15 and 15→16 rethrow, and any throwable escaping a step ends the loop with an
 * SQLException.
 */
package com.raltaren.core.database.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.raltaren.core.util.APGLog;

import vn.kloon.android.core.data.sqlite.util.TableParams;
import vn.kloon.android.core.exceptions.DatabaseException;
import vn.kloon.android.core.util.PreferenceManager;
import vn.kloon.android.core.util.StringUtils;

public class DatabaseInstallScript {
	/**
	 * Held for reading the debuggable flag on failure, posting toasts and writing preference flags
	 * in steps 3→4 and 13→14.
	 */
	private Context m_context;
	/**
	 * Has no IF NOT EXISTS, so running it when idx_file is already present raises SQLException; it
	 * runs both on fresh install and in step 13→14.
	 */
	private static final String CREATE_INDEX_TABLE_FILES_LIST = "CREATE INDEX idx_file ON fileslist (uniqueID, targetFileName);";

	public DatabaseInstallScript(Context context) {
		this.m_context = context;
	}

	/**
	 * Order matters: fileslist must exist before its index, and issues is created before
	 * territories, whose foreign key refers to issues.uniqueID. Any SQLException is rethrown as
	 * DatabaseException, and statements that already ran are not undone here.
	 */
	public final void initDatabaseVersion1(SQLiteDatabase database) {
		try {
			createIssuesTable(database);
			createFilesListTable(database);
			database.execSQL(CREATE_INDEX_TABLE_FILES_LIST);

			createTableBookmarks(database);
			createTableNotes(database);
			createTableTerritories(database);
			createTableHeadline(database);
			createTableTags(database);
			createTableFeedSources(database);
			createTableFeedItems(database);
			APGLog.d("InstallScript", "initDatabaseVersion1");
		} catch (SQLException se) {
			se.printStackTrace();
			throw new DatabaseException(se);
		}
	}

	/**
	 * Create table issues
	 */
	private void createIssuesTable(SQLiteDatabase database) {
		// uniqueID is UNIQUE NOT NULL because it is the key that territories.issueId refers to.
		// The column list includes every issues column that the upgrade steps add, so a fresh
		// install starts in the latest shape.
		TableParams issuesTable = new TableParams();
		issuesTable.setTableName("issues");
		issuesTable.setColumn("uniqueID", "TEXT", "UNIQUE NOT NULL");
		issuesTable.setColumn("title", "TEXT DEFAULT ('')");
		issuesTable.setColumn("pdfFile", "TEXT DEFAULT ('')");
		issuesTable.setColumn("coverLabeltext", "TEXT DEFAULT ('')");
		issuesTable.setColumn("itunesID", "TEXT DEFAULT ('')");
		issuesTable.setColumn("googlePlayID", "TEXT DEFAULT ('')");
		issuesTable.setColumn("epap", "TEXT DEFAULT ('')");
		issuesTable.setColumn("epapVersion", "INT DEFAULT 0");
		issuesTable.setColumn("pap", "TEXT DEFAULT ('')");
		issuesTable.setColumn("renderXOffset", "INT DEFAULT 0");
		issuesTable.setColumn("renderScalePageFactor", "FLOAT DEFAULT 1");
		issuesTable.setColumn("renderBlackBordersPortrait", "BIT DEFAULT 0");
		issuesTable.setColumn("renderBlackBordersLandscape", "BIT DEFAULT 0");
		issuesTable.setColumn("firstPageToDisplay", "INT DEFAULT 0");
		issuesTable.setColumn("vertContentTableFontSize", "INT DEFAULT 17");
		issuesTable.setColumn("isDownloadedAndReady", "BIT DEFAULT 0");
		issuesTable.setColumn("needsCoverDownload", "BIT DEFAULT 0");
		issuesTable.setColumn("isNonEditable", "BIT DEFAULT 0");
		issuesTable.setColumn("canNotBeDeleted", "BIT DEFAULT 0");
		issuesTable.setColumn("singleFirstPageInLandscape", "BIT DEFAULT 0");
		issuesTable.setColumn("hasPreview", "BIT DEFAULT 0");
		issuesTable.setColumn("doNotRemoveClientSideFlag", "BIT DEFAULT 0");
		issuesTable.setColumn("version", "INT DEFAULT 0");
		issuesTable.setColumn("issueServerIndex", "INT DEFAULT 0");
		issuesTable.setColumn("coverURL", "TEXT DEFAULT ('')");
		issuesTable.setColumn("smallCoverURL", "TEXT DEFAULT ('')");
		issuesTable.setColumn("previewURL", "TEXT DEFAULT ('')");
		issuesTable.setColumn("price", "FLOAT DEFAULT 0");
		issuesTable.setColumn("localizedPriceStr", "TEXT DEFAULT ('')");
		issuesTable.setColumn("thumbCreationDuration", "FLOAT DEFAULT 0");
		issuesTable.setColumn("cacheCreationDuration", "FLOAT DEFAULT 0");
		issuesTable.setColumn("needsThumbCreation", "BIT DEFAULT 0");
		issuesTable.setColumn("scheduledForDownload", "INT DEFAULT 0");
		issuesTable.setColumn("landscapeNoFacingPages", "BIT DEFAULT 0");
		issuesTable.setColumn("totalPages", "INT DEFAULT 0");
		issuesTable.setColumn("fileSize", "DOUBLE DEFAULT 0");
		// Defaults to 1, the same value that step 2→3 writes into existing rows.
		issuesTable.setColumn("isForceDelete", "BIT DEFAULT 1");
		issuesTable.setColumn("coverVersion", "INT DEFAULT 0");
		issuesTable.setColumn("pdfVersion", "INT DEFAULT 0");
		issuesTable.setColumn("videoVersion", "TEXT DEFAULT ('')");
		issuesTable.setColumn("videoTitleVersion", "TEXT DEFAULT ('')");
		issuesTable.setColumn("changeTimestampCover", "REAL DEFAULT 0");
		issuesTable.setColumn("changeTimestampDocument", "REAL DEFAULT 0");
		issuesTable.setColumn("changeTimestampTitle", "REAL DEFAULT 0");
		issuesTable.setColumn("changeTimestampSettings", "REAL DEFAULT 0");
		issuesTable.setColumn("changeTimestampContent", "REAL DEFAULT 0");
		issuesTable.setColumn("changeTimestampTaparea", "REAL DEFAULT 0");
		issuesTable.setColumn("changeTimestampAudio", "REAL DEFAULT 0");
		issuesTable.setColumn("changeTimestampVideo", "REAL DEFAULT 0");
		issuesTable.setColumn("changeTimestampGalleryImage", "REAL DEFAULT 0");

		issuesTable.setColumn("totalPagesForBookmarks", "INTEGER DEFAULT 0");
		issuesTable.setColumn("firstTimeBookmark", "INTEGER DEFAULT 0");
		issuesTable.setColumn("firstTimeNote", "INTEGER DEFAULT 0");
		issuesTable.setColumn("logEvents", "BIT DEFAULT 0");
		issuesTable.setColumn("orderNumberTemplates", "TEXT DEFAULT ('')");

		issuesTable.setColumn("clientOrderNumberBaseUrl", "TEXT DEFAULT ('')");
		issuesTable.setColumn("openHighlightURLsInternally", "INTEGER DEFAULT 0");
		issuesTable.setColumn("expiration", "REAL DEFAULT 0");
		issuesTable.setColumn("showExpirationIcon", "INTEGER DEFAULT 0");

		issuesTable.setColumn("scanEmails", "INTEGER DEFAULT 0");
		issuesTable.setColumn("scanURIs", "INTEGER DEFAULT 0");
		issuesTable.setColumn("sortOrder", "TEXT DEFAULT ('')");

		issuesTable.setColumn("needServerKey", "BIT DEFAULT 0");
		issuesTable.setColumn("clientNoLocalEncryption", "BIT DEFAULT 0");
		issuesTable.setColumn("downloadLimit", "BIT DEFAULT 0");
		issuesTable.setColumn("openExternally", "BIT DEFAULT 0");
		issuesTable.setColumn("issueEmailForwarding", "BIT DEFAULT 0");

		issuesTable.commit(database, "");
	}

	/**
	 * Create table filesList
	 */
	private void createFilesListTable(SQLiteDatabase database) {
		// Includes the five columns that step 1→2 adds to older databases.
		TableParams fileslist = new TableParams();
		fileslist.setTableName("fileslist");
		fileslist.setColumn("uniqueID", "TEXT DEFAULT ('')");
		fileslist.setColumn("targetFileName", "TEXT DEFAULT ('')");
		fileslist.setColumn("targetDirectory", "TEXT DEFAULT ('')");
		fileslist.setColumn("sourceURL", "TEXT DEFAULT ('')");
		fileslist.setColumn("fileSize", "INT DEFAULT 0");
		fileslist.setColumn("isDownloaded", "BIT DEFAULT 0");
		fileslist.setColumn("clientIndex", "INT DEFAULT 0");
		fileslist.setColumn("version", "INT DEFAULT 0");
		fileslist.setColumn("fileTitle", "TEXT DEFAULT ('')");
		fileslist.setColumn("fileTitleVersion", "TEXT DEFAULT ('')");
		fileslist.setColumn("itemType", "INT DEFAULT 0");
		fileslist.setColumn("assetID", "INT DEFAULT 0");
		fileslist.setColumn("parentID", "INT DEFAULT 0");
		fileslist.setColumn("sort", "INT DEFAULT 0");
		fileslist.setColumn("title", "TEXT DEFAULT ('')");
		fileslist.commit(database, "");
	}

	/**
	 * Runs the upgrade steps from fromVersion up to toVersion, stopping at the first failing step.
	 * 
	 * @param database
	 * @param fromVersion
	 * @param toVersion
	 */
	public final void upgradeDatabaseVersion(final SQLiteDatabase database, int fromVersion, int toVersion) {
		// i is the version being left, so each pass runs step i→i+1. For example, from 3 to 6 it
		// runs i=3,4,5, which are steps 3→4, 4→5 and 5→6. If fromVersion >= toVersion nothing
		// runs, and any i outside 1..15 falls to default and does nothing.
		for (int i = fromVersion; i < toVersion; i++) {
			try {
				switch (i) {
					case 1:
						upgradeDatabaseVersionFrom1To2(database);
						break;
					case 2:
						upgradeDatabaseVersionFrom2To3(database);
						break;
					case 3:
						upgradeDatabaseVersionFrom3To4(database);
						break;
					case 4:
						upgradeDatabaseVersionFrom4To5(database);
						break;
					case 5:
						upgradeDatabaseVersionFrom5To6(database);
						break;
					case 6:
						upgradeDatabaseVersionFrom6To7(database);
						break;
					case 7:
						upgradeDatabaseVersionFrom7To8(database);
						break;
					case 8:
						upgradeDatabaseVersionFrom8To9(database);
						break;
					case 9:
						upgradeDatabaseVersionFrom9To10(database);
						break;
					case 10:
						upgradeDatabaseVersionFrom10To11(database);
						break;
					case 11:
						upgradeDatabaseVersionFrom11To12(database);
						break;
					case 12:
						upgradeDatabaseVersionFrom12To13(database);
						break;
					case 13:
						upgradeDatabaseVersionFrom13To14(database);
						break;
					case 14:
						upgradeDatabaseVersionFrom14To15(database);
						break;
					case 15:
						upgradeDatabaseVersionFrom15To16(database);
						break;
					default:
						break;
				}
			} catch (Throwable e) {
				// The debuggable flag is read only after a step has failed, from the application's
				// ApplicationInfo flags.
				final boolean DEVELOPMENT_BUILD = (m_context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
				if (DEVELOPMENT_BUILD) {
					// on development build show more information about upgrade errors
					String message = "upgradeDatabaseVersionFrom " + (i) + " to " + toVersion + " failed";
					if (StringUtils.isNotBlank(e.getMessage())) {
						message += " " + e.getMessage();
					}
					// Posts the same long toast three times in a row.
					for (int c = 0; c < 3; c++) {
						Toast.makeText(m_context, message, Toast.LENGTH_LONG).show();
					}
				}
				// Stops at the first escaping failure: the open fails, so the database keeps its
				// version and the failed step runs again on the next open.
				throw new SQLException("upgradeDatabaseVersionFrom " + i + " to " + toVersion + " failed", e);
			}
		}
	}

	/**
	 * upgrade from version 1 to 2
	 */
	private void upgradeDatabaseVersionFrom1To2(final SQLiteDatabase database) {
		// Logged at error level under the "UpgradeScript" tag, as in the steps up to 7→8.
		APGLog.e("UpgradeScript", "upgradeDatabaseVersionFrom1To2");
		try {
			// Statements run in order. The first one that fails, for instance because a column
			// already exists, skips the rest of this step, and the error is only printed.
			String strSql = "ALTER TABLE fileslist ADD COLUMN itemType INT DEFAULT 0";
			database.execSQL(strSql);
			strSql = "ALTER TABLE fileslist ADD COLUMN assetID INT DEFAULT 0";
			database.execSQL(strSql);
			strSql = "ALTER TABLE fileslist ADD COLUMN parentID INT DEFAULT 0";
			database.execSQL(strSql);
			strSql = "ALTER TABLE fileslist ADD COLUMN sort INT DEFAULT 0";
			database.execSQL(strSql);
			strSql = "ALTER TABLE fileslist ADD COLUMN title TEXT DEFAULT ('')";
			database.execSQL(strSql);
		}
		catch (SQLException se) {
			se.printStackTrace();
		}
	}

	/**
	 * upgrade from version 2 to 3
	 */
	private void upgradeDatabaseVersionFrom2To3(final SQLiteDatabase database) {
		APGLog.e("UpgradeScript", "upgradeDatabaseVersionFrom2To3");
		try {
			// Sets every existing issue row to 1, matching the column's default for new rows.
			String strSql = "UPDATE issues SET isForceDelete = 1";
			database.execSQL(strSql);
		}
		catch (SQLException se) {
			se.printStackTrace();
		}
	}

	/**
	 * upgrade from version 3 to 4
	 */
	private void upgradeDatabaseVersionFrom3To4(final SQLiteDatabase database) {
		APGLog.e("UpgradeScript", "upgradeDatabaseVersionFrom3To4");
		try {
			// Adds the four changeTimestamp columns with no existence check, so a failing ALTER
			// skips the rest, including the preference flag.
			String strSql = "ALTER TABLE issues ADD COLUMN changeTimestampCover REAL DEFAULT 0";
			database.execSQL(strSql);

			strSql = "ALTER TABLE issues ADD COLUMN changeTimestampDocument REAL DEFAULT 0";
			database.execSQL(strSql);

			strSql = "ALTER TABLE issues ADD COLUMN changeTimestampTitle REAL DEFAULT 0";
			database.execSQL(strSql);

			strSql = "ALTER TABLE issues ADD COLUMN changeTimestampSettings REAL DEFAULT 0";
			database.execSQL(strSql);

			// The flag is saved only after all four ALTER statements succeed.
			PreferenceManager pmg = new PreferenceManager(m_context);
			pmg.saveBoolean("updateDatabaseForVersion4Flag", true);
		}
		catch (SQLException se) {
			se.printStackTrace();
		}
	}

	/**
	 * upgrade from version 4 to 5
	 */
	private void upgradeDatabaseVersionFrom4To5(final SQLiteDatabase database) {
		// createTableBookmarks is safe to repeat. The ALTER statements that follow have no guard,
		// so one already-present column skips the ALTERs after it.
		APGLog.e("UpgradeScript", "upgradeDatabaseVersionFrom4To5");
		try {
			// create table bookmarks
			createTableBookmarks(database);

			// update 'issues' table
			String strSql = "ALTER TABLE issues ADD COLUMN totalPagesForBookmarks INTEGER DEFAULT 0";
			database.execSQL(strSql);

			strSql = "ALTER TABLE issues ADD COLUMN firstTimeBookmark INTEGER DEFAULT 0";
			database.execSQL(strSql);

			strSql = "ALTER TABLE issues ADD COLUMN orderNumberTemplates TEXT DEFAULT ('')";
			database.execSQL(strSql);

			strSql = "ALTER TABLE issues ADD COLUMN scanEmails INTEGER DEFAULT 0";
			database.execSQL(strSql);

			strSql = "ALTER TABLE issues ADD COLUMN scanURIs INTEGER DEFAULT 0";
			database.execSQL(strSql);

			strSql = "ALTER TABLE issues ADD COLUMN changeTimestampContent REAL DEFAULT 0";
			database.execSQL(strSql);

			strSql = "ALTER TABLE issues ADD COLUMN changeTimestampTaparea REAL DEFAULT 0";
			database.execSQL(strSql);

		}
		catch (SQLException se) {
			se.printStackTrace();
		}
	}

	private void upgradeDatabaseVersionFrom5To6(final SQLiteDatabase database) {
		// Checks first so a re-run does not try to add the column twice. If the check query fails,
		// existsColumnInTable returns false and the ALTER is attempted, with its error printed.
		APGLog.e("UpgradeScript", "upgradeDatabaseVersionFrom5To6");
		if (!existsColumnInTable(database, "issues", "logEvents")) {
			try {
				String strSql = "ALTER TABLE issues ADD COLUMN logEvents BIT DEFAULT 0";
				database.execSQL(strSql);
			}
			catch (SQLException se) {
				se.printStackTrace();
			}
		}
	}

	private void upgradeDatabaseVersionFrom6To7(final SQLiteDatabase database) {
		// Notes are created with IF NOT EXISTS, and firstTimeNote is guarded, so this step can
		// repeat without error.
		APGLog.e("UpgradeScript", "upgradeDatabaseVersionFrom6To7");
		try {
			// create table notes
			createTableNotes(database);

			// update issues table
			if (!existsColumnInTable(database, "issues", "firstTimeNote")) {
				String strSql = "ALTER TABLE issues ADD COLUMN firstTimeNote INTEGER DEFAULT 0";
				database.execSQL(strSql);
			}
		}
		catch (SQLException se) {
			se.printStackTrace();
		}
	}

	private void upgradeDatabaseVersionFrom7To8(final SQLiteDatabase database) {
		APGLog.e("UpgradeScript", "upgradeDatabaseVersionFrom7To8");
		try {
			// Each column is checked on its own, so one that is already present does not block the
			// other from being added.
			if (!existsColumnInTable(database, "issues", "clientOrderNumberBaseUrl")) {
				String strSql = "ALTER TABLE issues ADD COLUMN clientOrderNumberBaseUrl TEXT DEFAULT ('')";
				database.execSQL(strSql);
			}
			if (!existsColumnInTable(database, "issues", "openHighlightURLsInternally")) {
				String strSql = "ALTER TABLE issues ADD COLUMN openHighlightURLsInternally INTEGER DEFAULT 0";
				database.execSQL(strSql);
			}
		}
		catch (SQLException se) {
			se.printStackTrace();
		}
	}

	private void upgradeDatabaseVersionFrom8To9(final SQLiteDatabase database) {
		// Territories are created idempotently, and the two expiration columns are each guarded by
		// an existence check.
		try {
			// create TABLE territories
			createTableTerritories(database);
			if (!existsColumnInTable(database, "issues", "expiration")) {
				String strSql = "ALTER TABLE issues ADD COLUMN expiration REAL DEFAULT 0";
				database.execSQL(strSql);
			}
			if (!existsColumnInTable(database, "issues", "showExpirationIcon")) {
				String strSql = "ALTER TABLE issues ADD COLUMN showExpirationIcon INTEGER DEFAULT 0";
				database.execSQL(strSql);
			}
		}
		catch (SQLException se) {
			se.printStackTrace();
		}
	}

	private void upgradeDatabaseVersionFrom9To10(final SQLiteDatabase database) {
		try {
			// Adds sortOrder only when it is missing.
			if (!existsColumnInTable(database, "issues", "sortOrder")) {
				String strSql = "ALTER TABLE issues ADD COLUMN sortOrder TEXT DEFAULT ('')";
				database.execSQL(strSql);
			}
		}
		catch (SQLException se) {
			se.printStackTrace();
		}
	}

	private void createTableBookmarks(SQLiteDatabase database) {
		// The composite primary key allows one bookmark per issue page.
		String createSql = "CREATE TABLE IF NOT EXISTS bookmarks (issueID TEXT, pageNo INTEGER, dateTime TEXT, PRIMARY KEY (issueID, pageNo))";
		database.execSQL(createSql);
	}

	private void createTableNotes(SQLiteDatabase database) {
		// Notes are keyed by noteID alone, so one page may carry several notes.
		String createSql = "CREATE TABLE IF NOT EXISTS notes (noteID INTEGER, issueID TEXT, pageNo INTEGER, noteText TEXT, marginLeft INTEGER, marginTop INTEGER, dateTime TEXT, PRIMARY KEY (noteID))";
		database.execSQL(createSql);
	}

	private void createTableTerritories(SQLiteDatabase database) {
		// ON DELETE and ON UPDATE CASCADE tie territory rows to their issue's uniqueID. SQLite
		// applies these only while foreign key enforcement is on for the connection.
		String createTableTerritories = "CREATE TABLE IF NOT EXISTS territories (" +
			"id INTEGER PRIMARY KEY NOT NULL, " +
			"address TEXT DEFAULT (''), " +
			"comment TEXT DEFAULT (''), " +
			"issueId TEXT, " +
			"latitude DOUBLE DEFAULT 0.0, " +
			"longitude DOUBLE DEFAULT 0.0, " +
			"radius DOUBLE DEFAULT 0.0, " +
			"title TEXT DEFAULT ('')," +
			" FOREIGN KEY (issueId) REFERENCES issues ( uniqueID ) ON DELETE CASCADE ON UPDATE CASCADE)";
		database.execSQL(createTableTerritories);
	}

	public void createTableHeadline(SQLiteDatabase database) {
		// This definition already holds image_url, change_ts_image, description and url. A
		// headline table created by it makes the guarded ALTERs in steps 14→15 and 15→16 do
		// nothing.
		String createTableHeadline = "CREATE TABLE IF NOT EXISTS headline (" +
			"id TEXT UNIQUE NOT NULL, " +
			"parentId TEXT, " +
			"image TEXT, " +
			"image_url TEXT, " +
			"url TEXT, " +
			"change_ts_image TEXT, " +
			"description TEXT, " +
			"title TEXT, " +
			"tagText TEXT, " +
			"password TEXT, " +
			"textAlignment TEXT, " +
			"position INTEGER" + " )";
		database.execSQL(createTableHeadline);
	}

	public void createTableFeedSources(SQLiteDatabase database) {
		// itemID is an INTEGER PRIMARY KEY, so feed sources are keyed by that integer.
		String createTableFeedSources = "CREATE TABLE IF NOT EXISTS feedsources (" +
			"itemID INTEGER PRIMARY KEY NOT NULL, " +
			"title TEXT DEFAULT (''), " +
			"description TEXT DEFAULT (''), " +
			"feedType INTEGER, " +
			"pageUrl TEXT DEFAULT (''), " +
			"orderNum INTEGER" + " )";
		database.execSQL(createTableFeedSources);
	}

	public void createTableTags(SQLiteDatabase database) {
		// The composite key rejects a second row with the same issue and tag text.
		String createTableTags = "CREATE TABLE IF NOT EXISTS tags ("
				+ "issueId TEXT, "
				+ "tagText TEXT, "
				+ "PRIMARY KEY(issueId, tagText)"
				+ ")";
		database.execSQL(createTableTags);
	}

	private void createTableFeedItems(SQLiteDatabase database) {
		// The key is (itemID, feedSourceId), so the same itemID may appear once under each feed
		// source.
		String createTableFeedItems = "CREATE TABLE IF NOT EXISTS feeditems (" +
				"itemID TEXT, " +
				"title TEXT DEFAULT (''), " +
				"description TEXT DEFAULT (''), " +
				"feedType INTEGER, " +
				"aname TEXT DEFAULT (''), " +
				"imageUrl TEXT DEFAULT (''), " +
				"dateTime TEXT , " +
				"feedSourceId  INTEGER, " +
				"accountId TEXT DEFAULT (''), " +
				" PRIMARY KEY ( itemID, feedSourceId) " +
				")";
		database.execSQL(createTableFeedItems);
	}

	/**
	 * Returns true if inputed column exists in a database table otherwise false.
	 */
	private boolean existsColumnInTable(SQLiteDatabase inDatabase, String inTable, String columnToCheck) {
		// LIMIT 0 returns no rows, but the cursor still reports column names. Any exception, such
		// as a missing table, leaves the result false. The table name is joined into the SQL, and
		// the callers here pass literal names.
		boolean exists = false;
		try {
			// query no rows, only the column names are needed
			Cursor mCursor = inDatabase.rawQuery("SELECT * FROM " + inTable + " LIMIT 0", null);

			// getColumnIndex() gives us the index (0 to ...) of the column - otherwise we get a -1
			if (mCursor.getColumnIndex(columnToCheck) != -1) exists = true;
			mCursor.close();
		}
		catch (Exception e) {}
		return exists;
	}

	/**
	 * upgrade from version 10 to 11
	 */
	private void upgradeDatabaseVersionFrom10To11(final SQLiteDatabase database) {
		try {
			// Has no existence check. If needServerKey is already present, the ALTER throws, the
			// error is printed and clientNoLocalEncryption is not added.
			String strSql = "ALTER TABLE issues ADD COLUMN needServerKey BIT DEFAULT 0";
			database.execSQL(strSql);

			strSql = "ALTER TABLE issues ADD COLUMN clientNoLocalEncryption BIT DEFAULT 0";
			database.execSQL(strSql);
		}
		catch (SQLException se) {
			se.printStackTrace();
		}
	}

	/**
	 * upgrade from version 11 to 12
	 */
	private void upgradeDatabaseVersionFrom11To12(final SQLiteDatabase database) {
		try {
			// A single unguarded ALTER whose failure is only printed.
			String strSql = "ALTER TABLE issues ADD COLUMN downloadLimit BIT DEFAULT 0";
			database.execSQL(strSql);
		}
		catch (SQLException se) {
			se.printStackTrace();
		}
	}

	private void upgradeDatabaseVersionFrom12To13(final SQLiteDatabase database) {
		try {
			// If the first ALTER fails, issueEmailForwarding is skipped along with it.
			String strSql = "ALTER TABLE issues ADD COLUMN openExternally BIT DEFAULT 0";
			database.execSQL(strSql);

			strSql = "ALTER TABLE issues ADD COLUMN issueEmailForwarding BIT DEFAULT 0";
			database.execSQL(strSql);
		}
		catch (SQLException se) {
			se.printStackTrace();
		}
	}

	private void upgradeDatabaseVersionFrom13To14(final SQLiteDatabase database) {
		// Prepared before the try, but it runs only after the four tables exist.
		String strSql = "ALTER TABLE issues ADD COLUMN changeTimestampAudio REAL DEFAULT 0";
		try {
			// add tables headline, tags, feedsources and feeditems
			createTableHeadline(database);
			// Each helper uses IF NOT EXISTS, so tables from an earlier partial run do not stop
			// the step.
			createTableTags(database);
			createTableFeedSources(database);
			createTableFeedItems(database);

			database.execSQL(strSql);
			strSql = "ALTER TABLE issues ADD COLUMN changeTimestampVideo REAL DEFAULT 0";
			database.execSQL(strSql);

			strSql = "ALTER TABLE issues ADD COLUMN changeTimestampGalleryImage REAL DEFAULT 0";
			database.execSQL(strSql);
			// The index is created last among the schema changes. If idx_file already exists, the
			// SQLException lands in the catch below and the preference flag is not saved.
			database.execSQL(CREATE_INDEX_TABLE_FILES_LIST);

			PreferenceManager pmg = new PreferenceManager(m_context);
			// Stored only when every statement above has succeeded.
			pmg.saveBoolean("UPDATE_DATABASE_VERSION_14_FLAG", true);
		}
		catch (SQLException se) {
			se.printStackTrace();
		}
	}

	/**
	 * Unlike the earlier steps, an SQLException here is rethrown as DatabaseException.
	 * upgradeDatabaseVersion then wraps it, stopping the upgrade at this version.
	 */
	private void upgradeDatabaseVersionFrom14To15(final SQLiteDatabase database) throws Throwable {
		String strSql = "ALTER TABLE headline ADD COLUMN image_url TEXT";
		try {
			// Each headline column is added only if missing. Tables built by the current
			// createTableHeadline already have them, so those columns are skipped.
			if (!existsColumnInTable(database, "headline", "image_url")) {
				database.execSQL(strSql);
			}
			if (!existsColumnInTable(database, "headline", "change_ts_image")) {
				strSql = "ALTER TABLE headline ADD COLUMN change_ts_image TEXT";
				database.execSQL(strSql);
			}
			if (!existsColumnInTable(database, "headline", "description")) {
				strSql = "ALTER TABLE headline ADD COLUMN description TEXT";
				database.execSQL(strSql);
			}

		}
		catch (SQLException se) {
			se.printStackTrace();
			throw new DatabaseException(se);
		}
	}

	/**
	 * Rethrows like step 14→15, so a failure here halts the upgrade.
	 */
	private void upgradeDatabaseVersionFrom15To16(final SQLiteDatabase database) throws Throwable {
		// add url column
		String strSql = "ALTER TABLE headline ADD COLUMN url TEXT";
		try {
			// The check skips the ALTER for headline tables that already have url, as the current
			// createTableHeadline defines.
			if (!existsColumnInTable(database, "headline", "url")) {
				database.execSQL(strSql);
			}
		}
		catch (SQLException se) {
			se.printStackTrace();
			throw new DatabaseException(se);
		}
	}
}
