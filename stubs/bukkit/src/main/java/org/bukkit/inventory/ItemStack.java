// Stand-in for the Bukkit API (org.bukkit.inventory.ItemStack): type, amount, durability and a copied ItemMeta.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack implements Cloneable {
    private Material type;
    private int amount;
    private short durability;
    private Meta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        if (type == null) {
            throw new IllegalArgumentException("Material cannot be null");
        }
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public short getDurability() {
        return durability;
    }

    public void setDurability(short durability) {
        this.durability = durability;
    }

    /** A copy of the meta: null for AIR, a fresh empty meta for an item without one. */
    public ItemMeta getItemMeta() {
        if (type == Material.AIR) {
            return null;
        }
        return meta == null ? new Meta() : meta.clone();
    }

    /** Stores a copy of the meta; an empty or null meta leaves the stack without meta. */
    public boolean setItemMeta(ItemMeta itemMeta) {
        // Only the display name and lore are copied, and true is always returned, whereas Bukkit
        // returns false when the meta does not fit the item's type.
        Meta copy = null;
        if (itemMeta != null) {
            copy = new Meta();
            copy.setDisplayName(itemMeta.getDisplayName());
            copy.setLore(itemMeta.getLore());
        }
        meta = copy == null || copy.isEmpty() ? null : copy;
        return true;
    }

    public boolean hasItemMeta() {
        return meta != null;
    }

    /** Same type, durability and meta (the amount may differ). */
    public boolean isSimilar(ItemStack other) {
        if (other == null) {
            return false;
        }
        if (other == this) {
            return true;
        }
        return type == other.type && durability == other.durability
                && (meta == null ? other.meta == null : meta.equals(other.meta));
    }

    @Override
    public ItemStack clone() {
        try {
            ItemStack copy = (ItemStack) super.clone();
            copy.meta = meta == null ? null : meta.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object object) {
        return object instanceof ItemStack && amount == ((ItemStack) object).amount && isSimilar((ItemStack) object);
    }

    @Override
    public int hashCode() {
        int hash = 31 * type.hashCode() + amount;
        hash = 31 * hash + durability;
        return 31 * hash + (meta == null ? 0 : meta.hashCode());
    }

    @Override
    public String toString() {
        return "ItemStack{" + type.name() + " x " + amount + (meta == null ? "" : ", " + meta) + "}";
    }

    /** The meta implementation held by ItemStack. */
    private static final class Meta implements ItemMeta {
        /**
         * Only a display name and lore are held here, while Bukkit's item meta also keeps
         * enchantments, item flags and other fields.
         */
        private String displayName;
        private List<String> lore;

        boolean isEmpty() {
            return !hasDisplayName() && lore == null;
        }

        @Override
        public String getDisplayName() {
            return displayName;
        }

        @Override
        public void setDisplayName(String name) {
            displayName = name;
        }

        @Override
        public boolean hasDisplayName() {
            return displayName != null && !displayName.isEmpty();
        }

        @Override
        public List<String> getLore() {
            return lore == null ? null : new ArrayList<String>(lore);
        }

        @Override
        public void setLore(List<String> newLore) {
            lore = newLore == null || newLore.isEmpty() ? null : new ArrayList<String>(newLore);
        }

        @Override
        public Meta clone() {
            Meta copy = new Meta();
            copy.displayName = displayName;
            copy.lore = getLore();
            return copy;
        }

        @Override
        public boolean equals(Object object) {
            if (!(object instanceof Meta)) {
                return false;
            }
            Meta other = (Meta) object;
            return (displayName == null ? other.displayName == null : displayName.equals(other.displayName))
                    && (lore == null ? other.lore == null : lore.equals(other.lore));
        }

        @Override
        public int hashCode() {
            return 31 * (displayName == null ? 0 : displayName.hashCode()) + (lore == null ? 0 : lore.hashCode());
        }

        @Override
        public String toString() {
            return "UNSPECIFIC_META:{display-name=" + displayName + ", lore=" + lore + "}";
        }
    }
}
