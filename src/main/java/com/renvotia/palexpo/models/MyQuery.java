/*
 * Passes every call straight to the static factories of the Sprinkles Query class, so the rest of
 * the app builds queries through one class. Each single-row and multi-row factory comes in a form
 * taking SQL text and a form taking a raw resource id, and sqlArgs is forwarded unchanged.
 */
package com.renvotia.palexpo.models;

import se.emilsjolander.sprinkles.ManyQuery;
import se.emilsjolander.sprinkles.Model;
import se.emilsjolander.sprinkles.OneQuery;
import se.emilsjolander.sprinkles.Query;
import se.emilsjolander.sprinkles.QueryResult;

public class MyQuery {

    public static <T extends QueryResult> OneQuery<T> one(Class<T> clazz, String sql, Object... sqlArgs) {
        return Query.one(clazz, sql, sqlArgs);
    }

    public static <T extends QueryResult> OneQuery<T> one(Class<T> clazz, int sqlResId, Object... sqlArgs) {
        return Query.one(clazz, sqlResId, sqlArgs);
    }

    public static <T extends QueryResult> ManyQuery<T> many(Class<T> clazz, String sql, Object... sqlArgs) {
        return Query.many(clazz, sql, sqlArgs);
    }

    public static <T extends QueryResult> ManyQuery<T> many(Class<T> clazz, int sqlResId, Object... sqlArgs) {
        return Query.many(clazz, sqlResId, sqlArgs);
    }

    public static <T extends Model> ManyQuery<T> all(Class<T> clazz) {
        return Query.all(clazz);
    }
}
