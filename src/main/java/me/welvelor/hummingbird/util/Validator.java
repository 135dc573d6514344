package me.welvelor.hummingbird.util;

import java.util.regex.Pattern;

/**
 * The formats of user names and passwords.
 */
public class Validator {

    // A mainland China mobile number: 11 digits starting with 13 to 19.
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    // A new password: 6 to 20 letters and digits, with at least one of each.
    private static final Pattern PASSWORD = Pattern.compile("^(?=.*\\d)(?=.*[A-Za-z])[A-Za-z\\d]{6,20}$");

    public static boolean isMobile(String text) {
        return text != null && MOBILE.matcher(text).matches();
    }

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text).matches();
    }

    /**
     * A password to set: 6 to 20 letters and digits, with at least one of each.
     */
    public static boolean isPwdNumber(String password) {
        return password != null && PASSWORD.matcher(password).matches();
    }

    /**
     * A password to log in with: at least 6 characters, so older passwords still pass.
     */
    public static boolean isLoginPwdNumber(String password) {
        return password != null && password.length() >= 6;
    }
}
