/*
 * Handles the operator-only upgrade command, which opens the upgrade GUI for an online player and
 * edits upgrade chains held in the Upper configuration section. A chain is stored as an ordered
 * list of item names under its own key. Per-step requirements go in a companion list under the key
 * "<chain>/Items", with entries shaped "step-bag-odds". addLine must create a chain before setItem
 * will accept it. delete empties the chain's list, which both addLine and setItem read as "no such
 * chain".
 */
package com.pelrira.locyitem.commands;

import com.pelrira.locyitem.configuration.Settings;
import com.pelrira.locyitem.configuration.Upper;
import com.pelrira.locyitem.util.BagList;
import com.pelrira.locyitem.util.Control;
import com.pelrira.locyitem.util.LItem;
import com.pelrira.locyitem.util.Levenshtein;
import com.pelrira.locyitem.util.UpperGuiMain;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class UpperCommand implements CommandExecutor{
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.isOp())return false;
        if (args.length <= 0) {
            sender.sendMessage("§c请输入正确的指令");
            return false;
        }
        if (args[0].equalsIgnoreCase("openGui")) {
            if (args.length == 2) {
                Player target = Bukkit.getPlayer(args[1]);
                if (target == null) {
                    sender.sendMessage("§c§l玩家"+args[1]+"不在线.");
                    return false;
                }
                // Control reaches the final return false after opening the GUI.
                UpperGuiMain.openGui(target);
            }else {
                sender.sendMessage("§7[§b§lLocyItem强化§7]使用/liupper openGui [玩家] ——打开强化界面");
            }
        }else if (args[0].equalsIgnoreCase("addLine")) {
            if (args.length == 3) {
                String upperLine = args[1];
                String lineName = args[2];
                // For example, "a>b>c" becomes ["a","b","c"], meaning a upgrades to b and b
                // upgrades to c. A string with no ">" yields one element and is rejected below.
                String[] each = upperLine.split(">");
                if (each.length < 2) {
                    sender.sendMessage("§7每个强化链中至少包含2个强化物品.无上限.");
                    return false;
                }
                // Rejecting "/" keeps chain names from clashing with the "<chain>/Items" keys that
                // setItem writes.
                if (lineName.contains("/")) {
                    sender.sendMessage("§b强化链不能包含 \"/\"");
                    return false;
                }
                // For each item, the code first checks case-insensitively that no existing chain
                // already lists it, then checks that the item exists. The first failure aborts
                // before anything is saved.
                for (String eachItem : each) {
                    for (String otherLine : Upper.getUpperMain().getKeys(false)) {
                        for (String lineItem : Upper.getUpperMain().getStringList(otherLine)) {
                            if (lineItem.equalsIgnoreCase(eachItem)) {
                                sender.sendMessage("§c物品不能出现在其他的强化链中.");
                                sender.sendMessage("§c物品"+eachItem+"出现在强化链"+otherLine+"中.");
                                return false;
                            } 
                        }
                    }
                    LItem item = Control.search(eachItem);
                    if (item == null) {
                        List<String> like = this.getLikeItems(eachItem);
                        if (!like.isEmpty()) {
                            sender.sendMessage("§7[§aLocyItem§7]§e§l相似度超过50%的物品名字有: "+like.toString());
                        }
                        sender.sendMessage("§7[§aLocyItem§7]§c§l未找到 "+eachItem+" 这个物品.");
                        return false;
                    }
                }
                // An empty list counts as a missing chain, so a name cleared by delete can be
                // reused here.
                if (Upper.getUpperMain().getStringList(lineName) == null || Upper.getUpperMain().getStringList(lineName).size() <= 0) {
                    List<String> lineList = new ArrayList<String>();
                    for (String eachItem : each) {
                        lineList.add(eachItem);
                    }
                    Upper.getUpperMain().set(lineName,lineList);
                    sender.sendMessage("§7强化链已设置，接下来使用/liupper setItem [第几个物品] [物品包] [强化链]——进行强化所需的物品设置.");
                }else{
                    sender.sendMessage("§7强化链"+lineName+"已存在.");

                }
            }else{
                sender.sendMessage("§7[§b§lLocyItem强化§7]使用/liupper addLine [强化链] [强化链名字]——增加一条强化链，用\">\"隔开");
                sender.sendMessage("§7比如 强化物品1>强化物品2>强化物品3");
                sender.sendMessage("§7即为 强化物品1可以升级成2再升级成3");
                sender.sendMessage("§7每个强化链中至少包含2个强化物品.无上限.强化链不需要手动创建，直接设置即可，但是需要手动删除.");
            }
        }else if (args[0].equalsIgnoreCase("delete")) {
            if (args.length == 2) {
                // The chain's list is set to empty rather than removed, and its "/Items" entry is
                // left untouched.
                Upper.getUpperMain().set(args[1], new ArrayList<String>());
                sender.sendMessage("§c删除成功.");
            }else{
                sender.sendMessage("§7[§b§lLocyItem强化§7]使用/liupper delete [强化链名字] ——删除一个强化链");
            }
        }else if (args[0].equalsIgnoreCase("setItem")) {
            if(args.length == 5) {
                String n = args[1];
                String bagName = args[2];
                String line = args[3];
                String odds = args[4];
                // Only checks that both values parse as ints; no range is enforced on the step
                // number or the odds.
                if(!this.isInt(n)||!this.isInt(odds)) {
                    sender.sendMessage("§c不是数字.");
                    return false;
                } 
                if (BagList.getById(bagName) == null) {
                    sender.sendMessage("§7包"+bagName+"不存在!");
                    return false;
                }
                if (Upper.getUpperMain().getStringList(line) == null || Upper.getUpperMain().getStringList(line).size() <= 0) {
                    sender.sendMessage("§7强化链 "+line+" 不存在!");
                    return false;
                }
                String settings = line + "/Items";
                List<String> upperItem = Upper.getUpperMain().getStringList(settings);
                if (upperItem == null)upperItem = new ArrayList<String>();
                // The loop runs backwards so that removing an entry does not shift entries it has
                // not yet checked. The "n-" prefix keeps step 1 from matching an entry for step
                // 11.
                for (int i = upperItem.size() - 1; i >= 0; i--) {
                    if (upperItem.get(i).startsWith(n + "-")) {
                        upperItem.remove(i);
                    }
                }
                // For example, "setItem 1 bag line1 50" stores "1-bag-50" under "line1/Items",
                // replacing any earlier step-1 entry.
                upperItem.add(n+"-"+bagName+"-"+odds);
                Upper.getUpperMain().set(settings, upperItem);

            }else {
                sender.sendMessage("§7[§b§lLocyItem强化§7]使用/liupper setItem [第n个物品升级到第n+1的物品(一个数字)] [物品包] [强化链] [强化几率] ——进行强化所需的物品设置.");
                sender.sendMessage("§7如/li upper setItem 1 bag line1 50 ——即为强化链 line1 中第1个物品升级到第2个物品所需要的物品是 bag 物品包内所有物品 几率50%");
                sender.sendMessage("§7如/li upper setItem 3 bag2 line2 30 ——即为强化链 line2 中第3个物品升级到第4个物品所需要的物品是 bag2 物品包内所有物品 几率30%");
            }
        }
        return false;
    }
    /**
     * Same lookup as the drop command: top-level item keys without "/" whose similarity ratio to
     * the name is at least 0.5.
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
    /**
     * Any parse failure returns false, including values outside the int range such as
     * "99999999999".
     */
    public boolean isInt(String target) {
        try {
            Integer.valueOf(target);
            return true;
        }catch (Exception exc) {
            return false;
        }
    }
}
