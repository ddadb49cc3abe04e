// Stand-in for xUtils 2's DbUtils: a small ORM on Android's SQLite (tables named after the class, dots as underscores).
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.sqlite.Selector;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class DbUtils {

	private final SQLiteDatabase database;

	private DbUtils(DaoConfig config) {
		database = config.context.openOrCreateDatabase(config.dbName, Context.MODE_PRIVATE, null);
		int oldVersion = database.getVersion();
		if (oldVersion != config.dbVersion) {
			// A new database has version 0: its tables are made as they are used, so only an
			// existing one is upgraded.
			if (oldVersion != 0 && config.dbUpgradeListener != null) {
				config.dbUpgradeListener.onUpgrade(database, oldVersion, config.dbVersion);
			}
			database.setVersion(config.dbVersion);
		}
	}

	/**
	 * A new DbUtils and database handle is made on every call here. xUtils keeps one instance per
	 * database name and hands the same one back.
	 */
	public static DbUtils create(DaoConfig daoConfig) {
		return new DbUtils(daoConfig);
	}

	/**
	 * Each call below runs a single statement, which SQLite already makes atomic.
	 */
	public DbUtils configAllowTransaction(boolean allowTransaction) {
		// No transaction is ever opened here, whatever the argument. xUtils' DbUtils wraps its
		// writes in a transaction when this is true.
		return this;
	}

	public void save(Object entity) throws IllegalAccessException {
		Field id = createTableIfNotExist(entity.getClass());
		// Failures surface here as IllegalAccessException or Android's SQLException, whereas
		// xUtils throws its own DbException.
		long rowId = database.insertOrThrow(tableName(entity.getClass()), null, values(entity, id));
		// This stub writes the generated row id back into the entity on every save. In xUtils,
		// save leaves the id field as it was, and only saveBindingId does that.
		if (isAutoIncrement(id)) {
			id.set(entity, id.getType() == int.class || id.getType() == Integer.class ? (Object) (int) rowId : (Object) rowId);
		}
	}

	public void update(Object entity) throws IllegalAccessException {
		Field id = createTableIfNotExist(entity.getClass());
		database.update(tableName(entity.getClass()), values(entity, id), columnName(id) + " = ?",
				new String[]{String.valueOf(id.get(entity))});
	}

	public <T> T findFirst(Selector selector) {
		List<T> list = query(selector, "1");
		return list.isEmpty() ? null : list.get(0);
	}

	public <T> List<T> findAll(Selector selector) {
		return query(selector, null);
	}

	public void execNonQuery(String sql) {
		database.execSQL(sql);
	}

	@SuppressWarnings("unchecked")
	private <T> List<T> query(Selector selector, String limit) {
		Class<?> type = selector.getEntityType();
		createTableIfNotExist(type);
		List<T> list = new ArrayList<T>();
		Cursor cursor = selector.query(database, tableName(type), limit);
		try {
			while (cursor.moveToNext()) {
				Object entity = type.getDeclaredConstructor().newInstance();
				for (Field field : columns(type)) {
					int index = cursor.getColumnIndex(columnName(field));
					if (index >= 0 && !cursor.isNull(index)) {
						field.set(entity, read(cursor, index, field.getType()));
					}
				}
				list.add((T) entity);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		} finally {
			cursor.close();
		}
		return list;
	}

	private static Object read(Cursor cursor, int index, Class<?> t) {
		if (t == int.class || t == Integer.class) {
			return cursor.getInt(index);
		} else if (t == long.class || t == Long.class) {
			return cursor.getLong(index);
		} else if (t == boolean.class || t == Boolean.class) {
			return cursor.getInt(index) == 1;
		} else if (t == float.class || t == Float.class) {
			return cursor.getFloat(index);
		} else if (t == double.class || t == Double.class) {
			return cursor.getDouble(index);
		}
		return cursor.getString(index);
	}

	private static String tableName(Class<?> type) {
		return type.getName().replace('.', '_');
	}

	/**
	 * Every non-static, non-transient field of a stored type, the class's own first.
	 */
	private static List<Field> columns(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = type; c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				int modifiers = field.getModifiers();
				if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && sqlType(field.getType()) != null) {
					field.setAccessible(true);
					fields.add(field);
				}
			}
		}
		return fields;
	}

	private static String sqlType(Class<?> t) {
		if (t == String.class) {
			return "TEXT";
		} else if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
			return "REAL";
		} else if (t == int.class || t == Integer.class || t == long.class || t == Long.class
				|| t == boolean.class || t == Boolean.class) {
			return "INTEGER";
		}
		return null;
	}

	/**
	 * The id is the field marked @Id, else the field named id or _id.
	 */
	private static Field idField(Class<?> type) {
		Field named = null;
		for (Field field : columns(type)) {
			if (field.isAnnotationPresent(Id.class)) {
				return field;
			} else if (field.getName().equals("id") || field.getName().equals("_id")) {
				named = field;
			}
		}
		if (named == null) {
			throw new IllegalArgumentException(type.getName() + " has no id");
		}
		return named;
	}

	private static String columnName(Field field) {
		Id id = field.getAnnotation(Id.class);
		return id != null && id.column().length() > 0 ? id.column() : field.getName();
	}

	private static boolean isAutoIncrement(Field id) {
		Class<?> t = id.getType();
		return !id.isAnnotationPresent(NoAutoIncrement.class)
				&& (t == int.class || t == long.class || t == Integer.class || t == Long.class);
	}

	private Field createTableIfNotExist(Class<?> type) {
		Field id = idField(type);
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName(type)).append(" (")
				.append(columnName(id)).append(isAutoIncrement(id) ? " INTEGER PRIMARY KEY AUTOINCREMENT"
						: " " + sqlType(id.getType()) + " PRIMARY KEY");
		for (Field field : columns(type)) {
			if (!field.equals(id)) {
				sql.append(", ").append(columnName(field)).append(' ').append(sqlType(field.getType()));
			}
		}
		database.execSQL(sql.append(')').toString());
		return id;
	}

	/**
	 * The values of every column; an auto-increment id is left to SQLite. Booleans are stored as 1/0.
	 */
	private static ContentValues values(Object entity, Field id) throws IllegalAccessException {
		ContentValues values = new ContentValues();
		for (Field field : columns(entity.getClass())) {
			Object value = field.get(entity);
			String column = columnName(field);
			if (field.equals(id) && isAutoIncrement(id)) {
				continue;
			} else if (value instanceof Boolean) {
				values.put(column, (Boolean) value ? 1 : 0);
			} else if (value instanceof Float || value instanceof Double) {
				values.put(column, ((Number) value).doubleValue());
			} else if (value instanceof Number) {
				values.put(column, ((Number) value).longValue());
			} else {
				values.put(column, (String) value);
			}
		}
		return values;
	}

	public static class DaoConfig {
		private final Context context;
		private String dbName = "xUtils.db";
		private int dbVersion = 1;
		private DbUpgradeListener dbUpgradeListener;

		public DaoConfig(Context context) {
			this.context = context;
		}

		public void setDbName(String dbName) {
			this.dbName = dbName;
		}

		public void setDbVersion(int dbVersion) {
			this.dbVersion = dbVersion;
		}

		public void setDbUpgradeListener(DbUpgradeListener dbUpgradeListener) {
			this.dbUpgradeListener = dbUpgradeListener;
		}
	}

	public interface DbUpgradeListener {
		void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
	}
}
