/*
 * Checks which addresses the validator accepts for a given domain: a subdomain of it passes, while
 * a top-level domain containing a non-letter, a missing top-level domain, or two comma-separated
 * addresses all fail.
 */
package com.garrobex.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EmailValidatorTest {
    @Test
    public void topLevelDomainTakesLettersOnly() {
        EmailValidator validator = new EmailValidator("example.com");
        assertTrue(validator.isValid("bob@mail.example.com"));
        assertFalse(validator.isValid("bob@example._om"));
        assertFalse(validator.isValid("bob@example"));
        assertFalse(validator.isValid("bob@example.com, amy@example.com"));
    }
}
