// Stand-in for Sprinkles' OneQuery, written from this project's calls.
package se.emilsjolander.sprinkles;

import java.util.List;

/** A query read as one object: the first result row. */
public class OneQuery<T extends QueryResult> {

    private final Class<T> clazz;
    private final String sql;
    private final Object[] args;

    OneQuery(Class<T> clazz, String sql, Object[] args) {
        this.clazz = clazz;
        this.sql = sql;
        this.args = args;
    }

    /** The first row, or null when the query gives none. */
    public T get() {
        List<T> rows = Query.run(clazz, sql, args, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }
}
