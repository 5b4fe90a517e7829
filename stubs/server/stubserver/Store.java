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
}
