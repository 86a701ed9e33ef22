// Stand-in for the Bukkit API (org.bukkit.metadata.MetadataValue): a stored metadata value.
package org.bukkit.metadata;

public interface MetadataValue {
    Object value();

    boolean asBoolean();
}
