// Stand-in for Sprinkles' CursorList, written from this project's calls.
package se.emilsjolander.sprinkles;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/** The rows of a query, read in full when the query ran (so the database may change or close afterwards). */
public class CursorList<T> implements Iterable<T> {

    private final List<T> items;

    CursorList(List<T> items) {
        this.items = items;
    }

    public int size() {
        return items.size();
    }

    public T get(int position) {
        return items.get(position);
    }

    /** A new modifiable list of the rows. */
    public List<T> asList() {
        return new ArrayList<T>(items);
    }

    /** The rows were read when the query ran, so there is no cursor left to close. */
    public void close() {
    }

    @Override
    public Iterator<T> iterator() {
        return Collections.unmodifiableList(items).iterator();
    }
}
