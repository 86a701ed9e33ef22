/*
 * A handler for one subcommand, given the sender and the argument array.
 */
package com.pelrira.locyitem.util;

import org.bukkit.command.CommandSender;

public interface SubCommand {
	public void execute(CommandSender sender, String[] args);
}
