// Stand-in for the Bukkit API (org.bukkit.command.CommandSender): only the members the plug-in calls.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);

    boolean isOp();

    String getName();
}
