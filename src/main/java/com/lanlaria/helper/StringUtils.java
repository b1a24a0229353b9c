package com.lanlaria.helper;

public class StringUtils {

    /**
     * Treats the literal text "null", in any letter case, the same as a real null.
     */
    public static String nullToEmpty(String string) {
        if (string == null || string.equalsIgnoreCase("null")) {
            return "";
        } else {
            return string;
        }
    }

    /**
     * Cuts the string to at most length characters, ending a cut string with an ellipsis.
     */
    public static String truncate(String string, int length) {
        if (string.length() <= length) {
            return string;
        }
        return string.substring(0, length) + "\u2026";
    }
}
