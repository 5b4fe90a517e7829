package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The back-end stand-in's memory: named tables of JSON objects, each seeded on first use from
 * stubs/data/NAME.json (an array), or empty when there is no such file.
 */
public final class Store {
    private final Map<String, List<JsonObject>> mTables = new HashMap<>();

    public List<JsonObject> table(String name) {
        List<JsonObject> rows = mTables.get(name);
        if (rows == null) {
            rows = new ArrayList<>();
            File seed = new File("stubs/data/" + name + ".json");
            if (seed.exists()) {
                try {
                    JsonArray array = new JsonParser().parse(
                            new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8)).getAsJsonArray();
                    for (JsonElement e : array) {
                        rows.add(e.getAsJsonObject());
                    }
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
            mTables.put(name, rows);
        }
        return rows;
    }

    /** The first row of the table whose key has the value, or null. */
    public JsonObject find(String name, String key, String value) {
        for (JsonObject row : table(name)) {
            JsonElement e = row.get(key);
            if (e != null && !e.isJsonNull() && e.getAsString().equals(value)) {
                return row;
            }
        }
        return null;
    }

    /** The rows of the table that belong to the user (their "pin" is the pin). */
    public List<JsonObject> mine(String name, String pin) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : table(name)) {
            if (row.has("pin") && row.get("pin").getAsString().equals(pin)) {
                out.add(row);
            }
        }
        return out;
    }

    /** The first of the user's rows whose numeric key is the id, or null. */
    public JsonObject mineById(String name, String pin, String key, long id) {
        for (JsonObject row : mine(name, pin)) {
            if (lng(row, key, 0) == id) {
                return row;
            }
        }
        return null;
    }

    /** The id after the highest one of the key in the table, at least first. */
    public long nextId(String name, String key, long first) {
        long id = first;
        for (JsonObject row : table(name)) {
            id = Math.max(id, lng(row, key, 0) + 1);
        }
        return id;
    }

    // Values of a row or body (either may be null); a missing, null or empty value gives the default.

    public static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    public static int integer(JsonObject o, String key, int dflt) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() || e.getAsString().isEmpty() ? dflt : e.getAsInt();
    }

    public static long lng(JsonObject o, String key, long dflt) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() || e.getAsString().isEmpty() ? dflt : e.getAsLong();
    }

    public static boolean bool(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    /** Null or only blanks. */
    public static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
