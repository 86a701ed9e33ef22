/*
 * Recomputes each listed player's max health on every call. It starts from a per-name value stored
 * in OnJoin.maxHealth, or 20, adds bonuses from plugin items in the main inventory and then in the
 * armor slots, and writes the total with setMaxHealth. For each item, Control.get resolves the
 * plugin item and a pre-scan checks for a matching max-health skill. IF and then IF_ONLY_ONE_SKILL
 * gates may then veto the item, and only after that are its bonus expressions evaluated through
 * ItemMath.jse and summed. Carried items use skills bound to IN_INVENTORY and worn items use
 * skills bound to ARMOR. The class keeps no fields, so nothing carries over between calls except
 * what OnJoin, BagList and ComboCache hold.
 */
package com.pelrira.locyitem.events.inventoryevents;

import com.pelrira.locyitem.Exception.LocyItemWarning;
import com.pelrira.locyitem.api.Skill;
import com.pelrira.locyitem.api.SkillType;
import com.pelrira.locyitem.api.When;
import com.pelrira.locyitem.events.combo.ComboCache;
import com.pelrira.locyitem.events.notice.OnJoin;
import com.pelrira.locyitem.util.BagList;
import com.pelrira.locyitem.util.Compare;
import com.pelrira.locyitem.util.Control;
import com.pelrira.locyitem.util.ItemMath;
import com.pelrira.locyitem.util.LItem;
import com.pelrira.locyitem.util.LocyItemBag;
import com.pelrira.locyitem.util.papi.PlaceHolderApiInvoker;

import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Tick listener that totals a max-health value for each player from the plugin items they carry
 * and wear. An exception is reported and skips the rest of that player's turn only.
 */
public class ItemHealthListener implements InventoryEvent {
    /**
     * Each player gets a local running total, so one player's result never leaks into the next.
     * The total reaches the server only through the final setMaxHealth, so a player whose turn
     * throws keeps whatever max health they had before this call.
     */
    @Override
    public void callPlayerTick(List<Player> playerList) {
        // The catch reports everything, including LocyItemWarning and failures from bad skill
        // descriptions, and the tick goes on with the next player. Nothing reaches the caller.
        for (Player player : playerList) {
            try {
                // Default base used when the OnJoin map holds no entry for this player's name.
                double maxHealth = 20;
                // Names are matched case-insensitively by scanning every entry rather than by a
                // keyed lookup, and the first match wins. For example, an entry "player1" -> 24.0
                // gives a player named "PLAYER1" a base of 24 before any item bonuses.
                for (Map.Entry<String, Double> entry: OnJoin.maxHealth.entrySet()) {
                    if (entry.getKey().equalsIgnoreCase(player.getName())) {
                        maxHealth = entry.getValue();
                        break;
                    }
                }
                // A failing IF or IF_ONLY_ONE_SKILL gate withholds that item's bonus.
                carried:
                for (ItemStack item: player.getInventory().getContents()) {
                    // Empty slots come back as null or AIR and are skipped before any lookup.
                    if (item != null && item.getType() != Material.AIR) {
                        // Control.get returns null for stacks that are not plugin items, and those
                        // add nothing.
                        LItem litem = Control.get(item);
                        if (litem != null) {
                            // Pre-scan: the gates are evaluated only when the item has at least
                            // one ARMOR_MAX_HEALTH skill bound to IN_INVENTORY, so other items
                            // skip the gate work entirely.
                            boolean has = false;
                            for (Skill s: litem.getAllSkill()) {
                                if (s.getType() == SkillType.ARMOR_MAX_HEALTH && s.getWhenHandle() == When.IN_INVENTORY) {
                                    has = true;
                                    break;
                                }
                            }
                            if (has) {
                                // Every IF skill on the item must pass. Skills are visited in
                                // getAllSkill order, and the first failing gate abandons the whole
                                // item through continue carried, so later gates and the bonus sum
                                // are never reached.
                                for (Skill s: litem.getAllSkill()) {
                                    if (s.getType() == SkillType.IF) {
                                        // Only the text before the first "~" is the condition, and
                                        // a description without "~" is used whole.
                                        String[] contains = s.getDescription().split("~");
                                        String des = contains[0];
                                        // A condition of the form has(name) is a bag-ownership
                                        // test rather than a comparison. This branch always ends
                                        // in a continue or a throw, so the placeholder code below
                                        // runs only for other conditions.
                                        if (des.startsWith("has(") && des.endsWith(")")) {
                                            // Every "has(" and every ")" is stripped, so
                                            // "has(gem)" yields the bag id "gem", and a ")" inside
                                            // the name would be removed as well.
                                            String bagName = des.replace("has(", "")
                                                    .replace(")", "");
                                            try {
                                                // A bag that is missing or fails to load is reported
                                                // as a LocyItemWarning. The player's catch reports it,
                                                // so the rest of this player's turn is skipped.
                                                LocyItemBag bag = BagList.getById(bagName);
                                                if (bag == null) {
                                                    throw new LocyItemWarning("警告,包" + bagName + "在运行过程中被删除.(该异常不该反复出现，若反复出现，请重新创建这个包或移除该技能)");
                                                } else {
                                                    // Owning the bag passes this gate and moves on to
                                                    // the next skill, while not owning it drops this
                                                    // item's bonus.
                                                    if (bag.hasBag(player)) {
                                                        continue;
                                                    } else {
                                                        continue carried;
                                                    }
                                                }
                                            } catch (Exception exc) {
                                                // This catch also wraps the warning thrown just
                                                // above, so a null bag and any lookup failure
                                                // surface as the same warning. The continue
                                                // statements are not exceptions and pass straight
                                                // through.
                                                throw new LocyItemWarning("警告,包" + bagName + "在运行过程中被删除.(该异常不该反复出现，若反复出现，请重新创建这个包或移除该技能)");
                                            }
                                        }
                                        // Only %health% and %level% are filled in here. %health%
                                        // becomes the current health as a double, such as 18.0,
                                        // and %level% becomes the experience level, such as 7.
                                        des = des.replace("%health%", String.valueOf(player.getHealth()))
                                                .replace("%level%", String.valueOf(player.getLevel()));
                                        // PlaceHolderApiInvoker runs after the built-in
                                        // replacements, so those two tokens are already resolved
                                        // when it sees the text.
                                        des = PlaceHolderApiInvoker.doInvoke(player,des);
                                        // A true comparison lets the scan continue to the next IF
                                        // skill, while false withdraws this item's bonus.
                                        if (Compare.compare(des)) {
                                            continue;
                                        } else {
                                            continue carried;
                                        }
                                    }
                                }
                                // IF_ONLY_ONE_SKILL gates run only after every IF gate has passed.
                                // They apply the same has(...) or comparison test to their first
                                // field.
                                for (Skill s : litem.getAllSkill()) {
                                    if (s.getType() == SkillType.IF_ONLY_ONE_SKILL) {
                                        String[] contains = s.getDescription().split("~");
                                        // contains[3] must be an exact SkillType constant name.
                                        // Fewer than four fields throws
                                        // ArrayIndexOutOfBoundsException, and an unknown name
                                        // throws IllegalArgumentException. Both end the player's
                                        // turn through the player's catch.
                                        if (SkillType.valueOf(contains[3]) != SkillType.ARMOR_MAX_HEALTH) {
                                            // A gate whose fourth field names another skill type
                                            // is skipped, and the scan goes on to the next skill.
                                            continue;
                                        }
                                        String des = contains[0];
                                        // Bag ownership and comparisons are handled exactly as in
                                        // the IF gates above, with the same outcomes.
                                        if (des.startsWith("has(") && des.endsWith(")")) {
                                            String bagName = des.replace("has(", "")
                                                    .replace(")", "");
                                            try {
                                                LocyItemBag bag = BagList.getById(bagName);
                                                if (bag == null){
                                                    throw new LocyItemWarning("警告,包" + bagName + "在运行过程中被删除.(该异常不该反复出现，若反复出现，请重新创建这个包或移除该技能)");
                                                } else {
                                                    if (bag.hasBag(player)) {
                                                        continue;
                                                    } else {
                                                        continue carried;
                                                    }
                                                }
                                            } catch (Exception exc) {
                                                throw new LocyItemWarning("警告,包" + bagName + "在运行过程中被删除.(该异常不该反复出现，若反复出现，请重新创建这个包或移除该技能)");
                                            }
                                        }
                                        des = des.replace("%health%", String.valueOf(player.getHealth()))
                                                .replace("%level%", String.valueOf(player.getLevel()));
                                        des = PlaceHolderApiInvoker.doInvoke(player, des);
                                        if (Compare.compare(des)) {
                                            continue;
                                        } else {
                                            continue carried;
                                        }
                                    }
                                }
                                // Reached only when all gates passed. Each IN_INVENTORY
                                // ARMOR_MAX_HEALTH skill on the item adds its own bonus, so an
                                // item with two such skills adds both.
                                for (Skill s: litem.getAllSkill()) {
                                    if (s.getWhenHandle() == When.IN_INVENTORY && s.getType() == SkillType.ARMOR_MAX_HEALTH) {
                                        String des = s.getDescription();
                                            // Unlike the gates, bonus expressions get %combo%,
                                            // %combokill% and %level% but not %health%, and they
                                            // are not passed through PlaceHolderApiInvoker, so any
                                            // other token stays in the text handed to eval.
                                            des = des.replace("%combo%", String.valueOf(ComboCache.getCombo(player)))
                                                    .replace("%combokill%", String.valueOf(ComboCache.getKilled(player)))
                                                    .replace("%level%", String.valueOf(player.getLevel()));
                                        int d;
                                        // The filled-in text is evaluated by ItemMath.jse, and an
                                        // evaluation error throws and ends this player's turn
                                        // before setMaxHealth.
                                        Object obj = ItemMath.jse.eval(des);
                                        // Integer results are used as they are and Double results
                                        // are truncated toward zero, so 3.5 adds 3 and -2.5 adds
                                        // -2. Any other result, including null, adds 0.
                                        if (obj instanceof Integer) {
                                            d = (int) obj;
                                        } else if (obj instanceof Double) {
                                            d = (int) (double) obj;
                                        } else {
                                            d = 0;
                                        }
                                        // Worked example: with a base of 24, a carried expression
                                        // "%level%*0.5" at level 7 becomes "7*0.5". If that
                                        // evaluates to the Double 3.5, it adds 3 and the total
                                        // becomes 27.
                                        maxHealth+=d;
                                    }
                                }
                            }
                        }
                    }
                }
                // The armor-slot pass mirrors the carried pass, with ARMOR in place of
                // IN_INVENTORY and continue worn in place of continue carried, and its bonuses add
                // to the same running total.
                worn:
                for (ItemStack item : player.getInventory().getArmorContents()) {
                    if (item != null && item.getType() != Material.AIR) {
                        LItem litem = Control.get(item);
                        if (litem != null) {
                            boolean has = false;
                            for (Skill s : litem.getAllSkill()) {
                                // Only skills bound to ARMOR count here, so an IN_INVENTORY skill
                                // on a worn piece does not bring that piece into this pass.
                                if (s.getType() == SkillType.ARMOR_MAX_HEALTH && s.getWhenHandle() == When.ARMOR) {
                                    has = true;
                                    break;
                                }
                            }
                            if (has) {
                                for (Skill s : litem.getAllSkill()) {
                                    // IF gates for worn items behave exactly as for carried ones,
                                    // and a failure skips only this armor piece.
                                    if (s.getType() == SkillType.IF) {
                                        String[] contains = s.getDescription().split("~");
                                        String des = contains[0];
                                        if (des.startsWith("has(") && des.endsWith(")")) {
                                            String bagName = des.replace("has(", "")
                                                    .replace(")", "");
                                            try {
                                                LocyItemBag bag = BagList.getById(bagName);
                                                if (bag == null){
                                                    throw new LocyItemWarning("警告,包" + bagName + "在运行过程中被删除.(该异常不该反复出现，若反复出现，请重新创建这个包或移除该技能)");
                                                } else {
                                                    if (bag.hasBag(player)) {
                                                        continue;
                                                    } else {
                                                        continue worn;
                                                    }
                                                }
                                            } catch (Exception exc) {
                                                throw new LocyItemWarning("警告,包" + bagName + "在运行过程中被删除.(该异常不该反复出现，若反复出现，请重新创建这个包或移除该技能)");
                                            }
                                        }
                                        des = des.replace("%health%", String.valueOf(player.getHealth()))
                                                .replace("%level%", String.valueOf(player.getLevel()));
                                        des = PlaceHolderApiInvoker.doInvoke(player, des);
                                        if (Compare.compare(des)) {
                                            continue;
                                        } else {
                                            continue worn;
                                        }
                                    }
                                }
                                for (Skill s : litem.getAllSkill()) {
                                    if (s.getType() == SkillType.IF_ONLY_ONE_SKILL) {
                                        // As in the carried pass, a missing fourth field or an
                                        // unknown type name throws and ends the player's turn.
                                        String[] contains = s.getDescription().split("~");
                                        // An IF_ONLY_ONE_SKILL entry aimed at another skill type
                                        // is skipped.
                                        if (SkillType.valueOf(contains[3]) != SkillType.ARMOR_MAX_HEALTH) {
                                            continue;
                                        }
                                        String des = contains[0];
                                        if (des.startsWith("has(") && des.endsWith(")")) {
                                            String bagName = des.replace("has(", "")
                                                    .replace(")", "");
                                            try {
                                                LocyItemBag bag = BagList.getById(bagName);
                                                if (bag == null){
                                                    throw new LocyItemWarning("警告,包" + bagName + "在运行过程中被删除.(该异常不该反复出现，若反复出现，请重新创建这个包或移除该技能)");
                                                } else {
                                                    if (bag.hasBag(player)) {
                                                        continue;
                                                    } else {
                                                        continue worn;
                                                    }
                                                }
                                            } catch (Exception exc) {
                                                throw new LocyItemWarning("警告,包" + bagName + "在运行过程中被删除.(该异常不该反复出现，若反复出现，请重新创建这个包或移除该技能)");
                                            }
                                        }
                                        des = des.replace("%health%", String.valueOf(player.getHealth()))
                                                .replace("%level%", String.valueOf(player.getLevel()));
                                        des = PlaceHolderApiInvoker.doInvoke(player, des);
                                        if (Compare.compare(des)) {
                                            continue;
                                        } else {
                                            continue worn;
                                        }
                                    }
                                }
                                for (Skill s: litem.getAllSkill()) {
                                    // A worn piece adds its ARMOR_MAX_HEALTH skills bound to ARMOR.
                                    if (s.getWhenHandle() == When.ARMOR && s.getType() == SkillType.ARMOR_MAX_HEALTH) {
                                        String des = s.getDescription();
                                        des = des.replace("%combo%", String.valueOf(ComboCache.getCombo(player)))
                                                .replace("%combokill%", String.valueOf(ComboCache.getKilled(player)))
                                                .replace("%level%", String.valueOf(player.getLevel()));
                                        int d;
                                        // Evaluated and truncated exactly as in the carried pass.
                                        // If a worn piece's expression "4" yields 4, the example
                                        // total of 27 becomes 31.
                                        Object obj = ItemMath.jse.eval(des);
                                        if (obj instanceof Integer) {
                                            d = (int) obj;
                                        } else if (obj instanceof Double) {
                                            d = (int) (double) obj;
                                        } else {
                                            d = 0;
                                        }
                                        maxHealth+=d;
                                    }
                                }
                            }
                        }
                    }
                }
                // Runs only if both passes finished without throwing. The double total, built from
                // whole-number bonuses on a base that may be fractional, is written in one call.
                player.setMaxHealth(maxHealth);
            } catch (Exception exc) {
                // The stack trace goes to standard error, and the loop continues with the next
                // player.
                exc.printStackTrace();
            }
        }
    }
}
