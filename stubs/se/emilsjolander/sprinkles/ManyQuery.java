// Stand-in for Sprinkles' ManyQuery, written from this project's calls.
package se.emilsjolander.sprinkles;

/** A query read as a list of objects, one per result row. */
public class ManyQuery<T extends QueryResult> {

    private final Class<T> clazz;
    private final String sql;
    private final Object[] args;

    ManyQuery(Class<T> clazz, String sql, Object[] args) {
        this.clazz = clazz;
        this.sql = sql;
        this.args = args;
    }

    /** Runs the query on the database open now; an empty list when no row matches. */
    public CursorList<T> get() {
        return new CursorList<T>(Query.run(clazz, sql, args, Integer.MAX_VALUE));
    }
}
