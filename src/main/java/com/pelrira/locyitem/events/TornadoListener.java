/*
 * Handles player clicks with a configured item and, once the gates pass, launches a Tornado skill
 * from it. The held item's display name selects an LItem through Control. Its skill list is then
 * walked three times in order. Every IF skill must pass, then every IF_ONLY_ONE_SKILL skill whose
 * field 3 names TORNADO must pass, and only then are TORNADO skills fired for the matching click
 * side. A failed gate cancels the event and returns, so the later loops never run.
 */
package com.pelrira.locyitem.events;

import com.pelrira.locyitem.Exception.LocyItemWarning;
import com.pelrira.locyitem.api.Skill;
import com.pelrira.locyitem.api.SkillType;
import com.pelrira.locyitem.api.When;
import com.pelrira.locyitem.skills.Tornado;
import com.pelrira.locyitem.util.BagList;
import com.pelrira.locyitem.util.Compare;
import com.pelrira.locyitem.util.Control;
import com.pelrira.locyitem.util.Cooldown;
import com.pelrira.locyitem.util.ItemMath;
import com.pelrira.locyitem.util.LItem;
import com.pelrira.locyitem.util.LocyItemBag;
import com.pelrira.locyitem.util.papi.PlaceHolderApiInvoker;

import org.bukkit.ChatColor;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

public class TornadoListener implements Listener {
	@EventHandler
	public void onClick(PlayerInteractEvent e) {
		if (e.getItem() == null) return;
		if (e.getItem().hasItemMeta() == false) return;
		ItemStack item = e.getItem();
		LItem litem = Control.getByItemName(item.getItemMeta().getDisplayName());
		if (litem == null) return;
		// When Cooldown.isCd reports true for the item, it is ignored before any gate is checked
		// or any message is sent.
		if (Cooldown.isCd(item)) return;
		for (Skill s : litem.getAllSkill()) {
			// IF gates run for every click action, left or right, and only field 0 of the
			// description, the condition, is read here.
			if (s.getType() == SkillType.IF) {
				String[] contains = s.getDescription().split("~");
				String des = contains[0];
				// A condition written as has(name) checks a bag, and any other condition goes to
				// Compare after placeholder substitution. For has(bag1), stripping every "has("
				// and ")" leaves the id bag1.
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
						// Any exception raised while looking up or checking the bag is rethrown as
						// the bag warning, so the handler throws instead of firing the skill.
						throw new LocyItemWarning("警告,包"+bagName+"在运行过程中被删除.(该异常不该反复出现，若反复出现，请重新创建这个包或移除该技能)");
					}
				} else {
					// The built-in placeholders are replaced before PlaceHolderApiInvoker runs.
					// Health is a double, so "%health%>10" at 20 health becomes "20.0>10".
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
				// The fields are condition~pass message~fail message~target skill type. A message
				// field equal to "null", in any case, means no message.
				String[] contains = s.getDescription().split("~");
				// valueOf throws if field 3 is not a SkillType name. An entry aimed at another
				// skill is skipped.
				if (SkillType.valueOf(contains[3]) != SkillType.TORNADO) continue;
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
								// The fail message is sent only for right clicks, but the cancel
								// and return happen for left clicks too.
								if (!contains[2].equalsIgnoreCase("null"))
									if (e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK)
										e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', contains[2]));
								return;
							} else {
								// On a pass, the pass message is sent and the loop goes on, so
								// every matching entry must pass before the tornado fires.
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
			if (s.getType() == SkillType.TORNADO) {
				// Only the trigger side set by getWhenHandle fires, and the two branches are
				// otherwise identical.
				if (s.getWhenHandle() == When.RIGHT_CLICK) {
					if (e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK) {
						// The description fields are distance~damage expression~speed~height. The
						// three integers are parsed outside the try, so a non-integer field throws
						// NumberFormatException out of the handler.
						String[] des = s.getDescription().split("~");
						int distance = Integer.valueOf(des[0]);
						String damage = des[1];
						int speed = Integer.valueOf(des[2]);
						int height = Integer.valueOf(des[3]);
						int da = 0;
						// Only %health% and %level% are replaced in the damage expression;
						// PlaceHolderApiInvoker is not applied to it.
						String after = damage.replace("%health%", String.valueOf(e.getPlayer().getHealth())).
								replace("%level%", String.valueOf(e.getPlayer().getLevel()));
						try {
							int dd = 0;
							// The script result becomes whole damage. An Integer is used as is,
							// and a Double is truncated toward zero: "%level%*2.5" at level 3
							// evaluates 3*2.5 = 7.5 and gives 7. Any other result type leaves 0.
							Object obj = ItemMath.jse.eval(after);
							if (obj instanceof Integer)
								dd = (int)obj;
							else if (obj instanceof Double) {
								dd = (int) (double) obj;
							}
							da = dd;
						} catch (Exception e1) {
							// If evaluation throws, da stays 0 and the tornado is still launched
							// with zero damage.
							e1.printStackTrace();
						}
						// A fresh Tornado is created for each use, so each matching TORNADO entry
						// launches its own.
						new Tornado().use(e.getPlayer(), distance, da, speed, height);
					}
				}
				else if (s.getWhenHandle() == When.LEFT_CLICK) {
					if (e.getAction() == Action.LEFT_CLICK_AIR || e.getAction() == Action.LEFT_CLICK_BLOCK) {
						String[] des = s.getDescription().split("~");
						int distance = Integer.valueOf(des[0]);
						String damage = des[1];
						int speed = Integer.valueOf(des[2]);
						int height = Integer.valueOf(des[3]);
						int da = 0;
						String after = damage.replace("%health%", String.valueOf(e.getPlayer().getHealth())).
								replace("%level%", String.valueOf(e.getPlayer().getLevel()));
						try {
							int dd = 0;
							Object obj = ItemMath.jse.eval(after);
							if (obj instanceof Integer)
								dd = (int)obj;
							else if (obj instanceof Double) {
								dd = (int) (double) obj;
							}
							da = dd;
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						new Tornado().use(e.getPlayer(), distance, da, speed, height);
					}
				}
			}
		}
	}
}
