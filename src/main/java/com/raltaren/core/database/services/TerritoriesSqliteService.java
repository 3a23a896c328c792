package com.raltaren.core.database.services;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.raltaren.core.entity.EnTerritory;

import java.util.ArrayList;
import java.util.List;

import vn.kloon.android.core.exceptions.DatabaseException;

/**
 * Reads and writes the "territories" table, the geofenced areas of each issue (issueId is the
 * issue's uniqueID). PublicationIssueSqliteService saves and reads them with the issue, on its own
 * handle, through the static helpers here.
 */
public class TerritoriesSqliteService extends CommonSqliteService {

    private static final String TABLE_TERRITORIES = "territories";
    private static final String ISSUE_ID_CRITERIA = "issueId = ?";

    public TerritoriesSqliteService(Context context) {
        super(context);
    }

    /**
     * True when the table holds at least one territory of any issue.
     */
    public boolean checkIfHasTerrs() {
        SQLiteDatabase db = getReadableDatabase();
        try {
            return DatabaseUtils.queryNumEntries(db, TABLE_TERRITORIES) > 0;
        } catch (SQLException ex) {
            throw new DatabaseException(ex);
        } finally {
            closeDatabase();
        }
    }

    static ArrayList<EnTerritory> readTerritories(SQLiteDatabase db, String issueId) {
        ArrayList<EnTerritory> list = new ArrayList<EnTerritory>();
        Cursor cursor = db.query(TABLE_TERRITORIES, null, ISSUE_ID_CRITERIA, new String[]{issueId}, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                EnTerritory territory = new EnTerritory();
                territory.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
                territory.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
                territory.setComment(cursor.getString(cursor.getColumnIndexOrThrow("comment")));
                territory.setAddress(cursor.getString(cursor.getColumnIndexOrThrow("address")));
                territory.setLatitude(cursor.getDouble(cursor.getColumnIndexOrThrow("latitude")));
                territory.setLongitude(cursor.getDouble(cursor.getColumnIndexOrThrow("longitude")));
                territory.setRadius(cursor.getDouble(cursor.getColumnIndexOrThrow("radius")));
                list.add(territory);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Deletes the issue's territories, then inserts the given ones (none when null) under the
     * issue's id. A territory id stored for another issue fails the insert.
     */
    static void replaceTerritories(SQLiteDatabase db, String issueId, List<EnTerritory> territories) {
        db.delete(TABLE_TERRITORIES, ISSUE_ID_CRITERIA, new String[]{issueId});
        if (territories == null) {
            return;
        }
        for (EnTerritory territory : territories) {
            ContentValues values = new ContentValues();
            values.put("id", territory.getId());
            values.put("issueId", issueId);
            values.put("title", territory.getTitle());
            values.put("comment", territory.getComment());
            values.put("address", territory.getAddress());
            values.put("latitude", territory.getLatitude());
            values.put("longitude", territory.getLongitude());
            values.put("radius", territory.getRadius());
            db.insertOrThrow(TABLE_TERRITORIES, null, values);
        }
    }
}
