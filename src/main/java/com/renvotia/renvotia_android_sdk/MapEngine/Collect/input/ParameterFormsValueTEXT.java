/*
 * Form entry with a text value, built when the stored type prefix is the text type.
 */
package com.renvotia.renvotia_android_sdk.MapEngine.Collect.input;

public class ParameterFormsValueTEXT extends ParameterFormsValue {
    public String valueTEXT;

    public ParameterFormsValueTEXT(String keyName, String valueTEXT) {
        super(keyName);

        this.valueTEXT = valueTEXT;
    }
}
