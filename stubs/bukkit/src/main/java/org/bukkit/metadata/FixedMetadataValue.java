// Stand-in for the Bukkit API (org.bukkit.metadata.FixedMetadataValue): a fixed value owned by a plug-in.
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

/**
 * Other non-null values parse their toString here; Bukkit gives true.
 */
public class FixedMetadataValue implements MetadataValue {
    private final Plugin owningPlugin;
    private final Object value;

    public FixedMetadataValue(Plugin owningPlugin, Object value) {
        this.owningPlugin = owningPlugin;
        this.value = value;
    }

    public Plugin getOwningPlugin() {
        return owningPlugin;
    }

    @Override
    public Object value() {
        return value;
    }

    @Override
    public boolean asBoolean() {
        return value instanceof Boolean ? (Boolean) value : value != null && Boolean.parseBoolean(value.toString());
    }
}
