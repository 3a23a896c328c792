// Stand-in for the maker's unavailable helper library (vn.kloon.android.core): builds and runs a
// CREATE TABLE statement, written from its callers. Called members only.
package vn.kloon.android.core.data.sqlite.util;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class TableParams {

	private String tableName;
	/** Column definitions in the order they were set. */
	private final List<String> columns = new ArrayList<String>();

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public void setColumn(String name, String typeAndDefault) {
		columns.add(name + " " + typeAndDefault);
	}

	public void setColumn(String name, String type, String constraint) {
		columns.add(name + " " + type + " " + constraint);
	}

	/**
	 * Creates the table at once. extra, when not empty, is appended inside the parentheses after
	 * the columns (a table constraint). SQL errors surface as android.database.SQLException.
	 */
	public void commit(SQLiteDatabase db, String extra) {
		StringBuilder sql = new StringBuilder("CREATE TABLE ").append(tableName).append(" (");
		for (int i = 0; i < columns.size(); i++) {
			if (i > 0) {
				sql.append(", ");
			}
			sql.append(columns.get(i));
		}
		if (extra != null && extra.trim().length() > 0) {
			sql.append(", ").append(extra);
		}
		sql.append(")");
		db.execSQL(sql.toString());
	}
}
