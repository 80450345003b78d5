/*
 * Base for one collected form entry, holding the key it belongs to.
 */
package com.renvotia.renvotia_android_sdk.MapEngine.Collect.input;

public class ParameterFormsValue {
    public String keyName;

    public ParameterFormsValue(String keyName) {
        super();
        this.keyName = keyName;
    }
}
