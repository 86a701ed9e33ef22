/*
 * Counts combos for players: each hit a player lands on a living entity adds one to the combo, and
 * each kill adds one to the kill count. Both paths store the counts through ComboCache.setInfo and
 * show the comboMsg template with %assess%, %combo% and %kill% filled in.
 */
package com.pelrira.locyitem.events.combo;

import com.pelrira.locyitem.Main;
import com.pelrira.locyitem.util.ActionBar;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;

public class ComboMain implements Listener {
    Assess assess = new Assess();

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onDamage(EntityDamageByEntityEvent e) {
        if (!Main.langConfig.getBoolean("comboEnable")) {
            return;
        }
        // Only a Player damager counts. In Bukkit, a projectile hit reports the projectile as the
        // damager, so arrows are not counted here.
        if (!(e.getDamager() instanceof Player)) {
            return;
        }
        if (!(e.getEntity() instanceof LivingEntity)) {
            return;
        }
        Player p = (Player) e.getDamager();
        int combo = ComboCache.getCombo(p);
        int killed = ComboCache.getKilled(p);
        combo++;
        ComboCache.setInfo(p, killed, combo);
        String msg = Main.langConfig.getString("comboMsg").replace("%assess%", assess.getAssess(combo)).replace("%combo%", String.valueOf(combo)).replace("%kill%", String.valueOf(killed));
        // If the action bar cannot be sent, the same text goes to chat with & turned into
        // section-sign color codes.
        try {
            ActionBar.sendActionBar(p, msg);
        } catch (Exception exc) {
            p.sendMessage(msg.replace("&", "§"));
        }
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onDie(EntityDeathEvent e) {
        if (!Main.langConfig.getBoolean("comboEnable")) {
            return;
        }
        // getKiller is set only when a player made the kill. The combo is stored unchanged, so the
        // grade reflects the current streak.
        if (e.getEntity().getKiller() != null) {
            Player p = e.getEntity().getKiller();
            int combo = ComboCache.getCombo(p);
            int killed = ComboCache.getKilled(p);
            killed++;
            ComboCache.setInfo(p, killed, combo);
            String msg = Main.langConfig.getString("comboMsg").replace("%assess%", assess.getAssess(combo)).replace("%combo%", String.valueOf(combo)).replace("%kill%", String.valueOf(killed));
            try {
                ActionBar.sendActionBar(p, msg);
            } catch (Exception exc) {
                p.sendMessage(msg.replace("&", "§"));
            }
        }
    }
}
