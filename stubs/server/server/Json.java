// JSON writing for the replacement server's replies (maps, lists, strings, numbers, booleans, null), and
// reading of the one JSON form the app sends in a field: an array of strings (a poll's answers).
package server;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

final class Json {

    private Json() {
    }

    static String write(Object value) {
        StringBuilder sb = new StringBuilder();
        write(value, sb);
        return sb.toString();
    }

    private static void write(Object value, StringBuilder sb) {
        if (value == null) {
            sb.append("null");
        } else if (value instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                if (!first) sb.append(',');
                first = false;
                string(String.valueOf(e.getKey()), sb);
                sb.append(':');
                write(e.getValue(), sb);
            }
            sb.append('}');
        } else if (value instanceof Collection) {
            sb.append('[');
            boolean first = true;
            for (Object item : (Collection<?>) value) {
                if (!first) sb.append(',');
                first = false;
                write(item, sb);
            }
            sb.append(']');
        } else if (value instanceof Number || value instanceof Boolean) {
            sb.append(value);
        } else {
            string(value.toString(), sb);
        }
    }

    private static void string(String s, StringBuilder sb) {
        sb.append('"');
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
            }
        }
        sb.append('"');
    }

    /** ["a","b"] as a list; throws IllegalArgumentException on anything else. */
    static List<String> readStrings(String json) {
        List<String> strings = new ArrayList<>();
        String s = String.valueOf(json).trim();
        if (!s.startsWith("[") || !s.endsWith("]")) throw new IllegalArgumentException("not a JSON array");
        int at = skip(s, 1);
        while (s.charAt(at) != ']') {
            if (s.charAt(at) != '"') throw new IllegalArgumentException("not a string at " + at);
            StringBuilder sb = new StringBuilder();
            for (at++; s.charAt(at) != '"'; at++) {
                char c = s.charAt(at);
                if (c == '\\') {
                    char e = s.charAt(++at);
                    switch (e) {
                        case 'n': sb.append('\n'); break;
                        case 'r': sb.append('\r'); break;
                        case 't': sb.append('\t'); break;
                        case 'b': sb.append('\b'); break;
                        case 'f': sb.append('\f'); break;
                        case 'u': sb.append((char) Integer.parseInt(s.substring(at + 1, at + 5), 16)); at += 4; break;
                        default: sb.append(e);
                    }
                } else {
                    sb.append(c);
                }
            }
            strings.add(sb.toString());
            at = skip(s, at + 1);
            if (s.charAt(at) == ',') at = skip(s, at + 1);
        }
        return strings;
    }

    private static int skip(String s, int at) {
        while (Character.isWhitespace(s.charAt(at))) at++;
        return at;
    }
}
