package com.renvotia.palexpo.models.notes;

/**
 * Where the visit is kept.
 */
public class NotesConstants {

    /**
     * Folder of the saved visit (myvisit.bcp) under the app's external files folder: the SDK's
     * root folder (unnamed.StoragePaths.ROOT_DIR).
     */
    public static final String PATH_PISAPPLICATION = "/renvotia";
}
