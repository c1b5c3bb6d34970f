package com.zy16163.cloudphone.core;

import com.google.gson.internal.LinkedTreeMap;

import java.util.Map;
import java.util.Set;

/**
 * Tree node for representing JSON objects, keeping members in insertion order.
 */
public final class JsonObject extends JsonNode {

    /**
     * Insertion order is kept, but equals compares map entries, so the same members in a different
     * order are still equal.
     */
    private final LinkedTreeMap<String, JsonNode> members = new LinkedTreeMap<>();

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof JsonObject)) {
            return false;
        }
        return ((JsonObject) obj).members.equals(members);
    }

    @Override
    public int hashCode() {
        return members.hashCode();
    }

    /**
     * Adds a member; a null value is stored as {@link JsonNull#INSTANCE}.
     */
    public void add(String key, JsonNode value) {
        // Putting an existing key replaces its value.
        members.put(key, value == null ? JsonNull.INSTANCE : value);
    }

    /**
     * The map's entry view, so changes made through it change this object.
     */
    public Set<Map.Entry<String, JsonNode>> entrySet() {
        return members.entrySet();
    }
}
