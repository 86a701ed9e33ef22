/*
 * Handles the operator-only drop command, which attaches an item to a monster's display name with
 * a whole-number percentage, or removes a monster's entry from DropTable. Item names are checked
 * with Control.search first, and a failed lookup lists configured item names that are close in
 * spelling. Every branch that does not return early falls through to return false, so wrong
 * argument counts show the usage text and also report failure to Bukkit.
 */
package com.pelrira.locyitem.commands;

import com.pelrira.locyitem.configuration.Settings;
import com.pelrira.locyitem.util.Control;
import com.pelrira.locyitem.util.DropTable;
import com.pelrira.locyitem.util.LItem;
import com.pelrira.locyitem.util.Levenshtein;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class MonsterDropCommand implements CommandExecutor{
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Non-operators get no message; returning false lets Bukkit show the command's registered
        // usage.
        if (!sender.isOp())return false;
        if (args.length <= 0) {
            sender.sendMessage("§6§l指令不存在");
            return false;
        }
        if (args[0].equalsIgnoreCase("addDrop")) {
            if (args.length == 4) {
                String monsterName = args[1];
                String itemName = args[2];
                String PAX = args[3];
                // The percentage is checked before the item lookup, so a bad number is reported
                // even when the item name is also wrong.
                if(!this.isPAX(PAX)) {
                    sender.sendMessage("§6§l百分比不是数字或小于等于0或大于100");
                    return false;
                }
                LItem item = Control.search(itemName);
                if (item == null) {
                    sender.sendMessage("§7[§aLocyItem§7]§c§l未找到 "+itemName+" 这个物品.");
                    List<String> like = this.getLikeItems(itemName);
                    if (!like.isEmpty()) {
                        sender.sendMessage("§7[§aLocyItem§7]§e§l相似度超过50%的物品名字有: "+like.toString());
                    }
                    return false;
                }else {
                    // The item has already been resolved, but the raw item name is stored. The
                    // command returns true whether or not DropTable accepted the entry.
                    if(DropTable.addDrop(monsterName,itemName,Integer.valueOf(PAX)))
                        sender.sendMessage("§7[§aLocyItem§7]§e§l添加成功了呐.");
                    else
                        sender.sendMessage("§7[§aLocyItem§7]§e§l异常.联系作者QQ123456789.");
                    return true;
                }
            }else{
                sender.sendMessage("§7[§aLocyItem§7]§e§l使用/lidrop addDrop [怪物名字] [物品Id] [掉落百分比] ——设置名字为xxx的怪物掉落某个RPG物品.");
                sender.sendMessage("§7§l· 提示:百分比必须大于0小于100");
                sender.sendMessage("§7§l· 怪物名字是怪物显示的名字 比如怪物的名字是 \"§b测试怪物\"");
                sender.sendMessage("§7§l 那么怪物的名字就要填写: \"&b测试怪物\"");
                sender.sendMessage("§§l 也就是说怪物的颜色id也要填写进去.");
            }
        }else if (args[0].equalsIgnoreCase("delDrop")) {
            if (args.length == 2) {
                // The monster name must match the stored name exactly, colour codes included.
                DropTable.removeDrop(args[1]);
                sender.sendMessage("§7[§aLocyItem§7]§e§l添加移除了呐.");
                return true;
            }else {
                sender.sendMessage("§7[§aLocyItem§7]§e§l使用/lidrop delDrop [怪物名字] ——删除一个名字为xxx的怪物掉落某个RPG物品.");
                sender.sendMessage("§7§l· 怪物名字是怪物显示的名字 比如怪物的名字是 \"§b测试怪物\"");
                sender.sendMessage("§7§l 那么怪物的名字就要填写: \"&b测试怪物\"");
                sender.sendMessage("§§l 也就是说怪物的颜色id也要填写进去.");
            }
        }
        return false;
    }
    /**
     * Parses the text as an int and accepts only 1 to 100 inclusive. For example, "50" is
     * accepted, while "0", "101" and "abc" are rejected; a parse failure is caught and treated as
     * invalid.
     */
    private boolean isPAX(String pax) {
        try {
            if (Integer.valueOf(pax) <= 0 || Integer.valueOf(pax) > 100) {
                return false;
            }
            return true;
        }catch(Exception e){
            return false;
        }
    }
    /**
     * Scans only the top-level keys of the item settings, skips keys containing "/", and keeps
     * those whose similarity ratio to the typed name is at least 0.5. Returns an empty list when
     * nothing is close.
     */
    public List<String> getLikeItems(String itemName) {
        List<String> array = new ArrayList<String>();
        for (String string :Settings.getHandle().getKeys(false)) {
            if (string.contains("/"))continue;
            if (new Levenshtein().getSimilarityRatio(string, itemName) >= 0.5) {
                array.add(string);

            } 
        }
        return array;
    }
}
