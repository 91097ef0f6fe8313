/*
 * Checks the validation rules by example. Passwords must be 8 to 20 characters mixing letters and
 * digits, bank card numbers 16 to 19 digits passing the check digit, and emails need a name, a
 * domain and a suffix.
 */
package com.obsavia.myf2.login;

import com.obsavia.myf2.utils.ValidationUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ValidationRulesTest {

    @Test
    public void passwordHasEightToTwentyDigitsAndLettersMixed() {
        assertTrue(ValidationUtils.isValidPassword("abc12345"));
        assertTrue(ValidationUtils.isValidPassword("A1234567890123456789"));
        // Seven characters, one short of the minimum.
        assertFalse(ValidationUtils.isValidPassword("abc1234"));
        // 21 characters, one past the maximum.
        assertFalse(ValidationUtils.isValidPassword("A12345678901234567890"));
        assertFalse(ValidationUtils.isValidPassword("12345678"));
        assertFalse(ValidationUtils.isValidPassword("abcdefgh"));
        // A space is refused even with letters and digits present.
        assertFalse(ValidationUtils.isValidPassword("abc 12345"));
        assertFalse(ValidationUtils.isValidPassword(null));
    }

    @Test
    public void bankCardNumberHasSixteenToNineteenDigitsPassingTheCheckDigit() {
        assertTrue(ValidationUtils.isValidBankCardNo("6222021234567890128"));
        assertTrue(ValidationUtils.isValidBankCardNo("4111111111111111"));
        // Same length as the valid card above, but the last digit breaks the check.
        assertFalse(ValidationUtils.isValidBankCardNo("4111111111111112"));
        // Fifteen digits, one short.
        assertFalse(ValidationUtils.isValidBankCardNo("411111111111111"));
        assertFalse(ValidationUtils.isValidBankCardNo("4111 1111 1111 1111"));
    }

    @Test
    public void emailNeedsNameDomainAndSuffix() {
        assertTrue(ValidationUtils.isValidEmail("zhang.san@example.com"));
        assertFalse(ValidationUtils.isValidEmail("zhang.san@example"));
        assertFalse(ValidationUtils.isValidEmail("example.com"));
    }
}
