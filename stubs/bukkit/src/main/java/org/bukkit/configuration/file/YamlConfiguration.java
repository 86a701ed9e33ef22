// Stand-in for the Bukkit API (org.bukkit.configuration.file.YamlConfiguration): a FileConfiguration read and written
// as YAML with snakeyaml; ItemStacks are stored in the 1.12 "==: org.bukkit.inventory.ItemStack" form.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public class YamlConfiguration extends FileConfiguration {
    private static final String TYPE_KEY = "==";
    private static final String ITEM_STACK = "org.bukkit.inventory.ItemStack";

    /** The configuration in the file; empty when the file is missing, empty or unreadable (then logged). */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (file.exists()) {
            try {
                config.loadFromString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            } catch (IOException | RuntimeException e) {
                Logger.getLogger(YamlConfiguration.class.getName()).log(Level.SEVERE, "Cannot load " + file, e);
            }
        }
        return config;
    }

    @Override
    public String saveToString() {
        DumperOptions options = new DumperOptions();
        options.setIndent(2);
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        // No header comment is written before the dump, unlike Bukkit, which puts the configured
        // header in front of the YAML.
        String dump = new Yaml(options).dump(toYaml(root));
        return dump.equals("{}\n") ? "" : dump;
    }

    /** Replaces the contents with the parsed YAML; throws (keeping the old contents) when it is not a YAML map. */
    @Override
    @SuppressWarnings("unchecked")
    public void loadFromString(String contents) {
        Object data = new Yaml(new SafeConstructor(new LoaderOptions())).load(contents);
        if (data != null && !(data instanceof Map)) {
            // Bukkit throws the checked InvalidConfigurationException here; this stub throws an
            // unchecked IllegalArgumentException instead, which loadConfiguration catches as a
            // RuntimeException.
            throw new IllegalArgumentException("Top level is not a Map.");
        }
        root.clear();
        if (data != null) {
            root.putAll((Map<String, Object>) fromYaml(data));
        }
    }

    private static Object toYaml(Object value) {
        if (value instanceof ItemStack) {
            return serialize((ItemStack) value);
        }
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put(String.valueOf(entry.getKey()), toYaml(entry.getValue()));
            }
            return map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<Object>();
            for (Object element : (List<?>) value) {
                list.add(toYaml(element));
            }
            return list;
        }
        return value;
    }

    private static Object fromYaml(Object value) {
        if (value instanceof Map) {
            Map<?, ?> raw = (Map<?, ?>) value;
            if (ITEM_STACK.equals(raw.get(TYPE_KEY))) {
                ItemStack item = deserialize(raw);
                if (item != null) {
                    return item;
                }
            }
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            for (Map.Entry<?, ?> entry : raw.entrySet()) {
                if (entry.getValue() != null) {
                    set(map, String.valueOf(entry.getKey()), fromYaml(entry.getValue()));
                }
            }
            return map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<Object>();
            for (Object element : (List<?>) value) {
                list.add(fromYaml(element));
            }
            return list;
        }
        return value;
    }

    private static Map<String, Object> serialize(ItemStack item) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put(TYPE_KEY, ITEM_STACK);
        map.put("type", item.getType().name());
        if (item.getAmount() != 1) {
            map.put("amount", item.getAmount());
        }
        if (item.getDurability() != 0) {
            map.put("damage", (int) item.getDurability());
        }
        if (item.hasItemMeta()) {
            ItemMeta meta = item.getItemMeta();
            Map<String, Object> metaMap = new LinkedHashMap<String, Object>();
            // The meta-type is always UNSPECIFIC and only the display name and lore are written,
            // whereas Bukkit writes the meta's own type along with its enchantments, flags and
            // other fields.
            metaMap.put(TYPE_KEY, "ItemMeta");
            metaMap.put("meta-type", "UNSPECIFIC");
            if (meta.getDisplayName() != null) {
                metaMap.put("display-name", meta.getDisplayName());
            }
            if (meta.getLore() != null) {
                metaMap.put("lore", meta.getLore());
            }
            map.put("meta", metaMap);
        }
        return map;
    }

    /** The ItemStack of a serialized map, or null when its type is not a known Material (the map is then kept). */
    private static ItemStack deserialize(Map<?, ?> map) {
        Material type;
        try {
            type = Material.valueOf(String.valueOf(map.get("type")));
        } catch (IllegalArgumentException e) {
            return null;
        }
        Object amount = map.get("amount");
        ItemStack item = new ItemStack(type, amount instanceof Number ? ((Number) amount).intValue() : 1);
        Object damage = map.get("damage");
        if (damage instanceof Number) {
            item.setDurability(((Number) damage).shortValue());
        }
        Object metaValue = map.get("meta");
        ItemMeta meta = item.getItemMeta();
        if (metaValue instanceof Map && meta != null) {
            Map<?, ?> metaMap = (Map<?, ?>) metaValue;
            if (metaMap.get("display-name") != null) {
                meta.setDisplayName(metaMap.get("display-name").toString());
            }
            if (metaMap.get("lore") instanceof List) {
                List<String> lore = new ArrayList<String>();
                for (Object line : (List<?>) metaMap.get("lore")) {
                    lore.add(String.valueOf(line));
                }
                meta.setLore(lore);
            }
            item.setItemMeta(meta);
        }
        return item;
    }
}
