/*
 * The visit card in the reply, holding the array of saved favorites, which is null when absent.
 */
package com.renvotia.palexpo.backup2.io.models.output;

public class ResponseVisitCard{
    public ResponseFavorite[] favorites;
}
