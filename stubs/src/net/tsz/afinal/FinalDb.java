// Stand-in for afinal's FinalDb (net.tsz.afinal, not served by any registry here): the small ORM McService,
// DownloadAdapter and VideoDownLoadActivity keep their downloads in. Real SQLite (android.database.sqlite), database
// "afinal.db"; one table per entity class, named by the class's full name with dots as underscores, a column per
// non-static field (int/long/short/float/double/boolean/String and their boxes), created when first used. The int
// (or long) field "id" is the key: save() inserts and sets it; update() and delete() go by it.
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FinalDb {
	private static final String DB_NAME = "afinal.db";
	private static final String ID = "id";
	private static final Map<String, FinalDb> INSTANCES = new HashMap<String, FinalDb>();

	private final SQLiteDatabase db;
	private final Set<Class<?>> checkedTables = new HashSet<Class<?>>();

	private FinalDb(SQLiteDatabase db) {
		this.db = db;
	}

	public static synchronized FinalDb create(Context context) {
		String path = context.getDatabasePath(DB_NAME).getAbsolutePath();
		FinalDb finalDb = INSTANCES.get(path);
		if (finalDb == null || !finalDb.db.isOpen()) {
			finalDb = new FinalDb(context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null));
			INSTANCES.put(path, finalDb);
		}
		return finalDb;
	}

	/**
	 * Sets the entity's id field to the new row id after the insert; afinal's own save leaves the
	 * id alone and only saveBindId fills it in.
	 */
	public synchronized void save(Object entity) {
		checkTable(entity.getClass());
		long rowId = db.insertOrThrow(tableName(entity.getClass()), null, values(entity));
		Field id = idField(entity.getClass());
		if (id != null) {
			try {
				if (id.getType() == long.class || id.getType() == Long.class) {
					id.set(entity, rowId);
				} else {
					id.set(entity, (int) rowId);
				}
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	public synchronized void update(Object entity) {
		checkTable(entity.getClass());
		db.update(tableName(entity.getClass()), values(entity), ID + " = ?", new String[] { idOf(entity) });
	}

	public synchronized void delete(Object entity) {
		checkTable(entity.getClass());
		db.delete(tableName(entity.getClass()), ID + " = ?", new String[] { idOf(entity) });
	}

	public synchronized <T> List<T> findAll(Class<T> clazz) {
		return query(clazz, null);
	}

	public synchronized <T> List<T> findAllByWhere(Class<T> clazz, String strWhere) {
		return query(clazz, strWhere);
	}

	private <T> List<T> query(Class<T> clazz, String where) {
		checkTable(clazz);
		String sql = "SELECT * FROM " + tableName(clazz);
		if (where != null && where.trim().length() > 0) {
			sql += " WHERE " + where;
		}
		List<T> list = new ArrayList<T>();
		Cursor c = db.rawQuery(sql, null);
		try {
			List<Field> fields = fields(clazz);
			while (c.moveToNext()) {
				list.add(read(clazz, fields, c));
			}
		} finally {
			c.close();
		}
		return list;
	}

	private static <T> T read(Class<T> clazz, List<Field> fields, Cursor c) {
		try {
			Constructor<T> ctor = clazz.getDeclaredConstructor();
			ctor.setAccessible(true);
			T entity = ctor.newInstance();
			for (Field f : fields) {
				int i = c.getColumnIndex(f.getName());
				if (i < 0 || c.isNull(i)) {
					continue;
				}
				Class<?> t = f.getType();
				if (t == String.class) {
					f.set(entity, c.getString(i));
				} else if (t == int.class || t == Integer.class) {
					f.set(entity, c.getInt(i));
				} else if (t == long.class || t == Long.class) {
					f.set(entity, c.getLong(i));
				} else if (t == short.class || t == Short.class) {
					f.set(entity, c.getShort(i));
				} else if (t == float.class || t == Float.class) {
					f.set(entity, c.getFloat(i));
				} else if (t == double.class || t == Double.class) {
					f.set(entity, c.getDouble(i));
				} else if (t == boolean.class || t == Boolean.class) {
					f.set(entity, c.getInt(i) != 0);
				}
			}
			return entity;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("FinalDb cannot build " + clazz.getName(), e);
		}
	}

	private static ContentValues values(Object entity) {
		ContentValues cv = new ContentValues();
		try {
			for (Field f : fields(entity.getClass())) {
				if (ID.equals(f.getName())) {
					continue;
				}
				Object v = f.get(entity);
				String name = f.getName();
				if (v == null) {
					cv.putNull(name);
				} else if (v instanceof Boolean) {
					cv.put(name, ((Boolean) v) ? 1 : 0);
				} else if (v instanceof Number) {
					if (v instanceof Float || v instanceof Double) {
						cv.put(name, ((Number) v).doubleValue());
					} else {
						cv.put(name, ((Number) v).longValue());
					}
				} else {
					cv.put(name, v.toString());
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return cv;
	}

	private static String idOf(Object entity) {
		Field id = idField(entity.getClass());
		if (id == null) {
			throw new IllegalArgumentException(entity.getClass().getName() + " has no id field");
		}
		try {
			return String.valueOf(id.get(entity));
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private void checkTable(Class<?> clazz) {
		if (checkedTables.contains(clazz)) {
			return;
		}
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName(clazz)).append(" (");
		boolean first = true;
		for (Field f : fields(clazz)) {
			if (!first) {
				sql.append(", ");
			}
			first = false;
			sql.append(f.getName());
			if (ID.equals(f.getName())) {
				sql.append(" INTEGER PRIMARY KEY AUTOINCREMENT");
			} else {
				sql.append(sqlType(f.getType()));
			}
		}
		sql.append(")");
		db.execSQL(sql.toString());
		checkedTables.add(clazz);
	}

	private static String sqlType(Class<?> t) {
		if (t == String.class) {
			return " TEXT";
		}
		if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
			return " REAL";
		}
		return " INTEGER";
	}

	private static String tableName(Class<?> clazz) {
		return clazz.getName().replace('.', '_').replace('$', '_');
	}

	private static Field idField(Class<?> clazz) {
		for (Field f : fields(clazz)) {
			if (ID.equals(f.getName())) {
				Class<?> t = f.getType();
				if (t == int.class || t == Integer.class || t == long.class || t == Long.class) {
					return f;
				}
			}
		}
		return null;
	}

	/** The stored fields: non-static, non-transient, of a simple type, the class's own and its parents'. */
	private static List<Field> fields(Class<?> clazz) {
		List<Field> list = new ArrayList<Field>();
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int mod = f.getModifiers();
				if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()
						|| !isSimple(f.getType())) {
					continue;
				}
				f.setAccessible(true);
				list.add(f);
			}
		}
		return list;
	}

	/**
	 * Date fields never count as simple here, so they are neither stored nor read; afinal itself
	 * stores java.util.Date and java.sql.Date fields as columns.
	 */
	private static boolean isSimple(Class<?> t) {
		return t == String.class || t == int.class || t == Integer.class || t == long.class || t == Long.class
				|| t == short.class || t == Short.class || t == float.class || t == Float.class
				|| t == double.class || t == Double.class || t == boolean.class || t == Boolean.class;
	}
}
