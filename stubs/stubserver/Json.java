package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Stand-in backend: small JSON helpers for the stub server (building and reading Gson trees). */
final class Json {

    static final Gson GSON = new Gson();

    private Json() {
    }

    static JsonElement tree(Object value) {
        if (value == null) {
            return JsonNull.INSTANCE;
        }
        if (value instanceof JsonElement) {
            return (JsonElement) value;
        }
        return GSON.toJsonTree(value);
    }

    /** An object from key/value pairs; null values are left out. */
    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                o.add((String) kv[i], tree(kv[i + 1]));
            }
        }
        return o;
    }

    static JsonArray a(Iterable<?> items) {
        JsonArray a = new JsonArray();
        for (Object item : items) {
            a.add(tree(item));
        }
        return a;
    }

    static JsonElement get(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) {
            return null;
        }
        return o.get(key);
    }

    /** A field as text; a whole number keeps no ".0" (ids that went through a Double come back as 3.0). */
    static String s(JsonObject o, String key) {
        JsonElement e = get(o, key);
        if (e == null) {
            return null;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber()) {
            java.math.BigDecimal d = e.getAsBigDecimal();
            return d.stripTrailingZeros().scale() <= 0 ? d.toBigInteger().toString() : d.toPlainString();
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static String s(JsonObject o, String key, String def) {
        String v = s(o, key);
        return v == null ? def : v;
    }

    static long l(JsonObject o, String key, long def) {
        String v = s(o, key);
        try {
            return v == null || v.isEmpty() ? def : (long) Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static int i(JsonObject o, String key, int def) {
        return (int) l(o, key, def);
    }

    static boolean b(JsonObject o, String key) {
        String v = s(o, key);
        return "true".equalsIgnoreCase(v) || "1".equals(v);
    }

    static JsonObject obj(JsonObject o, String key) {
        JsonElement e = get(o, key);
        if (e != null && e.isJsonPrimitive()) {
            // some bodies carry an object as JSON text (attrs, sendEmailBody, accountSettings)
            try {
                e = JsonParser.parseString(e.getAsString());
            } catch (RuntimeException notJson) {
                return new JsonObject();
            }
        }
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    static JsonArray arr(JsonObject o, String key) {
        JsonElement e = get(o, key);
        if (e != null && e.isJsonPrimitive()) {
            try {
                e = JsonParser.parseString(e.getAsString());
            } catch (RuntimeException notJson) {
                JsonArray one = new JsonArray();
                one.add(e);
                return one;
            }
        }
        if (e == null) {
            return new JsonArray();
        }
        if (e.isJsonArray()) {
            return e.getAsJsonArray();
        }
        JsonArray one = new JsonArray();
        one.add(e);
        return one;
    }

    /** A list of texts from an array (or a single value, or a comma separated text). */
    static List<String> strings(JsonObject o, String key) {
        List<String> out = new ArrayList<>();
        JsonElement e = get(o, key);
        if (e != null && e.isJsonPrimitive() && !e.getAsString().trim().startsWith("[")) {
            for (String s : e.getAsString().split(",")) {
                if (!s.trim().isEmpty()) {
                    out.add(s.trim());
                }
            }
            return out;
        }
        for (JsonElement item : arr(o, key)) {
            if (!item.isJsonNull()) {
                JsonObject one = new JsonObject();
                one.add("v", item);
                out.add(s(one, "v"));
            }
        }
        return out;
    }

    static String date(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    static long parseDate(String text, long def) {
        if (text == null || text.isEmpty()) {
            return def;
        }
        try {
            return new SimpleDateFormat(text.length() > 16 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd HH:mm").parse(text).getTime();
        } catch (Exception e) {
            return def;
        }
    }

    static JsonObject copy(JsonObject o) {
        return o == null ? new JsonObject() : o.deepCopy();
    }
}
