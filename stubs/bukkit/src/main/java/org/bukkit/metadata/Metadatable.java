// Stand-in for the Bukkit API (org.bukkit.metadata.Metadatable): something that holds metadata (every entity).
package org.bukkit.metadata;

import java.util.List;

public interface Metadatable {
    void setMetadata(String key, MetadataValue value);

    boolean hasMetadata(String key);

    List<MetadataValue> getMetadata(String key);
}
