/*
 * POI id and object type that the navigation instruction log fills in.
 */
package com.renvotia.renvotia_android_sdk.MapEngine.Collect.input;

public class ParameterSignActifEventOnNavigation {
    public String id_poi;
    public String obj_type;
}
