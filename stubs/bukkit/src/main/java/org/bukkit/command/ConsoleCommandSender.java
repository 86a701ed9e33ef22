// Stand-in for the Bukkit API (org.bukkit.command.ConsoleCommandSender): the console as a CommandSender.
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
