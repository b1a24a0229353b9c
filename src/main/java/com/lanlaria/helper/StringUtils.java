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
}
