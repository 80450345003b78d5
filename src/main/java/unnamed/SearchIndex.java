/*
 * Runs search queries on the indexData table through the database helper and returns cursors
 * already moved to their first row.
 */
package unnamed;

import android.database.Cursor;

public class SearchIndex {

    private ExhibitDatabaseHelper dbHelper;

    public SearchIndex(ExhibitDatabaseHelper dbHelper){
        this.dbHelper = dbHelper;
    }

    /**
     * Lists only rows with a non-null code, and the first column holds the constant 1 in every
     * row.
     */
    public Cursor queryAll(){
        //SQL Query
        Cursor cursor = dbHelper.query("SELECT " +
                " 1,code," +
                "nom_usage," +
                "icone," +
                "nom_allee," +
                "nom_zone " +
                "from indexData " +
                "where code is not null;", null);

        if (cursor != null) {
            cursor.moveToFirst();
        }

        return cursor;
    }

    /**
     * Hyphens become spaces, so "A-12" matches "A 12" in code, nom_usage, nom_allee or nom_zone. A
     * % or _ in the key still acts as a LIKE wildcard.
     */
    public Cursor search(String key){
        // single quotes are doubled so the key stays inside the SQL string literals
        String term = key.replace("-", " ").replace("'", "''");
        //SQL Query
        Cursor cursor = dbHelper.query("SELECT " +
                "docid as _id," +
                "code," +
                "nom_usage," +
                "icone," +
                "nom_allee," +
                "nom_zone " +
                "from indexData " +
                "where " +
                "code LIKE '%" + term + "%'" +
                "OR nom_usage LIKE '%" + term + "%'" +
                "OR nom_allee LIKE '%" + term + "%'" +
                "OR nom_zone LIKE '%" + term + "%';", null);

        // A caller has to read this row before calling moveToNext, or the first match is skipped.
        if (cursor != null) {
            cursor.moveToFirst();
        }

        return cursor;
    }
}
