/*
 * Records each joining player's max health once in a shared static map, then shows server
 * operators a short feature-status report. The existing-entry check is a case-insensitive linear
 * scan over the map's keys, so a name already stored in any letter case is left untouched. For
 * operators, a task is scheduled 20 ticks after the join. It reads the attack-info switch from
 * damageConfig and the combo and attack-sense switches from langConfig, and sends one line per
 * switch.
 */
package com.pelrira.locyitem.events.notice;

import com.pelrira.locyitem.Main;

import java.util.HashMap;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Keyed by player name, holding the base max health: the one seen when the entry was first added,
 * or the last one a SET_MAX_HEALTH skill set. Lookup ignores case, so a rejoin never overwrites an
 * existing value.
 */
public class OnJoin implements Listener {
    /**
     * Public, static and mutable, so it is one map for the whole server. A key keeps the letter
     * case the name had when it was first put.
     */
    public static HashMap<String, Double> maxHealth = new HashMap<>();

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        boolean has = false;
        // HashMap lookup is case-sensitive, so the keys are scanned by hand. For example, if
        // "Steve" is stored and "steve" joins, has becomes true and nothing is put.
        for (String s : maxHealth.keySet()) {
            if (s.equalsIgnoreCase(e.getPlayer().getName())) {
                has = true;
                break;
            }
        }
        if (!has) {
            maxHealth.put(e.getPlayer().getName(), e.getPlayer().getMaxHealth());
        }
        // The report reads the config when the delayed task runs, not at join time, so it shows
        // values as they stand one tick-second later.
        if (e.getPlayer().isOp()) {
            Bukkit.getScheduler().runTaskLater(Main.getInstance(), new Runnable() {
                @Override
                public void run() {
                    boolean damageInfoEnable = Main.damageConfig.getBoolean("enable");
                    e.getPlayer().sendMessage("§7===§bLocyItem用量§7===");
                    if (damageInfoEnable) {
                        e.getPlayer().sendMessage("§c开启攻击提醒: §b已开启");
                    } else {
                        e.getPlayer().sendMessage("§c开启攻击提醒: §7未开启");
                    }

                    if (Main.langConfig.getBoolean("comboEnable")) {
                        e.getPlayer().sendMessage("§c开启连击: §b已开启");
                    } else {
                        e.getPlayer().sendMessage("§c开启连击: §7未开启");
                    }

                    if (Main.langConfig.getBoolean("AttackSense.Enable")) {
                        e.getPlayer().sendMessage("§c增强打击感: §b已开启");
                    } else {
                        e.getPlayer().sendMessage("§c增加打击感: §7未开启");
                    }
                    // Only a warning line is sent here; neither setting is changed by this method.
                    if (damageInfoEnable && Main.langConfig.getBoolean("comboEnable")) {
                        e.getPlayer().sendMessage("§4§l警告，连击和攻击提醒是两个冲突的选项，不能一起开启，已经自动关闭攻击提醒了.");
                    }
                    e.getPlayer().sendMessage("§a以上这些功能均在lang.yml中设置.");
                }
            }, 20L);
        }
    }
}
