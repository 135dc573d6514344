/*
 * Checks Validator's user-name and password rules with boundary cases. Mobile numbers are tested
 * by their leading digits and exact length, emails by needing a domain with a dot after the @, and
 * new passwords by length and by mixing letters and digits.
 */
package me.welvelor.hummingbird.util;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ValidatorTest {

    @Test
    public void userNamesAreMobileNumbersOrEmails() {
        assertTrue(Validator.isMobile("13812345678"));
        // Eleven digits are needed, and a leading 12 fails where 13 passes.
        assertFalse(Validator.isMobile("12812345678"));
        assertFalse(Validator.isMobile("1381234567"));
        assertFalse(Validator.isMobile("138123456789"));
        assertFalse(Validator.isMobile(""));
        assertTrue(Validator.isEmail("first.last+tag@mail.example.com"));
        assertFalse(Validator.isEmail("user@host"));
        assertFalse(Validator.isEmail("user.example.com"));
        assertFalse(Validator.isEmail("13812345678"));
    }

    @Test
    public void newPasswordsMixLettersAndDigitsAndLoginPasswordsOnlyNeedSixCharacters() {
        assertTrue(Validator.isPwdNumber("abc123"));
        assertTrue(Validator.isPwdNumber("A1b2C3d4E5f6G7h8I9j0"));
        // New passwords take 6 to 20 characters: 5 and 21 fail, and letters alone, digits alone or
        // a space fail too.
        assertFalse(Validator.isPwdNumber("abc12"));
        assertFalse(Validator.isPwdNumber("A1b2C3d4E5f6G7h8I9j0k"));
        assertFalse(Validator.isPwdNumber("abcdef"));
        assertFalse(Validator.isPwdNumber("123456"));
        assertFalse(Validator.isPwdNumber("abc 123"));
        assertTrue(Validator.isLoginPwdNumber("123456"));
        assertFalse(Validator.isLoginPwdNumber("12345"));
    }
}
