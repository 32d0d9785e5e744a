package com.tg.yj.personal.utils;

/**
 * Letter tests for the contact list's pinyin sections.
 */
public class StringMatcher {

    /**
     * Whether value begins with keyword, case ignored.
     */
    public static boolean match(String value, String keyword) {
        if (value == null || keyword == null || keyword.length() > value.length()) {
            return false;
        }
        return value.regionMatches(true, 0, keyword, 0, keyword.length());
    }

    /**
     * Whether the name begins with a Chinese character.
     */
    public static boolean isChinese(String name) {
        return name != null && name.length() > 0
                && Character.UnicodeScript.of(name.codePointAt(0)) == Character.UnicodeScript.HAN;
    }

    /**
     * Anything but a Latin letter or a digit, which the list files under '#'.
     */
    public static boolean isSpecialChar(char c) {
        return !((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9'));
    }
}
