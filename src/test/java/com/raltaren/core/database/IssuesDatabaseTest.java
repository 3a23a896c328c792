/*
 * Exercises SqliteDBHelper's "IssuesDatabase" in four ways: a fresh open, an upgrade from a
 * hand-built version 1 file, an upgrade that fails, and saving issues with their territories
 * through PublicationIssueSqliteService. The upgrade tests write the database file directly at
 * app.getDatabasePath and close it before the data layer opens it. The data layer then sees the
 * older stored version and runs its upgrade steps. Afterwards every table's column set is compared
 * with a freshly installed in-memory database, so any column an upgrade step forgets to add fails
 * the test.
 */
package com.raltaren.core.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.raltaren.core.database.helper.SqliteDBHelper;
import com.raltaren.core.database.services.PublicationIssueSqliteService;
import com.raltaren.core.database.util.DatabaseInstallScript;
import com.raltaren.core.database.services.TerritoriesSqliteService;
import com.raltaren.core.entity.EnPublicationIssue;
import com.raltaren.core.entity.EnTerritory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import vn.kloon.android.core.util.PreferenceManager;

/** The local database "IssuesDatabase" is created or upgraded to version 16. */
@RunWith(RobolectricTestRunner.class)
public class IssuesDatabaseTest {

    /**
     * The nine tables a current install must contain. The upgrade test compares each one's columns
     * with a fresh install.
     */
    private static final Set<String> ALL_TABLES = new HashSet<>(Arrays.asList("issues", "fileslist", "bookmarks",
            "notes", "territories", "headline", "tags", "feedsources", "feeditems"));

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void freshInstallCreatesEveryTableAtVersion16() {
        SQLiteDatabase db = SqliteDBHelper.getInstance(app).getWritableDatabase();
        assertEquals(16, db.getVersion());
        assertTrue(names(db, "table").containsAll(ALL_TABLES));
        assertTrue(names(db, "index").contains("idx_file"));
        // getInstance returns the helper again here; closing it releases the database opened
        // above.
        SqliteDBHelper.getInstance(app).close();
    }

    @Test
    public void version1DatabaseIsUpgradedStepByStepKeepingItsRows() {
        // A version 1 database: today's schema without what the upgrade steps add.
        SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("IssuesDatabase"), null);
        new DatabaseInstallScript(app).initDatabaseVersion1(v1);
        // Dropping these seven tables and the idx_file index leaves only issues and fileslist from
        // the full schema.
        for (String table : new String[]{"bookmarks", "notes", "territories", "headline", "tags", "feedsources", "feeditems"}) {
            v1.execSQL("DROP TABLE " + table);
        }
        v1.execSQL("DROP INDEX idx_file");
        for (String column : ("changeTimestampCover changeTimestampDocument changeTimestampTitle changeTimestampSettings "
                + "changeTimestampContent changeTimestampTaparea changeTimestampAudio changeTimestampVideo "
                + "changeTimestampGalleryImage totalPagesForBookmarks firstTimeBookmark orderNumberTemplates scanEmails "
                + "scanURIs logEvents firstTimeNote clientOrderNumberBaseUrl openHighlightURLsInternally expiration "
                + "showExpirationIcon sortOrder needServerKey clientNoLocalEncryption downloadLimit openExternally "
                + "issueEmailForwarding").split(" ")) {
            // Each column dropped here must come back through the upgrade steps, which the column
            // comparison below checks table by table.
            v1.execSQL("ALTER TABLE issues DROP COLUMN " + column);
        }
        for (String column : new String[]{"itemType", "assetID", "parentID", "sort", "title"}) {
            v1.execSQL("ALTER TABLE fileslist DROP COLUMN " + column);
        }
        // isForceDelete starts at 0, so reading it as true afterwards shows that an upgrade step
        // changed existing rows. The other values show that data survives the upgrade.
        v1.execSQL("INSERT INTO issues (uniqueID, title, isDownloadedAndReady, isForceDelete, price) VALUES ('i1', 'Spring', 1, 0, 2.5)");
        v1.execSQL("INSERT INTO fileslist (uniqueID, targetFileName) VALUES ('i1', 'doc.pdf')");
        // Storing version 1 and closing the file makes the next open see an older version and run
        // the upgrade path.
        v1.setVersion(1);
        v1.close();

        // The first open through the data layer runs every upgrade step.
        EnPublicationIssue issue = new PublicationIssueSqliteService(app).getIssue("i1");

        assertEquals("Spring", issue.getTitle());
        assertTrue(issue.isDownloadedAndReady());
        assertEquals(2.5f, issue.getPrice(), 0f);
        assertTrue(issue.isForceRemove()); // 2To3 sets isForceDelete on existing rows
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("IssuesDatabase").getPath(), null, 0);
        // SQLiteDatabase.create(null) gives an in-memory database, so the reference schema never
        // touches the file under test.
        SQLiteDatabase fresh = SQLiteDatabase.create(null);
        new DatabaseInstallScript(app).initDatabaseVersion1(fresh);
        assertEquals(16, db.getVersion());
        // Equal name sets mean the upgrade created every expected table and no extra one.
        assertEquals(names(fresh, "table"), names(db, "table"));
        for (String table : ALL_TABLES) {
            // The table name is the assertion message, so a failure names the table whose columns
            // differ.
            assertEquals(table, columns(fresh, table), columns(db, table));
        }
        Cursor files = db.rawQuery("SELECT targetFileName FROM fileslist", null);
        assertTrue(files.moveToFirst());
        assertEquals("doc.pdf", files.getString(0));
        files.close();
        db.close();
        PreferenceManager pm = new PreferenceManager(app);
        // The upgrade also records these two flags in the preferences. Reading them with false as
        // the default makes a missing key fail the test.
        assertTrue(pm.getBoolean("updateDatabaseForVersion4Flag", false));
        assertTrue(pm.getBoolean("UPDATE_DATABASE_VERSION_14_FLAG", false));
    }

    @Test
    public void failedUpgradeStepKeepsTheVersionForTheNextOpen() {
        SQLiteDatabase v14 = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("IssuesDatabase"), null);
        new DatabaseInstallScript(app).initDatabaseVersion1(v14);
        v14.execSQL("DROP TABLE headline"); // 14To15 alters it
        v14.setVersion(14);
        v14.close();

        // The SQLException from the failing step reaches whoever called getWritableDatabase.
        assertThrows(SQLException.class, () -> new PublicationIssueSqliteService(app).getWritableDatabase());
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("IssuesDatabase").getPath(), null, 0);
        // The stored version is not advanced past the failed step, so the next open starts the
        // upgrade from 14 again.
        assertEquals(14, db.getVersion());
        db.close();
    }

    @Test
    public void issuesAreSavedByUniqueIdWithTheirTerritories() {
        PublicationIssueSqliteService service = new PublicationIssueSqliteService(app);
        TerritoriesSqliteService territories = new TerritoriesSqliteService(app);
        // Territories start empty, so the later true and false readings come only from saving and
        // deleting this issue.
        assertFalse(territories.checkIfHasTerrs());

        EnPublicationIssue issue = new EnPublicationIssue();
        issue.setUniqueID("i2");
        issue.setForceRemove(false);
        issue.setSortOrderDate("2020-01-02 03:04:05");
        issue.setDownloadLimit(true);
        issue.setDownloadedAndReady(true);
        EnTerritory area = new EnTerritory();
        area.setId(7);
        area.setRadius(1.5);
        issue.getTerritories().add(area);
        // Saving the same uniqueID a second time must leave one row, as the getIssueList size of 1
        // below confirms.
        service.saveIssue(issue);
        issue.setTitle("Updated");
        service.saveIssue(issue);

        assertEquals(1, service.getIssueList().size());
        EnPublicationIssue read = service.getIssue("i2");
        assertEquals("Updated", read.getTitle());
        assertFalse(read.isForceRemove());
        assertEquals("2020-01-02 03:04:05", read.getSortOrderDate());
        assertTrue(read.hasDownloadLimit());
        // The territory's id and radius come back through the issue, so saveIssue also stores its
        // territories list and getIssue reads it back.
        assertEquals(7, read.getTerritories().get(0).getId());
        assertEquals(1.5, read.getTerritories().get(0).getRadius(), 0);
        assertTrue(territories.checkIfHasTerrs());
        // i2 is the only saved issue and is the one getEncryptedIssuesList returns.
        assertEquals(Arrays.asList("i2"), service.getEncryptedIssuesList());

        assertTrue(service.deleteIssue("i2"));
        assertNull(service.getIssue("i2"));
        // Deleting the issue also removes its territory rows, so the territory table is empty
        // again.
        assertFalse(territories.checkIfHasTerrs());
    }

    private static Set<String> columns(SQLiteDatabase db, String table) {
        // LIMIT 0 returns no rows, but the cursor still carries the column names, which is all
        // this helper needs.
        Cursor c = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
        Set<String> columns = new HashSet<>(Arrays.asList(c.getColumnNames()));
        c.close();
        return columns;
    }

    private static Set<String> names(SQLiteDatabase db, String type) {
        Set<String> names = new HashSet<>();
        // sqlite_master has one row per schema object. The type argument picks "table" or "index"
        // entries.
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ?", new String[]{type});
        while (c.moveToNext()) {
            names.add(c.getString(0));
        }
        c.close();
        return names;
    }
}
