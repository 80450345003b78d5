// Stand-in for Sprinkles' Model, written from this project's calls.
package se.emilsjolander.sprinkles;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import se.emilsjolander.sprinkles.annotations.Column;
import se.emilsjolander.sprinkles.annotations.Key;
import se.emilsjolander.sprinkles.annotations.Table;

/**
 * A row of the class's @Table. Its @Column fields (in this class and its superclasses) may be
 * String, int, long, boolean (stored 0/1), float, double, short, their boxed types, or byte[].
 * save inserts the row, or updates the row with the same @Key values if there is one; delete
 * removes the row with the same @Key values.
 */
public abstract class Model implements QueryResult {

    private static final String TAG = "Sprinkles";

    /** Saves in a transaction of its own; false if the database refused the row. */
    public boolean save() {
        Transaction transaction = new Transaction();
        try {
            boolean saved = save(transaction);
            transaction.setSuccessful(saved);
            return saved;
        } finally {
            transaction.finish();
        }
    }

    /** Saves inside the given transaction; false if the database refused the row. */
    public boolean save(Transaction transaction) {
        SQLiteDatabase db = transaction.db;
        String table = tableName(getClass());
        List<Field> fields = columns(getClass());
        List<Field> keys = keys(fields);
        try {
            boolean exists = false;
            if (!keys.isEmpty()) {
                SQLiteStatement count = db.compileStatement("SELECT COUNT(*) FROM " + table + " WHERE " + keyWhere(keys));
                try {
                    bindAll(count, keys, 1);
                    exists = count.simpleQueryForLong() > 0;
                } finally {
                    count.close();
                }
            }
            StringBuilder sql = new StringBuilder(exists ? "UPDATE " + table + " SET " : "INSERT INTO " + table + " (");
            StringBuilder values = new StringBuilder();
            for (int i = 0; i < fields.size(); i++) {
                sql.append(i > 0 ? ", " : "").append(name(fields.get(i))).append(exists ? " = ?" : "");
                values.append(i > 0 ? ", ?" : "?");
            }
            sql.append(exists ? " WHERE " + keyWhere(keys) : ") VALUES (" + values + ")");
            SQLiteStatement statement = db.compileStatement(sql.toString());
            try {
                bindAll(statement, fields, 1);
                if (exists) {
                    bindAll(statement, keys, fields.size() + 1);
                    return statement.executeUpdateDelete() > 0;
                }
                return statement.executeInsert() != -1;
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            Log.w(TAG, "cannot save a row of " + table, e);
            return false;
        }
    }

    /** Deletes the row with this object's @Key values from the database open now. */
    public void delete() {
        String table = tableName(getClass());
        List<Field> keys = keys(columns(getClass()));
        if (keys.isEmpty()) {
            throw new IllegalStateException(getClass().getName() + " has no @Key column");
        }
        SQLiteStatement statement = Sprinkles.getDatabase().compileStatement("DELETE FROM " + table + " WHERE " + keyWhere(keys));
        try {
            bindAll(statement, keys, 1);
            statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
    }

    private void bindAll(SQLiteStatement statement, List<Field> fields, int firstIndex) {
        for (int i = 0; i < fields.size(); i++) {
            Object value;
            try {
                value = fields.get(i).get(this);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            int index = firstIndex + i;
            if (value == null) {
                statement.bindNull(index);
            } else if (value instanceof Boolean) {
                statement.bindLong(index, (Boolean) value ? 1 : 0);
            } else if (value instanceof Float || value instanceof Double) {
                statement.bindDouble(index, ((Number) value).doubleValue());
            } else if (value instanceof Number) {
                statement.bindLong(index, ((Number) value).longValue());
            } else if (value instanceof byte[]) {
                statement.bindBlob(index, (byte[]) value);
            } else {
                statement.bindString(index, value.toString());
            }
        }
    }

    private static String name(Field field) {
        return field.getAnnotation(Column.class).value();
    }

    private static List<Field> keys(List<Field> fields) {
        List<Field> keys = new ArrayList<Field>();
        for (Field field : fields) {
            if (field.isAnnotationPresent(Key.class)) {
                keys.add(field);
            }
        }
        return keys;
    }

    /** "K1 IS ? AND K2 IS ?": IS also matches a null key. */
    private static String keyWhere(List<Field> keys) {
        StringBuilder where = new StringBuilder();
        for (Field key : keys) {
            where.append(where.length() > 0 ? " AND " : "").append(name(key)).append(" IS ?");
        }
        return where.toString();
    }

    /** The @Table of the class or of its nearest annotated superclass. */
    static String tableName(Class<?> clazz) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            Table table = c.getAnnotation(Table.class);
            if (table != null) {
                return table.value();
            }
        }
        throw new IllegalArgumentException(clazz.getName() + " has no @Table");
    }

    /** The non-static @Column fields, the class's own first, then its superclasses'; one per column name. */
    static List<Field> columns(Class<?> clazz) {
        List<Field> fields = new ArrayList<Field>();
        Set<String> names = new HashSet<String>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column != null && !Modifier.isStatic(field.getModifiers()) && names.add(column.value().toUpperCase(Locale.ROOT))) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    /** Sets the field from the column; a null column sets null, or leaves a primitive field as it is. */
    static void read(Cursor cursor, int index, Object target, Field field) throws IllegalAccessException {
        Class<?> type = field.getType();
        if (cursor.isNull(index)) {
            if (!type.isPrimitive()) {
                field.set(target, null);
            }
            return;
        }
        Object value;
        if (type == String.class) {
            value = cursor.getString(index);
        } else if (type == int.class || type == Integer.class) {
            value = cursor.getInt(index);
        } else if (type == long.class || type == Long.class) {
            value = cursor.getLong(index);
        } else if (type == boolean.class || type == Boolean.class) {
            value = cursor.getType(index) == Cursor.FIELD_TYPE_STRING && "true".equalsIgnoreCase(cursor.getString(index))
                    || cursor.getLong(index) != 0;
        } else if (type == float.class || type == Float.class) {
            value = cursor.getFloat(index);
        } else if (type == double.class || type == Double.class) {
            value = cursor.getDouble(index);
        } else if (type == short.class || type == Short.class) {
            value = cursor.getShort(index);
        } else if (type == byte[].class) {
            value = cursor.getBlob(index);
        } else {
            throw new IllegalArgumentException("unsupported @Column type " + type.getName() + " of " + field);
        }
        field.set(target, value);
    }
}
