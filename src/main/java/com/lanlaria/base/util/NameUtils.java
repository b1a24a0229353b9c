package com.lanlaria.base.util;

/**
 * Letters shown in place of a missing profile picture.
 */
public abstract class NameUtils {

    /**
     * Upper-case first letters of the first two words, for example "John Smith" gives "JS" and
     * "john" gives "J". Null or blank names give "".
     */
    public static String getInitials(String name) {
        if (name == null) {
            return "";
        }
        StringBuilder initials = new StringBuilder();
        for (String word : name.trim().split("\\s+")) {
            if (!word.isEmpty()) {
                initials.appendCodePoint(Character.toUpperCase(word.codePointAt(0)));
                if (initials.length() >= 2) {
                    break;
                }
            }
        }
        return initials.toString();
    }

    /**
     * Upper-case first letter of the name, for example "john" gives "J". Null or blank names give
     * "".
     */
    public static String getNameFirstLetter(String name) {
        if (name == null || name.trim().isEmpty()) {
            return "";
        }
        String trimmed = name.trim();
        return new String(Character.toChars(Character.toUpperCase(trimmed.codePointAt(0))));
    }
}
