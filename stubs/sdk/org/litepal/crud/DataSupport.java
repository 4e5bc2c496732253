// Replacement for LitePal's org.litepal.crud.DataSupport (the LitePal library is not served).
// It does the real work on Android's SQLite, in the database "litepal.db" of the context given to
// LitePalApplication.initialize: one table per model class (named after the class's simple name in
// lower case), one column per declared non-static field of a simple type (String, int, double,
// boolean: the types the app's model has), created on first use. saveAll inserts the models as
// rows, deleteAll deletes every row. Values always go to SQLite as bound parameters.
package org.litepal.crud;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.litepal.LitePalApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DataSupport {

	private static final String DATABASE_NAME = "litepal.db";

	private static SQLiteOpenHelper sHelper;
	private static Context sHelperContext;
	private static final Set<String> sCreatedTables = new HashSet<String>();

	/** Inserts every model of the collection as a new row of its class's table. */
	public static synchronized <T extends DataSupport> void saveAll(Collection<T> collection) {
		SQLiteDatabase db = getDatabase();
		db.beginTransaction();
		try {
			for (T model : collection) {
				Class<?> modelClass = model.getClass();
				createTableIfNeeded(db, modelClass);
				List<Field> fields = getColumnFields(modelClass);
				StringBuilder columns = new StringBuilder();
				StringBuilder marks = new StringBuilder();
				Object[] args = new Object[fields.size()];
				for (int i = 0; i < fields.size(); i++) {
					if (i > 0) {
						columns.append(", ");
						marks.append(", ");
					}
					columns.append(quote(fields.get(i).getName()));
					marks.append('?');
					args[i] = columnValue(fields.get(i), model);
				}
				db.execSQL("INSERT INTO " + quote(tableName(modelClass)) + " (" + columns + ") VALUES ("
						+ marks + ")", args);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** Deletes every row of the class's table. Returns the number of rows deleted. */
	public static synchronized int deleteAll(Class<?> modelClass) {
		// Every row of the table is always deleted here, unlike LitePal's deleteAll, which also
		// takes where conditions so that only matching rows go.
		SQLiteDatabase db = getDatabase();
		createTableIfNeeded(db, modelClass);
		return db.delete(quote(tableName(modelClass)), "1", null);
	}

	/** Reads back every row of the class's table, in the order they were saved. */
	public static synchronized <T> List<T> findAll(Class<T> modelClass) {
		SQLiteDatabase db = getDatabase();
		createTableIfNeeded(db, modelClass);
		List<Field> fields = getColumnFields(modelClass);
		List<T> models = new ArrayList<T>();
		Cursor cursor = db.rawQuery("SELECT * FROM " + quote(tableName(modelClass)) + " ORDER BY rowid", null);
		try {
			while (cursor.moveToNext()) {
				T model = modelClass.newInstance();
				for (Field field : fields) {
					int i = cursor.getColumnIndex(field.getName());
					if (i < 0 || cursor.isNull(i)) {
						continue;
					}
					Class<?> type = field.getType();
					if (type == String.class) {
						field.set(model, cursor.getString(i));
					} else if (type == int.class) {
						field.set(model, cursor.getInt(i));
					} else if (type == boolean.class) {
						field.set(model, cursor.getInt(i) != 0);
					} else {
						field.set(model, cursor.getDouble(i));
					}
				}
				models.add(model);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		} finally {
			cursor.close();
		}
		return models;
	}

	/** Opens the database of the context last given to LitePalApplication.initialize. */
	private static SQLiteDatabase getDatabase() {
		Context context = LitePalApplication.getContext();
		if (sHelper == null || sHelperContext != context) {
			if (sHelper != null) {
				sHelper.close();
			}
			sCreatedTables.clear();
			sHelperContext = context;
			sHelper = new SQLiteOpenHelper(context, DATABASE_NAME, null, 1) {
				@Override
				public void onCreate(SQLiteDatabase db) {
				}

				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				}
			};
		}
		return sHelper.getWritableDatabase();
	}

	private static String tableName(Class<?> modelClass) {
		return modelClass.getSimpleName().toLowerCase();
	}

	private static void createTableIfNeeded(SQLiteDatabase db, Class<?> modelClass) {
		String table = tableName(modelClass);
		if (sCreatedTables.contains(table)) {
			return;
		}
		// No id column is made here, unlike LitePal, which gives every table an auto-incremented
		// id and hands each saved model its id, so models here have no id.
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(table)).append(" (");
		List<Field> fields = getColumnFields(modelClass);
		for (int i = 0; i < fields.size(); i++) {
			Field field = fields.get(i);
			if (i > 0) {
				sql.append(", ");
			}
			sql.append(quote(field.getName())).append(' ').append(columnType(field.getType()));
		}
		db.execSQL(sql.append(")").toString());
		sCreatedTables.add(table);
	}

	/** The declared non-static fields of simple types, of the class and its superclasses below DataSupport. */
	private static List<Field> getColumnFields(Class<?> modelClass) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = modelClass; c != null && c != DataSupport.class && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()
						&& columnType(field.getType()) != null) {
					field.setAccessible(true);
					fields.add(field);
				}
			}
		}
		return fields;
	}

	private static String columnType(Class<?> type) {
		// Fields of any other type, such as long, float or Date, get no column and are silently
		// left unsaved here, unlike LitePal, which maps those types too.
		if (type == String.class) {
			return "TEXT";
		}
		if (type == int.class || type == boolean.class) {
			return "INTEGER";
		}
		if (type == double.class) {
			return "REAL";
		}
		return null;
	}

	/** Quotes a table or column name, so a name that is an SQL keyword still works. */
	private static String quote(String name) {
		return "\"" + name + "\"";
	}

	/** The field's value as SQLite stores it: booleans as 1/0, other values as they are. */
	private static Object columnValue(Field field, Object model) {
		Object value;
		try {
			value = field.get(model);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		if (value instanceof Boolean) {
			return ((Boolean) value) ? 1L : 0L;
		}
		return value;
	}
}
