package com.lanlaria.base.util;

public abstract class StringUtils {

    /**
     * Cuts the text to at most maxWidth characters; null stays null.
     */
    public static String truncate(String text, int maxWidth) {
        if (text == null || text.length() <= maxWidth) {
            return text;
        }
        return text.substring(0, maxWidth);
    }
}
