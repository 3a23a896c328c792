/*
 * Stores, reads and deletes headline rows in a SQLite table named "headline", mapping each row to
 * an EnHeadline through twelve named columns. Every public method opens its own database handle
 * from the base class and closes it in a finally block, so no handle or cursor outlives a call.
 * The batch save and batch delete wrap their loops in a transaction, calling comit on success or
 * rollback on failure, then endTransaction and closeDatabase. The list readers differ in ordering
 * and in whether an empty result comes back as an empty list or as null.
 */
package com.raltaren.core.database.services;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.raltaren.core.entity.EnHeadline;

import java.util.ArrayList;
import java.util.List;

import vn.kloon.android.core.exceptions.DatabaseException;
import vn.kloon.android.core.util.StringUtils;

/**
 * The base class CommonSqliteService supplies the database handles and the closeDatabase,
 * closeCursor, startTransaction, comit, rollback, endTransaction and isExistPrimaryKeyTable
 * helpers that every method here relies on.
 */
public class HeadlineSqliteService extends CommonSqliteService {

    /**
     * Where clause with one placeholder, bound to a headline id; used by the id lookup, the upsert
     * check, the update and the single and batch deletes.
     */
    private static final String ID_CRITERIA = "id = ?";
    /**
     * Exact match on the parent id, so a parent id of "12" matches only rows whose parentId column
     * is exactly "12".
     */
    private static final String PARENT_ID_CRITERIA = "parentId = ?";

    /**
     * Has no placeholder, so queries using it pass null arguments; it treats the literal text
     * 'null', the empty string, SQL NULL and '0' all as "no parent", which marks a top-level
     * headline.
     */
    private static final String TOP_PARENT_ID_CRITERIA = "parentId = 'null' OR parentId = '' OR parentId IS NULL OR parentId = '0'";

    public HeadlineSqliteService(Context context) {
        super(context);

    }

    //Insert headline
    public boolean insertHeadline(EnHeadline headline) {
        // Writes the same twelve columns that the readers below map back; a result of true means
        // insert returned a row id.
        boolean isInserted = false;
        SQLiteDatabase db = getWritableDatabase();
        long rowID = -1;
        try {

            ContentValues values = new ContentValues();
            values.put("id", headline.getId());
            values.put("parentId", headline.getParentID());
            values.put("image", headline.getImageName());
            values.put("title", headline.getTitle());
            values.put("tagText", headline.getTagText());
            values.put("password", headline.getPassword());
            values.put("textAlignment", headline.getTextAlignment());
            values.put("position", headline.getPosition());
            values.put("url", headline.getUrl());
            values.put("image_url", headline.getImageUrl());
            values.put("description", headline.getDescription());
            values.put("change_ts_image", headline.getChangeTSImage());

            rowID = db.insert("headline", null, values);
        } catch (DatabaseException ex) {
            throw new DatabaseException(ex);
        } finally {
            // Runs in finally so the handle is closed even when the insert throws; the result
            // check comes afterwards because only the numeric row id is needed.
            closeDatabase();
        }
        // SQLiteDatabase.insert reports an error by returning -1 rather than throwing, so a
        // rejected row yields false here.
        if (rowID != -1) {
            isInserted = true;
        }

        return isInserted;
    }
    //insert or update headlines
    public boolean saveHeadlines(List<EnHeadline> lstHeadlines) {
        boolean save = false;
        // A null list returns false without touching the database; an empty list still opens a
        // transaction, writes nothing and returns true.
        if (lstHeadlines != null) {
            save = true;
            SQLiteDatabase db = getWritableDatabase();
            startTransaction();
            String[] args;
            // One ContentValues object is reused for every headline; each pass puts all twelve
            // keys again, so no value from the previous row survives into the next.
            ContentValues values = new ContentValues();

            try {
                for (EnHeadline enHeadline: lstHeadlines) {
                    values.put("id", enHeadline.getId());
                    values.put("parentId", enHeadline.getParentID());
                    values.put("image", enHeadline.getImageName());
                    values.put("title", enHeadline.getTitle());
                    values.put("tagText", enHeadline.getTagText());
                    values.put("password", enHeadline.getPassword());
                    values.put("textAlignment", enHeadline.getTextAlignment());
                    values.put("position", enHeadline.getPosition());
                    values.put("image_url", enHeadline.getImageUrl());
                    values.put("url", enHeadline.getUrl());
                    values.put("description", enHeadline.getDescription());
                    values.put("change_ts_image", enHeadline.getChangeTSImage());
                    //check enHeadline exist
                    args = new String[]{
                            enHeadline.getId()
                    };
                    // Upsert by id: existing rows are updated in place, new ids are inserted. For
                    // a list holding ids "5" (already stored) and "9" (new), "5" is updated and
                    // "9" is inserted, all inside one transaction.
                    if (this.isExistPrimaryKeyTable(args, db, HeadlineSqliteService.ID_CRITERIA, "headline")) {
                        db.update("headline", values, HeadlineSqliteService.ID_CRITERIA, args);
                    } else {
                        db.insert("headline", null, values);
                    }
                }
                // comit is reached only after every row has been written; on a DatabaseException
                // the catch calls rollback and rethrows a wrapped exception. In both paths
                // endTransaction and then closeDatabase run, in that order.
                comit();
            } catch (DatabaseException e) {
                rollback();
                throw new DatabaseException(e);
            } finally {
                endTransaction();
                closeDatabase();
            }

        }
        return save;
    }

    /**
     * Deletes each listed headline by id within one transaction; an id with no stored row deletes
     * nothing and does not fail the batch. The list must be non-null, since the loop iterates it
     * directly.
     */
    public void deleteHeadlines(final List<EnHeadline> lstEnHeadlines) {
        String[] args;
        SQLiteDatabase db = getWritableDatabase();

        try {
            startTransaction();
            for (EnHeadline enHeadline : lstEnHeadlines) {
                args = new String[]{enHeadline.getId()};

                db.delete("headline", HeadlineSqliteService.ID_CRITERIA, args);
            }
            comit();
        } catch (DatabaseException e) {
            rollback();
            throw new DatabaseException(e);
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    // Get all headlines
    public ArrayList<EnHeadline> getAllHeadlines() {

        ArrayList<EnHeadline> listEnHeadlines = new ArrayList<>();
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = null;
        EnHeadline enHeadline;
        // Descending order, so the highest position comes first; the other list readers sort
        // ascending.
        String orderBy = "position DESC";

        String tblName = "headline";

        try {
            cursor = db.query(tblName, null, null, null, null, null,
                    orderBy);
            // Each row is copied column by column; when the table is empty the loop never runs and
            // an empty list, not null, is returned.
            while (cursor.moveToNext()) {

                enHeadline = new EnHeadline();
                enHeadline.setId(cursor.getString(cursor.getColumnIndex("id")));
                enHeadline.setParentID(cursor.getString(cursor.getColumnIndex("parentId")));
                enHeadline.setImageName(cursor.getString(cursor.getColumnIndex("image")));
                enHeadline.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                enHeadline.setTagText(cursor.getString(cursor.getColumnIndex("tagText")));
                enHeadline.setPassword(cursor.getString(cursor.getColumnIndex("password")));
                // Only textAlignment and position are read as ints; every other column is read as
                // a string.
                enHeadline.setTextAlignment(cursor.getInt(cursor.getColumnIndex("textAlignment")));
                enHeadline.setPosition(cursor.getInt(cursor.getColumnIndex("position")));
                enHeadline.setImageUrl(cursor.getString(cursor.getColumnIndex("image_url")));
                enHeadline.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                enHeadline.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                enHeadline.setChangeTSImage(cursor.getString(cursor.getColumnIndex("change_ts_image")));
                listEnHeadlines.add(enHeadline);
            }

        } catch (DatabaseException ex) {
            throw new DatabaseException(ex);
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return listEnHeadlines;
    }

    /**
     * Returns null when no row has the given id; if several rows shared an id, only the first in
     * position order would be mapped.
     */
    public EnHeadline getHeadlineById(String idHeadline) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        String[] args = null;
        String orderBy = "position";
        args = new String[]{
                idHeadline
        };
        EnHeadline headline = null;
        try {
            cursor = db.query("headline", null, ID_CRITERIA, args, null,
                    null, orderBy);
            if (cursor.moveToFirst()) {
                headline = new EnHeadline();
                headline.setId(cursor.getString(cursor.getColumnIndex("id")));
                headline.setParentID(cursor.getString(cursor.getColumnIndex("parentId")));
                headline.setImageName(cursor.getString(cursor.getColumnIndex("image")));
                headline.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                headline.setTagText(cursor.getString(cursor.getColumnIndex("tagText")));
                headline.setPassword(cursor.getString(cursor.getColumnIndex("password")));
                headline.setTextAlignment(cursor.getInt(cursor.getColumnIndex("textAlignment")));
                headline.setPosition(cursor.getInt(cursor.getColumnIndex("position")));
                headline.setImageUrl(cursor.getString(cursor.getColumnIndex("image_url")));
                headline.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                headline.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                headline.setChangeTSImage(cursor.getString(cursor.getColumnIndex("change_ts_image")));
            }
        } catch (SQLiteException ex) {
            throw new DatabaseException(ex);
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return headline;
    }

    /**
     * Returns true only when at least one row was removed. For example, deleting a headline whose
     * id "7" is not stored gives effect 0, so the result is false.
     */
    public boolean deleteHeadline(EnHeadline headline) {
        boolean isDeleted = true;
        SQLiteDatabase db = getWritableDatabase();
        int effect;
        try {
            // The id goes through String.valueOf, so a null id is bound as the text "null".
            effect = db.delete("headline", ID_CRITERIA,
                    new String[]{String.valueOf(headline.getId())});
        } catch (DatabaseException ex) {
            throw new DatabaseException(ex);
        } finally {
            closeDatabase();
        }
        if (effect <= 0) {
            isDeleted = false;
        }
        return isDeleted;
    }

    /**
     * Removes every child row of one parent by exact match. An empty parentId removes only rows
     * whose column holds the empty string, not the other top-level forms that
     * TOP_PARENT_ID_CRITERIA accepts.
     */
    public boolean deleteAllHeadlinesInParentID(String parentId) {
        boolean isDeleted = true;
        SQLiteDatabase db = getWritableDatabase();
        int effect;
        try {
            effect = db.delete("headline", PARENT_ID_CRITERIA,
                    new String[]{parentId});
        } catch (DatabaseException ex) {
            throw new DatabaseException(ex);
        } finally {
            closeDatabase();
        }
        // Zero rows deleted, for example a parent with no children, gives false.
        if (effect <= 0) {
            isDeleted = false;
        }
        return isDeleted;
    }

    /**
     * Queries the whole table and reports whether the row count is above zero.
     */
    public boolean checkIfHasHeads() {
        Cursor cursor = null;
        SQLiteDatabase db = getWritableDatabase();
        int countCursor = 0;

        try {
            cursor = db.query("headline",
                    null, null, null, null, null, null);
            // When no cursor is returned, the count stays 0 and the method returns false.
            if (cursor != null) {
                countCursor = cursor.getCount();
            }
        } catch (DatabaseException ex) {
            throw new DatabaseException(ex);
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return countCursor > 0;
    }

    /**
     * Runs a raw DELETE with no where clause, which empties the table; unlike the other deletes it
     * returns no count.
     */
    public void deleteAllHeadlines() {
        SQLiteDatabase db = getWritableDatabase();
        String sql = "DELETE FROM headline";
        try {
            db.execSQL(sql);
        } catch (DatabaseException ex) {
            throw new DatabaseException(ex);
        } finally {
            closeDatabase();
        }
    }

    /**
     * Ascending by position. Unlike getAllHeadlines, this returns null rather than an empty list
     * when the table has no rows, so callers must check for null.
     */
    public ArrayList<EnHeadline> getHeadlinesList() {
        ArrayList<EnHeadline> list = null;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        String orderBy = "position";
        EnHeadline headline;

        String tbl_headline = "headline";
        try {
            cursor = db.query(tbl_headline, null, null, null, null, null,
                    orderBy);
            // moveToFirst both tests for rows and places the cursor on the first one, which is why
            // the loop is a do-while: the first row must be mapped before moveToNext is called.
            if (cursor.moveToFirst()) {
                list = new ArrayList<>();
                do {
                    headline = new EnHeadline();
                    headline.setId(cursor.getString(cursor.getColumnIndex("id")));
                    headline.setParentID(cursor.getString(cursor.getColumnIndex("parentId")));
                    headline.setImageName(cursor.getString(cursor.getColumnIndex("image")));
                    headline.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    headline.setTagText(cursor.getString(cursor.getColumnIndex("tagText")));
                    headline.setPassword(cursor.getString(cursor.getColumnIndex("password")));
                    headline.setTextAlignment(cursor.getInt(cursor.getColumnIndex("textAlignment")));
                    headline.setPosition(cursor.getInt(cursor.getColumnIndex("position")));
                    headline.setImageUrl(cursor.getString(cursor.getColumnIndex("image_url")));
                    headline.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                    headline.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                    headline.setChangeTSImage(cursor.getString(cursor.getColumnIndex("change_ts_image")));
                    list.add(headline);
                } while (cursor.moveToNext());
            }
        } catch (SQLiteException ex) {
            ex.printStackTrace();
            throw new DatabaseException(ex);
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return list;
    }

    /**
     * Same mapping and null-on-empty result as the overload above, filtered by parent.
     */
    public ArrayList<EnHeadline> getHeadlinesList(String parentId) {
        ArrayList<EnHeadline> list = null;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        String[] args = null;
        String orderBy = "position";
        EnHeadline headline;

        String tbl_headline = "headline";
        try {
            // When StringUtils.isBlank reports the parent id blank, the top-level criteria are
            // used instead, so null and "" both fetch the root headlines; args stays null because
            // that clause has no placeholder.
            if (StringUtils.isBlank(parentId)) {
                cursor = db.query(tbl_headline, null,
                        HeadlineSqliteService.TOP_PARENT_ID_CRITERIA, args, null, null,
                        orderBy);
            } else {
                // A non-blank parent id is bound to the single placeholder; for example "12"
                // returns that parent's children in ascending position order.
                args = new String[]{
                        parentId
                };
                cursor = db.query(tbl_headline, null,
                        HeadlineSqliteService.PARENT_ID_CRITERIA, args, null, null,
                        orderBy);
            }
            // No matching rows leaves list null, and the method returns null.
            if (cursor.moveToFirst()) {
                list = new ArrayList<>();
                do {
                    headline = new EnHeadline();
                    headline.setId(cursor.getString(cursor.getColumnIndex("id")));
                    headline.setParentID(cursor.getString(cursor.getColumnIndex("parentId")));
                    headline.setImageName(cursor.getString(cursor.getColumnIndex("image")));
                    headline.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    headline.setTagText(cursor.getString(cursor.getColumnIndex("tagText")));
                    headline.setPassword(cursor.getString(cursor.getColumnIndex("password")));
                    headline.setTextAlignment(cursor.getInt(cursor.getColumnIndex("textAlignment")));
                    headline.setPosition(cursor.getInt(cursor.getColumnIndex("position")));
                    headline.setImageUrl(cursor.getString(cursor.getColumnIndex("image_url")));
                    headline.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                    headline.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                    headline.setChangeTSImage(cursor.getString(cursor.getColumnIndex("change_ts_image")));
                    list.add(headline);
                } while (cursor.moveToNext());
            }
        } catch (SQLiteException ex) {
            throw new DatabaseException(ex);
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return list;
    }
}
