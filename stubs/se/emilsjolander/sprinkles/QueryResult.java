// Stand-in for Sprinkles' QueryResult, written from this project's calls.
package se.emilsjolander.sprinkles;

/** A class whose @Column fields a query fills from the columns of each result row. */
public interface QueryResult {
}
