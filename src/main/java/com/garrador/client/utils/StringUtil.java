/*
 * String checks for blank input and for a phone-number pattern.
 */
package com.garrador.client.utils;

public class StringUtil {

    /**
     * null、空串或只有空白时为 true
     */
    public static boolean isNull(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * 11 位、以 1 开头的手机号
     */
    public static boolean isPhone(String str) {
        // matches must fit the whole string: a "1" followed by exactly ten digits, nothing more.
        return str != null && str.matches("1\\d{10}");
    }
}
