/*
 * Operator subcommands for item bags: put, info, list and give. A bag is stored in Main.bagSave as
 * one comma-separated string of item ids under the bag's name. put checks every id with
 * Control.search, suggests similar names through getLikeItems when one is missing, appends the
 * ids, saves bags.yml and calls BagList.update. info and give read bags through BagList.getById,
 * and list walks BagList.contains. Every path returns false, including successful ones.
 */
package com.pelrira.locyitem.commands;

import com.pelrira.locyitem.Main;
import com.pelrira.locyitem.configuration.Settings;
import com.pelrira.locyitem.util.BagList;
import com.pelrira.locyitem.util.Control;
import com.pelrira.locyitem.util.LItem;
import com.pelrira.locyitem.util.Levenshtein;
import com.pelrira.locyitem.util.LocyItemBag;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class BagCommand implements CommandExecutor {
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Senders who are not operators get no message at all.
        if (!sender.isOp()) {
            return false;
        }
        if (args.length <= 0) {
            sender.sendMessage(ChatColor.RED + "请输入正确的指令.");
            return false;
        }
        if (args[0].equalsIgnoreCase("put")) {
            if (args.length == 3) {
                String bagName = args[1];
                String itemId = args[2];
                // Strips commas from both ends: ",,rpg1,rpg2," becomes "rpg1,rpg2", so split
                // yields no empty first or last id.
                while(itemId.endsWith(",")){
                    itemId = itemId.substring(0,itemId.length()-1);
                }
                while(itemId.startsWith(",")){
                    itemId = itemId.substring(1,itemId.length());
                }
                // Every id is checked before anything is written; the first unknown id ends the
                // command and leaves the bag unchanged.
                if(itemId.contains(",")){
                    String[] ids = itemId.split(",");
                    for(String idOne : ids){
                        LItem item = Control.search(idOne);
                        if(item == null){
                            List<String> like = getLikeItems(idOne);
                            if(!like.isEmpty()){
                                sender.sendMessage("§7[§aLocyItem§7]§e§l相似度超过50%的物品名字有: "+like.toString());
                            }
                            sender.sendMessage("§7[§aLocyItem§7]§c§l未找到 "+idOne+" 这个物品.");
                            return false;
                        }
                    }
                    // "nullj," is returned only when bagName has no value, which marks a new bag
                    // whose value is set to the ids. Otherwise the ids are appended, so a bag
                    // holding "rpg1" plus "rpg2,rpg3" becomes "rpg1,rpg2,rpg3". Repeated ids are
                    // not filtered out.
                    if(Main.bagSave
                            .getString(bagName, "nullj,").equals("nullj,")){
                        Main.bagSave.set(bagName,itemId);
                        try
                        {
                            // A failed save is only printed; bagSave in memory is already changed
                            // and BagList.update still runs.
                            Main.bagSave.save(new File(Main.getInstance().getDataFolder(), "bags.yml"));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    else{
                        String before = Main.bagSave
                                .getString(bagName);
                        Main.bagSave.set(bagName,before+","+itemId);
                        try
                        {
                            Main.bagSave.save(new File(Main.getInstance().getDataFolder(), "bags.yml"));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                else{
                    // Single-id path: the same lookup, suggestions and store-or-append logic as
                    // the loop above, applied to one id.
                    LItem item = Control.search(itemId);
                    if(item == null){
                        List<String> like = getLikeItems(itemId);
                        if(!like.isEmpty()){
                            sender.sendMessage("§7[§aLocyItem§7]§e§l相似度超过50%的物品名字有: "+like.toString());
                        }
                        sender.sendMessage("§7[§aLocyItem§7]§c§l未找到 "+itemId+" 这个物品.");
                        return false;
                    }
                    if(Main.bagSave
                            .getString(bagName, "nullj,").equals("nullj,")){
                        Main.bagSave.set(bagName,itemId);
                        try
                        {
                            Main.bagSave.save(new File(Main.getInstance().getDataFolder(), "bags.yml"));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    else{
                        String before = Main.bagSave
                                .getString(bagName);
                        Main.bagSave.set(bagName,before+","+itemId);
                        try
                        {
                            Main.bagSave.save(new File(Main.getInstance().getDataFolder(), "bags.yml"));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Reached only after every id was found and bagSave was written, in either branch.
                BagList.update();
                sender.sendMessage("§7添加成功了呐.");
            }
            else{
                sender.sendMessage("§7[§aLocyItem§7]§e§l使用/libag put [RPG物品包名] [RPG物品ID] ——往一个RPG包里面放一些物品");
                sender.sendMessage("§7注意: RPG物品包并不需要您手动来创建，直接往里面放入RPG物品即可.");
                sender.sendMessage("§7若一次性往包内加入多个RPG物品，请用逗号隔开，如:");
                sender.sendMessage("/libag put testBag rpg1,rpg2,rpg3");
            }
        }
        else if(args[0].equalsIgnoreCase("info")){
            if(args.length == 2){
                String bagId = args[1];
                // A null result and any exception thrown during the lookup are both reported as a
                // missing bag.
                try{
                    LocyItemBag bag = BagList.getById(bagId);
                    if(bag == null){
                        sender.sendMessage("§7包不存在");
                        return false;
                    } else {
                        List<LItem> items = bag.getContain();
                        StringBuilder sb = new StringBuilder();
                        // Joins item ids with commas and drops the last one, so a bag holding rpg1
                        // and rpg2 prints "rpg1,rpg2"; an empty bag prints an empty string.
                        for(LItem itemOne : items){
                            sb.append(itemOne.getId()+",");
                        }
                        String string = sb.toString();
                        if(string.endsWith(",")){
                            string = string.substring(0,string.length()-1);
                        }
                        sender.sendMessage("§7包的信息: "+string);
                        return false;
                    }
                } catch (Exception exc){
                    sender.sendMessage("§7包不存在");
                    return false;
                }
            }
            else{
                sender.sendMessage("§7[§aLocyItem§7]§e§l使用/libag info [RPG物品包名] ——查看一个包内的RPG物品.");
            }
        }
        else if(args[0].equalsIgnoreCase("list")){
            if(args.length == 1){
                StringBuilder sb = new StringBuilder();
                // Same joining as info, but over the ids of all bags in BagList.contains.
                for(LocyItemBag bag : BagList.contains){
                    sb.append(bag.getBagId()+",");
                }
                String string = sb.toString();
                if(string.endsWith(",")){
                    string = string.substring(0,string.length()-1);
                }
                sender.sendMessage("§7所有的包: "+string);
            }
            else{
                sender.sendMessage("§7[§aLocyItem§7]§e§l使用/libag list ——查看所有存在的包");
            }
        }
        else if(args[0].equalsIgnoreCase("give")){
            if(args.length == 3){
                // Null when no online player matches the name; the command then stops before
                // looking at the bag.
                Player target = Bukkit.getPlayer(args[1]);
                if(target == null){
                    sender.sendMessage("§c§l"+args[1]+"不存在或不在线.");
                    return false;
                }
                try{
                    // The bag is checked inside the try, then looked up again outside it to be
                    // given.
                    if(BagList.getById(args[2]) == null){
                        sender.sendMessage("§c§l包"+args[2]+"不存在.");
                        return false;
                    }
                } catch (Exception exc) {
                    sender.sendMessage("§c§l包"+args[2]+"不存在.");
                    return false;
                }
                BagList.getById(args[2]).giveBag(target);
                sender.sendMessage("§7给予 "+target.getName()+" 包成功.(ID:"+args[2]+")");
            }
            else{
                sender.sendMessage("§7[§aLocyItem§7]§e§l使用/libag give [名字] [包ID] ——给某人一个包");
            }
        }
        return false;
    }
    /**
     * Compares each top-level key of Settings.getHandle() with the name, skipping keys that
     * contain "/"; a similarity ratio of exactly 0.5 is included.
     */
    public static List<String> getLikeItems(String itemName){
        List<String> array = new ArrayList<>();
        for(String string : Settings.getHandle().getKeys(false)){
            if(string.contains("/")){
                continue;
            }
            if(new Levenshtein().getSimilarityRatio(string,itemName) >= 0.5){
                array.add(string);
            }
        }
        return array;
    }
}
