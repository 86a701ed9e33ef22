// Stand-in for the Bukkit API (org.bukkit.inventory.meta.ItemMeta): an item's display name and lore.
package org.bukkit.inventory.meta;

import java.util.List;

public interface ItemMeta extends Cloneable {
    /** The display name, or null when none is set. */
    String getDisplayName();

    void setDisplayName(String name);

    boolean hasDisplayName();

    /** A copy of the lore, or null when none is set. */
    List<String> getLore();

    void setLore(List<String> lore);

    ItemMeta clone();
}
