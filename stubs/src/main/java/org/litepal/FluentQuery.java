// Stand-in for LitePal's FluentQuery (org.litepal, not served by any registry): where/order/find over
// one table per row class (simple class name lower-cased); also stores rows for LitePalSupport.
package org.litepal;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.litepal.crud.LitePalSupport;

public class FluentQuery {
    private String selection;
    private String[] args;
    private String orderBy;

    public FluentQuery where(String... conditions) {
        if (conditions != null && conditions.length > 0) {
            selection = conditions[0];
            args = Arrays.copyOfRange(conditions, 1, conditions.length);
        }
        return this;
    }

    public FluentQuery order(String column) {
        orderBy = column;
        return this;
    }

    public <T> List<T> find(Class<T> cls) {
        return query(cls, null);
    }

    public <T> T findFirst(Class<T> cls) {
        List<T> rows = query(cls, "1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Used by LitePalSupport: with a where clause, updates the matching rows, else inserts (or updates by id). */
    public boolean saveRow(LitePalSupport row) {
        SQLiteDatabase db = table(row.getClass());
        String table = tableName(row.getClass());
        ContentValues values = new ContentValues();
        try {
            for (Field f : columns(row.getClass())) put(values, f.getName(), f.get(row));
            Field idField = LitePalSupport.class.getDeclaredField("id");
            idField.setAccessible(true);
            long id = idField.getLong(row);
            if (selection == null && id > 0) {
                selection = "id = ?";
                args = new String[] {String.valueOf(id)};
            }
            if (selection != null) {
                try (Cursor c = db.query(table, new String[] {"id"}, selection, args, null, null, null, "1")) {
                    if (c.moveToFirst()) {
                        idField.setLong(row, c.getLong(0));
                        db.update(table, values, selection, args);
                        return true;
                    }
                }
            }
            id = db.insert(table, null, values);
            if (id == -1) return false;
            idField.setLong(row, id);
            return true;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private <T> List<T> query(Class<T> cls, String limit) {
        SQLiteDatabase db = table(cls);
        List<T> rows = new ArrayList<>();
        try (Cursor c = db.query(tableName(cls), null, selection, args, null, null, orderBy, limit)) {
            List<Field> fields = columns(cls);
            Field idField = LitePalSupport.class.getDeclaredField("id");
            idField.setAccessible(true);
            Constructor<T> ctor = cls.getDeclaredConstructor();
            ctor.setAccessible(true);
            while (c.moveToNext()) {
                T row = ctor.newInstance();
                idField.setLong(row, c.getLong(c.getColumnIndexOrThrow("id")));
                for (Field f : fields) {
                    int i = c.getColumnIndex(f.getName());
                    if (i >= 0 && !c.isNull(i)) f.set(row, read(c, i, f.getType()));
                }
                rows.add(row);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return rows;
    }

    private static String tableName(Class<?> cls) {
        return cls.getSimpleName().toLowerCase(java.util.Locale.ROOT);
    }

    /** Opens the database and creates the class's table on first use. */
    private static SQLiteDatabase table(Class<?> cls) {
        SQLiteDatabase db = LitePal.db();
        String name = tableName(cls);
        // Each table is created once per process with the id and the storable fields of that
        // moment, and an existing table is never altered afterwards, unlike LitePal, which creates
        // and upgrades tables from the classes and version listed in litepal.xml.
        if (LitePal.tables.add(name)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"" + name
                    + "\" (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field f : columns(cls)) sql.append(", \"").append(f.getName()).append("\" ").append(sqlType(f.getType()));
            db.execSQL(sql.append(")").toString());
        }
        return db;
    }

    /** Non-static, non-transient fields of a storable type, from cls up to LitePalSupport (excluded). */
    private static List<Field> columns(Class<?> cls) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> k = cls; k != null && k != LitePalSupport.class && k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                int m = f.getModifiers();
                // Fields of other types, such as java.util.Date or byte[], are skipped, so they
                // are never stored or read back, unlike LitePal, which maps them to columns.
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || sqlType(f.getType()) == null) continue;
                f.setAccessible(true);
                fields.add(f);
            }
        }
        return fields;
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class) return "TEXT";
        if (t == int.class || t == long.class || t == short.class || t == Integer.class || t == Long.class
                || t == Short.class || t == boolean.class || t == Boolean.class) return "INTEGER";
        if (t == float.class || t == double.class || t == Float.class || t == Double.class) return "REAL";
        return null;
    }

    private static void put(ContentValues v, String key, Object value) {
        if (value == null) v.putNull(key);
        else if (value instanceof Boolean) v.put(key, (Boolean) value ? 1 : 0);
        else if (value instanceof String) v.put(key, (String) value);
        else if (value instanceof Double || value instanceof Float) v.put(key, ((Number) value).doubleValue());
        else v.put(key, ((Number) value).longValue());
    }

    private static Object read(Cursor c, int i, Class<?> t) {
        if (t == String.class) return c.getString(i);
        if (t == int.class || t == Integer.class) return c.getInt(i);
        if (t == long.class || t == Long.class) return c.getLong(i);
        if (t == short.class || t == Short.class) return c.getShort(i);
        if (t == boolean.class || t == Boolean.class) return c.getInt(i) != 0;
        if (t == float.class || t == Float.class) return c.getFloat(i);
        return c.getDouble(i);
    }
}
