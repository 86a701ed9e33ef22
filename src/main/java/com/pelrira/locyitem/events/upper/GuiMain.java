/*
 * Runs the upgrade screen: a click on slot 25 tries to turn the item in slot 10 into the next item
 * of its upgrade line and puts the result in slot 16. The item's id is looked up in the Upper
 * config, whose plain keys are upgrade lines listing item ids in order, and whose "<line>/Items"
 * lists give the bag and odds for each step. A required bag is taken out of the screen by the bag
 * object, the screen is reopened, and randomPAX decides success. Any failure along the way ends
 * with a message from the language config.
 */
package com.pelrira.locyitem.events.upper;

import com.pelrira.locyitem.Main;
import com.pelrira.locyitem.configuration.Upper;
import com.pelrira.locyitem.util.BagList;
import com.pelrira.locyitem.util.Control;
import com.pelrira.locyitem.util.LItem;
import com.pelrira.locyitem.util.LocyItemBag;
import com.pelrira.locyitem.util.UpperGuiMain;

import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class GuiMain implements Listener {
    @EventHandler
    public void onUIClick(InventoryClickEvent e) {
        Player p = (Player) e.getWhoClicked();
        // The screen is recognised by its title alone, so any inventory titled like
        // UpperGuiMain.guiInventory gets this handling.
        if (e.getInventory().getTitle().
            equals(UpperGuiMain.guiInventory.getTitle())) {
            // Clicks in the player's own inventory below the GUI, or outside it, are left alone.
            if (e.getClickedInventory() != e.getInventory()) {
                return;
            }
            if (e.getInventory().getItem(e.getSlot()) == null
                    || e.getInventory().getItem(e.getSlot()).getType() == Material.AIR) {
                return;
            }
            // Filler panes, book-and-quill and wool are locked in place; other items, such as the
            // one the player puts in slot 10, stay movable. Cancelling does not end the handler,
            // so a locked button in slot 25 still starts the upgrade below.
            if (e.getInventory().getItem(e.getSlot()).getType() == Material.STAINED_GLASS_PANE ||
                e.getInventory().getItem(e.getSlot()).getType() == Material.BOOK_AND_QUILL ||
                    e.getInventory().getItem(e.getSlot()).getType() == Material.WOOL) {
                e.setCancelled(true);
                p.updateInventory();
            }
            // Slot 25 is the upgrade button, slot 10 holds the item to upgrade and slot 16
            // receives the result.
            if (e.getSlot() == 25) {
                //try upper
                ItemStack item = e.getInventory().getItem(10);
                if (item == null || item.getType() == Material.AIR || !item.hasItemMeta()) {
                    p.sendMessage(ChatColor.translateAlternateColorCodes('&',
                            Main.langConfig.getString("UpperGui.nullItem")));
                    return;
                }
                // A result still in slot 16 must be taken out first, so it is not overwritten.
                ItemStack result = e.getInventory().getItem(16);
                if (result != null && result.getType() != Material.AIR) {
                    p.sendMessage(ChatColor.translateAlternateColorCodes('&',
                            Main.langConfig.getString("UpperGui.takeResult")));
                    return;
                }
                LItem lItem = Control.get(item);
                if (lItem == null) {
                    p.sendMessage(ChatColor.translateAlternateColorCodes('&',
                            Main.langConfig.getString("UpperGui.cannot")));
                    return;
                }
                String lineName = null;
                List<String> lineItems = null;
                // the first upgrade line containing the item wins
                outer:
                for (String eachLine : Upper.getUpperMain().getKeys(false)) {
                    if (eachLine.contains("/")) {
                        continue;
                    }
                    for (String itemEach : Upper.getUpperMain().getStringList(eachLine)) {
                        if (itemEach.equals(lItem.getId())) {
                            lineName = eachLine;
                            lineItems = Upper.getUpperMain().getStringList(eachLine);
                            break outer;
                        }
                    }
                }
                if (lineItems == null) {
                    p.sendMessage(ChatColor.translateAlternateColorCodes('&',
                            Main.langConfig.getString("UpperGui.cannot")));
                    return;
                }
                try {
                    // Each entry is "step-bag-odds", steps counted from 1. For example, "1-gem-60"
                    // upgrades the line's first item using bag "gem" at odds 60.
                    for (String s : Upper.getUpperMain().getStringList(lineName + "/Items")) {
                        String[] parts = s.split("-");
                        // Trace: for a line listing ids a, b, c and item b, entry "2-gem-60"
                        // matches because lineItems.get(1) is b. Each matching entry in the list
                        // is tried in turn.
                        if (lineItems.get(Integer.valueOf(parts[0]) - 1).equals(lItem.getId())) {
                            String bagName = parts[1];
                            String odds = parts[2];
                            LocyItemBag bag = BagList.getById(bagName);
                            // Without the bag in the screen the item is left alone; with it,
                            // removeBag yields the inventory that is reopened so the player sees
                            // the bag spent.
                            if (bag.hasBag(e.getInventory())) {
                                Inventory inv = bag.removeBag(e.getInventory());
                                p.closeInventory();
                                p.openInventory(inv);
                                if (randomPAX(Integer.valueOf(odds))) {
                                    p.sendMessage(ChatColor.translateAlternateColorCodes('&',
                                            Main.langConfig.getString("UpperGui.success")));
                                    inv.setItem(10, new ItemStack(Material.AIR));
                                    // Since steps count from 1, the step number is also the index
                                    // of the next id. With a, b, c and step 3, size 3 <= 3, so the
                                    // item is consumed and slot 16 stays empty.
                                    if (lineItems.size() <= Integer.valueOf(parts[0])) {
                                        p.sendMessage(ChatColor.translateAlternateColorCodes('&',
                                                Main.langConfig.getString("UpperGui.cannot")));
                                        return;
                                    }
                                    LItem nextItem = Control.search(lineItems.get(Integer.valueOf(parts[0])));
                                    inv.setItem(16, nextItem.getItemStack());
                                    p.closeInventory();
                                    p.openInventory(inv);
                                    //to next
                                } else {
                                    p.sendMessage(ChatColor.translateAlternateColorCodes('&',
                                            Main.langConfig.getString("UpperGui.fail")));
                                    // This switch is read from the language config; when it is
                                    // off, a failed roll spends only the bag and the item stays in
                                    // slot 10 for another try.
                                    if (Main.langConfig.getBoolean("UpperGui.removeItemIfFail")) {
                                        inv.setItem(10, new ItemStack(Material.AIR));
                                        p.closeInventory();
                                        p.openInventory(inv);
                                    }
                                }
                            } else {
                                p.sendMessage(ChatColor.translateAlternateColorCodes('&',
                                        Main.langConfig.getString("UpperGui.noSuchItem")));
                            }
                        }
                    }
                } catch (Exception exc) {
                    p.sendMessage(ChatColor.translateAlternateColorCodes('&',
                            Main.langConfig.getString("UpperGui.cannot")));
                    return;
                }
            }
        }
    }

    /**
     * Math.random() * 100 falls in [0, 100), so pax 50 succeeds half the time. Pax 0 or less never
     * succeeds, and 100 or more always does.
     */
    public boolean randomPAX(int pax) {
        if (Math.random() * 100 < pax) {
            return true;
        }
        return false;
    }
}
