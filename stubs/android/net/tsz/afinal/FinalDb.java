// Stand-in for afinal's FinalDb: one shared SQLite database; save() makes a bean's table on first use and inserts it.
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import net.tsz.afinal.annotation.sqlite.Table;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class FinalDb {

	protected static SQLiteDatabase db;

	protected FinalDb(DaoConfig config) {
		String path = config.context.getDatabasePath(config.dbName).getPath();
		if (db == null || !db.isOpen() || !db.getPath().equals(path)) {
			db = config.context.openOrCreateDatabase(config.dbName, Context.MODE_PRIVATE, null);
		}
	}

	public static SQLiteDatabase getDatabase() {
		return db;
	}

	/**
	 * Columns are the bean's fields; the field id (or _id) is the generated key, and booleans are
	 * stored as 1/0.
	 */
	public void save(Object entity) {
		Class<?> type = entity.getClass();
		Table table = type.getAnnotation(Table.class);
		String tableName = table != null ? table.name() : type.getName().replace('.', '_');
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName)
				.append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
		ContentValues values = new ContentValues();
		try {
			for (Field field : type.getDeclaredFields()) {
				String name = field.getName();
				Class<?> t = field.getType();
				if (Modifier.isStatic(field.getModifiers()) || name.equals("id") || name.equals("_id")) {
					continue;
				}
				field.setAccessible(true);
				Object value = field.get(entity);
				// Only String and these primitive types get a column; other fields are skipped and
				// not stored, whereas afinal's FinalDb also stores boxed numbers and dates.
				if (t == String.class) {
					values.put(name, (String) value);
					sql.append(", ").append(name).append(" TEXT");
				} else if (t == boolean.class) {
					values.put(name, (Boolean) value ? 1 : 0);
					sql.append(", ").append(name).append(" INTEGER");
				} else if (t == int.class || t == long.class) {
					values.put(name, ((Number) value).longValue());
					sql.append(", ").append(name).append(" INTEGER");
				} else if (t == float.class || t == double.class) {
					values.put(name, ((Number) value).doubleValue());
					sql.append(", ").append(name).append(" REAL");
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		db.execSQL(sql.append(')').toString());
		db.insert(tableName, null, values);
	}

	public static class DaoConfig {
		private Context context;
		private String dbName = "afinal.db";

		public void setContext(Context context) {
			this.context = context;
		}
	}
}
