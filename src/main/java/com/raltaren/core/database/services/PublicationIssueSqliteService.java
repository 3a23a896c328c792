/*
 * Keeps EnPublicationIssue objects and the issues table in step, along with each issue's rows in
 * the territories and tags tables. Writes go through saveIssues and deleteIssue. Each runs every
 * issue, territory and tag statement on one writable handle between startTransaction and comit,
 * calls rollback on SQLException, and calls endTransaction then closeDatabase in finally. Reads go
 * through query, which builds each issue with fromCursor and fills its territories and tags on the
 * same handle before closing it. toValues and fromCursor are the two halves of the column mapping
 * and must name the same columns.
 */
package com.raltaren.core.database.services;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.raltaren.core.entity.EnPublicationIssue;

import java.util.ArrayList;
import java.util.List;

import vn.kloon.android.core.exceptions.DatabaseException;

/**
 * Reads and writes the "issues" table, together with each issue's rows in "territories" and "tags". Fields
 * map to the columns of the same name except isDownloadedAndReady, isNonEditable, isForceDelete
 * (forceRemove), sortOrder (sortOrderDate) and downloadLimit. Columns without a field keep their
 * stored value. Every public method opens its own handle and closes it before returning; SQL
 * failures surface as DatabaseException.
 */
public class PublicationIssueSqliteService extends CommonSqliteService {

    /**
     * Every issue read, write and delete here targets this table; the child tables key their rows
     * to its uniqueID through an issueId column.
     */
    private static final String TABLE_ISSUES = "issues";
    /**
     * Has one placeholder, so every use binds a one-element args array holding the uniqueID; it
     * serves the existence check, the update, the delete and getIssue.
     */
    private static final String UNIQUE_ID_CRITERIA = "uniqueID = ?";
    private static final String TABLE_TAGS = "tags";
    /**
     * Picks issues whose uniqueID appears as issueId in some tags row with the bound text; because
     * IN only tests membership, an issue tagged "news" twice is still returned once.
     */
    private static final String TAG_CRITERIA = "uniqueID IN (SELECT issueId FROM tags WHERE tagText = ?)";
    /**
     * No direction is given, so SQLite sorts ascending: issues with index 3, 1, 2 come back as 1,
     * 2, 3, and rows with equal indexes come in no fixed order.
     */
    private static final String ORDER_BY = "issueServerIndex";
    /** Downloaded issues that do not opt out of local encryption. */
    private static final String ENCRYPTED_CRITERIA = "isDownloadedAndReady = 1 AND clientNoLocalEncryption = 0";

    /**
     * No state is kept beyond what the base class holds, so each public call opens the database
     * anew.
     */
    public PublicationIssueSqliteService(Context context) {
        super(context);
    }

    /**
     * Inserts the issue, or updates the row with its uniqueID, and replaces its territories.
     */
    public void saveIssue(EnPublicationIssue issue) {
        // Wrapping the issue in a one-element list sends a single save through the same
        // transaction, insert-or-update and child replacement as a batch save.
        List<EnPublicationIssue> issues = new ArrayList<EnPublicationIssue>();
        issues.add(issue);
        saveIssues(issues);
    }

    /**
     * Saves every issue as saveIssue does, all in one transaction: nothing is saved when one
     * fails.
     */
    public void saveIssues(List<EnPublicationIssue> issues) {
        // The territory and tag helpers get this same handle, so their statements fall inside this
        // transaction.
        SQLiteDatabase db = getWritableDatabase();
        try {
            startTransaction();
            for (EnPublicationIssue issue : issues) {
                // Built once and reused for both the existence check and the update.
                String[] args = new String[]{issue.getUniqueID()};
                // The values include uniqueID, so an update rewrites it with the same value and
                // every other mapped column with the issue's current field, including defaults
                // such as "" for unset strings.
                ContentValues values = toValues(issue);
                // A row already stored under this uniqueID is updated in place; otherwise a new
                // row is inserted.
                if (isExistPrimaryKeyTable(args, db, UNIQUE_ID_CRITERIA, TABLE_ISSUES)) {
                    db.update(TABLE_ISSUES, values, UNIQUE_ID_CRITERIA, args);
                } else {
                    // insertOrThrow raises SQLException on a constraint failure instead of
                    // returning -1, which sends control to the catch and rolls back the issues
                    // already written in this batch.
                    db.insertOrThrow(TABLE_ISSUES, null, values);
                }
                // Runs after the issue row is written; an issue with an empty territories list
                // ends with no territory rows, and a territory insert that fails aborts the whole
                // batch.
                TerritoriesSqliteService.replaceTerritories(db, issue.getUniqueID(), issue.getTerritories());
                // Tags are replaced the same way; an empty tags list removes every tag row of the
                // issue.
                replaceTags(db, issue.getUniqueID(), issue.getTags());
            }
            // Reached only after every issue and its children are written, so a failure in the
            // third of five issues commits none of them.
            comit();
        } catch (SQLException ex) {
            rollback();
            throw new DatabaseException(ex);
        } finally {
            // Runs on success and failure alike, ending the transaction before closeDatabase
            // releases the handle, so the database is closed even while a DatabaseException
            // propagates.
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * All issues ordered by issueServerIndex, each with its territories. Empty when there are
     * none.
     */
    public ArrayList<EnPublicationIssue> getIssueList() {
        // A null selection and null args mean no WHERE clause, so every row is read.
        return query(null, null);
    }

    /**
     * The issues tagged with tagText (all issues when it is null or empty), as getIssueList.
     */
    public ArrayList<EnPublicationIssue> getIssueList(String tagText) {
        // An empty tag falls back here, so TAG_CRITERIA is only ever bound with non-empty text; ""
        // yields the full list, not an empty one.
        if (tagText == null || tagText.isEmpty()) {
            return getIssueList();
        }
        return query(TAG_CRITERIA, new String[]{tagText});
    }

    /**
     * The issue with this uniqueID, with its territories, or null when there is none.
     */
    public EnPublicationIssue getIssue(String uniqueID) {
        // Goes through query, so the issue comes with its territories and tags; if several rows
        // matched, the one with the lowest issueServerIndex is returned.
        ArrayList<EnPublicationIssue> list = query(UNIQUE_ID_CRITERIA, new String[]{uniqueID});
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Deletes the issue and its territories. Returns false when no issue had this uniqueID.
     */
    public boolean deleteIssue(String uniqueID) {
        SQLiteDatabase db = getWritableDatabase();
        int deleted;
        try {
            startTransaction();
            // Territories and tags are removed before the issue row, inside the same transaction;
            // passing null means nothing is reinserted.
            TerritoriesSqliteService.replaceTerritories(db, uniqueID, null);
            replaceTags(db, uniqueID, null);
            // deleted counts only issues rows; territory and tag deletions are not added to it.
            deleted = db.delete(TABLE_ISSUES, UNIQUE_ID_CRITERIA, new String[]{uniqueID});
            comit();
        } catch (SQLException ex) {
            rollback();
            throw new DatabaseException(ex);
        } finally {
            endTransaction();
            closeDatabase();
        }
        // An id with leftover tag or territory rows but no issue row returns false, yet those
        // child rows are still deleted and committed.
        return deleted > 0;
    }

    /**
     * The uniqueIDs of the downloaded issues whose files are to be encrypted locally, that is
     * those without clientNoLocalEncryption. Empty when there are none.
     */
    public List<String> getEncryptedIssuesList() {
        List<String> ids = new ArrayList<String>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        try {
            // Only uniqueID is projected, so column 0 is that id; the filter tests the stored 0/1
            // flags, and the order matches getIssueList.
            cursor = db.query(TABLE_ISSUES, new String[]{"uniqueID"}, ENCRYPTED_CRITERIA, null, null, null, ORDER_BY);
            while (cursor.moveToNext()) {
                ids.add(cursor.getString(0));
            }
        } catch (SQLException ex) {
            throw new DatabaseException(ex);
        } finally {
            closeCursor(cursor);
            // The cursor is released before the handle it was read from.
            closeDatabase();
        }
        return ids;
    }

    /**
     * Shared by every list and single-issue read: selection and args go straight to SQLite, and
     * null for both reads all rows.
     */
    private ArrayList<EnPublicationIssue> query(String selection, String[] args) {
        ArrayList<EnPublicationIssue> list = new ArrayList<EnPublicationIssue>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        try {
            // A null column list selects every column, which fromCursor needs because it looks
            // each one up by name; a missing column makes getColumnIndexOrThrow throw
            // IllegalArgumentException, which this catch does not wrap.
            cursor = db.query(TABLE_ISSUES, null, selection, args, null, null, ORDER_BY);
            while (cursor.moveToNext()) {
                EnPublicationIssue issue = fromCursor(cursor);
                // The child reads run on the same handle while the issue cursor is still open and
                // cost two extra queries per issue, so 10 issues take 21 queries in all.
                issue.setTerritories(TerritoriesSqliteService.readTerritories(db, issue.getUniqueID()));
                issue.setTags(readTags(db, issue.getUniqueID()));
                list.add(issue);
            }
        } catch (SQLException ex) {
            // Read failures are wrapped without any rollback, since no transaction was started.
            throw new DatabaseException(ex);
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return list;
    }

    /**
     * Deletes and then reinserts, so afterwards the stored tags are exactly the list given; null
     * leaves the issue with no tags.
     */
    private static void replaceTags(SQLiteDatabase db, String uniqueID, List<String> tags) {
        db.delete(TABLE_TAGS, "issueId = ?", new String[]{uniqueID});
        if (tags != null) {
            for (String tag : tags) {
                ContentValues values = new ContentValues();
                values.put("issueId", uniqueID);
                values.put("tagText", tag);
                // CONFLICT_IGNORE skips an insert that breaks a table constraint instead of
                // throwing, so unlike a territory, a bad tag never aborts the save.
                db.insertWithOnConflict(TABLE_TAGS, null, values, SQLiteDatabase.CONFLICT_IGNORE);
            }
        }
    }

    /**
     * Has no ORDER BY, so tags come back in whatever order SQLite yields, not necessarily the
     * order they were saved in.
     */
    private static ArrayList<String> readTags(SQLiteDatabase db, String uniqueID) {
        ArrayList<String> tags = new ArrayList<String>();
        // There is no catch here: a SQLException reaches the catch in query after finally closes
        // this cursor.
        Cursor cursor = db.query(TABLE_TAGS, new String[]{"tagText"}, "issueId = ?", new String[]{uniqueID}, null, null, null);
        try {
            while (cursor.moveToNext()) {
                tags.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return tags;
    }

    /**
     * Booleans go in as Boolean values, which SQLite stores as 1 or 0, and fromCursor reads them
     * back with getInt != 0. The update flags, the temp values, coverImg and
     * documentEncryptionClient are not in this list and are never stored.
     */
    private static ContentValues toValues(EnPublicationIssue issue) {
        ContentValues values = new ContentValues();
        values.put("uniqueID", issue.getUniqueID());
        values.put("title", issue.getTitle());
        values.put("pdfFile", issue.getPdfFile());
        values.put("coverLabeltext", issue.getCoverLabeltext());
        values.put("itunesID", issue.getItunesID());
        values.put("epap", issue.getEpap());
        values.put("epapVersion", issue.getEpapVersion());
        values.put("pap", issue.getPap());
        values.put("renderXOffset", issue.getRenderXOffset());
        values.put("renderScalePageFactor", issue.getRenderScalePageFactor());
        values.put("renderBlackBordersPortrait", issue.isRenderBlackBordersPortrait());
        values.put("renderBlackBordersLandscape", issue.isRenderBlackBordersLandscape());
        values.put("firstPageToDisplay", issue.getFirstPageToDisplay());
        values.put("vertContentTableFontSize", issue.getVertContentTableFontSize());
        values.put("isDownloadedAndReady", issue.isDownloadedAndReady());
        values.put("needsCoverDownload", issue.isNeedsCoverDownload());
        values.put("isNonEditable", issue.isNonEditable());
        values.put("canNotBeDeleted", issue.isCanNotBeDeleted());
        values.put("singleFirstPageInLandscape", issue.isSingleFirstPageInLandscape());
        values.put("hasPreview", issue.isHasPreview());
        values.put("doNotRemoveClientSideFlag", issue.isDoNotRemoveClientSideFlag());
        values.put("version", issue.getVersion());
        values.put("issueServerIndex", issue.getIssueServerIndex());
        values.put("coverURL", issue.getCoverURL());
        values.put("smallCoverURL", issue.getSmallCoverURL());
        values.put("previewURL", issue.getPreviewURL());
        values.put("price", issue.getPrice());
        values.put("localizedPriceStr", issue.getLocalizedPriceStr());
        values.put("thumbCreationDuration", issue.getThumbCreationDuration());
        values.put("cacheCreationDuration", issue.getCacheCreationDuration());
        values.put("needsThumbCreation", issue.isNeedsThumbCreation());
        values.put("scheduledForDownload", issue.getScheduledForDownload());
        values.put("landscapeNoFacingPages", issue.isLandscapeNoFacingPages());
        values.put("isForceDelete", issue.isForceRemove());
        values.put("changeTimestampCover", issue.getChangeTimestampCover());
        values.put("changeTimestampDocument", issue.getChangeTimestampDocument());
        values.put("changeTimestampTitle", issue.getChangeTimestampTitle());
        values.put("changeTimestampSettings", issue.getChangeTimestampSettings());
        values.put("changeTimestampContent", issue.getChangeTimestampContent());
        values.put("changeTimestampTaparea", issue.getChangeTimestampTaparea());
        values.put("changeTimestampAudio", issue.getChangeTimestampAudio());
        values.put("changeTimestampVideo", issue.getChangeTimestampVideo());
        values.put("changeTimestampGalleryImage", issue.getChangeTimestampGalleryImage());
        values.put("logEvents", issue.isLogEvents());
        values.put("expiration", issue.getExpiration());
        values.put("sortOrder", issue.getSortOrderDate());
        values.put("clientNoLocalEncryption", issue.isClientNoLocalEncryption());
        values.put("downloadLimit", issue.hasDownloadLimit());
        values.put("openExternally", issue.isOpenExternally());
        values.put("issueEmailForwarding", issue.isIssueEmailForwarding());
        return values;
    }

    /**
     * Builds a fresh issue and overwrites every mapped field from the current row. Each column is
     * looked up by name, so the table's column order does not matter, and a NULL text column gives
     * null rather than the field's "" default. Territories and tags stay empty lists until query
     * fills them.
     */
    private static EnPublicationIssue fromCursor(Cursor cursor) {
        EnPublicationIssue issue = new EnPublicationIssue();
        issue.setUniqueID(cursor.getString(cursor.getColumnIndexOrThrow("uniqueID")));
        issue.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
        issue.setPdfFile(cursor.getString(cursor.getColumnIndexOrThrow("pdfFile")));
        issue.setCoverLabeltext(cursor.getString(cursor.getColumnIndexOrThrow("coverLabeltext")));
        issue.setItunesID(cursor.getString(cursor.getColumnIndexOrThrow("itunesID")));
        issue.setEpap(cursor.getString(cursor.getColumnIndexOrThrow("epap")));
        issue.setEpapVersion(cursor.getInt(cursor.getColumnIndexOrThrow("epapVersion")));
        issue.setPap(cursor.getString(cursor.getColumnIndexOrThrow("pap")));
        issue.setRenderXOffset(cursor.getInt(cursor.getColumnIndexOrThrow("renderXOffset")));
        issue.setRenderScalePageFactor(cursor.getFloat(cursor.getColumnIndexOrThrow("renderScalePageFactor")));
        issue.setRenderBlackBordersPortrait(cursor.getInt(cursor.getColumnIndexOrThrow("renderBlackBordersPortrait")) != 0);
        issue.setRenderBlackBordersLandscape(cursor.getInt(cursor.getColumnIndexOrThrow("renderBlackBordersLandscape")) != 0);
        issue.setFirstPageToDisplay(cursor.getInt(cursor.getColumnIndexOrThrow("firstPageToDisplay")));
        issue.setVertContentTableFontSize(cursor.getInt(cursor.getColumnIndexOrThrow("vertContentTableFontSize")));
        // Any nonzero value reads as true, so a column holding 2 still yields true.
        issue.setDownloadedAndReady(cursor.getInt(cursor.getColumnIndexOrThrow("isDownloadedAndReady")) != 0);
        issue.setNeedsCoverDownload(cursor.getInt(cursor.getColumnIndexOrThrow("needsCoverDownload")) != 0);
        issue.setNonEditable(cursor.getInt(cursor.getColumnIndexOrThrow("isNonEditable")) != 0);
        issue.setCanNotBeDeleted(cursor.getInt(cursor.getColumnIndexOrThrow("canNotBeDeleted")) != 0);
        issue.setSingleFirstPageInLandscape(cursor.getInt(cursor.getColumnIndexOrThrow("singleFirstPageInLandscape")) != 0);
        issue.setHasPreview(cursor.getInt(cursor.getColumnIndexOrThrow("hasPreview")) != 0);
        issue.setDoNotRemoveClientSideFlag(cursor.getInt(cursor.getColumnIndexOrThrow("doNotRemoveClientSideFlag")) != 0);
        issue.setVersion(cursor.getInt(cursor.getColumnIndexOrThrow("version")));
        issue.setIssueServerIndex(cursor.getInt(cursor.getColumnIndexOrThrow("issueServerIndex")));
        issue.setCoverURL(cursor.getString(cursor.getColumnIndexOrThrow("coverURL")));
        issue.setSmallCoverURL(cursor.getString(cursor.getColumnIndexOrThrow("smallCoverURL")));
        issue.setPreviewURL(cursor.getString(cursor.getColumnIndexOrThrow("previewURL")));
        issue.setPrice(cursor.getFloat(cursor.getColumnIndexOrThrow("price")));
        issue.setLocalizedPriceStr(cursor.getString(cursor.getColumnIndexOrThrow("localizedPriceStr")));
        issue.setThumbCreationDuration(cursor.getFloat(cursor.getColumnIndexOrThrow("thumbCreationDuration")));
        issue.setCacheCreationDuration(cursor.getFloat(cursor.getColumnIndexOrThrow("cacheCreationDuration")));
        issue.setNeedsThumbCreation(cursor.getInt(cursor.getColumnIndexOrThrow("needsThumbCreation")) != 0);
        issue.setScheduledForDownload(cursor.getInt(cursor.getColumnIndexOrThrow("scheduledForDownload")));
        issue.setLandscapeNoFacingPages(cursor.getInt(cursor.getColumnIndexOrThrow("landscapeNoFacingPages")) != 0);
        issue.setForceRemove(cursor.getInt(cursor.getColumnIndexOrThrow("isForceDelete")) != 0);
        issue.setChangeTimestampCover(cursor.getLong(cursor.getColumnIndexOrThrow("changeTimestampCover")));
        issue.setChangeTimestampDocument(cursor.getLong(cursor.getColumnIndexOrThrow("changeTimestampDocument")));
        issue.setChangeTimestampTitle(cursor.getLong(cursor.getColumnIndexOrThrow("changeTimestampTitle")));
        issue.setChangeTimestampSettings(cursor.getLong(cursor.getColumnIndexOrThrow("changeTimestampSettings")));
        issue.setChangeTimestampContent(cursor.getLong(cursor.getColumnIndexOrThrow("changeTimestampContent")));
        issue.setChangeTimestampTaparea(cursor.getLong(cursor.getColumnIndexOrThrow("changeTimestampTaparea")));
        issue.setChangeTimestampAudio(cursor.getLong(cursor.getColumnIndexOrThrow("changeTimestampAudio")));
        issue.setChangeTimestampVideo(cursor.getLong(cursor.getColumnIndexOrThrow("changeTimestampVideo")));
        issue.setChangeTimestampGalleryImage(cursor.getLong(cursor.getColumnIndexOrThrow("changeTimestampGalleryImage")));
        issue.setLogEvents(cursor.getInt(cursor.getColumnIndexOrThrow("logEvents")) != 0);
        issue.setExpiration(cursor.getLong(cursor.getColumnIndexOrThrow("expiration")));
        // Read as text, in the pattern noted on the sortOrderDate field.
        issue.setSortOrderDate(cursor.getString(cursor.getColumnIndexOrThrow("sortOrder")));
        issue.setClientNoLocalEncryption(cursor.getInt(cursor.getColumnIndexOrThrow("clientNoLocalEncryption")) != 0);
        issue.setDownloadLimit(cursor.getInt(cursor.getColumnIndexOrThrow("downloadLimit")) != 0);
        issue.setOpenExternally(cursor.getInt(cursor.getColumnIndexOrThrow("openExternally")) != 0);
        issue.setIssueEmailForwarding(cursor.getInt(cursor.getColumnIndexOrThrow("issueEmailForwarding")) != 0);
        return issue;
    }
}
