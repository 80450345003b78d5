/*
 * Form entry with a boolean value, built when the stored type prefix is the boolean type.
 */
package com.renvotia.renvotia_android_sdk.MapEngine.Collect.input;

public class ParameterFormsValueBOOLEAN extends ParameterFormsValue {
    public boolean valueBOOLEAN;

    public ParameterFormsValueBOOLEAN(String keyName, boolean valueBOOLEAN) {
        super(keyName);

        this.valueBOOLEAN = valueBOOLEAN;
    }
}
