/*
 * Launches wither skulls from configured items on click, gated the same way as the tornado
 * handler. The held item's display name selects an LItem through Control. Every IF skill, then
 * every IF_ONLY_ONE_SKILL skill whose field 3 names WITHER_HEAD, must pass, or the event is
 * cancelled and the handler returns. Each WITHER_HEAD skill matching the click side launches a
 * skull. It hands the skull's UUID and the skill description, used as the damage expression, to
 * WitherHeadDamageListener, which applies that damage on hit.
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
import org.bukkit.entity.WitherSkull;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

public class WitherHeadListener implements Listener{
	@EventHandler
	public void onClick(PlayerInteractEvent e) {
		if (e.getItem() == null) return;
		if (e.getItem().hasItemMeta() == false) return;
		ItemStack item = e.getItem();
		LItem litem = Control.getByItemName(item.getItemMeta().getDisplayName());
		if (litem == null) return;
		// When Cooldown.isCd is true, the item is skipped before any gate is checked or any
		// message is sent.
		if (Cooldown.isCd(item)) return;
		for (Skill s : litem.getAllSkill()) {
			// IF gates apply to left and right clicks alike, and only field 0, the condition, is
			// read.
			if (s.getType() == SkillType.IF) {
				String[] contains = s.getDescription().split("~");
				String des = contains[0];
				// A has(name) condition checks a bag: has(bag1) strips to the id bag1. Anything
				// else is compared after placeholder substitution.
				if (des.startsWith("has(") && des.endsWith(")")) {
					String bagName = des.replace("has(", "").replace(")", "");
					try {
						LocyItemBag bag = BagList.getById(bagName);
						if (bag == null)
							throw new LocyItemWarning("警告,包"+bagName+"在运行过程中被删除.(该异常不该反复出现，若反复出现，请重新创建这个包或移除该技能)");
						else {
							if (bag.hasBag(e.getPlayer()) == false) {
								e.setCancelled(true);
								return;
							}
						}
					} catch (Exception exc) {
						// Any exception during the bag lookup or check is rethrown as the bag
						// warning, so no skull is launched.
						throw new LocyItemWarning("警告,包"+bagName+"在运行过程中被删除.(该异常不该反复出现，若反复出现，请重新创建这个包或移除该技能)");
					}
				}

				else {
					// The built-in placeholders go in first, then PlaceHolderApiInvoker. At level
					// 5, "%level%>=5" becomes "5>=5".
					des = des.replace("%health%", String.valueOf(e.getPlayer().getHealth()))
							.replace("%level%", String.valueOf(e.getPlayer().getLevel()));
					des = PlaceHolderApiInvoker.doInvoke(e.getPlayer(), des);
					if (!Compare.compare(des)) {
						e.setCancelled(true);
						return;
					}
				}
			}
		}
		for (Skill s : litem.getAllSkill()) {
			if (s.getType() == SkillType.IF_ONLY_ONE_SKILL) {
				// The fields are condition~pass message~fail message~target skill type, and
				// "null", in any case, suppresses a message.
				String[] contains = s.getDescription().split("~");
				// valueOf throws if field 3 is not a SkillType name. Entries aimed at another skill
				// are skipped.
				if (SkillType.valueOf(contains[3]) != SkillType.WITHER_HEAD) continue;
				String des = contains[0];
				if (des.startsWith("has(") && des.endsWith(")")) {
					String bagName = des.replace("has(", "").replace(")", "");
					try {
						LocyItemBag bag = BagList.getById(bagName);
						if (bag == null)
							throw new LocyItemWarning("警告,包"+bagName+"在运行过程中被删除.(该异常不该反复出现，若反复出现，请重新创建这个包或移除该技能)");
						else {
							if (bag.hasBag(e.getPlayer()) == false) {
								e.setCancelled(true);
								// The fail message is sent only on right clicks, while the cancel
								// applies to any action.
								if (!contains[2].equalsIgnoreCase("null"))
									if (e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK)
										e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', contains[2]));
								return;
							} else {
								// A pass sends the pass message and the loop continues, so every
								// matching entry must pass.
								if (!contains[1].equalsIgnoreCase("null"))
									if (e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK)
										e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', contains[1]));
							}
						}
					} catch (Exception exc) {
						throw new LocyItemWarning("警告,包"+bagName+"在运行过程中被删除.(该异常不该反复出现，若反复出现，请重新创建这个包或移除该技能)");
					}
				}
				else {
					des = des.replace("%health%", String.valueOf(e.getPlayer().getHealth()))
							.replace("%level%", String.valueOf(e.getPlayer().getLevel()));
					des = PlaceHolderApiInvoker.doInvoke(e.getPlayer(), des);
					if (!Compare.compare(des)) {
						e.setCancelled(true);
						if (!contains[2].equalsIgnoreCase("null"))
							if (e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK)
								e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', contains[2]));
						return;
					} else {
						if (!contains[1].equalsIgnoreCase("null"))
							if (e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK)
								e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', contains[1]));
					}
				}
			}
		}
		for (Skill s : litem.getAllSkill()) {
			if (s.getType() == SkillType.WITHER_HEAD) {
				// Only the click side set by getWhenHandle launches, and both branches do the same
				// work.
				if (s.getWhenHandle() == When.RIGHT_CLICK) {
					if (e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK) {
						// The look direction is a unit vector passed as the launch velocity.
						WitherSkull skull = e.getPlayer().launchProjectile(WitherSkull.class, e.getPlayer().getLocation().getDirection());
						// The description is stored unchanged. Only %thealth% in it is filled in,
						// with the target's health at hit time.
						WitherHeadDamageListener.addDamageAble(skull.getUniqueId(), s.getDescription());
					}
				}
				else if (s.getWhenHandle() == When.LEFT_CLICK) {
					if (e.getAction() == Action.LEFT_CLICK_AIR || e.getAction() == Action.LEFT_CLICK_BLOCK) {
						WitherSkull skull = e.getPlayer().launchProjectile(WitherSkull.class, e.getPlayer().getLocation().getDirection());
						WitherHeadDamageListener.addDamageAble(skull.getUniqueId(), s.getDescription());
					}
				}
			}
		}
	}
}
