// Stand-in for the Bukkit API (org.bukkit.configuration.file.FileConfiguration): a tree of values addressed by
// '.'-separated paths, kept in insertion order, that can be saved to a file.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.inventory.ItemStack;

public abstract class FileConfiguration {
    /** Top-level values; a section is a nested Map<String, Object>. No value is ever null. */
    protected final Map<String, Object> root = new LinkedHashMap<String, Object>();

    public abstract String saveToString();

    public abstract void loadFromString(String contents);

    /** Writes saveToString() to the file in UTF-8, overwriting it (its folder must exist). */
    public void save(File file) throws IOException {
        String data = saveToString();
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            writer.write(data);
        }
    }

    public Object get(String path) {
        return get(path, null);
    }

    /** The value at the path (a section comes back as its Map), or def when the path is absent. */
    @SuppressWarnings("unchecked")
    public Object get(String path, Object def) {
        String[] keys = path.split("\\.", -1);
        Map<String, Object> section = root;
        for (int i = 0; i < keys.length - 1; i++) {
            Object child = section.get(keys[i]);
            if (!(child instanceof Map)) {
                return def;
            }
            section = (Map<String, Object>) child;
        }
        Object value = section.get(keys[keys.length - 1]);
        return value == null ? def : value;
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    /** Sets the value, creating the sections on the way; null removes the key (or the whole section). */
    public void set(String path, Object value) {
        set(root, path, value);
    }

    @SuppressWarnings("unchecked")
    static void set(Map<String, Object> section, String path, Object value) {
        String[] keys = path.split("\\.", -1);
        for (int i = 0; i < keys.length - 1; i++) {
            Object child = section.get(keys[i]);
            if (!(child instanceof Map)) {
                if (value == null) {
                    return;
                }
                child = new LinkedHashMap<String, Object>();
                section.put(keys[i], child);
            }
            section = (Map<String, Object>) child;
        }
        if (value == null) {
            section.remove(keys[keys.length - 1]);
        } else {
            section.put(keys[keys.length - 1], value);
        }
    }

    /** The keys in file/insertion order: top-level only, or with deep every path below too. */
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<String>();
        collectKeys(root, "", deep, keys);
        return keys;
    }

    private static void collectKeys(Map<?, ?> section, String prefix, boolean deep, Set<String> keys) {
        for (Map.Entry<?, ?> entry : section.entrySet()) {
            String key = prefix + entry.getKey();
            keys.add(key);
            if (deep && entry.getValue() instanceof Map) {
                collectKeys((Map<?, ?>) entry.getValue(), key + ".", true, keys);
            }
        }
    }

    public String getString(String path) {
        return getString(path, null);
    }

    /** toString() of the value, or def when the path is absent. */
    public String getString(String path, String def) {
        Object value = get(path, def);
        return value == null ? def : value.toString();
    }

    public int getInt(String path) {
        return getInt(path, 0);
    }

    /** The value as an int, or def when absent or not a number. */
    public int getInt(String path, int def) {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).intValue() : def;
    }

    /** The value, or false when absent or not a boolean. */
    public boolean getBoolean(String path) {
        Object value = get(path);
        return value instanceof Boolean && (Boolean) value;
    }

    /** A new mutable list of the string and primitive elements; empty when absent or not a list. */
    public List<String> getStringList(String path) {
        List<String> result = new ArrayList<String>();
        Object value = get(path);
        if (value instanceof List) {
            for (Object element : (List<?>) value) {
                if (element instanceof String || element instanceof Number || element instanceof Boolean
                        || element instanceof Character) {
                    result.add(String.valueOf(element));
                }
            }
        }
        return result;
    }

    /** The value when it is an ItemStack, else null. */
    public ItemStack getItemStack(String path) {
        Object value = get(path);
        return value instanceof ItemStack ? (ItemStack) value : null;
    }
}
