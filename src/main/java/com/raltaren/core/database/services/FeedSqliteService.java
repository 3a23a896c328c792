/*
 * Persists feed sources and their items through the transaction and close helpers of
 * CommonSqliteService. Each save method opens a writable handle, starts a transaction on it,
 * inserts every row with CONFLICT_REPLACE so that a row clashing with a unique key replaces the
 * old one instead of failing, marks success with comit, and lets endTransaction commit or roll
 * back before closeDatabase drops the connection. Reads build entities column by column from a
 * cursor. toValues is the one item mapping shared by saveFeedItems and updateFeedItem, so a field
 * added to the items table must be added there. Deletes and the single update run without a
 * transaction.
 */
package com.raltaren.core.database.services;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.raltaren.core.database.util.DatabaseConstants;
import com.raltaren.core.entity.EnFeedItem;
import com.raltaren.core.entity.EnFeedSource;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Reads and writes the "feedsources" and "feeditems" tables. Every public method opens its own
 * database handle and closes it before returning. Item dates are stored as milliseconds; the
 * tables hold no image URL of a source, no screen name and no attachments of an item.
 */
public class FeedSqliteService extends CommonSqliteService {

    /**
     * Matches a source row by its id; used only by getFeedSources when a sourceId is given.
     */
    private static final String SOURCE_ID_CRITERIA = DatabaseConstants.TABLE_FEED_SOURCES_FIELD_ITEM_ID + " = ?";
    /**
     * Selects every item of one source; shared by deleteFeedItems and getFeedItems, which both
     * pass the source id as text.
     */
    private static final String ITEMS_OF_SOURCE_CRITERIA = DatabaseConstants.TABLE_FEED_ITEMS_FIELD_SOURCE_ID + " = ?";
    /**
     * An item is matched by its own id together with its source id, so the same item id under two
     * sources names two different rows.
     */
    private static final String ITEM_CRITERIA = DatabaseConstants.TABLE_FEED_ITEMS_FIELD_ITEM_ID + " = ? AND "
            + DatabaseConstants.TABLE_FEED_ITEMS_FIELD_SOURCE_ID + " = ?";

    public FeedSqliteService(Context context) {
        super(context);
    }

    /**
     * Issues no delete on feeditems; items are removed per source through deleteFeedItems.
     */
    public void deleteFeedSources() {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.delete(DatabaseConstants.TABLE_FEED_SOURCES, null, null);
        } finally {
            closeDatabase();
        }
    }

    public void saveFeedSources(List<EnFeedSource> sources) {
        SQLiteDatabase db = getWritableDatabase();
        // startTransaction works on the handle that getWritableDatabase just stored, so it must
        // come after that call.
        startTransaction();
        try {
            for (EnFeedSource source : sources) {
                ContentValues values = new ContentValues();
                values.put(DatabaseConstants.TABLE_FEED_SOURCES_FIELD_ITEM_ID, source.getId());
                values.put(DatabaseConstants.TABLE_FEED_SOURCES_FIELD_TITLE, source.getTitle());
                values.put(DatabaseConstants.TABLE_FEED_SOURCES_FIELD_DESCRIPTION, source.getDescription());
                values.put(DatabaseConstants.TABLE_FEED_SOURCES_FIELD_FEED_TYPE, source.getFeedType());
                values.put(DatabaseConstants.TABLE_FEED_SOURCES_FIELD_PAGE_URL, source.getPageurl());
                values.put(DatabaseConstants.TABLE_FEED_SOURCES_FIELD_ORDER, source.getOrder());
                // The order value stored here is what getFeedSources sorts on.
                db.insertWithOnConflict(DatabaseConstants.TABLE_FEED_SOURCES, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            // If an insert throws, comit is skipped and endTransaction rolls back every source of
            // this call, so the list is saved whole or not at all.
            comit();
        } finally {
            // endTransaction has to run before closeDatabase, which clears the handle that
            // endTransaction checks and ends.
            endTransaction();
            closeDatabase();
        }
    }

    /** All sources in their order, or only the one with the given id when sourceId is not null. */
    public List<EnFeedSource> getFeedSources(String sourceId) {
        List<EnFeedSource> sources = new ArrayList<EnFeedSource>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        try {
            // With a null sourceId both the selection and its arguments are null, so every row
            // comes back; rows are sorted ascending by order, e.g. orders 3, 1, 2 are returned as
            // 1, 2, 3.
            cursor = db.query(DatabaseConstants.TABLE_FEED_SOURCES, null, sourceId == null ? null : SOURCE_ID_CRITERIA,
                    sourceId == null ? null : new String[]{sourceId}, null, null, DatabaseConstants.TABLE_FEED_SOURCES_FIELD_ORDER);
            while (cursor.moveToNext()) {
                EnFeedSource source = new EnFeedSource();
                // Columns are looked up by name, so the column order of the table does not matter
                // here.
                source.setId(cursor.getInt(cursor.getColumnIndex(DatabaseConstants.TABLE_FEED_SOURCES_FIELD_ITEM_ID)));
                source.setTitle(cursor.getString(cursor.getColumnIndex(DatabaseConstants.TABLE_FEED_SOURCES_FIELD_TITLE)));
                source.setDescription(cursor.getString(cursor.getColumnIndex(DatabaseConstants.TABLE_FEED_SOURCES_FIELD_DESCRIPTION)));
                source.setFeedType(cursor.getInt(cursor.getColumnIndex(DatabaseConstants.TABLE_FEED_SOURCES_FIELD_FEED_TYPE)));
                source.setPageurl(cursor.getString(cursor.getColumnIndex(DatabaseConstants.TABLE_FEED_SOURCES_FIELD_PAGE_URL)));
                source.setOrder(cursor.getInt(cursor.getColumnIndex(DatabaseConstants.TABLE_FEED_SOURCES_FIELD_ORDER)));
                sources.add(source);
            }
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return sources;
    }

    public void deleteFeedItems(int sourceId) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.delete(DatabaseConstants.TABLE_FEED_ITEMS, ITEMS_OF_SOURCE_CRITERIA, new String[]{String.valueOf(sourceId)});
        } finally {
            closeDatabase();
        }
    }

    public void saveFeedItems(List<EnFeedItem> items) {
        SQLiteDatabase db = getWritableDatabase();
        startTransaction();
        try {
            for (EnFeedItem item : items) {
                // Same all-or-nothing rule as saveFeedSources: an exception before comit rolls
                // back the whole list.
                db.insertWithOnConflict(DatabaseConstants.TABLE_FEED_ITEMS, null, toValues(item), SQLiteDatabase.CONFLICT_REPLACE);
            }
            comit();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    public void updateFeedItem(EnFeedItem item) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            // Writes every column from toValues, source id included. When no row matches both ids,
            // nothing is written and no row is inserted.
            db.update(DatabaseConstants.TABLE_FEED_ITEMS, toValues(item), ITEM_CRITERIA,
                    new String[]{item.getId(), String.valueOf(item.getFeedSourceId())});
        } finally {
            closeDatabase();
        }
    }

    /** The stored items of a source in the order they were saved. */
    public List<EnFeedItem> getFeedItems(int sourceId) {
        List<EnFeedItem> items = new ArrayList<EnFeedItem>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(DatabaseConstants.TABLE_FEED_ITEMS, null, ITEMS_OF_SOURCE_CRITERIA,
                    new String[]{String.valueOf(sourceId)}, null, null, "rowid");
            while (cursor.moveToNext()) {
                EnFeedItem item = new EnFeedItem();
                item.setId(cursor.getString(cursor.getColumnIndex(DatabaseConstants.TABLE_FEED_ITEMS_FIELD_ITEM_ID)));
                item.setTitle(cursor.getString(cursor.getColumnIndex(DatabaseConstants.TABLE_FEED_ITEMS_FIELD_TITLE)));
                item.setText(cursor.getString(cursor.getColumnIndex(DatabaseConstants.TABLE_FEED_ITEMS_FIELD_DESCRIPTION)));
                item.setFeedType(cursor.getInt(cursor.getColumnIndex(DatabaseConstants.TABLE_FEED_ITEMS_FIELD_FEED_TYPE)));
                item.setName(cursor.getString(cursor.getColumnIndex(DatabaseConstants.TABLE_FEED_ITEMS_FIELD_NAME)));
                item.setImageUrl(cursor.getString(cursor.getColumnIndex(DatabaseConstants.TABLE_FEED_ITEMS_FIELD_IMAGE_URL)));
                item.setFeedSourceId(cursor.getInt(cursor.getColumnIndex(DatabaseConstants.TABLE_FEED_ITEMS_FIELD_SOURCE_ID)));
                // Dates are stored as the text of epoch milliseconds, e.g. "1000" becomes a Date
                // one second after the epoch. A null or empty value leaves the date unset, and
                // text that is not a number throws NumberFormatException.
                String dateTime = cursor.getString(cursor.getColumnIndex(DatabaseConstants.TABLE_FEED_ITEMS_FIELD_DATETIME));
                if (dateTime != null && !dateTime.isEmpty()) {
                    item.setDate(new Date(Long.parseLong(dateTime)));
                }
                // The account id is read back as text and parsed. A null or empty value leaves it
                // unset.
                String accountId = cursor.getString(cursor.getColumnIndex(DatabaseConstants.TABLE_FEED_ITEMS_FIELD_ACCOUNTID));
                if (accountId != null && !accountId.isEmpty()) {
                    item.setAccountId(Long.parseLong(accountId));
                }
                items.add(item);
            }
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return items;
    }

    private ContentValues toValues(EnFeedItem item) {
        ContentValues values = new ContentValues();
        values.put(DatabaseConstants.TABLE_FEED_ITEMS_FIELD_ITEM_ID, item.getId());
        values.put(DatabaseConstants.TABLE_FEED_ITEMS_FIELD_TITLE, item.getTitle());
        values.put(DatabaseConstants.TABLE_FEED_ITEMS_FIELD_DESCRIPTION, item.getText());
        values.put(DatabaseConstants.TABLE_FEED_ITEMS_FIELD_FEED_TYPE, item.getFeedType());
        values.put(DatabaseConstants.TABLE_FEED_ITEMS_FIELD_NAME, item.getName());
        values.put(DatabaseConstants.TABLE_FEED_ITEMS_FIELD_IMAGE_URL, item.getImageUrl());
        // A missing date is stored as SQL NULL, which getFeedItems reads back as no date.
        values.put(DatabaseConstants.TABLE_FEED_ITEMS_FIELD_DATETIME, item.getDate() == null ? null : String.valueOf(item.getDate().getTime()));
        values.put(DatabaseConstants.TABLE_FEED_ITEMS_FIELD_SOURCE_ID, item.getFeedSourceId());
        // The account id is written as its decimal text, which getFeedItems turns back into a
        // number with Long.parseLong.
        values.put(DatabaseConstants.TABLE_FEED_ITEMS_FIELD_ACCOUNTID, String.valueOf(item.getAccountId()));
        return values;
    }
}
