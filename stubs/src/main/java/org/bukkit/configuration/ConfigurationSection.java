// Stand-in for the Paper API (stubs/, see README.md): a tree of values addressed by dotted paths.
// It has no defaults: a missing path reads as the default the caller passes.
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ConfigurationSection {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public Object get(String path) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            return values.get(path);
        }
        return values.get(path.substring(0, dot)) instanceof ConfigurationSection child
                ? child.get(path.substring(dot + 1))
                : null;
    }

    /** A null value removes the path; a map becomes a section. */
    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot >= 0) {
            String head = path.substring(0, dot);
            Object child = values.get(head);
            if (!(child instanceof ConfigurationSection)) {
                if (value == null) {
                    return;
                }
                child = new ConfigurationSection();
                values.put(head, child);
            }
            ((ConfigurationSection) child).set(path.substring(dot + 1), value);
        } else if (value == null) {
            values.remove(path);
        } else if (value instanceof Map<?, ?> map) {
            ConfigurationSection child = new ConfigurationSection();
            map.forEach((key, childValue) -> child.set(String.valueOf(key), childValue));
            values.put(path, child);
        } else {
            values.put(path, value);
        }
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    public boolean isInt(String path) {
        return get(path) instanceof Integer;
    }

    public boolean isConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection section ? section : null;
    }

    public boolean getBoolean(String path) {
        return getBoolean(path, false);
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean value ? value : def;
    }

    public int getInt(String path) {
        return getInt(path, 0);
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number value ? value.intValue() : def;
    }

    public long getLong(String path, long def) {
        return get(path) instanceof Number value ? value.longValue() : def;
    }

    public double getDouble(String path, double def) {
        return get(path) instanceof Number value ? value.doubleValue() : def;
    }

    public String getString(String path) {
        return getString(path, null);
    }

    /** Any scalar reads as its text. */
    public String getString(String path, String def) {
        Object value = get(path);
        return value == null || value instanceof ConfigurationSection ? def : value.toString();
    }

    /** Each entry of a list as text; empty when the path holds no list. */
    public List<String> getStringList(String path) {
        return get(path) instanceof List<?> list
                ? list.stream().filter(v -> v != null).map(Object::toString).toList()
                : List.of();
    }

    /** The tree as plain maps and values, for writing out. */
    protected Map<String, Object> toMap() {
        Map<String, Object> out = new LinkedHashMap<>();
        values.forEach((key, value) -> out.put(key,
                value instanceof ConfigurationSection section ? section.toMap() : value));
        return out;
    }
}
