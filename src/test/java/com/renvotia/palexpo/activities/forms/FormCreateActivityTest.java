package com.renvotia.palexpo.activities.forms;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The profile's checks of the email and phone the visitor types. */
@RunWith(RobolectricTestRunner.class)
public class FormCreateActivityTest {

    @Test
    public void emailAndPhoneMustBeWholeAndUntrimmed() {
        FormCreateActivity form = new FormCreateActivity();
        assertTrue(form.isValidMail("visitor@example.com"));
        assertFalse(form.isValidMail("visitor@"));
        assertFalse(form.isValidMail(" visitor@example.com"));
        assertFalse(form.isValidMail("   "));
        assertFalse(form.isValidMail(null));
        assertTrue(form.isValidPhone("+41 22 000 00 99"));
        assertFalse(form.isValidPhone("call me"));
        assertFalse(form.isValidPhone(" "));
        assertFalse(form.isValidPhone(null));
    }
}
