/*
 * One saved favorite in the reply, holding its notes array, which is null when absent.
 */
package com.renvotia.palexpo.backup2.io.models.output;

public class ResponseFavorite{
    public ResponseNote[] notes;
}
