// Stand-in for xUtils 2's Selector: the entity type and one WHERE condition whose value is bound as a parameter.
package com.lidroid.xutils.db.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class Selector {

	private final Class<?> entityType;
	private String whereClause;
	private String[] whereArgs;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Selector where(String columnName, String op, Object value) {
		whereClause = columnName + " " + op + " ?";
		whereArgs = new String[]{String.valueOf(value)};
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	public Cursor query(SQLiteDatabase database, String tableName, String limit) {
		return database.query(tableName, null, whereClause, whereArgs, null, null, null, limit);
	}
}
