/*
 * Enforces item cooldowns for clicks with a configured item and starts new cooldowns. It runs the
 * same IF and IF_ONLY_ONE_SKILL gates as the skill listeners, here with IF_ONLY_ONE_SKILL entries
 * whose field 3 names CD. If a gate fails, the event is cancelled before any cooldown is touched.
 * An item already on cooldown is cancelled and, on right click, the remaining time is reported.
 * Otherwise a right click starts a cooldown from the item's CD skill.
 */
package com.pelrira.locyitem.events;

import com.pelrira.locyitem.Exception.LocyItemWarning;
import com.pelrira.locyitem.Main;
import com.pelrira.locyitem.api.Skill;
import com.pelrira.locyitem.api.SkillType;
import com.pelrira.locyitem.util.BagList;
import com.pelrira.locyitem.util.Compare;
import com.pelrira.locyitem.util.Control;
import com.pelrira.locyitem.util.Cooldown;
import com.pelrira.locyitem.util.LItem;
import com.pelrira.locyitem.util.LocyItemBag;
import com.pelrira.locyitem.util.papi.PlaceHolderApiInvoker;

import org.bukkit.ChatColor;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

public class CDListener implements Listener {


    /**
     * MONITOR priority makes Bukkit run this after default-priority handlers such as
     * BoulderTossListener.onClick, so a cooldown started here cannot block the skill on the same
     * click.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onClickUnAbleListener(PlayerInteractEvent e) {
        if (e.getItem() == null) {
            return;
        }

        ItemStack item = e.getItem();
        // The same display-name lookup as the skill listeners; items that are not mapped are left
        // alone.
        LItem litem = Control.getByItemName(item.getItemMeta().getDisplayName());
        if (litem == null) {
            return;
        }

        // The item's IF conditions are applied again. A failure cancels and returns before the
        // cooldown step, so a blocked use starts no cooldown.
        for (Skill s : litem.getAllSkill()) {
            if (s.getType() != SkillType.IF) {
                continue;
            }
            String[] contains = s.getDescription().split("~");
            String des = contains[0];
            if (des.startsWith("has(") && des.endsWith(")")) {
                String bagName = des.replace("has(", "").replace(")", "");
                try {
                    LocyItemBag bag = BagList.getById(bagName);
                    if (bag == null) {
                        throw new LocyItemWarning(
                                "警告,包" + bagName + "在运行过程中被删除."
                                +  "(该异常不该反复出现，若反复出现，请重新创建这个包或移除该技能)"
                        );
                    }
                    if (bag.hasBag(e.getPlayer())) {
                        continue;
                    }
                    e.setCancelled(true);
                    return;
                } catch (Exception exc) {
                    throw new LocyItemWarning(
                            "警告,包" + bagName + "在运行过程中被删除.(该异常不该反复出现，若反复出现，请重新创建这个包或移除该技能)"
                    );
                }
            }
            des = des.replace("%health%", String.valueOf(e.getPlayer().getHealth()))
                    .replace("%level%", String.valueOf(e.getPlayer().getLevel()));
            des = PlaceHolderApiInvoker.doInvoke(e.getPlayer(), des);
            if(!Compare.compare(des)) {
                e.setCancelled(true);
                return;
            }
        }

        // Only entries targeting CD are checked here. Failing one cancels and returns before the
        // cooldown step.
        for (Skill s : litem.getAllSkill()) {
            if (s.getType() != SkillType.IF_ONLY_ONE_SKILL) {
                continue;
            }
            String[] contains = s.getDescription().split("~");
            // An IF_ONLY_ONE_SKILL whose field 3 is not CD is skipped; a missing field or unknown
            // name throws.
            if (SkillType.valueOf(contains[3]) != SkillType.CD) {
                continue;
            }
            String des = contains[0];
            if (des.startsWith("has(") && des.endsWith(")")) {
                String bagName = des.replace("has(", "").replace(")", "");
                try {
                    LocyItemBag bag = BagList.getById(bagName);
                    if (bag == null) {
                        throw new LocyItemWarning(
                                "警告,包" + bagName + "在运行过程中被删除."
                                +  "(该异常不该反复出现，若反复出现，请重新创建这个包或移除该技能)"
                        );
                    }
                    // In the bag branch, messages go out only on right clicks, as in
                    // BoulderTossListener.
                    if (bag.hasBag(e.getPlayer())) {
                        if (!contains[1].equalsIgnoreCase("null") &&
                                (e.getAction() == Action.RIGHT_CLICK_AIR ||
                                        e.getAction() == Action.RIGHT_CLICK_BLOCK)) {
                            e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&',contains[1]));
                        }
                        continue;
                    }
                    e.setCancelled(true);
                    if (!contains[2].equalsIgnoreCase("null") &&
                            (e.getAction() == Action.RIGHT_CLICK_AIR ||
                                    e.getAction() == Action.RIGHT_CLICK_BLOCK)) {
                        e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&',contains[2]));
                    }
                    return;
                } catch (Exception exc) {
                    throw new LocyItemWarning(
                            "警告,包" + bagName + "在运行过程中被删除.(该异常不该反复出现，若反复出现，请重新创建这个包或移除该技能)"
                    );
                }
            }
            des = des.replace("%health%", String.valueOf(e.getPlayer().getHealth()))
                    .replace("%level%", String.valueOf(e.getPlayer().getLevel()));
            des = PlaceHolderApiInvoker.doInvoke(e.getPlayer(), des);
            // In this comparison branch the messages are sent on any action, left clicks included,
            // whenever the field is not 'null'.
            if(!Compare.compare(des)) {
                e.setCancelled(true);
                if (!contains[2].equalsIgnoreCase("null")) {
                    e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&',contains[2]));
                }
                return;
            }
            if (!contains[1].equalsIgnoreCase("null")) {
                e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&',contains[1]));
            }
        }

        // An item on cooldown is always cancelled. The message is sent only for right clicks, with
        // %time% filled from Cooldown.getCdTime and a built-in default used when the language
        // config has no 'cooldown' key.
        if (Cooldown.isCd(e.getItem())) {
            e.setCancelled(true);
            if (e.getAction() == Action.RIGHT_CLICK_AIR ||
                    e.getAction() == Action.RIGHT_CLICK_BLOCK) {
                e.getPlayer().sendMessage(
                        ChatColor.translateAlternateColorCodes('&',
                                Main.langConfig.getString("cooldown","&7[&b&l服务器娘&7] &6&l还剩下 &b&l%time% &6&l秒的物品使用冷却时间!")
                                        .replace("%time%", String.valueOf(Cooldown.getCdTime(e.getItem())))
                        )
                );
            }
        } else {
            if (e.getItem() == null || e.getItem().hasItemMeta() == false) {
                return;
            }
            // Cooldowns start only on right clicks, so left clicks never put the item on cooldown
            // here.
            if (e.getAction() == Action.RIGHT_CLICK_BLOCK || e.getAction() == Action.RIGHT_CLICK_AIR) {
                for (Skill s : litem.getAllSkill()) {
                    if (s.getType() != SkillType.CD) {
                        continue;
                    }

                    // Checked again on each pass: once the item is on cooldown, the method
                    // returns, so no later CD skill adds another cooldown.
                    if (Cooldown.isCd(item)) {
                        return;
                    }
                    // The whole description must be a plain integer string such as '30'; anything
                    // else throws NumberFormatException.
                    Cooldown.addCd(item, Long.valueOf(s.getDescription()));
                }
            }
        }
    }
}
