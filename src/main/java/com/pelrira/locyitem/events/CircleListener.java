/*
 * Runs the circle skills of a configured item when a player interacts while holding it. The held
 * item is matched to an item entry by its display name, and nothing happens while it is on
 * cooldown. Next, every IF skill of the item must pass, followed by each IF_ONLY_ONE_SKILL that
 * targets CIRCLE; the first failure cancels the event and stops the handler. Only then does each
 * CIRCLE skill bound to the clicked side evaluate its radius, damage and duration expressions and
 * pass them, with the player's location, to Effects.Circle.display. A condition is either a
 * has(bagId) check or a comparison expression with placeholders filled in.
 */
package com.pelrira.locyitem.events;

import com.pelrira.locyitem.Exception.LocyItemWarning;
import com.pelrira.locyitem.api.Skill;
import com.pelrira.locyitem.api.SkillType;
import com.pelrira.locyitem.api.When;
import com.pelrira.locyitem.effects.Effects;
import com.pelrira.locyitem.util.BagList;
import com.pelrira.locyitem.util.Compare;
import com.pelrira.locyitem.util.Control;
import com.pelrira.locyitem.util.Cooldown;
import com.pelrira.locyitem.util.ItemMath;
import com.pelrira.locyitem.util.LItem;
import com.pelrira.locyitem.util.LocyItemBag;
import com.pelrira.locyitem.util.papi.PlaceHolderApiInvoker;

import org.bukkit.ChatColor;
import org.bukkit.Effect;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

public class CircleListener implements Listener {

    @EventHandler
    public void onClick(PlayerInteractEvent e) {
        // Empty-hand interactions carry no item, and the meta check below must pass before the
        // display name can be read.
        if (e.getItem() == null) {
            return;
        }
        if (!(e.getItem().hasItemMeta())) {
            return;
        }
        ItemStack item = e.getItem();
        // The lookup uses only the display name, so any item carrying a configured name matches; a
        // null result means no configured item and the interaction is left untouched.
        LItem litem = Control.getByItemName(item.getItemMeta().getDisplayName());
        if (litem == null) {
            return;
        }
        // While the item is on cooldown, no condition is checked and no skill fires.
        if (Cooldown.isCd(item)) {
            return;
        }
        // Every IF skill gates the whole item: the first one that fails cancels the interaction
        // and returns, so later IF skills and all CIRCLE skills are skipped.
        for (Skill s : litem.getAllSkill()) {
            if (s.getType() == SkillType.IF) {
                // Only the first ~-separated part is used here; a description without any ~ gives
                // a single part, the whole text.
                String[] contains = s.getDescription().split("~");
                String des = contains[0];
                if (des.startsWith("has(") && des.endsWith(")")) {
                    // Every has( and ) is stripped from the text, so has(swords) yields the bag id
                    // swords.
                    String bagName = des.replace("has(", "").replace(")","");
                    try {
                        LocyItemBag bag = BagList.getById(bagName);
                        if (bag == null) {
                            // This warning is thrown inside the try, so the catch below replaces
                            // it with an equal warning; any other exception from the lookup or
                            // from hasBag ends the same way.
                            throw new LocyItemWarning("警告,包"+bagName+"在运行过程中被删除.(该异常不该反复出现，若反复出现，请重新创建这个包或移除该技能)");
                        }
                        if (!(bag.hasBag(e.getPlayer()))) {
                            e.setCancelled(true);
                            return;
                        }
                    }catch(Exception exc) {
                        throw new LocyItemWarning("警告,包"+bagName+"在运行过程中被删除.(该异常不该反复出现，若反复出现，请重新创建这个包或移除该技能)");
                    }
                }else {
                    // Health goes in as a double, so with 17.5 health and level 3 the condition
                    // %health%>=10 becomes 17.5>=10; the CIRCLE expressions further down use
                    // health cut to an int instead.
                    des = des.replace("%health%", String.valueOf(e.getPlayer().getHealth())).replace("%level%", String.valueOf(e.getPlayer().getLevel()));
                    // The invoker fills any remaining placeholders for this player after the two
                    // built-in ones are already replaced.
                    des = PlaceHolderApiInvoker.doInvoke(e.getPlayer(), des);
                    // Compare.compare must return true for the interaction to go on; false cancels
                    // the event and ends the handler.
                    if (!(Compare.compare(des))) {
                        e.setCancelled(true);
                        return;
                    }
                }
            }
        }
        for (Skill s : litem.getAllSkill()) {
            // An IF_ONLY_ONE_SKILL description needs four ~-separated parts: condition, pass
            // message, fail message and the SkillType name it guards. Fewer parts throw
            // ArrayIndexOutOfBoundsException, and an unknown name makes valueOf throw
            // IllegalArgumentException.
            if (s.getType() == SkillType.IF_ONLY_ONE_SKILL) {
                String[] contains = s.getDescription().split("~");
                if (SkillType.valueOf(contains[3]) == SkillType.CIRCLE) {
                    String des = contains[0];
                    if (des.startsWith("has(") && des.endsWith(")")) {
                        String bagName = des.replace("has(", "").replace(")","");
                        try {
                            LocyItemBag bag = BagList.getById(bagName);
                            if (bag == null) {
                                throw new LocyItemWarning("警告,包"+bagName+"在运行过程中被删除.(该异常不该反复出现，若反复出现，请重新创建这个包或移除该技能)");
                            }
                            if (!(bag.hasBag(e.getPlayer()))) {
                                e.setCancelled(true);
                                // The fail message (part 2) is sent only on right clicks and only
                                // when it is not the word null in any letter case. A left click
                                // fails silently but is still cancelled.
                                if (!(contains[2].equalsIgnoreCase("null")) && (e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK)) {
                                    e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', contains[2]));
                                }
                                return;
                            }else {
                                // On success, the pass message (part 1) is sent under the same
                                // right-click and null rules, and the loop moves on to the next
                                // guard.
                                if (!(contains[1].equalsIgnoreCase("null")) && (e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK)) {
                                    e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', contains[1]));
                                }
                            }
                        }catch(Exception exc) {
                            throw new LocyItemWarning("警告,包"+bagName+"在运行过程中被删除.(该异常不该反复出现，若反复出现，请重新创建这个包或移除该技能)");
                        }
                    }else {
                        // The placeholder filling and comparison match the IF skills, but here the
                        // outcome also decides which message is sent.
                        des = des.replace("%health%", String.valueOf(e.getPlayer().getHealth())).replace("%level%", String.valueOf(e.getPlayer().getLevel()));
                        des = PlaceHolderApiInvoker.doInvoke(e.getPlayer(), des);
                        if (!(Compare.compare(des))) {
                            e.setCancelled(true);
                            if (!(contains[2].equalsIgnoreCase("null")) && (e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK)) {
                                e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', contains[2]));
                            }
                            return;
                        }else {
                            if (!(contains[1].equalsIgnoreCase("null")) && (e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK)) {
                                e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', contains[1]));
                            }
                        }
                    }
                }else {
                    // An IF_ONLY_ONE_SKILL aimed at another type is skipped.
                    continue;
                }
            }
        }
        // This loop is reached only when every guard passed. A CIRCLE skill fires only when its
        // When handle matches the click side: RIGHT_CLICK for right clicks on air or a block,
        // LEFT_CLICK for left clicks. Any other handle or action does nothing.
        for (Skill s : litem.getAllSkill()) {
            if (s.getType() == SkillType.CIRCLE) {
                if (s.getWhenHandle() == When.RIGHT_CLICK) {
                    if (e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK) {
                        // The description is radius~Effect name~damage~duration. The effect name
                        // must match an org.bukkit.Effect constant exactly, and because valueOf
                        // sits outside the try blocks, a wrong name propagates out of the handler.
                        String[] des = s.getDescription().split("~");
                        // Radius, damage and time stay 0 when their expression throws or yields
                        // something other than an Integer or Double.
                        int radius = 0;
                        int damage = 0;
                        Effect ef = Effect.valueOf(des[1]);
                        int time = 0;
                        // Health is cut to an int before substitution; with level 3, a radius text
                        // of %level%*2 becomes 3*2.
                        String expr = des[0].replace("%health%", String.valueOf((int) e.getPlayer().getHealth())).replace("%level%", String.valueOf(e.getPlayer().getLevel()));
                        try {
                            int d = 0;
                            // A Double result is truncated toward zero, so 6.9 gives a radius of
                            // 6; exceptions are printed and leave the value at 0.
                            Object obj = ItemMath.jse.eval(expr);
                            if (obj instanceof Integer) {
                                d = (int) obj;
                            }else if (obj instanceof Double) {
                                d = (int) (double) obj;
                            }
                            radius = d;
                        }catch(Exception e1){
                            e1.printStackTrace();
                        }
                        expr = des[2].replace("%health%", String.valueOf((int) e.getPlayer().getHealth())).replace("%level%", String.valueOf(e.getPlayer().getLevel()));
                        try {
                            int d = 0;
                            Object obj = ItemMath.jse.eval(expr);
                            if (obj instanceof Integer) {
                                d = (int) obj;
                            }else if (obj instanceof Double) {
                                d = (int) (double) obj;
                            }
                            damage = d;
                        }catch(Exception e1){
                            e1.printStackTrace();
                        }
                        expr = des[3].replace("%health%", String.valueOf((int) e.getPlayer().getHealth())).replace("%level%", String.valueOf(e.getPlayer().getLevel()));
                        try {
                            int d = 0;
                            Object obj = ItemMath.jse.eval(expr);
                            if (obj instanceof Integer) {
                                d = (int) obj;
                            }else if (obj instanceof Double) {
                                d = (int) (double) obj;
                            }
                            time = d;
                        }catch(Exception e1){
                            e1.printStackTrace();
                        }
                        // The circle is centred on the player's location at the moment of the
                        // click, and the player is passed along with the computed damage and
                        // duration.
                        Effects.Circle.display(e.getPlayer().getLocation(), radius, 1, ef, e.getPlayer(), damage, time);
                    }
                }else if (s.getWhenHandle() == When.LEFT_CLICK) {
                    // This mirrors the right-click branch, with the same description format and
                    // evaluation, for left clicks on air or a block.
                    if (e.getAction() == Action.LEFT_CLICK_AIR || e.getAction() == Action.LEFT_CLICK_BLOCK) {
                        String[] des = s.getDescription().split("~");
                        int radius = 0;
                        int damage = 0;
                        Effect ef = Effect.valueOf(des[1]);
                        int time = 0;
                        String expr = des[0].replace("%health%", String.valueOf((int) e.getPlayer().getHealth())).replace("%level%", String.valueOf(e.getPlayer().getLevel()));
                        try {
                            int d = 0;
                            Object obj = ItemMath.jse.eval(expr);
                            if (obj instanceof Integer) {
                                d = (int) obj;
                            }else if (obj instanceof Double) {
                                d = (int) (double) obj;
                            }
                            radius = d;
                        }catch(Exception e1){
                            e1.printStackTrace();
                        }
                        expr = des[2].replace("%health%", String.valueOf((int) e.getPlayer().getHealth())).replace("%level%", String.valueOf(e.getPlayer().getLevel()));
                        try {
                            int d = 0;
                            Object obj = ItemMath.jse.eval(expr);
                            if (obj instanceof Integer) {
                                d = (int) obj;
                            }else if (obj instanceof Double) {
                                d = (int) (double) obj;
                            }
                            damage = d;
                        }catch(Exception e1){
                            e1.printStackTrace();
                        }
                        expr = des[3].replace("%health%", String.valueOf((int) e.getPlayer().getHealth())).replace("%level%", String.valueOf(e.getPlayer().getLevel()));
                        try {
                            int d = 0;
                            Object obj = ItemMath.jse.eval(expr);
                            if (obj instanceof Integer) {
                                d = (int) obj;
                            }else if (obj instanceof Double) {
                                d = (int) (double) obj;
                            }
                            time = d;
                        }catch(Exception e1){
                            e1.printStackTrace();
                        }
                        Effects.Circle.display(e.getPlayer().getLocation(), radius, 1, ef, e.getPlayer(), damage, time);
                    }
                }
            }
        }
    }
}
