/*
 * Handles a player's click with a custom item, looked up by its display name, and plays sounds for
 * its SOUND skills at the player's location. The same skill list is walked three times: all IF
 * skills are checked, then the IF_ONLY_ONE_SKILL skills whose target is SOUND, and only when none
 * cancelled the event are the SOUND skills played. Each failed check cancels the event and returns
 * at once. SnowBallListener handles the same PlayerInteractEvent with the same gating, and each
 * listener evaluates the conditions on its own.
 */
package com.pelrira.locyitem.events;

import com.pelrira.locyitem.Exception.LocyItemWarning;
import com.pelrira.locyitem.api.Skill;
import com.pelrira.locyitem.api.SkillType;
import com.pelrira.locyitem.api.When;
import com.pelrira.locyitem.util.BagList;
import com.pelrira.locyitem.util.Compare;
import com.pelrira.locyitem.util.Control;
import com.pelrira.locyitem.util.Cooldown;
import com.pelrira.locyitem.util.LItem;
import com.pelrira.locyitem.util.LocyItemBag;
import com.pelrira.locyitem.util.papi.PlaceHolderApiInvoker;

import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Plays a sound for each SOUND skill on a custom item, found by display name, once all IF
 * conditions and the IF_ONLY_ONE_SKILL conditions aimed at SOUND pass.
 */
public class SoundListener implements Listener{

    @EventHandler
    public void onClick(PlayerInteractEvent e) {
        if (e.getItem() == null)
            return;
        if (!e.getItem().hasItemMeta())
            return;
        ItemStack item = e.getItem();
        LItem litem = Control.getByItemName(item.getItemMeta().getDisplayName());
        if (litem == null)
            return;
        // Cooldown is checked before any condition, so an item on cooldown sends no messages and
        // cancels nothing.
        if (Cooldown.isCd(item))
            return;
        for (Skill s : litem.getAllSkill()) {
            if (s.getType() == SkillType.IF) {
                // For IF skills only field 0, the condition, is read.
                String[] contains = s.getDescription().split("~");
                String des = contains[0];
                if (des.startsWith("has(") && des.endsWith(")")) {
                    // Stripping "has(" and ")" leaves the bag id, so "has(ore)" gives "ore".
                    String bagName = des.replace("has(", "").replace(")", "");
                    try {
                        LocyItemBag bag = BagList.getById(bagName);
                        if (bag == null) {
                            throw new LocyItemWarning("警告," +"包" + bagName + "在运行过程中被删除." +
                                    "(该异常不该反复出现，若反复出现，请重新创建这个包或移除该技能)");
                        }
                        // Holding the bag passes this skill without the expression check; not
                        // holding it cancels the click with no message, unlike IF_ONLY_ONE_SKILL.
                        if (bag.hasBag(e.getPlayer())) {
                            continue;
                        }else {
                            e.setCancelled(true);
                            return;
                        }
                    }catch (Exception exc) {
                        throw new LocyItemWarning("警告," +"包" + bagName + "在运行过程中被删除." +
                                "(该异常不该反复出现，若反复出现，请重新创建这个包或移除该技能)");
                    }
                }
                // %health% is the player's health as a double, such as "20.0", and %level% the
                // experience level as an int, before placeholders are expanded and the string goes
                // to Compare.compare.
                des = des.replace("%health%", String.valueOf(e.getPlayer().getHealth())).replace("%level%", String.valueOf(e.getPlayer().getLevel()));
                des = PlaceHolderApiInvoker.doInvoke(e.getPlayer(), des);
                if (!Compare.compare(des)) {
                    e.setCancelled(true);
                    return;
                }
            }
        }
        for (Skill s : litem.getAllSkill()) {
            if (s.getType() == SkillType.IF_ONLY_ONE_SKILL) {
                // Field 3 names the SkillType this condition guards, field 1 holds the pass
                // message and field 2 the fail message.
                String[] contains = s.getDescription().split("~");
                // valueOf throws on a name that is no SkillType. A skill whose target is not SOUND
                // is skipped.
                if (SkillType.valueOf(contains[3]) == SkillType.SOUND) {
                    String des = contains[0];
                    if (des.startsWith("has(") && des.endsWith(")")) {
                        String bagName = des.replace("has(", "").replace(")", "");
                        try {
                            LocyItemBag bag = BagList.getById(bagName);
                            if (bag == null) {
                                throw new LocyItemWarning("警告," +"包" + bagName + "在运行过程中被删除." +
                                        "(该异常不该反复出现，若反复出现，请重新创建这个包或移除该技能)");
                            }
                            if (bag.hasBag(e.getPlayer())) {
                                // Pass and fail messages are sent only for right-click actions,
                                // and a field reading "null" in any letter case sends nothing.
                                if (!contains[1].equalsIgnoreCase("null") && (e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK))
                                e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', contains[1]));
                                continue;
                            }else {
                                e.setCancelled(true);
                                if (!contains[2].equalsIgnoreCase("null") && (e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK))
                                e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', contains[2]));
                                return;
                            }
                        }catch (Exception exc) {
                            throw new LocyItemWarning("警告," +"包" + bagName + "在运行过程中被删除." +
                                    "(该异常不该反复出现，若反复出现，请重新创建这个包或移除该技能)");
                        }
                    }
                    des = des.replace("%health%", String.valueOf(e.getPlayer().getHealth())).replace("%level%", String.valueOf(e.getPlayer().getLevel()));
                    des = PlaceHolderApiInvoker.doInvoke(e.getPlayer(), des);
                    // A failing expression cancels the event, sends the fail message, and ends the
                    // handler before any later condition or sound.
                    if (!Compare.compare(des)) {
                        e.setCancelled(true);
                        if (!contains[2].equalsIgnoreCase("null") && (e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK))
                        e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', contains[2]));
                        return;
                    }else {
                        if (!contains[1].equalsIgnoreCase("null") && (e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK))
                        e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', contains[1]));
                    }
                }else {
                    continue;
                }
            }
        }
        // Reached only when every condition passed; every SOUND skill whose When matches the click
        // action plays.
        for (Skill s : litem.getAllSkill()) {
            if (s.getType() == SkillType.SOUND) {
                if (s.getWhenHandle() == When.RIGHT_CLICK && (e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK)) {
                    // The description is name~volume~pitch, so "NAME~1~2" plays
                    // Sound.valueOf("NAME") at volume 1 and pitch 2; Sound.valueOf throws on an
                    // unknown name and Integer.valueOf on a non-integer such as "0.5", which ends
                    // the handler.
                    String[] des = s.getDescription().split("~");
                    Sound so = Sound.valueOf(des[0]);
                    int volume = Integer.valueOf(des[1]);
                    int pitch = Integer.valueOf(des[2]);
                    // The sound plays in the player's world at the player's location, so nearby
                    // players hear it too.
                    e.getPlayer().getWorld().playSound(e.getPlayer().getLocation(), so, volume, pitch);
                }else if (s.getWhenHandle() == When.LEFT_CLICK && (e.getAction() == Action.LEFT_CLICK_AIR || e.getAction() == Action.LEFT_CLICK_BLOCK)) {
                    String[] des = s.getDescription().split("~");
                    Sound so = Sound.valueOf(des[0]);
                    int volume = Integer.valueOf(des[1]);
                    int pitch = Integer.valueOf(des[2]);
                    e.getPlayer().getWorld().playSound(e.getPlayer().getLocation(), so, volume, pitch);
                }
            }
        }
    }

}
