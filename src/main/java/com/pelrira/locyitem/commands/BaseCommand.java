/*
 * Runs the operator-only /li command: onCommand lower-cases args[0], looks it up in a map of
 * handlers that the constructor fills, and falls back to the help handler. Each handler checks its
 * argument count, answers with the matching usage line when the count is wrong, and otherwise
 * calls Control's static item methods (create, search, itemSaveAs, delete). The help handler
 * prints one page of the MsgTable that the constructor builds. Only delete writes
 * Settings.mainConfig to config.yml in the plug-in's data folder itself. registerCommand and
 * unregisterCommand change the same map, so other code can add or replace handlers under a
 * lower-case name.
 */
package com.pelrira.locyitem.commands;

import com.pelrira.locyitem.Main;
import com.pelrira.locyitem.configuration.Settings;
import com.pelrira.locyitem.util.Control;
import com.pelrira.locyitem.util.LItem;
import com.pelrira.locyitem.util.MsgTable;
import com.pelrira.locyitem.util.SubCommand;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Handles /li help, create, save, give and delete for operators only. Each sub-command is
 * registered under its lower-case name, and args[0] picks it; no argument or an unknown one shows
 * the help.
 */
public class BaseCommand implements CommandExecutor, ICommandManager {
    /**
     * These usage strings serve twice: as help lines in the constructor and as the reply a handler
     * sends when its argument count is wrong.
     */
    private static final String HELP_USAGE = "§7[§aLocyItem§7]§e§l使用/li help [页数] ——查看帮助";
    private static final String CREATE_USAGE = "§7[§aLocyItem§7]§e§l使用/li create [RPG物品ID] ——创建一个RPG物品";
    private static final String SAVE_USAGE = "§7[§aLocyItem§7]§e§l使用/li save [RPG物品ID] ——把手中的物品保存为RPG物品";
    private static final String GIVE_USAGE = "§7[§aLocyItem§7]§e§l使用/li give [RPG物品ID] [名字] ——给某人一个RPG物品，不填名字则给自己";
    private static final String DELETE_USAGE = "§7[§aLocyItem§7]§e§l使用/li delete [RPG物品ID] ——删除一个RPG物品";

    /**
     * Keys are always lower-case because registerCommand and onCommand both lower-case the name,
     * so "/li CREATE" reaches the create handler.
     */
    private final Map<String, SubCommand> subCommands = new HashMap<>();
    private final MsgTable helpTable = new MsgTable();

    public BaseCommand() {
        // One help page per command.
        this.helpTable.sendMessage(HELP_USAGE);
        this.helpTable.sendMessage(CREATE_USAGE);
        this.helpTable.sendMessage(SAVE_USAGE);
        this.helpTable.sendMessage(GIVE_USAGE);
        this.helpTable.sendMessage(DELETE_USAGE);
        // Each next() closes the current help page, so the lines added before it form one page;
        // help later splits a page on "\n" to send it line by line.
        this.helpTable.next();
        this.helpTable.sendMessage("§7[§aLocyItem§7]§e§l使用/libag put [RPG物品包名] [RPG物品ID] ——往一个RPG包里面放一些物品");
        this.helpTable.sendMessage("§7[§aLocyItem§7]§e§l使用/libag info [RPG物品包名] ——查看一个包内的RPG物品.");
        this.helpTable.sendMessage("§7[§aLocyItem§7]§e§l使用/libag list ——查看所有存在的包");
        this.helpTable.sendMessage("§7[§aLocyItem§7]§e§l使用/libag give [名字] [包ID] ——给某人一个包");
        this.helpTable.next();
        this.helpTable.sendMessage("§7[§aLocyItem§7]§e§l使用/lidrop addDrop [怪物名字] [物品Id] [掉落百分比] ——设置名字为xxx的怪物掉落某个RPG物品.");
        this.helpTable.sendMessage("§7[§aLocyItem§7]§e§l使用/lidrop delDrop [怪物名字] ——删除一个名字为xxx的怪物掉落某个RPG物品.");
        this.helpTable.next();
        this.helpTable.sendMessage("§7[§b§lLocyItem强化§7]使用/liupper openGui [玩家] ——打开强化界面");
        this.helpTable.sendMessage("§7[§b§lLocyItem强化§7]使用/liupper addLine [强化链] [强化链名字]——增加一条强化链，用\">\"隔开");
        this.helpTable.sendMessage("§7[§b§lLocyItem强化§7]使用/liupper delete [强化链名字] ——删除一个强化链");
        this.helpTable.sendMessage("§7[§b§lLocyItem强化§7]使用/liupper setItem [第n个物品升级到第n+1的物品(一个数字)] [物品包] [强化链] [强化几率] ——进行强化所需的物品设置.");
        this.helpTable.next();
        // "help" must stay registered, because onCommand falls back to get("help") and calls the
        // result without a null check.
        this.registerCommand("help", this::help);
        this.registerCommand("create", this::create);
        this.registerCommand("save", this::save);
        this.registerCommand("give", this::give);
        this.registerCommand("delete", this::delete);
    }

    @Override
    public void registerCommand(String commandName, SubCommand command) {
        // Registering a name that is already present replaces its handler, and names that differ
        // only in case share one entry.
        this.subCommands.put(commandName.toLowerCase(), command);
    }

    @Override
    public void unregisterCommand(String commandName) {
        this.subCommands.remove(commandName.toLowerCase());
    }

    /**
     * Always returns true, so Bukkit sends no usage text of its own; non-operators get no answer.
     */
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.isOp()) {
            return true;
        }
        // Handlers receive the whole args array, with the sub-command name still at args[0], so
        // their own arguments start at args[1].
        SubCommand subCommand = args.length > 0 ? this.subCommands.get(args[0].toLowerCase()) : null;
        if (subCommand == null) {
            subCommand = this.subCommands.get("help");
        }
        subCommand.execute(sender, args);
        return true;
    }

    private void help(CommandSender sender, String[] args) {
        List<String> pages = this.helpTable.get();
        // A bare "/li" or an unknown sub-command keeps page 1, because the page argument is read
        // only after "help".
        int page = 1;
        // The page number is read only for /li help, not for an unknown sub-command.
        if (args.length >= 2 && args[0].equalsIgnoreCase("help")) {
            try {
                page = Integer.parseInt(args[1]);
            } catch (NumberFormatException exc) {
                // Text that is not a number becomes 0, which the range check below rejects. For
                // example, "/li help x" answers that page x does not exist and gives the page
                // count.
                page = 0;
            }
            if (page < 1 || page > pages.size()) {
                sender.sendMessage("§7[§aLocyItem§7]§c§l页数 " + args[1] + " 不存在, 共 " + pages.size() + " 页.");
                return;
            }
        }
        sender.sendMessage("§7[§aLocyItem§7]§e§l帮助 第 " + page + "/" + pages.size() + " 页");
        // Pages are numbered from 1 for the user, so page 2 reads index 1.
        for (String line : pages.get(page - 1).split("\n")) {
            sender.sendMessage(line);
        }
    }

    private void create(CommandSender sender, String[] args) {
        if (args.length != 2) {
            sender.sendMessage(CREATE_USAGE);
            return;
        }
        // A null result is taken as a failed create, and one message gives both causes it names:
        // an id already in use or a forbidden character.
        LItem item = Control.create(args[1]);
        if (item == null) {
            sender.sendMessage("§7[§aLocyItem§7]§c§l物品 " + args[1] + " 已存在, 或ID中含有 / , > 这些字符.");
            return;
        }
        sender.sendMessage("§7[§aLocyItem§7]§e§l创建成功: " + item.getItemStack().getItemMeta().getDisplayName() + " §7(ID:" + args[1] + ")");
    }

    private void save(CommandSender sender, String[] args) {
        if (args.length != 2) {
            sender.sendMessage(SAVE_USAGE);
            return;
        }
        // This check comes after the argument count, so the console with a wrong count gets the
        // usage line and not the player-only error.
        if (!(sender instanceof Player)) {
            sender.sendMessage("§7[§aLocyItem§7]§c§l只有玩家才能使用这个指令.");
            return;
        }
        ItemStack hand = ((Player) sender).getItemInHand();
        if (hand == null || hand.getType() == Material.AIR) {
            sender.sendMessage("§7[§aLocyItem§7]§c§l手上没有物品.");
            return;
        }
        // Plug-in items are found by display name, so an unnamed item cannot become one.
        if (!hand.hasItemMeta() || hand.getItemMeta().getDisplayName() == null) {
            sender.sendMessage("§7[§aLocyItem§7]§c§l这个物品没有名字, 请先给它起个名字.");
            return;
        }
        // A copy, so later changes to the held stack do not reach config.yml. ConfigWatcher
        // saves the file.
        Control.itemSaveAs(hand.clone(), args[1]);
        sender.sendMessage("§7[§aLocyItem§7]§e§l保存成功: " + hand.getItemMeta().getDisplayName() + " §7(ID:" + args[1] + "), 技能写在 " + args[1] + "/Skill 下.");
    }

    private void give(CommandSender sender, String[] args) {
        // Two arguments give the item to the sender and three to the named player; any other count
        // shows the usage.
        if (args.length != 2 && args.length != 3) {
            sender.sendMessage(GIVE_USAGE);
            return;
        }
        LItem item = Control.search(args[1]);
        if (item == null) {
            // When the id is unknown, the ids that BagCommand.getLikeItems returns are listed
            // first, and the not-found message follows either way.
            List<String> like = BagCommand.getLikeItems(args[1]);
            if (!like.isEmpty()) {
                sender.sendMessage("§7[§aLocyItem§7]§e§l相似度超过50%的物品名字有: " + like.toString());
            }
            sender.sendMessage("§7[§aLocyItem§7]§c§l未找到 " + args[1] + " 这个物品.");
            return;
        }
        Player target;
        if (args.length == 3) {
            // Bukkit.getPlayer returns null when no online player matches the name, and that leads
            // to the error below.
            target = Bukkit.getPlayer(args[2]);
            if (target == null) {
                sender.sendMessage("§c§l" + args[2] + "不存在或不在线.");
                return;
            }
        } else if (sender instanceof Player) {
            target = (Player) sender;
        } else {
            // From the console with no name there is nobody to receive the item, so the usage line
            // is sent.
            sender.sendMessage(GIVE_USAGE);
            return;
        }
        item.give(target);
        sender.sendMessage("§7给予 " + target.getName() + " 物品成功.(ID:" + args[1] + ")");
    }

    private void delete(CommandSender sender, String[] args) {
        if (args.length != 2) {
            sender.sendMessage(DELETE_USAGE);
            return;
        }
        // An unknown id returns here, so neither Control.delete nor the config write runs.
        if (Control.search(args[1]) == null) {
            sender.sendMessage("§7[§aLocyItem§7]§c§l未找到 " + args[1] + " 这个物品.");
            return;
        }
        Control.delete(args[1]);
        // Unlike save, which leaves writing to ConfigWatcher, delete writes config.yml at once. A
        // failed write is only printed, and the success message is sent anyway.
        try {
            Settings.mainConfig.save(new File(Main.getInstance().getDataFolder(), "config.yml"));
        } catch (IOException exc) {
            exc.printStackTrace();
        }
        sender.sendMessage("§7[§aLocyItem§7]§e§l删除成功.(ID:" + args[1] + ")");
    }
}
