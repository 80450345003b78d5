/*
 * Adds lookup helpers for Sprinkles models annotated with @Table. They build SELECT statements
 * from the table name and from the column of the field marked @Key, then run them through MyQuery.
 * getIdColumnName finds that column by reflection, walking the declared fields from the class up
 * to Object through getAllDeclaredFields, which joins the arrays with concatArrays.
 */
package com.renvotia.palexpo.models;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.text.MessageFormat;

import se.emilsjolander.sprinkles.ManyQuery;
import se.emilsjolander.sprinkles.Model;
import se.emilsjolander.sprinkles.QueryResult;
import se.emilsjolander.sprinkles.annotations.Column;
import se.emilsjolander.sprinkles.annotations.Key;
import se.emilsjolander.sprinkles.annotations.Table;

public class MyModel extends Model{

    public static final int EMPTY_ID = -1;
    public static final String EMPTY_NAME = "";

    /**
     * The id goes straight into the SQL; for Booth and id 42 this gives SELECT * FROM STANDS WHERE
     * ID_STAND = 42. The row comes back as a MyModel, which callers cast to the subclass.
     */
    public static <T extends QueryResult> MyModel oneById(Class<? extends MyModel> clazz, int id) {
        String tableName = clazz.getAnnotation(Table.class).value();
        String columnId = MyModel.getIdColumnName(clazz);
        String sql = "SELECT * FROM " + tableName + " WHERE " + columnId + " = " + id;
        return MyQuery.one(clazz, sql).get();
    }

    public static <T extends QueryResult> MyModel oneById(Class<? extends MyModel> clazz, String id) {
        String tableName = clazz.getAnnotation(Table.class).value();
        String columnId = MyModel.getIdColumnName(clazz);
        // escape single quotes so the id stays inside the SQL string literal
        String escapedId = id == null ? null : id.replace("'", "''");
        // In MessageFormat a doubled quote prints one quote, so the pattern wraps the id in
        // quotes: the id O'Neil becomes 'O''Neil'. A null id is formatted as the text null.
        String sql = MessageFormat.format("SELECT * FROM {0} WHERE {1} = ''{2}''", tableName, columnId, escapedId);
        return MyQuery.one(clazz, sql).get();
    }

    /**
     * The where text is appended as given, so it must be a complete SQL condition such as ID_ZONE
     * = 3.
     */
    public static ManyQuery<? extends MyModel> many(Class<? extends MyModel> clazz, String where) {
        String tableName = clazz.getAnnotation(Table.class).value();
        String query = "SELECT * FROM " + tableName + " WHERE " + where;
        return MyQuery.many(clazz, query);
    }

    private static String getIdColumnName(Class<? extends MyModel> clazz) {
        String columnName = "id";
        final Field[] allDeclaredFields = getAllDeclaredFields(clazz, Object.class);
        for (Field field : allDeclaredFields) {
            if(field.isAnnotationPresent(Key.class)) {
                columnName = field.getAnnotation(Column.class).value();
                break;
            }
        }
        return columnName;
    }
    private static String getIdColumnType(Class<? extends MyModel> clazz) {
        String columnName = "id";
        final Field[] allDeclaredFields = getAllDeclaredFields(clazz, Object.class);
        for (Field field : allDeclaredFields) {
            if(field.isAnnotationPresent(Key.class)) {
                columnName = field.getAnnotation(Column.class).value();
                break;
            }
        }
        return columnName;
    }
    /**
     * Collects fields from clazz and from each superclass until stopAt, which is left out; stopAt
     * must be an ancestor of clazz, or the loop reaches a null class.
     */
    static Field[] getAllDeclaredFields(Class<?> clazz, Class<?> stopAt) {
        Field[] result = new Field[0];
        while(!clazz.equals(stopAt)) {
            result = concatArrays(result, clazz.getDeclaredFields());
            clazz = clazz.getSuperclass();
        }
        return result;
    }
    /**
     * Returns the other array when one is null; otherwise the result takes one's component type.
     * For example, lengths 2 and 3 give 5 slots, with two's elements at indices 2 to 4.
     */
    static <T> T[] concatArrays(T[] one, T[] two) {
        if (one == null) {
            return two;
        }
        if (two == null) {
            return one;
        }
        final int length = one.length+two.length;
        T[] result = (T[]) Array.newInstance(one.getClass().getComponentType(), length);
        for (int i=0; i < length; i++) {
            if (i < one.length) {
                result[i] = one[i];
            }else{
                result[i] = two[i-one.length];
            }
        }
        return result;
    }
}
