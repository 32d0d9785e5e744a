package com.tg.yj.personal.utils;

import java.io.UnsupportedEncodingException;

/**
 * Text helpers for URLs.
 */
public class StringUtils {

    /**
     * Makes a query string safe for a URL: characters that may not stand in a URL (non-ASCII,
     * blanks, quotes, braces...) become UTF-8 %XX escapes, while the separators "&amp;" and "=" and
     * escapes already present ("%XX") stay as they are, so the parameters keep their form.
     */
    public static String getURLEncoderString(String str) {
        if (str == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c > 0x20 && c < 0x7F && "\"<>\\^`{|}".indexOf(c) < 0) {
                sb.append(c);
                continue;
            }
            int end = i + 1;
            if (Character.isHighSurrogate(c) && end < str.length()) {
                end++;
            }
            try {
                for (byte b : str.substring(i, end).getBytes("UTF-8")) {
                    sb.append('%').append(String.format("%02X", b & 0xFF));
                }
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
            i = end - 1;
        }
        return sb.toString();
    }
}
