/*
 * Holds the shared string keys of the dynamic-forms flow. These are the action names that the
 * loading service and the factory's receiver match on, plus the base name and extension that are
 * joined into form file names.
 */
package com.renvotia.renvotia_android_sdk.MapEngine.DynamicForms;

public class PISDynamicFormsConstants {

    public static final String NAME_FORMS_INTENT = "com.renvotia.renvotia_android_sdk.MapEngine.DynamicForms.FORMS_INTENT";

    public static final String ACTION_GET_FORMS = "com.renvotia.renvotia_android_sdk.MapEngine.DynamicForms.GET_FORMS";
    public static final String ACTION_FORMS_LOADED = "com.renvotia.renvotia_android_sdk.MapEngine.DynamicForms.FORMS_LOADED";
    public static final String ACTION_NEXT_FORM_REQUEST = "com.renvotia.renvotia_android_sdk.MapEngine.DynamicForms.ACTION_NEXT_FORM_REQUEST";
    public static final String EXTRA_INDEX_FORM = "com.renvotia.renvotia_android_sdk.MapEngine.DynamicForms.extra.EXTRA_INDEX_FORM";
    /**
     * Joined with EXTNAME_FORMS this gives forms.json, or with a language code between them, e.g.
     * forms-fr.json when the language is fr.
     */
    public static final String FILENAME_FORMS = "forms";
    public static final String EXTNAME_FORMS = ".json";


}
