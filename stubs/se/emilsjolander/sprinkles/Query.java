// Stand-in for Sprinkles' Query, written from this project's calls.
package se.emilsjolander.sprinkles;

import android.content.res.Resources;
import android.database.Cursor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import se.emilsjolander.sprinkles.annotations.Column;

/**
 * Builds queries on the database Sprinkles has open. The SQL runs when get() is called, with the
 * args bound as parameters (String.valueOf of each; booleans as 1/0). Each row fills the
 * @Column fields of a new object (made with its no-argument constructor) from the columns of the
 * same name, ignoring case; fields whose column the result lacks keep their value.
 */
public final class Query {

    private Query() {
    }

    public static <T extends QueryResult> OneQuery<T> one(Class<T> clazz, String sql, Object... args) {
        return new OneQuery<T>(clazz, sql, args);
    }

    /** rawResId: a raw resource holding the SQL text. */
    public static <T extends QueryResult> OneQuery<T> one(Class<T> clazz, int rawResId, Object... args) {
        return one(clazz, readRaw(rawResId), args);
    }

    public static <T extends QueryResult> ManyQuery<T> many(Class<T> clazz, String sql, Object... args) {
        return new ManyQuery<T>(clazz, sql, args);
    }

    /** rawResId: a raw resource holding the SQL text. */
    public static <T extends QueryResult> ManyQuery<T> many(Class<T> clazz, int rawResId, Object... args) {
        return many(clazz, readRaw(rawResId), args);
    }

    /** Every row of the class's @Table. */
    public static <T extends Model> ManyQuery<T> all(Class<T> clazz) {
        return many(clazz, "SELECT * FROM " + Model.tableName(clazz));
    }

    private static String readRaw(int rawResId) {
        Resources resources = Sprinkles.getInstance().context.getResources();
        try {
            InputStream in = resources.openRawResource(rawResId);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                return new String(out.toByteArray(), "UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new Resources.NotFoundException("cannot read raw resource " + rawResId + ": " + e);
        }
    }

    static <T extends QueryResult> List<T> run(Class<T> clazz, String sql, Object[] args, int limit) {
        String[] sqlArgs = null;
        if (args != null && args.length > 0) {
            sqlArgs = new String[args.length];
            for (int i = 0; i < args.length; i++) {
                sqlArgs[i] = args[i] instanceof Boolean ? ((Boolean) args[i] ? "1" : "0") : String.valueOf(args[i]);
            }
        }
        List<Field> fields = Model.columns(clazz);
        List<T> rows = new ArrayList<T>();
        Cursor cursor = Sprinkles.getDatabase().rawQuery(sql, sqlArgs);
        try {
            Map<String, Integer> indexes = new HashMap<String, Integer>();
            String[] names = cursor.getColumnNames();
            for (int i = names.length - 1; i >= 0; i--) {
                indexes.put(names[i].toUpperCase(Locale.ROOT), i);
            }
            Constructor<T> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (rows.size() < limit && cursor.moveToNext()) {
                T row = constructor.newInstance();
                for (Field field : fields) {
                    Integer index = indexes.get(field.getAnnotation(Column.class).value().toUpperCase(Locale.ROOT));
                    if (index != null) {
                        Model.read(cursor, index, row, field);
                    }
                }
                rows.add(row);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot fill " + clazz.getName() + " from a query", e);
        } finally {
            cursor.close();
        }
        return rows;
    }
}
