/*
 * Part of the stand-in vendor cloud (see README): a small JSON reader and writer, so that the
 * cloud runs on the JDK alone. Objects are LinkedHashMaps, arrays are Lists.
 */
package cloud;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Json {

    private final Object value;

    public Json(Object value) {
        this.value = value;
    }

    public Object value() {
        return value;
    }

    /** An object from key, value pairs. */
    public static Json obj(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], unwrap(pairs[i + 1]));
        }
        return new Json(map);
    }

    public static Json arr(List<?> items) {
        List<Object> list = new ArrayList<>();
        for (Object item : items) {
            list.add(unwrap(item));
        }
        return new Json(list);
    }

    private static Object unwrap(Object o) {
        return o instanceof Json ? ((Json) o).value : o;
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> map() {
        return value instanceof Map ? (Map<String, Object>) value : new LinkedHashMap<>();
    }

    @SuppressWarnings("unchecked")
    public List<Object> list() {
        return value instanceof List ? (List<Object>) value : new ArrayList<>();
    }

    public Object get(String key) {
        return map().get(key);
    }

    public Json at(String key) {
        return new Json(get(key));
    }

    public String str(String key) {
        Object o = get(key);
        return o == null ? null : String.valueOf(o);
    }

    public long num(String key, long def) {
        Object o = get(key);
        if (o instanceof Number) {
            return ((Number) o).longValue();
        }
        try {
            return o == null ? def : Long.parseLong(String.valueOf(o));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public Json put(String key, Object v) {
        map().put(key, unwrap(v));
        return this;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        write(b, value);
        return b.toString();
    }

    private static void write(StringBuilder b, Object o) {
        if (o == null) {
            b.append("null");
        } else if (o instanceof Json) {
            write(b, ((Json) o).value);
        } else if (o instanceof Map) {
            b.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                if (!first) b.append(',');
                first = false;
                quote(b, String.valueOf(e.getKey()));
                b.append(':');
                write(b, e.getValue());
            }
            b.append('}');
        } else if (o instanceof Iterable) {
            b.append('[');
            boolean first = true;
            for (Object item : (Iterable<?>) o) {
                if (!first) b.append(',');
                first = false;
                write(b, item);
            }
            b.append(']');
        } else if (o instanceof Object[]) {
            write(b, Arrays.asList((Object[]) o));
        } else if (o instanceof Number || o instanceof Boolean) {
            b.append(o);
        } else {
            quote(b, o.toString());
        }
    }

    private static void quote(StringBuilder b, String s) {
        b.append('"');
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"': b.append("\\\""); break;
                case '\\': b.append("\\\\"); break;
                case '\n': b.append("\\n"); break;
                case '\r': b.append("\\r"); break;
                case '\t': b.append("\\t"); break;
                default:
                    if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                    else b.append(c);
            }
        }
        b.append('"');
    }

    /** Parses JSON text; text that is not JSON gives an exception. */
    public static Json parse(String text) {
        Parser p = new Parser(text);
        Object v = p.value();
        p.skip();
        if (p.i != text.length()) throw new IllegalArgumentException("Trailing text in JSON");
        return new Json(v);
    }

    private static final class Parser {
        final String s;
        int i;

        Parser(String s) {
            this.s = s;
        }

        void skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        Object value() {
            skip();
            if (i >= s.length()) throw new IllegalArgumentException("Unexpected end of JSON");
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                i++;
                skip();
                if (s.charAt(i) == '}') { i++; return map; }
                while (true) {
                    skip();
                    String key = string();
                    skip();
                    expect(':');
                    map.put(key, value());
                    skip();
                    if (s.charAt(i) == ',') { i++; continue; }
                    expect('}');
                    return map;
                }
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                i++;
                skip();
                if (s.charAt(i) == ']') { i++; return list; }
                while (true) {
                    list.add(value());
                    skip();
                    if (s.charAt(i) == ',') { i++; continue; }
                    expect(']');
                    return list;
                }
            }
            if (c == '"') return string();
            if (s.startsWith("true", i)) { i += 4; return Boolean.TRUE; }
            if (s.startsWith("false", i)) { i += 5; return Boolean.FALSE; }
            if (s.startsWith("null", i)) { i += 4; return null; }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String num = s.substring(start, i);
            if (num.isEmpty()) throw new IllegalArgumentException("Bad JSON at " + start);
            if (num.contains(".") || num.contains("e") || num.contains("E")) return Double.parseDouble(num);
            // Numbers are read more loosely than standard JSON allows: any run of plus, minus,
            // digits, dot, e and E is taken. Text such as +5 or 007 therefore parses. A run with a
            // dot or an exponent becomes a Double, and any other run becomes a Long. An integer
            // beyond the long range throws instead of being read.
            return Long.parseLong(num);
        }

        void expect(char c) {
            if (i >= s.length() || s.charAt(i) != c) throw new IllegalArgumentException("Expected " + c + " at " + i);
            i++;
        }

        String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            while (true) {
                char c = s.charAt(i++);
                if (c == '"') return b.toString();
                if (c == '\\') {
                    char e = s.charAt(i++);
                    switch (e) {
                        case 'n': b.append('\n'); break;
                        case 'r': b.append('\r'); break;
                        case 't': b.append('\t'); break;
                        case 'b': b.append('\b'); break;
                        case 'f': b.append('\f'); break;
                        case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                        // An escape that is not listed keeps the character after the backslash, so
                        // \x reads as x. Standard JSON rejects any escape other than the quote,
                        // backslash, slash, b, f, n, r, t and u.
                        default: b.append(e);
                    }
                } else {
                    b.append(c);
                }
            }
        }
    }
}
